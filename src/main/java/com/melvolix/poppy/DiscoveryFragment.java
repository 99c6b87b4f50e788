/*
 * Hosts a three-page screen built from a ViewPager, a three-button RadioGroup tab bar and a title
 * bar. The title bar's text and buttons follow the page shown. Tab clicks move the pager, and
 * pager swipes check the matching tab; both paths pass the page's fragment to updateTitleBar, so
 * every page must be a TitleBarFragment. The left bar button opens a gender filter sheet that acts
 * on the current page, and the right one opens a camera sheet. A result code of 200 or 800 from a
 * launched screen shows a toast and adds one image through UserManager.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.TitleBarFragment;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.widget.ActionSheet;

public class DiscoveryFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private final String tag = DiscoveryFragment.class.getSimpleName();

    private ViewGroup rootView;

    private TextView titleView;
    private TextView leftButton;
    private ImageView rightButton;

    private RadioGroup tabGroup;
    private RadioButton tab1, tab2, tab3;

    /**
     * Left package-private because the filter listeners read the current item from it.
     */
    ViewPager pager;

    /**
     * The three page fragments are created once in initFragments, and the adapter always hands
     * back these same instances.
     */
    private WeeklyHotListFragment latestFragment;

    private LatestMomentsFragment nearbyFragment;
    private FriendMomentsFragment fansFragment;

    /**
     * Package-private so the filter listeners can fetch the current page's fragment through
     * getItem.
     */
    DiscoveryPagerAdapter pagerAdapter;

    /**
     * Created lazily on the first result code of 200 or 800, then reused.
     */
    private UserManager sendHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container there is nowhere to attach a view, so no views are bound and none of
        // the listeners are set.
        if (container == null)
        {
            return null;
        } else
        {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_discovery_new, container, false);
            // initFragments must run before initViews, because initViews hands pagerAdapter to the
            // pager; in the other order the pager would get null.
            initFragments();
            initViews();
            return rootView;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        LogUtils.logInfo(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    private void initViews()
    {
        titleView = (TextView) rootView.findViewById(R.id.tv_bar_title);
        leftButton = (TextView) rootView.findViewById(R.id.tv_bar_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) rootView.findViewById(R.id.img_bar_right);
        rightButton.setOnClickListener(this);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab_container);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        tab1 = (RadioButton) rootView.findViewById(R.id.rb_tab_1);
        tab2 = (RadioButton) rootView.findViewById(R.id.rb_tab_2);
        tab3 = (RadioButton) rootView.findViewById(R.id.rb_tab_3);

        tabGroup.setOnCheckedChangeListener(this);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0);
    }

    private void initFragments()
    {
        latestFragment = new WeeklyHotListFragment();
        nearbyFragment = new LatestMomentsFragment();
        fansFragment = new FriendMomentsFragment();

        pagerAdapter = new DiscoveryPagerAdapter(getFragmentManager());
    }

    /**
     * A null fragment leaves the bar unchanged. Otherwise each button's visibility follows
     * hasLeftButton and hasRightButton, and the title comes from getTitle.
     */
    public void updateTitleBar(TitleBarFragment fragment)
    {
        if (fragment != null)
        {
            if (fragment.hasLeftButton())
                leftButton.setVisibility(View.VISIBLE);
            else
                leftButton.setVisibility(View.GONE);

            if (fragment.hasRightButton())
                rightButton.setVisibility(View.VISIBLE);
            else
                rightButton.setVisibility(View.GONE);

            titleView.setText(fragment.getTitle());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each case moves the pager only if it is on another page. When onPageSelected checks a
        // tab, this method runs again, finds the pager already there and does nothing, so the two
        // listeners do not bounce.
        switch (checkedId)
        {
            case R.id.rb_tab_1:
                if (pager.getCurrentItem() != 0)
                {
                    pager.setCurrentItem(0);
                    updateTitleBar((TitleBarFragment) pagerAdapter.getItem(0));
                }
                break;
            case R.id.rb_tab_2:
                if (pager.getCurrentItem() != 1)
                {
                    pager.setCurrentItem(1);
                    updateTitleBar((TitleBarFragment) pagerAdapter.getItem(1));
                }
                break;
            case R.id.rb_tab_3:
                if (pager.getCurrentItem() != 2)
                {
                    pager.setCurrentItem(2);
                    updateTitleBar((TitleBarFragment) pagerAdapter.getItem(2));
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Swipes arrive here. Checking the tab calls onCheckedChanged, which sees the page already
        // selected, so the title bar is updated only once.
        switch (position)
        {
            case 0:
                tab1.setChecked(true);
                updateTitleBar((TitleBarFragment) pagerAdapter.getItem(0));
                break;
            case 1:
                tab2.setChecked(true);
                updateTitleBar((TitleBarFragment) pagerAdapter.getItem(1));
                break;
            case 2:
                tab3.setChecked(true);
                updateTitleBar((TitleBarFragment) pagerAdapter.getItem(2));
                break;
        }
    }

    /**
     * The female item sets gender filter 0 and the male item sets 1, each on the page shown when
     * tapped; the third item is handled by PagerItemClickListener.
     */
    private void showFilterDialog()
    {
        ActionSheet actionSheet = new ActionSheet(getActivity(), rootView);
        actionSheet.setTitle("筛选：性别");
        actionSheet.addItem("只看女", new FilterFemaleClickListener(this));
        actionSheet.addItem("只看男", new FilterMaleClickListener(this));
        actionSheet.addItem("全部", new PagerItemClickListener(this));
        actionSheet.show();
    }


    /**
     * Each of the three options gets its own listener bound to this fragment, and the labels come
     * from string resources.
     */
    public void showCameraDialog()
    {
        ActionSheet actionSheet = new ActionSheet(getActivity(), rootView);
        actionSheet.setTitle(getString(R.string.hall_camera_button_alert_title));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_video), new RecordVideoFragmentClickListener(this));

        actionSheet.addItem(getString(R.string.hall_camera_button_alert_camera), new ShootFragmentClickListener(this));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_album), new AlbumFragmentClickListener(this));
        actionSheet.show();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_bar_left:
                showFilterDialog();
                break;
            case R.id.img_bar_right:
                showCameraDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logDebug(tag, "onActivityResult");
        // Only codes 200 and 800 count. Any other code, such as RESULT_OK (-1) or RESULT_CANCELED
        // (0), gets just the log line.
        if (resultCode == 200 || resultCode == 800)
        {
            if (sendHelper == null)
                sendHelper = new UserManager(getActivity());
            showToast("发送成功");
            // Adds one for each qualifying result, whatever was sent.
            sendHelper.addImages(1);
        }
    }

    /**
     * ViewPager中Fragment的适配器，实现多个页签
     */
    public class DiscoveryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
    {
        public DiscoveryPagerAdapter(android.support.v4.app.FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int index)
        {
            // Always hands back the instances built in initFragments rather than new fragments.
            // Any index outside 0 to 2 returns null.
            Fragment fragment = null;
            switch (index)
            {
                case 0:
                    fragment = latestFragment;
                    break;
                case 1:
                    fragment = nearbyFragment;
                    break;
                case 2:
                    fragment = fansFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            // Must match the number of cases in getItem and the number of tabs.
            return 3;
        }
    }
}
