/*
 * Shows banner images in a ViewPager with one indicator dot per banner. When there is more than
 * one page, it advances pages on a Timer. setData hands the list to a new BannerPagerAdapter,
 * which builds one ImageView per page into the shared pageViews list; refreshViews then rebuilds
 * the dots and may start auto-scroll. The adapter reports a near-endless page count and maps each
 * pager position onto pageViews by modulo, so swiping can continue in one direction. setData
 * cancels any running timer before replacing the adapter, because startTimer does not cancel one
 * itself.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.model.Banner;

import java.util.ArrayList;
import java.util.Timer;

public class BannerView extends LinearLayout {
    private ViewGroup rootView;
    public ViewPager viewPager;
    LinearLayout pointContainer;
    private Timer timer;
    private BannerPagerAdapter pagerAdapter;
    /**
     * Delay and period of the auto-scroll timer in milliseconds. A value of 0 set through
     * setScrollTime turns auto-scroll off the next time refreshViews runs.
     */
    private int scrollTime = 5000;
    Context context;
    OnItemClickListener onItemClickListener;
    ArrayList<Banner> items;
    /**
     * Filled by the adapter's loadViews and read by the adapter, refreshViews and setupIndicators.
     * It can hold more views than there are banners, as happens with two banners.
     */
    private ArrayList<View> pageViews;
    /**
     * Both indexes are reset to 0 whenever non-empty data is set; curIndex is the value
     * getCurIndex reports.
     */
    int position = 0;
    int curIndex = 0;

    public BannerView(Context c) {
        super(c);
        this.context = c;

        initView();
    }

    public BannerView(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.context = c;

        initView();
    }

    public void stopAutoScroll() {
        cancelTimer();
    }

    private void initView() {
        // Inflated without a parent and then added as this layout's only child, so layout
        // parameters declared on the inflated root are not taken from its XML.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_banner, null);
        rootView.findViewById(R.id.close).setOnClickListener(new BannerClickListener(this));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pointContainer = (LinearLayout) rootView.findViewById(R.id.vb);
        addView(rootView);
    }

    public void setData(ArrayList<Banner> data) {
        // The view becomes visible before the empty check, so a null or empty list leaves it
        // visible with its previous adapter, pages and timer untouched.
        setVisibility(View.VISIBLE);
        if (data == null || data.size() == 0) {
            return;
        }

        // Cancelling here keeps a single timer alive, because startTimer replaces the timer field
        // without cancelling the old one.
        cancelTimer();

        items = data;
        position = 0;
        curIndex = 0;
        pagerAdapter = null;
        // Constructing the adapter fills pageViews as a side effect, and refreshViews relies on
        // that list just below.
        pagerAdapter = new BannerPagerAdapter(data);
        viewPager.setAdapter(pagerAdapter);
        refreshViews();
    }

    public void setScrollTime(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    private void refreshViews() {

        setupIndicators();

        // Auto-scroll needs a nonzero period and at least two page views, so a single banner stays
        // a static page.
        if (scrollTime != 0 && pageViews != null && pageViews.size() > 1) {
            new ViewPagerScroller(this.context).attachToPager(viewPager, 1000);
            startTimer();
        }

        if (pageViews.size() > 1) {
        }
    }

    /**
     * Feeds pageViews to the pager. Each view is created once in loadViews and reused for every
     * pager position that maps onto it.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        final BannerView banner = BannerView.this;
        private ArrayList<Banner> items;

        public BannerPagerAdapter(ArrayList<Banner> list) {
            this.items = list;
            loadViews();
        }

        public void loadViews() {
            // Replaces the outer pageViews list, so the page count always follows the most
            // recently built adapter.
            pageViews = new ArrayList<View>();
            pageViews.clear();
            int length = items.size();
            // two banners are shown as four pages so the endless pager can loop them
            if (length == 2) {
                length = 4;
            }

            for (int j = 0; j < length; j++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new BannerItemClickListener(this));
                iv.setOnTouchListener(new ItemTouchListener(this));
                // With two banners, pages 2 and 3 reuse the images of banners 0 and 1, giving the
                // page order 0, 1, 0, 1.
                if (items.size() == 2) {
                    int k = j;
                    if (k == 2)
                        k = 0;
                    if (k == 3)
                        k = 1;
                    ImageLoader.getInstance().displayImageWithPlaceholder(context, items.get(k).imageUrl, iv, -1);
                } else {
                    // Otherwise page j shows banner j, one page per banner.
                    ImageLoader.getInstance().displayImageWithPlaceholder(context, items.get(j).imageUrl, iv, -1);
                }

                pageViews.add(iv);
            }

            this.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A single page gives a count of 1 so the pager cannot scroll. Any other number of
            // pages gives Integer.MAX_VALUE, so a swipe never reaches an end.
            return pageViews.size() == 1 ? pageViews.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {

            try {
                // Once every page view is attached, the view for this position is detached first,
                // because a view can have only one parent and is about to be added again. For
                // example, with 3 views, position 7 maps to 7 % 3 = 1, the second view.
                if (((ViewPager) container).getChildCount() == pageViews.size()) {
                    ((ViewPager) container).removeView(pageViews.get(position % pageViews.size()));
                }

                ((ViewPager) container).addView(pageViews.get(position % pageViews.size()), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The view itself serves as the page key, which isViewFromObject matches by identity.
            return pageViews.get(position % pageViews.size());
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    private void setupIndicators() {
        this.pointContainer.removeAllViews();
        if (pointContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (pageViews.size() == 0) {
                return;
            }

            // Dots follow the banner count, not the page count, so two banners get two dots even
            // though there are four pages.
            for (int i = 0; i < items.size(); i++) {
                pointContainer.addView(inflater.inflate(R.layout.widget_point, null));
            }

            // The first dot starts focused, matching the first page a newly set adapter shows.
            pointContainer.getChildAt(0).findViewById(R.id.ad_item_v)
                .setBackgroundResource(R.drawable.banner_dot_focused);
            viewPager.setOnPageChangeListener(new BannerPageListener(this));

        }
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The first tick comes after one full scrollTime and then repeats at that period, for example
     * every 5000 ms with the default.
     */
    public void startTimer() {
        timer = new Timer();
        timer.schedule(new BannerTimerTask(this), scrollTime, scrollTime);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Offers two callback forms: one gets only a position, the other also gets the adapter and the
     * clicked view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemClick(PagerAdapter adapter, View v, int position);
    }

}
