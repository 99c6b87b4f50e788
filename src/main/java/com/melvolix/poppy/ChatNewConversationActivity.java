/*
 * Lets the user pick a conversation partner from four pager pages: friend, follow and fans lists,
 * plus a fixed menu of outside channels. A search panel can replace the pager. The radio-button
 * tabs and the pager keep each other in step: checking a tab moves the pager, and selecting a page
 * checks its tab, clears the search and asks that page's fragment to show its data. Choosing a
 * person from any list or search result, or the first menu entry, goes through returnFriend, which
 * sets result code 104 with the chosen FriendInfo in the "friend" extra. The other menu entries
 * first check a Weixin or Weibo login, then open a three-item action sheet. All four fragments are
 * built once in initObjects and handed out by the pager adapter.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.BaseFragmentActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.ActivityStack;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.manager.WeixinManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.StatCounts;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.MEditText;
import com.melvolix.poppy.widget.RoundRectImageView;
import com.melvolix.poppy.widget.guide.RightHandGuide;
import com.melvolix.poppy.widget.guide.UserGuideManager;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;
import com.melvolix.social.AccessToken;
import com.melvolix.social.AuthCallback;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;

public class ChatNewConversationActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup tabGroup;
	private ViewPager pager;
	private FriendsPagerAdapter pagerAdapter;
	private RadioButton friendTabButton;
	private RadioButton followTabButton;
	private RadioButton fansTabButton;
	private RadioButton moreTabButton;
	private ImageButton discoverButton;
	private MEditText searchEditText;
	private ImageButton searchButton;
	private View moreView;

	private FriendListFragment friendFragment;
	private FriendListFragment followFragment;
	private FriendListFragment fansFragment;
	private MoreFragment moreFragment;

	private LinearLayout searchLayout;
	private ListView searchListView;
	private SearchResultAdapter searchAdapter;
	/**
	 * Holds the last successful search result; onItemClick maps a clicked row position into this
	 * list, so it must match what searchAdapter shows.
	 */
	public ArrayList<FriendInfo> searchResults;

	private FriendManager friendService;
	private Context appContext;
	private Handler handler;
	public final int startPage = 0;
	/**
	 * Shared with MoreFragment, which clears it and puts in the single chosen menu entry before
	 * passing it to onClickAvatar.
	 */
	private ArrayList<FriendInfo> selectedFriends;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super .onCreate(null);
		setContentView(R.layout.activity_chat_new_conversation_layout);
		// initObjects must run first, because initViews attaches pagerAdapter and searchAdapter,
		// which are created there.
		initObjects();
		initViews();
	}

	/**
	 * Init needed objects.
	 */
	private void initObjects() {
		this.handler = new Handler();
		// The activity itself serves as the context for adapters, services, dialogs and toasts,
		// not the application context.
		this.appContext = this;
		this.searchAdapter = new SearchResultAdapter(appContext);
		this.pagerAdapter = new FriendsPagerAdapter(getSupportFragmentManager());
		this.selectedFriends = new ArrayList<FriendInfo>();
		this.friendService = new FriendManager(appContext);
		// These tab strings must match the values updateTabCounts compares against and that
		// loadPage passes on: "friend", "follow" and "fans".
		this.friendFragment = new FriendListFragment("friend");
		this.followFragment = new FriendListFragment("follow");
		this.fansFragment = new FriendListFragment("fans");
		this.moreFragment = new MoreFragment();
	}

	/**
	 * Init needed views.
	 */
	private void initViews() {
		this.pager = (ViewPager)findViewById(R.id.pager);
		this.discoverButton = (ImageButton)findViewById(R.id.discover_image);
		this.searchLayout = (LinearLayout)findViewById(R.id.friend_meters_ll);
		this.friendTabButton = (RadioButton)findViewById(R.id.fiend_tab_indicator_0);
		this.followTabButton = (RadioButton)findViewById(R.id.fiend_tab_indicator_1);
		this.fansTabButton = (RadioButton)findViewById(R.id.fiend_tab_indicator_2);
		this.moreTabButton = (RadioButton)findViewById(R.id.fiend_tab_indicator_3);
		this.tabGroup = (RadioGroup)findViewById(R.id.friend_tabwidget);
		this.searchEditText = (MEditText)findViewById(R.id.friend_meters_edittext);
		this.searchButton = (ImageButton)findViewById(R.id.search_btn);
		this.searchListView = (ListView)findViewById(R.id.friend_searchlistview);

		this.tabGroup.setOnCheckedChangeListener(this);
		this.pager.setAdapter(pagerAdapter);
		this.pager.setCurrentItem(0);
		this.pager.setOnPageChangeListener(this);
		this.discoverButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
		this.searchListView.setAdapter(searchAdapter);
		this.searchListView.setOnItemClickListener(this);

		// The handler was created on the main thread in initObjects, so RefreshChatRunnable runs
		// there about one second after the views are wired.
		handler.postDelayed(new RefreshChatRunnable(this), 1000);
	}

	final void showMoreGuide() {
		// Anchors the guide overlay to the More tab button and shows a RightHandGuide with zero
		// padding.
		UserGuideManager manager = new UserGuideManager(appContext, new View[] {moreTabButton});
		manager.showOverlayWithPadding(new RightHandGuide(appContext), 0);
	}

	@Override public void onBackPressed() {
		// Back first closes an open search panel and stays on screen. Only when no panel is shown
		// does it leave, using a push-down exit animation.
		if (searchLayout.isShown()) {
			toggleSearchPanel();
		} else {
			super.onBackPressed();
			ChatNewConversationActivity.this.overridePendingTransition(R.anim.none, R.anim.push_down_out);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_image:
				// Clearing before the toggle means a reopened panel never shows results from an
				// earlier search.
				searchAdapter.clear();
				toggleSearchPanel();
				break;

			case R.id.search_btn:
				performSearch();
				break;
		}
	}

	public void onClickAvatar(final ArrayList<FriendInfo> friends) {
		// The sheet is anchored to the pager. Each of the three items gets a listener holding this
		// activity and the same friends list.
		ActionSheet actionSheet = new ActionSheet(appContext, pager);
		String title = getString(R.string.menu_button_alert_title);
		actionSheet.setTitle(title);
		actionSheet.addItem(getString(R.string.menu_button_alert_camera), new SelectFriendsResult102Listener(this, friends));
		actionSheet.addItem(getString(R.string.menu_button_alert_album), new SelectFriendsResult103Listener(this, friends));
		actionSheet.addItem(getString(R.string.menu_button_alert_newboard), new SelectFriendsResult101Listener(this, friends));
		actionSheet.show();
	}

	/**
	 * Perform search.
	 */
	private void performSearch() {
		String keyword = searchEditText.getText().toString().trim();
		// The keyword is trimmed first, so input made only of spaces also gets the warning toast
		// and sends no request.
		if (TextUtils.isEmpty(keyword)) {
			String failMessage = getString(R.string.friends_alert_search_nickname);
			showToast(failMessage);
			return;
		}
		// Maps the pager page to the tab type searched, for example page 2 gives "fans". Any index
		// outside 0 to 3 keeps the "friend" default.
		String tabType = "friend";
		switch (pager.getCurrentItem()) {
			case 0:
				tabType = "friend";
				break;
			case 1:
				tabType = "follow";
				break;
			case 2:
				tabType = "fans";
				break;
			case 3:
				tabType = "more";
				break;
		}
		friendService.searchFriends(keyword, tabType, new SearchCallback());
	}

	/**
	 * Search callback.
	 */
	public class SearchCallback implements ResultCallback {

		/**
		 * The pager is hidden on every success, even an empty one. The search panel then covers
		 * the screen until toggleSearchPanel or a page change restores things.
		 */
		@Override public void onSuccess(Object result) {
			dismissProgress();
			// This is an unchecked cast: the service is expected to deliver an ArrayList of
			// FriendInfo or null.
			searchResults = (ArrayList<FriendInfo>)result;
			pager.setVisibility(View.GONE);
			if (searchResults != null && searchResults.size() > 0) {
				searchAdapter.replaceAll(searchResults);
				searchAdapter.notifyDataSetChanged();
			} else {
				// With a null or empty result the adapter is cleared, so the list goes blank and
				// only the toast tells the user nothing matched.
				searchAdapter.clear();
				showToast(getString(R.string.friends_alert_matched_friends));
			}
		}

		@Override public void onError(String message) {
			dismissProgress();
			showToast(message);
		}
	}

	/**
	 * Show or hide search panel.
	 */
	private void toggleSearchPanel() {
		searchEditText.setText("");
		// isShown needs the view and all its ancestors to be visible. The panel opens only when it
		// is hidden and the pager is shown. Any other state, such as after a search hid the pager,
		// brings the pager back and hides the panel.
		if (!searchLayout.isShown() && pager.isShown()) {
			searchLayout.setVisibility(View.VISIBLE);
		} else {
			pager.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		}
	}

	private void returnFriend(FriendInfo friend) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// putSerializable accepts only Serializable values, so FriendInfo must implement it for
		// the caller to read the "friend" extra back.
		bundle.putSerializable("friend", friend);
		intent.putExtras(bundle);
		// 104 is the result code the caller must check for.
		setResult(104, intent);
		ActivityStack.getInstance().finishActivity(this);
	}

	@Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The position indexes searchResults directly, which works because the adapter was filled
		// from that same list by replaceAll.
		FriendInfo friendInfo = searchResults.get(position);
		returnFriend(friendInfo);
	}

	/**
	 * Tab checked listener.
	 */
	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case compares first, so a tab checked by onPageSelected after a swipe does not ask
		// the pager again for the page it already shows.
		switch (checkedId) {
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

			case R.id.fiend_tab_indicator_3:
				if (pager.getCurrentItem() != 3) {
					pager.setCurrentItem(3);
				}
				break;
		}
	}

	@Override public void onPageScrollStateChanged(int state) {}

	@Override public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {}

	/*
	 * A page was selected: reset the search and load the selected tab.
	 */
	@Override public void onPageSelected(int index) {
		// Every page change clears the search adapter and text, then checks the matching tab
		// button so a swipe keeps the tab row in step.
		switch (index) {
			case 0:
				this.searchAdapter.clear();
				this.searchEditText.setText("");
				this.friendFragment.showLoadedFriends("friend");
				this.friendTabButton.setChecked(true);
				this.discoverButton.setClickable(true);
				break;

			case 1:
				this.searchAdapter.clear();
				this.searchEditText.setText("");
				this.followFragment.showLoadedFriends("follow");
				this.followTabButton.setChecked(true);
				this.discoverButton.setClickable(true);
				break;

			case 2:
				this.searchAdapter.clear();
				this.searchEditText.setText("");
				// Only the fans tab resets its page counter to 1 before showing data. The friend
				// and follow tabs keep theirs.
				this.fansFragment.page = 1;
				this.fansFragment.showLoadedFriends("fans");
				this.fansTabButton.setChecked(true);
				this.discoverButton.setClickable(true);
				break;

			case 3:
				this.searchAdapter.clear();
				this.searchEditText.setText("");
				this.moreTabButton.setChecked(true);
				// The menu page has no list to search, so the discover button is made unclickable
				// there and the search panel cannot open from it.
				this.discoverButton.setClickable(false);
				break;
		}
	}

	class WeiboAuthListener implements AuthCallback {
		/**
		 * Keeps a direct reference to the enclosing activity for code that receives this listener.
		 */
		final ChatNewConversationActivity activity = ChatNewConversationActivity.this;

		private WeiboAuthListener() {}

		@Override public void onSucceed(AccessToken token) {
			// On success the Weibo uid is logged, and the token is bound to the current user
			// through UserManager with WeiboShareCallback wrapping this listener.
			LogUtils.logDebug(className, "uid:" + token.uid);
			new UserManager(appContext).bindThirdParty(token, new WeiboShareCallback(this));
		}

		@Override public void onCancel() {
			showToast("取消了授权");
		}

		@Override public void onFail(String errorMessage) {
			showToast(errorMessage);
		}
	}

	private SsoHandler weiboSsoHandler;
	private WeiboAuth weiboAuth;

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super .onActivityResult(requestCode, resultCode, data);

		// Results go to the SSO handler only when the activity result is OK and a Weibo login has
		// already created the handler in initWeiboLogin.
		if (resultCode == Activity.RESULT_OK) {
			if (weiboSsoHandler != null) {
				weiboSsoHandler.a(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Builds the WeiboAuth with the app key, redirect address and requested scopes, then starts
	 * SSO through the handler. The handler is kept in a field so onActivityResult can pass the
	 * login result back to it.
	 */
	private void initWeiboLogin() {
		weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://nest.example/api/callback/",
				"friendships_groups_read,statuses_to_me_read,invitation_write,follow_app_official_microblog");
		weiboSsoHandler = new SsoHandler(this, weiboAuth);
		weiboSsoHandler.a(new com.melvolix.social.WeiboAuthListener(this, new WeiboAuthListener()), null);
	}

	/**
	 * There is one instance per tab type. Each owns a pull-to-refresh list, its cached friends and
	 * paging state, and loads pages through the activity's FriendManager.
	 */
	public class FriendListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

		/**
		 * Page number used by scroll-to-bottom loads. It is raised before each request, so from
		 * its start value of 0 the first such load asks for page 1.
		 */
		int pageIndex;
		private String tabType;
		private Context context;
		private View rootView;
		PullToRefreshListView refreshListView;
		private ListView listView;
		SearchResultAdapter listAdapter;
		/**
		 * onItemClick indexes this list by row position, so it must hold the same items in the
		 * same order as listAdapter.
		 */
		ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();

		private TextView friendTitleView;
		private TextView followTitleView;
		private TextView fansTitleView;
		private View emptyView;

		/**
		 * Set back to 1 by pull-down refresh and by the activity whenever the fans page is
		 * selected.
		 */
		public int page = 1;
		public boolean isLoading = false;
		private StatCounts userCounts;

		public FriendListFragment(String tab) {
			this.tabType = tab;
		}

		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			LogUtils.logDebug("ChatNewConversationActivity", "onCreateView");
			// With no parent container nothing is inflated, and the view fields stay null.
			if (container == null) {
				return null;
			}
			this.rootView = inflater.inflate(R.layout.fragment_friend_layout, container, false);
			this.context = rootView.getContext();
			initPlaceholder();
			// initViews must come before loadInitialData, which uses listAdapter and
			// refreshListView.
			initViews();
			loadInitialData();
			return rootView;
		}

		private void initPlaceholder() {}

		/**
		 * Init needed views.
		 */
		private void initViews() {
			// The tab titles live in the activity's layout, not this fragment's root. The
			// RadioButtons are read as TextViews, since RadioButton extends TextView.
			this.friendTitleView = (TextView)getActivity().findViewById(R.id.fiend_tab_indicator_0);
			this.followTitleView = (TextView)getActivity().findViewById(R.id.fiend_tab_indicator_1);
			this.fansTitleView = (TextView)getActivity().findViewById(R.id.fiend_tab_indicator_2);
			this.emptyView = this.rootView.findViewById(R.id.friend_list_empty);

			this.listAdapter = new SearchResultAdapter(context.getApplicationContext());
			this.refreshListView = (PullToRefreshListView)this.rootView.findViewById(R.id.pulldownlistview);
			// Pull-up gestures are off, so further pages load only when the list scrolls to its
			// end.
			this.refreshListView.setPullLoadEnabled(false);
			this.refreshListView.setScrollLoadEnabled(true);
			this.refreshListView.setOnRefreshListener(this);
			this.listView = this.refreshListView.getRefreshableView();
			this.listView.setOnItemClickListener(this);
			this.listView.setAdapter(listAdapter);
		}

		final void updateTabCounts() {
			this.userCounts = StatCounts.getInstance(context);
			boolean emptyShow = false;
			// The empty view shows only when this fragment's own tab has a count of 0. For
			// example, the fans fragment with fans equal to 0 shows it, even if friend is
			// non-zero.
			if (tabType.equals("friend") && this.userCounts.friend == 0) {
				emptyShow = true;
			} else if (tabType.equals("follow") && this.userCounts.follow == 0) {
				emptyShow = true;
			} else if (tabType.equals("fans") && this.userCounts.fans == 0) {
				emptyShow = true;
			}

			this.emptyView.setVisibility(emptyShow ? View.VISIBLE : View.GONE);
			// All three tab titles are refreshed from the shared counts, whichever fragment calls
			// this.
			friendTitleView.setText(getString(R.string.friends_text_friend_title, userCounts.friend));
			followTitleView.setText(getString(R.string.friends_text_follow_title, userCounts.follow));
			fansTitleView.setText(getString(R.string.friends_text_fans_title, userCounts.fans));
		}

		private void loadInitialData() {
			// When the view is recreated, cached friends are put back without a network call.
			// Otherwise only the friend tab starts an automatic refresh, 300 ms later. The other
			// tabs wait for showLoadedFriends.
			if (this.friends.size() > 0) {
				listAdapter.replaceAll(friends);
			} else if (tabType.equals("friend")) {
				this.refreshListView.doPullRefreshing(true, 300);
			}
		}

		@Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page = 1;
			loadPage(tabType, page);
		}

		@Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageIndex++;
			loadPage(tabType, pageIndex);
		}

		/**
		 * Show or hide empty view.
		 */
		public void showLoadedFriends(String page) {
			// The empty view is hidden at once. The check runnable is posted with zero delay, so
			// it runs on the list's message queue after the current work. The parameter is a tab
			// type, not a page number.
			this.emptyView.setVisibility(View.GONE);
			this.listView.postDelayed(new FansEmptyCheckRunnable(this, page), 0);
		}

		/**
		 * Load page.
		 */
		public void loadPage(String page, int index) {
			// The first argument is the tab type string and index is the page number; the result
			// is handled by ChatNewConversationLoadCallback for this fragment.
			friendService.loadFriendPage(page, index, new ChatNewConversationLoadCallback(this));
		}

		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FriendInfo friend = friends.get(position);
			returnFriend(friend);
		}
	}

	/**
	 * Returns the prebuilt fragments instead of creating new ones. Positions 0 to 3 must match the
	 * tab indices used in onCheckedChanged, onPageSelected and performSearch. Any other position
	 * yields null.
	 */
	public class FriendsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public FriendsPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super (fm);
		}

		@Override public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
				case 0:
					fragment = friendFragment;
					break;

				case 1:
					fragment = followFragment;
					break;

				case 2:
					fragment = fansFragment;
					break;

				case 3:
					fragment = moreFragment;
					break;
			}
			return fragment;
		}

		/*
		 * Number of pages.
		 */
		@Override public int getCount() {
			// Must equal the number of cases handled in getItem.
			return 4;
		}
	}

	/**
	 * The three arrays run in parallel and are indexed by list position, so they must keep the
	 * same length and order. The fragment's view is kept in the outer moreView field.
	 */
	public class MoreFragment extends BaseFragment implements AdapterView.OnItemClickListener {

		String[] menuLabels = new String[] {"咔嚓小秘书", "微信好友", "微信朋友圈", "QQ", "微博"};
		Integer[] menuIcons = new Integer[] {R.drawable.kaca_logo, R.drawable.outsite_weixin, R.drawable.outsite_weixin_timeline, R.drawable.outsite_qq, R.drawable.outsite_weibo};
		/**
		 * Keys starting with an asterisk name outside channels, which onItemClick handles by
		 * string comparison. The first key is the only one returned straight to the caller.
		 */
		String[] menuKeys = new String[] {"9999000000000000", "*WEIXIN", "*WEIXIN_TIMELINE", "*QQ", "*WEIBO"};
		private MoreMenuAdapter moreAdapter;
		private ListView listView;

		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			moreView = inflater.inflate(R.layout.activity_chat_new_conversation_more_layout, container, false);
			return moreView;
		}

		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String key = this.menuKeys[position];
			if ("*WEIXIN".equals(key) || "*WEIXIN_TIMELINE".equals(key)) {
				// If Weixin is not available the tap is dropped, and no entry is built.
				if (!new WeixinManager(appContext).checkAvailable(true)) {
					return;
				}
			} else if ("*WEIBO".equals(key)) {
				AccessToken weiboToken = new AccessToken(appContext, "weibo");
				// Without a valid stored Weibo token, the login starts and this tap ends there.
				if (!weiboToken.isValid()) {
					initWeiboLogin();
					return;
				}
			}
			FriendInfo friendInfo = new FriendInfo();
			LogUtils.logDebug("ChatSelect", "name:" + menuLabels[position]);
			friendInfo.nickname = menuLabels[position];
			friendInfo.kid = menuKeys[position];
			selectedFriends.clear();
			selectedFriends.add(friendInfo);
			// The first entry returns at once. Every other entry opens the action sheet with the
			// one-item selectedFriends list.
			if (friendInfo.kid.equals("9999000000000000")) {
				returnFriend(friendInfo);
			} else {
				onClickAvatar(selectedFriends);
			}
		}

		@Override public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Lookups happen here rather than in onCreateView because moreView is set by then.
			this.listView = (ListView)moreView.findViewById(R.id.list);
			moreAdapter = new MoreMenuAdapter(moreView.getContext(), menuLabels, menuIcons);
			listView.setAdapter(moreAdapter);
			listView.setOnItemClickListener(this);
			moreAdapter.notifyDataSetChanged();
		}

		/**
		 * This class is the adapter for more menu.
		 */
		public class MoreMenuAdapter extends BaseAdapter {

			private Integer[] icons;
			private String[] labels;
			private Context context;

			public MoreMenuAdapter(Context context, String labels[], Integer[] icons) {
				this.labels = labels;
				this.icons = icons;
				this.context = context;
			}

			@Override public int getCount() {
				return this.labels.length;
			}

			@Override public Object getItem(int position) {
				return this.labels[position];
			}

			@Override public long getItemId(int position) {
				return position;
			}

			@Override public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call, and the label and icon are taken from the
				// same position in the parallel arrays.
				View view = LayoutInflater.from(this.context).inflate(R.layout.activity_chat_new_conversation_more_layout_item, parent, false);
				ImageView iconView = (ImageView)view.findViewById(R.id.avatar);
				TextView labelView = (TextView)view.findViewById(R.id.nickname);
				labelView.setText(labels[position] + "");
				iconView.setImageDrawable(this.context.getResources().getDrawable(icons[position]));
				return view;
			}
		}
	}

	/**
	 * Stored as each row's tag by createView, so bindView can reach the child views without
	 * searching for them again.
	 */
	private static class ViewHolder {

		RoundRectImageView avatarView;
		ImageView genderView;
		TextView nicknameView;
		ImageView charmLevelView;
	}

	/**
	 * Friend list adapter.
	 */
	public class SearchResultAdapter extends ViewTypeListAdapter<FriendInfo> {

		/**
		 * Used both for the search panel list and for each FriendListFragment's list.
		 */
		public SearchResultAdapter(Context context) {
			super(context);
		}

		@Override protected View createView(Context context, ViewGroup parent, int position) {
			View view = inflate2(R.layout.activity_chat_new_conversation_layout_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.avatarView = (RoundRectImageView)view.findViewById(R.id.avatar);
			viewHolder.nicknameView = (TextView)view.findViewById(R.id.nickname);
			viewHolder.genderView = (ImageView)view.findViewById(R.id.gender);
			viewHolder.charmLevelView = (ImageView)view.findViewById(R.id.charmleveltypeiv);

			view.setTag(viewHolder);
			return view;
		}

		@Override protected void bindView(View view, Context context, FriendInfo friend, int position) {
			ViewHolder viewHolder = (ViewHolder)view.getTag();

			LogUtils.logDebug("ChatNewConversationActivity", "bindView" + friend.nickname);
			viewHolder.nicknameView.setText(friend.nickname);
			// charmType "silver" selects icon set 0 and any other value selects set 1. The level
			// picks the icon within the set.
			if (friend.charmType.equals("silver")) {
				viewHolder.charmLevelView.setImageResource(ScreenUtils.getCharmIcon(0, friend.charmLevel));
			} else {
				viewHolder.charmLevelView.setImageResource(ScreenUtils.getCharmIcon(1, friend.charmLevel));
			}
			// Gender 0 shows the female icon and 1 the male icon. Any other value leaves whatever
			// image the row already had.
			switch (friend.gender) {
				case 0:
					viewHolder.genderView.setImageResource(R.drawable.general_icon_female);
					break;
				case 1:
					viewHolder.genderView.setImageResource(R.drawable.general_icon_male);
					break;
			}
			// The avatar path is turned into a full URL first, and the default avatar shows until
			// the image is loaded.
			ImageLoader.getInstance().displayImageWithPlaceholder(mContext, ScreenUtils.getImageUrl(friend.avatar), viewHolder.avatarView, R.drawable.general_icon_avatar_default);
		}
	}
}
