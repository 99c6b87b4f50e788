/*
 * Lets the user pick recipients from three paged lists (friends, follows and fans) or from search
 * results, then sends one image draft or one video to every person picked. The shared list
 * selectedFriends holds the chosen recipients, and each FriendInfo.selected flag mirrors it so the
 * checkboxes draw correctly. The fragments, the search list and the send threads all read and
 * change that one list. Sending joins the recipients' kids into a comma-separated string and
 * uploads through SendHelper. The upload callback then starts a worker thread that builds, saves,
 * records and sends one message per recipient. onCreate must run initData, readIntentParams and
 * initViews in that order.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.MessageType;
import com.melvolix.poppy.account.message.VideoMessage;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.BaseFragmentActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.manager.ActivityStack;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.manager.SendHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.model.StatCounts;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MEditText;
import com.melvolix.poppy.widget.RoundRectImageView;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Chat Send to selected friends activity
 */
public class ChatGroupSendActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Maps pager positions 0, 1 and 2 to friendFragment, followFragment and fansFragment. getItem
     * returns those same stored instances, so the casts in onClick and toggleSearchMode reach the
     * fragments the pager shows.
     */
    private FriendPagerAdapter pagerAdapter;

    private ViewPager pager;

    /**
     * Search panel. Whether it is shown decides if Back closes the search or leaves the activity.
     */
    private LinearLayout friendMetersLayout;

    private RadioGroup tabGroup;

    private RadioButton friendTab, followTab, fansTab;

    private ImageButton discoverButton;
    private Button sendButton;
    private TextView selectedCountText;

    // search
    private MEditText searchEdit;
    private ImageButton searchButton;
    private ListView searchListView;

    private FriendAdapter searchAdapter;
    private FriendListFragment friendFragment;
    private FriendListFragment followFragment;
    private FriendListFragment fansFragment;

    private UserManager userManager;
    private ImageView selectAllImage;

    private ImageView selectCancelImage;

    public final int mode = 0;

    /**
     * Latest search result. onItemClick indexes it by row id, so it holds data only after
     * SearchCallback.onSuccess has run.
     */
    public ArrayList<FriendInfo> friendList;
    /**
     * The recipients chosen so far, shared by all three fragments, the search list and both send
     * threads. The FriendInfo.selected flags are redrawn from it, and the send threads iterate it
     * to build one message per entry.
     */
    ArrayList<FriendInfo> selectedFriends;

    private FriendManager friendService;
    private Context context;
    private CommManager messageSender;
    private Handler handler;
    private UserInfo currentUser;
    /**
     * Image draft from the intent extra "sendMessage". It is used only when fromType is 1.
     */
    private MessageDraft psMessage;
    private ChatManager chatDao;
    private String videoPath;
    /**
     * Stays 1 when the intent carries no "KEY_FROM". A value other than 1 or 2 makes
     * sendToSelected start no upload.
     */
    private int fromType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState hands the base class no saved state, so the
        // pager works with the fragments freshly built in readIntentParams.
        super.onCreate(null);
        setContentView(R.layout.activity_chat_group_send_layout);
        // The order matters. initViews hands searchAdapter and pagerAdapter to the views, and both
        // are created in readIntentParams, so swapping the calls would give the views null
        // adapters.
        initData();
        readIntentParams();
        initViews();
    }

    private void initData() {
        // The activity must be started with extras. getExtras returns null otherwise, and this
        // line would throw.
        psMessage = (MessageDraft) getIntent().getExtras().getSerializable("sendMessage");
        userManager = new UserManager(this);
        handler = new Handler();
        currentUser = userManager.getProfile();
        chatDao = new ChatManager(this);
        messageSender = CommManager.getInstance(this);

    }

    private void readIntentParams() {
        Bundle bundle = getIntent().getExtras();
        fromType = bundle.getInt("KEY_FROM", 1);
        // fromType 1 sends an image message, 2 a video message
        if (fromType == 1) {
            psMessage = (MessageDraft) bundle.getSerializable("sendMessage");
        }
        if (fromType == 2) {
            videoPath = bundle.getString("videoPath");
        }

        this.context = this;
        // Each fragment gets its own FriendAdapter in its onCreateView. This instance serves only
        // the search list.
        searchAdapter = new FriendAdapter(context);
        pagerAdapter = new FriendPagerAdapter(getSupportFragmentManager());

        selectedFriends = new ArrayList<FriendInfo>();
        friendService = new FriendManager(context);
        // The strings "friend", "follow" and "fans" are later passed as the list type to
        // friendService.loadFriendPage and compared in refreshCounts. The fragments are inner
        // classes and use the activity's selectedFriends directly.
        friendFragment = new FriendListFragment("friend", selectedFriends);
        followFragment = new FriendListFragment("follow", selectedFriends);
        fansFragment = new FriendListFragment("fans", selectedFriends);
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        discoverButton = (ImageButton) findViewById(R.id.discover_image);
        friendMetersLayout = (LinearLayout) findViewById(R.id.friend_meters_ll);

        friendTab = (RadioButton) findViewById(R.id.fiend_tab_indicator_0);
        followTab = (RadioButton) findViewById(R.id.fiend_tab_indicator_1);
        fansTab = (RadioButton) findViewById(R.id.fiend_tab_indicator_2);
        tabGroup = (RadioGroup) findViewById(R.id.friend_tabwidget);
        selectedCountText = (TextView) findViewById(R.id.chat_selectsize_tv);
        sendButton = (Button) findViewById(R.id.chat_over_btn);

        // 搜索界面
        searchEdit = (MEditText) findViewById(R.id.friend_meters_edittext);
        searchButton = (ImageButton) findViewById(R.id.search_btn);
        searchListView = (ListView) findViewById(R.id.friend_searchlistview);
        selectAllImage = (ImageView) findViewById(R.id.img_select_all);
        selectCancelImage = (ImageView) findViewById(R.id.img_select_cancel);

        tabGroup.setOnCheckedChangeListener(this);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so showing the first page does not
        // run onPageSelected.
        pager.setOnPageChangeListener(this);

        // 设置所有点击事件
        selectAllImage.setOnClickListener(this);
        selectCancelImage.setOnClickListener(this);

        discoverButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // isShown is true only when the panel and all its ancestors are visible, so Back first
        // closes an open search and only then leaves.
        if (friendMetersLayout.isShown()) {
            toggleSearchMode();
        } else {
            super.onBackPressed();
            // Removes the activity from the app's own stack after the normal back handling. The
            // transition call that follows sets the exit animation.
            ActivityStack.getInstance().finishActivity(this);
            overridePendingTransition(R.anim.none, R.anim.push_down_out);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.discover_image:
                // Clears the results of any earlier search before the panel opens, so stale rows
                // are not shown.
                searchAdapter.clear();
                toggleSearchMode();
                break;
            case R.id.search_btn:
                search();
                break;
            case R.id.chat_over_btn:
                // At least one recipient is required. With none selected, only a toast appears and
                // nothing is uploaded.
                if (selectedFriends.size() > 0) {
                    sendToSelected();
                } else {
                    showToast("请选择好友");
                }
                break;
            case R.id.img_select_all: {
                // getItem returns the stored fragment for the current page, so select-all touches
                // only the rows loaded on the visible tab.
                if (pagerAdapter != null && pager != null) {
                    ((FriendListFragment) pagerAdapter.getItem(pager.getCurrentItem()))
                            .selectAll();
                }
                break;
            }
            case R.id.img_select_cancel: {
                if (pagerAdapter != null && pager != null) {
                    ((FriendListFragment) pagerAdapter.getItem(pager.getCurrentItem()))
                            .deselectAll();
                }
                break;
            }

            default:
                break;
        }
    }

    private void sendToSelected() {
        // Builds the recipient string from the kids in selection order. For kids "a", "b" and "c"
        // the result is "a,b,c", and a single recipient gives just "a".
        StringBuffer stringBuffer = new StringBuffer();
        int length = selectedFriends.size();

        for (int i=0;i<length;i++) {
            stringBuffer.append(selectedFriends.get(i).kid);
            // Appends a comma after every kid but the last, so the string never ends with a comma.
            if (i<length-1) {
                stringBuffer.append(",");
            }
        }
        // fromType 1 sends an image message, 2 a video message
        if (fromType == 1) {
            // Uploads the draft first. ImageUploadCallback.onSuccess then takes the returned "oid"
            // and starts ImageSendThread, which fans the message out to each recipient.
            SendHelper.sendMessage(
                    this,
                    stringBuffer.toString(),
                    psMessage,
                    new ImageUploadCallback(psMessage)
            );
        }
        if (fromType == 2) {
            SendHelper.sendVideo(
                    this,
                    stringBuffer.toString(),
                    videoPath,
                    new VideoUploadCallback(videoPath)
            );
        }

    }

    private void search() {
        String keyword = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast(getString(R.string.friends_alert_search_nickname));
        }
        final String type;
        // Searches only within the list on the current page. The index-to-type mapping follows
        // FriendPagerAdapter, and any other index falls back to "friend".
        switch (pager.getCurrentItem()) {
            case 0:
                type = "friend";
                break;
            case 1:
                type = "follow";
                break;
            case 2:
                type = "fans";
                break;
            default:
                type = "friend";
        }
        // Both SearchCallback.onSuccess and onError dismiss this progress dialog.
        showProgress(getString(R.string.dialog_loading));
        friendService.searchFriends(keyword, type, new SearchCallback());
    }

    /**
     * Toggles between the friend pager and the search view
     */
    private void toggleSearchMode() {
        searchEdit.setText("");
        // Opens the search panel only when it is closed and the pager is visible. Otherwise it
        // shows the pager again and hides the panel. The pager must be made visible here because
        // SearchCallback hid it.
        if (!friendMetersLayout.isShown() && pager.isShown()) {
            friendMetersLayout.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.VISIBLE);
            friendMetersLayout.setVisibility(View.GONE);
        }
        // Selections made in the search list change selectedFriends, so the current page's flags
        // are recomputed from that list after each toggle.
        FriendListFragment friendListFragment = ((FriendListFragment) pagerAdapter
                .getItem(pager.getCurrentItem()));
        friendListFragment.syncSelection();

    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The row id is used as the index into friendList, so this needs the adapter's item id to
        // equal the row's position in the search result.
        ImageView selectedImageView = (ImageView) view.findViewById(R.id.char_friend_hasselected);
        // Toggles the row. A selected row is unflagged and removed from the shared list. Any other
        // row is flagged and added.
        if (friendList.get((int) id).selected == 1) {
            friendList.get((int) id).selected = 0;
            selectedFriends.remove(friendList.get((int) id));
            selectedImageView.setImageResource(R.drawable.general_icon_checkbox_no);
        } else {
            selectedImageView.setImageResource(R.drawable.general_icon_checkbox_yes);
            selectedFriends.add(friendList.get((int) id));
            friendList.get((int) id).selected = 1;
        }
        // Shows the running total, for example "已选择3人" with three people chosen.
        selectedCountText.setText("已选择"+selectedFriends.size()+"人");
    }

    /**
     * Upload listener for the image draft. onStart shows progress. onError shows the message,
     * relabels the send button for a retry and hides progress. onSuccess hands the server's "oid"
     * to ImageSendThread as the group key.
     */
    class ImageUploadCallback implements SendHelper.PublishListener {
        final ChatGroupSendActivity activity = ChatGroupSendActivity.this;

        MessageDraft psMessage;

        public ImageUploadCallback(MessageDraft psMessage) {
            this.psMessage = psMessage;
        }

        public void onSuccess(JSONObject response) {
            String group_oid = response.optString("oid");
            // Runs the per-recipient work on a separate thread. The handler passed in is given one
            // progress message per recipient.
            Thread thread_a = new ImageSendThread(group_oid, psMessage, new ChatGroupSendProgressHandler(this));
            thread_a.start();
        }

        public void onStart() {
            showProgress("上传图片中…");
        }

        public void onError(String message) {
            showToast(message);
            // Another tap on the button runs sendToSelected again with the same recipients.
            sendButton.setText("重发");
            dismissProgress();
        }

        public void onFinish() {
        }

    }

    /**
     * Same flow as ImageUploadCallback, except onSuccess starts VideoSendThread with the stored
     * video path and a different handler.
     */
    class VideoUploadCallback implements SendHelper.PublishListener {
        final ChatGroupSendActivity activity = ChatGroupSendActivity.this;

        String videoPath = null;

        public VideoUploadCallback(String videoPath) {
            this.videoPath = videoPath;
        }

        public void onSuccess(JSONObject response) {
            String group_oid = response.optString("oid");
            Thread thread_a = new VideoSendThread(group_oid, videoPath, new ChatGroupSendDoneHandler(this));
            thread_a.start();
        }

        public void onStart() {
            showProgress("上传图片中…");
        }

        public void onError(String message) {
            showToast(message);
            sendButton.setText("重发");
            dismissProgress();
        }

        public void onFinish() {
        }

    }

    /**
     * Receives the search result as an ArrayList of FriendInfo, merges in the existing selection
     * and fills the search list.
     */
    public class SearchCallback implements ResultCallback {

        @SuppressWarnings("unchecked")
        public void onSuccess(Object result) {
            dismissProgress();

            friendList = (ArrayList<FriendInfo>) result;
            // Matches entries by kid rather than by reference, so a friend already chosen on a
            // page shows as checked in the results. If kid "k1" is in selectedFriends with
            // selected 1, the hit with kid "k1" gets selected 1.
            for(int i = 0 ; i < friendList.size() ; i++){
                for(int j = 0 ; j < selectedFriends.size() ; j++){
                    if(friendList.get(i).kid.equals(selectedFriends.get(j).kid)){
                        friendList.get(i).selected=selectedFriends.get(j).selected;
                    }
                }

            }
            // Hides the pager so the result list takes its place. toggleSearchMode makes the pager
            // visible again.
            pager.setVisibility(View.GONE);
            if (friendList != null && friendList.size() > 0) {
                searchAdapter.replaceAll(friendList);
                searchAdapter.notifyDataSetChanged();
            } else {
                // An empty result clears any earlier rows and tells the user nothing matched.
                searchAdapter.clear();
                showToast(getString(R.string.friends_alert_matched_friends));
            }
        }

        public void onError(String error) {
            dismissProgress();
            showToast(error);
        }
    }

    /**
     * List adapter for selectable friends
     */
    public class FriendAdapter extends ViewTypeListAdapter<FriendInfo> {

        public FriendAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int viewType) {
            // Builds the child views once per row and keeps them in a ViewHolder tag. bindView and
            // FriendListFragment.onItemClick both read that tag back.
            final View view = inflate2(R.layout.activity_chat_group_send_layout_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.avatarView = (RoundRectImageView) view.findViewById(R.id.avatar);
            viewHolder.nicknameView = (TextView) view.findViewById(R.id.nickname);
            viewHolder.genderView = (ImageView) view.findViewById(R.id.gender);

            viewHolder.selectedIcon = (ImageView) view.findViewById(R.id.char_friend_hasselected);
            viewHolder.levelIcon = (ImageView) view.findViewById(R.id.charmleveltypeiv);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, FriendInfo friendInfo, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            
            LogUtils.logDebug("ChatGroupSendActivity", "bindView" + friendInfo.nickname);

            viewHolder.nicknameView.setText(friendInfo.nickname);
            // A charmType of "silver" selects the first icon set (argument 0). Any other value
            // selects set 1. The level is passed through unchanged.
            if (friendInfo.charmType.equals("silver")) {
                viewHolder.levelIcon.setImageResource(ScreenUtils.getCharmIcon(0 , friendInfo.charmLevel));
            } else {
                viewHolder.levelIcon.setImageResource(ScreenUtils.getCharmIcon(1 , friendInfo.charmLevel));
            }

            // Gender 1 shows the male icon and 0 the female icon. Any other value leaves the icon
            // unchanged.
            switch (friendInfo.gender) {
                case 1:
                    viewHolder.genderView.setImageResource(R.drawable.general_icon_male);
                    break;
                case 0:
                    viewHolder.genderView.setImageResource(R.drawable.general_icon_female);
                    break;
            }

            // The checkbox follows the selected flag, which syncSelection, the click handlers and
            // selectAll/deselectAll keep in line with selectedFriends.
            if (friendInfo.selected == 1) {
                viewHolder.selectedIcon.setImageResource(R.drawable.general_icon_checkbox_yes);
            } else {
                viewHolder.selectedIcon.setImageResource(R.drawable.general_icon_checkbox_no);
            }

            // Loads the avatar from a URL built by ScreenUtils.getImageUrl and shows the default
            // avatar drawable in its place meanwhile.
            ImageLoader.getInstance()
                    .displayImageWithPlaceholder(mContext, ScreenUtils.getImageUrl(friendInfo.avatar), viewHolder.avatarView,
                            R.drawable.general_icon_avatar_default);
        }
    }

    /**
     * Cached child views of one row, stored as the row view's tag, so clicks can change the
     * checkbox without rebinding the row.
     */
    private static class ViewHolder {
        RoundRectImageView avatarView;
        TextView nicknameView;
        ImageView genderView;

        ImageView selectedIcon;
        ImageView levelIcon;
    }

    /**
     * This pager view is used to display friend, follow and fans
     * 
     */
    public class FriendPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * Positions 0 to 2 return the prebuilt fragments. Any other position returns null.
         */
        public FriendPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FriendListFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = ChatGroupSendActivity.this.friendFragment;
                break;
                case 1:
                    fragment = ChatGroupSendActivity.this.followFragment;
                break;
                case 2:
                    fragment = ChatGroupSendActivity.this.fansFragment;
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This must match the three cases handled in getItem.
            return 3;
        }
    }

    /**
     * Page of the friend, follow or fans list with selectable entries
     */
    public class FriendListFragment extends BaseFragment implements
            AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

        /**
         * page is reset by pull-down, and for the fans page also by onPageSelected. nextPage follows the
         * last page loaded; pull-down sets it to page, so the next pull-up requests the page after it.
         */
        public int page = 1;
        public boolean loaded = false;
        private ListView listView;
        FriendAdapter friendAdapter;
        private String listType;
        PullToRefreshListView pullList;
        private View rootView;
        private Context context;
        /**
         * The rows of this page. onItemClick indexes it by row id, and selectAll, deselectAll and
         * syncSelection walk all of it.
         */
        ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();

        private TextView friendCountText;
        private TextView fansCountText;
        private TextView followCountText;

        private StatCounts userCounts;
        private TextView selectedCountText;

        private View emptyView;

        protected int nextPage;
        public FriendListFragment(String listType, ArrayList<FriendInfo> hasSelected) {
            this.listType = listType;
        }

        /**
         * Marks every loaded row selected and adds the rows that are missing from the shared list.
         * The contains check keeps duplicates out: with 2 of 5 rows already chosen, only 3 are
         * added. An empty page changes nothing, not even the label.
         */
        public void selectAll(){
            if (friends.size() > 0) {
                for (FriendInfo friendInfo: friends) {
                    friendInfo.selected = 1;
                    if(!selectedFriends.contains(friendInfo)){
                        selectedFriends.add(friendInfo);
                    }
                }

                if (friendAdapter != null) {
                    friendAdapter.notifyDataSetChanged();
                }

                selectedCountText.setText(getString(R.string.friends_text_selected_count, selectedFriends.size()));
            }
        }


        /**
         * Clears only this page's rows from the shared list. Friends chosen on other tabs or
         * through search stay selected.
         */
        public void deselectAll(){
            if (friends.size() > 0) {
                for (FriendInfo friendInfo: friends) {
                    friendInfo.selected = 0;
                    if(selectedFriends.contains(friendInfo)){
                        selectedFriends.remove(friendInfo);
                    }
                }

                if (friendAdapter != null) {
                    friendAdapter.notifyDataSetChanged();
                }

                selectedCountText.setText(getString(R.string.friends_text_selected_count, selectedFriends.size()));
            }
        }

        /**
         * Builds the page view: the adapter first, then the views that use it, then the first
         * load. That last step needs pullList from initViews.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            LogUtils.logDebug("ChatGroupSendActivity", "onCreateView");
            // With no container there is nowhere to attach the layout, so no view is built and
            // none of the setup below runs.
            if (container == null) {
                return null;
            }
            rootView = inflater.inflate(R.layout.fragment_friend_layout, container, false);
            context = rootView.getContext();
            initAdapter();
            initViews();
            loadInitial();
            return rootView;
        }

        private void initAdapter() {
            friendAdapter = new FriendAdapter(context);

        }

        private void initViews() {
            // The tab radio buttons and the selected-count text belong to the activity's layout,
            // so they are looked up through getActivity rather than rootView.
            friendCountText = (TextView) getActivity().findViewById(R.id.fiend_tab_indicator_0);
            followCountText = (TextView) getActivity().findViewById(R.id.fiend_tab_indicator_1);
            fansCountText = (TextView) getActivity().findViewById(R.id.fiend_tab_indicator_2);

            selectedCountText = (TextView) getActivity().findViewById(
                    R.id.chat_selectsize_tv);

            emptyView = rootView.findViewById(R.id.friend_list_empty);
            pullList = (PullToRefreshListView) rootView.findViewById(R.id.pulldownlistview);
            pullList.setPullLoadEnabled(false);
            pullList.setScrollLoadEnabled(true);
            pullList.setOnRefreshListener(this);

            listView = pullList.getRefreshableView();
            listView.setOnItemClickListener(this);

            listView.setAdapter(friendAdapter);
            // Shows the shared selection count as soon as the page view exists, including choices
            // made on other tabs.
            selectedCountText.setText(getString(R.string.friends_text_selected_count, selectedFriends.size()));
        }

        /**
         * Rows kept from an earlier view are reused without a network call. With no rows, only the
         * friend page starts a refresh by itself, and the follow and fans pages load through the
         * refresh listener.
         */
        private void loadInitial() {
            if (friends.size() > 0) {
                friendAdapter.replaceAll(friends);
            } else {
                if (listType.equals("friend")) {
                    pullList.doPullRefreshing(true, 300L);
                }
            }
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down always starts again from the first page.
            page = 1;
            nextPage = page;
            loadPage(listType, page);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // After a pull-down nextPage is 1, so the following pull-ups request pages 2, 3 and so
            // on.
            nextPage++;
            loadPage(listType, nextPage);
        }

        /**
         * hasSelected changed or frameChanged,sync selected
         */
        public void syncSelection() {
            // Resets every flag to 0 before setting matches to 1, so rows deselected elsewhere
            // show unchecked. The nested loop compares each row with each selected friend by kid:
            // 20 rows and 5 selected make 100 comparisons.
            if (friends != null) {
                for (int i = 0; i < friends.size(); i++) {
                    friends.get(i).selected = 0;
                    for (int j = 0; j < selectedFriends.size(); j++) {
                        if (friends.get(i).kid.equals(selectedFriends.get(j).kid)) {
                            friends.get(i).selected = 1;
                            LogUtils.logDebug(TAG, "selectFriendList nickname="
                                    + selectedFriends.get(j).nickname);
                        }
                    }
                }
                friendAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Reads the stored counts. The empty view is shown when the count for this page's type is
         * 0, and all three tab titles are rewritten from the counts.
         */
        final void refreshCounts() {
            userCounts = StatCounts.getInstance(context);
            // 好友为空时的显示或者隐藏
            if (listType.equals("friend") && userCounts.friend == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (listType.equals("follow") && userCounts.follow == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (listType.equals("fans") && userCounts.fans == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            friendCountText.setText(getString(R.string.friends_text_friend_title , userCounts.friend));
            followCountText.setText(getString(R.string.friends_text_follow_title , userCounts.follow));
            fansCountText.setText(getString(R.string.friends_text_fans_title , userCounts.fans));
        }

        public void onDataLoaded(String type) {
            // Runs each time the page is selected, so selections made on another tab or in search
            // are reflected first.
            syncSelection();
            emptyView.setVisibility(View.GONE);
            Runnable runnable = new ShowEmptyStateRunnable(this);
            // A zero delay still queues the runnable on the list's message queue, so it runs after
            // the current event has been handled.
            listView.postDelayed(runnable, 0);
        }

        /**
         * Toggles one row of this page. Deselecting is always allowed. Selecting stops at 50
         * recipients in total across all tabs: with 50 chosen, a tap shows a toast and leaves the
         * row unchecked.
         */
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.selectedIcon.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.friend_icon_has_photo));
            // The row id is used as the index into friends, so it must equal the row's position in
            // that list.
            if (friends.get((int) id).selected == 1) {
                friends.get((int) id).selected = 0;
                selectedFriends.remove(friends.get((int) id));
                holder.selectedIcon.setImageResource(R.drawable.general_icon_checkbox_no);
            } else {
                if (selectedFriends.size() >= 50) {
                    showToast("最多选择50人");
                    holder.selectedIcon.setImageResource(R.drawable.general_icon_checkbox_no);
                    return;
                }
                selectedFriends.add(friends.get((int) id));
                holder.selectedIcon.setImageResource(R.drawable.general_icon_checkbox_yes);
                friends.get((int) id).selected = 1;
            }
            selectedCountText.setText(getString(R.string.friends_text_selected_count,
                    selectedFriends.size()));
        }

        /**
         * Requests one page of the given type. ChatGroupLoadCallback gets this fragment so the
         * result can be applied to it.
         */
        public void loadPage(String type, int page) {
            friendService.loadFriendPage(type, page, new ChatGroupLoadCallback(this));
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * On every page change, clears the search text and results, syncs the selection of the page
     * now shown and checks the matching tab. The fans page also resets page to 1.
     */
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                searchAdapter.clear();
                searchEdit.setText("");
                friendFragment.onDataLoaded("friend");
                friendTab.setChecked(true);
                break;
            case 1:
                searchAdapter.clear();
                searchEdit.setText("");
                followFragment.onDataLoaded("follow");
                followTab.setChecked(true);
                break;
            case 2:
                searchAdapter.clear();
                searchEdit.setText("");
                fansFragment.page = 1;
                fansFragment.onDataLoaded("fans");
                fansTab.setChecked(true);
                break;
        }
    }

    /**
     * Returns the stored chat for uid, or a new Chat. When the uid is among the selected friends,
     * the new chat is filled from that entry with badge 0 and status READY. The result is never
     * null.
     */
    private Chat findOrCreateRecord(String uid) {
        Chat chat = chatDao.getChat(uid);
        if (chat == null) {
            chat = new Chat();
            FriendInfo friendInfo = null;
            for (int i = 0; i < selectedFriends.size(); i++) {
                if(selectedFriends.get(i).kid.equals(uid)){
                    friendInfo = selectedFriends.get(i);
                    break;
                }
            }
            if (friendInfo != null) {
                chat.setAvatar(friendInfo.avatar);
                chat.setBadge(0);
                chat.setKid(uid);
                chat.setNickname(friendInfo.nickname);
                chat.setRelation(friendInfo.relation);
                chat.setStatus(Chat.ChatStatus.READY);
            }
        }
        return chat;
    }

    /**
     * Points the receiver's chat at the latest message and the current time. An id of 0 means the
     * chat is not stored yet, so it is created, otherwise updated.
     */
    private void saveSendRecord(BaseMessage message, String uid) {
        if (message != null) {
            // The receiver is read from the message itself, so the record always matches the
            // message just saved.
            Chat chat = findOrCreateRecord(message.getReceiver(false));
            if (chat != null) {
                long cId = chat.getId();
                chat.setMid(message.getId());
                chat.setUpdateTime(new Date().getTime());

                //保存聊天在数据库
                if (cId == 0) {
                    chatDao.createChat(chat);
                } else {
                    chatDao.updateChat(chat);
                }
            }
        }
    }

    /**
     * 向所有选中的好友发送图片
     */
    private class ImageSendThread extends Thread {
        private String    groupKey;
        private MessageDraft psMessage;
        private Handler   handler;

        public ImageSendThread(String groupKey, MessageDraft message, Handler handler) {
            this.groupKey = groupKey;
            this.psMessage = message;
            this.handler = handler;
        }

        @Override
        public void run() {
            for (int i = 0; i < selectedFriends.size(); i++) {
                FriendInfo friendInfo = selectedFriends.get(i);
                ImageMessage msg = null;
                LogUtils.logDebug(className, "psMessage.audioData=" + psMessage.audioPath);
                if (!TextUtils.isEmpty(psMessage.audioPath)) {
                    msg = new ImageAudioMessage(ChatGroupSendActivity.this);
                    ((ImageAudioMessage) msg).setAudioData(psMessage.audioPath);
                    msg.setType(MessageType.IMAGE_AUDIO);
                } else {
                    msg = new ImageMessage(ChatGroupSendActivity.this);
                    msg.setType(MessageType.IMAGE);
                }
                msg.setOid(groupKey);
                // The message id joins the group key and the recipient's kid: "g1" and "42" give
                // "g1_42", which is distinct for each recipient in one group send.
                msg.setMessageId(groupKey + "_" + friendInfo.kid);
                msg.setAnonymous(psMessage.anonymous);
                msg.setImageData(psMessage.imagePath);
                msg.setSender(currentUser.kid);
                msg.setReceiver(friendInfo.kid);
                msg.setCreateTime(new Date().getTime());
                msg.typeToClass(psMessage.validTime);
                msg.setUpdateTime(new Date().getTime());
                msg.setStatus(MessageStatus.SENDING);
                msg.setSource(psMessage.priority);
                //保存聊天把图片在数据库
                msg.save();
                //保存聊天在数据库
                saveSendRecord(msg, friendInfo.kid);
                SendStatusListener sendStatusListener = new SendStatusListener(msg);
                // Picks the send call by type. SendStatusListener later stores SENTED or FAILED
                // for this message.
                if (msg.getType() == MessageType.IMAGE) {
                    messageSender.sendImage(msg, sendStatusListener);
                } else if (msg.getType() == MessageType.IMAGE_AUDIO) {
                    messageSender.sendImageAudio((ImageAudioMessage) msg, sendStatusListener);
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                // Posts a 1-based count of messages handed off. For three recipients the handler
                // receives 1, 2 and 3.
                bundle.putInt("index", i + 1);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 向所有选中的好友发送视频
     */
    private class VideoSendThread extends Thread {
        private String    groupKey;
        private String videoPath;
        private Handler   handler;

        public VideoSendThread(String groupKey, String videoPath, Handler handler) {
            this.groupKey = groupKey;
            this.videoPath = videoPath;
            this.handler = handler;
        }

        @Override
        public void run() {
            for (int i = 0; i < selectedFriends.size(); i++) {
                FriendInfo friendInfo = selectedFriends.get(i);
                ImageMessage msg = null;
                msg = new VideoMessage(ChatGroupSendActivity.this);
                msg.setType(MessageType.VIDEO);
                LogUtils.logDebug(className, "videoPath=" + videoPath);
                msg.setOid(groupKey);
                // Uses the same group-key-and-kid id scheme as the image thread.
                msg.setMessageId(groupKey + "_" + friendInfo.kid);
                msg.setAnonymous(false);
                msg.setSender(currentUser.kid);
                msg.setReceiver(friendInfo.kid);
                msg.setCreateTime(new Date().getTime());
                msg.typeToClass(100);
                msg.setUpdateTime(new Date().getTime());
                msg.setStatus(MessageStatus.SENDING);
                msg.setSource(2);
                ((VideoMessage) msg).setVideoPath(videoPath);
                //保存聊天把图片在数据库
                msg.save();
                //保存聊天在数据库
                saveSendRecord(msg, friendInfo.kid);
                SendStatusListener sendStatusListener = new SendStatusListener(msg);
                messageSender.sendImage(msg, sendStatusListener);
                Message message = new Message();
                Bundle bundle = new Bundle();
                // Posts a 1-based progress count for each recipient, as the image thread does.
                bundle.putInt("index", i + 1);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 消息服务的回调函数类
     */
    private class SendStatusListener implements CommManager.SendCallback {

        private BaseMessage message;

        public SendStatusListener(BaseMessage message) {
            this.message = message;
            // Binds the message to this activity as its context before any status change is
            // written.
            this.message.setContext(ChatGroupSendActivity.this);

        }

        public void onSuccess() {
            message.setStatus(MessageStatus.SENTED);
            message.update();

        }

        public void onFailure() {
            message.setStatus(MessageStatus.FAILED);
            message.update();

        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the chat storage directory recursively before the normal teardown.
        StoragePaths.deleteRecursively(StoragePaths.chatDir);
        super.onDestroy();
    }

    /**
     * Moves the pager to the checked tab only if it is not already there. onPageSelected checks
     * the tab after each page change, and this test stops that from setting the page again.
     */
    public void onCheckedChanged(RadioGroup arg0, int id) {
        switch (id) {
            case R.id.fiend_tab_indicator_0:
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                }
                break;
            case R.id.fiend_tab_indicator_1:
                if (pager.getCurrentItem() != 1) {
                    pager.setCurrentItem(1);
                }
                break;
            case R.id.fiend_tab_indicator_2:
                if (pager.getCurrentItem() != 2) {
                    pager.setCurrentItem(2);
                }
                break;
        }
    }
}
