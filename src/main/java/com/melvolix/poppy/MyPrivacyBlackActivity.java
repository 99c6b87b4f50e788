/*
 * Lists the user's black-listed friends in a pull-to-refresh list and fetches pages from
 * FriendManager.loadBlackList. Pulling down resets page to 1 and reloads; scrolling to the end
 * increments page and appends rows, and onCreate triggers the first pull-down itself. LoadCallback
 * strips a header entry carrying nextPage from each result, then replaces or extends the adapter's
 * rows and tells the list whether more pages exist; on error it steps page back. Each row's button
 * passes its data map to BlackListItemClickListener. confirmRemove asks for confirmation before
 * handing a row to BlackListRemoveListener, and RemoveCallback removes currentItem from the
 * adapter on success.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.widget.RoundRectImageView;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPrivacyBlackActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * A 1-based index of the page most recently requested; LoadCallback uses it to decide between
	 * replacing and appending rows.
	 */
	private int page = 1;
	/**
	 * Copied from the header entry of the latest successful response; a value of 1 means another
	 * page exists.
	 */
	public Integer nextPage;
	private TextView emptyView;

	private BlacklistAdapter adapter;

	private ArrayList<HashMap<String, Object>> blacklistItems;

	private PullToRefreshListView pullList;
	private ListView refreshableList;

	FriendManager blacklistApi;

	HashMap<String, Object> currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_privacy_black_layout);

		createApi();
		initList();

		// Starts a pull-down refresh in code, so the first page loads without the user having to
		// pull.
		pullList.doPullRefreshing(true, 500L);
	}

	private void loadBlacklist() {
		// The request carries whatever page currently holds, so callers must set page before
		// calling this.
		blacklistApi.loadBlackList(new LoadCallback(), page);
	}

	private void createApi() {
		blacklistApi = new FriendManager(this);
	}

	private void initList() {
		emptyView = (TextView) findViewById(R.id.list_empty_view);
		adapter = new BlacklistAdapter(this);
		pullList = (PullToRefreshListView) findViewById(R.id.pulldownlistview);
		// Pull-up loading is off and scroll loading is on, so later pages are requested by
		// scrolling to the end of the list.
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		pullList.setOnRefreshListener(this);
		refreshableList = pullList.getRefreshableView();
		refreshableList.setAdapter(adapter);
		// The empty view shows while the adapter has no rows; its text is only filled in by a
		// successful load.
		refreshableList.setEmptyView(emptyView);
	}

	private class LoadCallback implements ResultCallback {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object result) {
			// Both refresh indicators are ended, because the callback cannot tell whether a
			// pull-down or a scroll load started it.
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
			emptyView.setText("\u8fd8\u6ca1\u6709\u6dfb\u52a0\u9ed1\u540d\u5355");

			blacklistItems = (ArrayList<HashMap<String, Object>>) result;

			// A null or empty result leaves the rows and the has-more state unchanged.
			if (blacklistItems != null && blacklistItems.size() > 0) {

				// the first entry carries the paging info, not a list item
				HashMap<String, Object> data = blacklistItems.remove(0);
				nextPage = (Integer) data.get("nextPage");
				// Both branches fill the adapter the same way: page 1 replaces all rows and later
				// pages append, and only the has-more flag differs. nextPage must be present,
				// since comparing it with 1 unboxes the Integer. For example, page 2 with nextPage
				// 0 appends its rows and stops scroll loading.
				if (nextPage == 1) {
					if (page == 1) {
						adapter.replaceAll(blacklistItems);
					} else {
						adapter.addAll(blacklistItems);
					}
					pullList.setHasMoreData(true, null);
				} else {
					if (page == 1) {
						adapter.replaceAll(blacklistItems);
					} else {
						adapter.addAll(blacklistItems);
					}
					pullList.setHasMoreData(false, null);
				}

			}
		}

		@Override
		public void onError(String error) {
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
			// Rolls back the increment from onPullUpToRefresh, so the next scroll retries the same
			// page. For example, a failed page 3 leaves page at 2, and the next attempt asks for 3
			// again; page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			showToast(error);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		loadBlacklist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request is sent; onError undoes this if the load fails.
		page++;
		loadBlacklist();
	}

	public class BlacklistAdapter extends
			ViewTypeListAdapter<HashMap<String, Object>> {
		final MyPrivacyBlackActivity activity = MyPrivacyBlackActivity.this;

		public BlacklistAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createView(Context context, ViewGroup parent, int viewType) {
			View view = inflate2(R.layout.activity_my_privacy_black_layout_item,
					parent, false);
			// The holder caches the row's child views in the view tag, so bindView does not repeat
			// findViewById on recycled rows.
			ViewHolder holder = new ViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.name_textview);
			holder.chargeButton = (Button) view.findViewById(R.id.charger_btn);
			holder.avatarImage = (RoundRectImageView) view
					.findViewById(R.id.avtar_Image);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void bindView(View view, Context context,
				HashMap<String, Object> data, int viewType) {
			ViewHolder holder = (ViewHolder) view.getTag();
			LogUtils.logDebug("MyPrivacyBlackActivity", "bindView" + data.get("nickname"));
			// The empty-string concatenation turns a missing nickname into the text "null" instead
			// of throwing.
			holder.nameText.setText("" + data.get("nickname"));
			// Clearing the bitmap first keeps a recycled row from showing the previous user's
			// avatar until the new image or placeholder is set.
			holder.avatarImage.setImageBitmap(null);
			ImageLoader.getInstance().displayImageWithPlaceholder(context,
					ScreenUtils.getImageUrl("" + data.get("avatar")), holder.avatarImage,
					R.drawable.general_icon_avatar_default);
			// A new listener is attached on every bind, so a recycled button always carries the
			// data map of the row it now shows.
			holder.chargeButton.setOnClickListener(new BlackListItemClickListener(this, data));
		}
	}

	private static class ViewHolder {
		TextView nameText;
		Button chargeButton;
		RoundRectImageView avatarImage;
	}

	/**
	 * The item's nickname is spliced into the message, and no cancel listener is given.
	 */
	protected void confirmRemove(HashMap<String, Object> item) {
		new DialogHelper(this)
				.showOkCancelDialog("\u63d0\u9192", "\u786e\u5b9a\u5c06" + item.get("nickname") + "\u79fb\u51fa\u9ed1\u540d\u5355\uff1f",
						new BlackListRemoveListener(this, item), null);
	}

	public class RemoveCallback implements ResultCallback {

		@Override
		public void onSuccess(Object result) {
			// currentItem must refer to the map the adapter holds when this result arrives, since
			// that field, not the result, selects the row to drop.
			adapter.remove(currentItem);
		}

		@Override
		public void onError(String result) {
			// On failure the row stays in the list and the error text is shown as a toast.
			showToast(result);
		}

	}

}
