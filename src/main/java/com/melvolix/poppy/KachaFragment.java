/*
 * Fragment that shows a swipeable card stack of shared photos, filtered by settings held in
 * StateHolder. onCreateView builds the data manager and card adapter, wires the views, and starts
 * the first load; after one second it runs DelayedLoadTask. reloadData resets the paging flags and
 * filter and empties the cards, then calls loadNextPage. loadNextPage sends at most one request at
 * a time, guarded by loading, noMoreData and hasError, and KachaListLoadCallback receives the
 * results. The bar buttons open the filter page or a video/camera/album picker, and
 * onActivityResult either counts a sent image or reloads.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.melvolix.poppy.adapter.FlingCardAdapter;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DiscoverManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.StateHolder;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.flingcardview.SwipeFlingAdapterView;
import com.melvolix.poppy.widget.guide.UserGuideManager;

public class KachaFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private ViewGroup rootView;
    private DiscoverManager dataApi;
    private StateHolder stateHolder;
    private Handler handler = null;
    /**
     * Gender sent with each request: "female" for kachaGender 0, "male" for 1, and empty for any
     * other value.
     */
    private String genderFilter = "";
    /**
     * Package-visible, like the flags below, so the load callback that receives this fragment can
     * read and change it. reloadData clears it only when it is non-null.
     */
    ArrayList<SquareLetter> cardList;
    /**
     * loadNextPage proceeds only when all three flags are false. loading blocks overlapping
     * requests, noMoreData stops paging at the end, and hasError stops it after a failure.
     */
    boolean loading = false;
    boolean noMoreData = false;
    boolean hasError = false;
    /**
     * View returned by ScreenUtils.attachView in onResume and handed back to detachView in
     * onPause.
     */
    private View viewTracker = null;
    private TextView leftBarButton = null;
    private ImageView rightBarButton = null;
    private SwipeFlingAdapterView cardStack = null;
    FlingCardAdapter cardAdapter = null;
    LinearLayout filterLayout = null;
    LinearLayout loadingLayout = null;
    LinearLayout refreshLayout = null;
    private ImageView refreshButton = null;
    private ImageView filterButton = null;
    private ImageView moreWatchButton = null;
    /**
     * Built lazily the first time a send result arrives.
     */
    private UserManager publishHelper = null;
    private LetterStageView letterStage;

    public KachaFragment(LetterStageView letterStage) {
        this.letterStage = letterStage;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and none of the
        // setup below runs.
        if (container == null) {
            return null;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_kacha, container, false);
        // The order matters. bindViews hands cardAdapter to the card stack, so the adapter must
        // exist first. reloadData uses moreWatchButton and the loading layouts, so the views must
        // be bound before it runs.
        initDependencies();
        bindViews();
        reloadData();
        handler = new Handler();
        // The handler is created on the thread that calls onCreateView, which is the thread
        // DelayedLoadTask runs on one second later.
        handler.postDelayed(new DelayedLoadTask(this), 1000);
        return rootView;
    }
    /**
     * Builds three full-screen guide images in drawable order 3, 2, 1 and shows them through
     * UserGuideManager under the key KACHA_FRAGMENT. The manager starts with an empty view array
     * and receives these views only through showViews.
     */
    final void showIntroduction(){
        ImageView imageView1 = new ImageView(getActivity());
        imageView1.setImageResource(R.drawable.kacha_introduce_3);
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView imageView2 = new ImageView(getActivity());
        imageView2.setImageResource(R.drawable.kacha_introduce_2);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView imageView3 = new ImageView(getActivity());
        imageView3.setImageResource(R.drawable.kacha_introduce_1);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        View[] views= new View[]{imageView1,imageView2,imageView3};
        UserGuideManager guideManager = new UserGuideManager(activity, new View[0]);
        guideManager.showViews(views, "KACHA_FRAGMENT");
    }
    private void bindViews() {
        leftBarButton = (TextView) rootView.findViewById(R.id.tv_bar_left);
        leftBarButton.setOnClickListener(this);
        rightBarButton = (ImageView) rootView.findViewById(R.id.img_bar_right);
        rightBarButton.setOnClickListener(this);
        moreWatchButton = (ImageView) rootView.findViewById(R.id.img_more_watch);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading_layout);
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.ll_refresh_layout);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.ll_filter_layout);
        filterButton = (ImageView) rootView.findViewById(R.id.img_filter);
        refreshButton = (ImageView) rootView.findViewById(R.id.img_fresh);
        filterButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        cardStack = (SwipeFlingAdapterView) rootView.findViewById(R.id.frame);
        cardStack.setAdapter(cardAdapter);
        cardStack.setLetterStage(letterStage);
        cardStack.setImgMoreWatch(moreWatchButton);
        // SwipeListener receives this fragment, so card flings can reach the loading methods and
        // flags.
        cardStack.setFlingListener(new SwipeListener(this));
    }

    @Override
    public void onResume() {
        // Attaching in onResume and detaching in onPause keep the pair balanced for each period
        // the fragment is visible.
        viewTracker = ScreenUtils.attachView(activity);
        super.onResume();
    }

    @Override
    public void onPause() {
        ScreenUtils.detachView(activity, viewTracker);
        super.onPause();
    }

    /**
     * Caches the host activity and creates the data manager and card adapter. The binding and
     * loading steps need all three.
     */
    private void initDependencies() {
        activity = getActivity();
        dataApi = new DiscoverManager(activity);
        cardAdapter = new FlingCardAdapter(activity);
    }

    /**
     * Starts the list over from the first page with the current StateHolder settings. loading is
     * not reset here, so a call made while a request is running still clears the cards and shows
     * the toast, but loadNextPage sends nothing.
     */
    private void reloadData() {
        noMoreData = false;
        hasError = false;
        moreWatchButton.setVisibility(View.GONE);
        stateHolder = StateHolder.getInstance(activity);
        genderFilter = "";
        switch (stateHolder.kachaGender) {
            case 0:
                genderFilter = "female";
                break;
            case 1:
                genderFilter = "male";
                break;
            default:
                genderFilter = "";
                break;
        }
        showToast("正在加载数据,请稍后");
        if (cardList != null) {
            cardList.clear();
        }
        // Clears the adapter's cards and redraws before the new request goes out.
        cardAdapter.setCards(null);
        cardAdapter.notifyDataSetChanged();
        loadNextPage();
    }

    /**
     * Shows the loading layout and hides the refresh and filter layouts while a request runs. Of
     * the three flags, this fragment clears hasError only in reloadData, so the refresh button
     * alone does not retry after a failure unless the callback clears the flag.
     */
    final void loadNextPage() {
        if (!loading && !noMoreData && !hasError) {
            loading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            // Public and real-shoot settings are sent as strings built from StateHolder numbers;
            // for example, kachaPublic 1 becomes "1".
            dataApi.loadFilteredImages(genderFilter, "" + stateHolder.kachaPublic, "" + stateHolder.kachaRealShoot,
                    new KachaListLoadCallback(this));
        }
    }

    private void showPhotoPicker() {
        ActionSheet actionSheet = new ActionSheet(getActivity(), rootView);
        actionSheet.setTitle(getString(R.string.hall_camera_button_alert_title));
        // Each of the three items (short video, camera, album) has its own listener that receives
        // this fragment.
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_video), new HallRecordClickListener(this));//拍短视频
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_camera), new HallCameraClickListener(this));//拍摄
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_album), new KachaAlbumClickListener(this));//从相册选择
        actionSheet.show();
    }

    private void openSearchPage() {
        IntentLauncher.openKaChaFilter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left bar text and the filter icon both open the filter page.
            case R.id.tv_bar_left:
                openSearchPage();
                break;
            case R.id.img_bar_right:
                showPhotoPicker();
                break;
            case R.id.img_filter:
                openSearchPage();
                break;
            case R.id.img_fresh:
                // Clears only the end-of-list flag before asking for another page. A running load
                // or an earlier error still blocks the request.
                noMoreData = false;
                loadNextPage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        LogUtils.logDebug(TAG, "onActivityResult");
        // Result code 200 or 800, for any request code, counts as one sent image: a toast, then
        // addImages(1) on the lazily built UserManager.
        if (resultCode == 200 || resultCode == 800) {
            if (publishHelper == null) {
                publishHelper = new UserManager(getActivity());
            }
            showToast("发送成功");
            publishHelper.addImages(1);
        }
        // Request 400 with result 408 reloads the list from the first page using the current
        // StateHolder filters.
        if (requestCode == 400) {
            if (resultCode == 408) {
                reloadData();
            }
        }
    }
}
