/*
 * Shows the weekly top list in rows of growing density: row 0 holds item 0, row 1 items 1 and 2,
 * row 2 items 3 to 5, and each later row four items starting at 6. refresh and loadMore ask
 * SpaceManager.loadDiscoverTopList for a range of entries; ToplistCallback replaces or extends
 * items, advances page and posts a success or fail runnable to the listener through handler.
 * getCount, getItemViewType, createRow and bindRow all assume this row scheme, so a change must be
 * made in all four.
 */
package com.melvolix.poppy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserBrief;
import com.melvolix.poppy.widget.WeeklyTopItemView;

import java.util.ArrayList;

import org.json.JSONObject;

public class WeeklyToplistAdapter extends BaseAdapter {

	public static interface ToplistListener {
		public void onLoadFinished(boolean success, boolean more, boolean cleared);
	}

	private Context context;
	private SpaceManager imageApi;
	private UserManager userSession;


	private int screenWidth, screenHeight, imagePadding, cellMargin;
	private int fourthWidth, halfWidth, thirdWidth, quarterWidth;
	private LayoutInflater inflater;
	private Handler handler;
	private LoadState state = LoadState.DONE;
	private int page = 1;
	private ArrayList<UserBrief> items = new ArrayList<UserBrief>();
	ToplistListener listener;

	public WeeklyToplistAdapter(Context context) {
		this.context = context;
		handler = new Handler();
		inflater = LayoutInflater.from(context);
		Point point = ScreenUtils.getScreenSize((Activity) context);
		screenWidth = point.x;
		screenHeight = point.y;

		imagePadding = ScreenUtils.dpToPx(context.getResources(), 2);
		cellMargin = ScreenUtils.dpToPx(context.getResources(), 1);

		LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "imagePadding: " + imagePadding);

		fourthWidth = screenWidth * 3 / 4;
		halfWidth = screenWidth / 2;
		thirdWidth = screenWidth / 3;
		quarterWidth = screenWidth / 4;

		imageApi = new SpaceManager(context);
		userSession = new UserManager(context);
		// The list type defaults to 1 when the profile's gender is 0 and to 0 otherwise; setType
		// changes it for later loads.
		type = (userSession.getProfile().gender == 0 ? 1 : 0);
	}

	public void setListener(ToplistListener listener) {
		this.listener = listener;
	}

	public void setType(int type) {
		this.type = type;
	}

	private int type = 0;

	public void refresh() {
		if (state == LoadState.LOADING)
			return;
		state = LoadState.LOADING;
		// Resetting page makes the callback see page <= 1 and clear the old items; this first
		// request covers entries 1 to 10.
		page = 1;
		int end = page + 10 - 1;
		imageApi.loadDiscoverTopList("weekly", type, page, end, new ToplistCallback());
	}

	public void loadMore() {
		if (state == LoadState.LOADING)
			return;
		state = LoadState.LOADING;
		int curTotal = page;
		LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "curTotal=" + curTotal);
		// Continues from page, which the callback has moved past the loaded entries; after a
		// refresh reporting a total of 10, page is 11 and this asks for 11 to 22.
		int end = page + 12 - 1;
		imageApi.loadDiscoverTopList("weekly", type, page, end, new ToplistCallback());
	}

	@Override
	public int getViewTypeCount() {
		// One type per row shape, matching getItemViewType, so a recycled row always has the cell
		// count its position needs.
		return 4;
	}

	@Override
	public int getCount() {
		int count = items.size();
		if (count == 0) {
			return 0;
		} else if (count == 1) {
			return 1;
		} else if ((count == 2) || (count == 3)) {
			return 2;
		} else if ((count == 4) || (count == 5) || (count == 6)) {
			return 3;
		} else {
			// Rows 0 to 2 hold 6 items and each later row 4, so this equals 3 plus ceil((count -
			// 6) / 4) in integer division: 7 gives 12 / 4 + 1 = 4 rows, 11 gives 16 / 4 + 1 = 5.
			return (int) Math.floor((count + 5) / 4) + 1;
		}
	}

	@Override
	public Object getItem(int p) {
		return null;
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public int getItemViewType(int p) {
		if (p == 0)
			return 0;
		if (p == 1)
			return 1;
		if (p == 2)
			return 2;
		return 3;
	}

	@Override
	public View getView(int p, View currentView, ViewGroup parent) {
		int type = getItemViewType(p);
		View v = null;
		if (currentView == null) {
			// createRow receives the cell count of the row shape, 1 to 4.
			if (type == 0) {
				v = createRow(1);
				LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "[new view 1 . . .]");
			} else if (type == 1) {// half
				LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "[new view 2  . . .]");
				v = createRow(2);
			} else if (type == 2) {// third
				LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "[new view 3  . . .]");
				v = createRow(3);
			} else {
				LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "[new view 4  . . .]");
				v = createRow(4);
			}
			bindRow(p, v);
		} else {
			LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "cell reused! p:" + p);
			v = currentView;
			bindRow(p, v);
		}
		return v;
	}

	private WeeklyTopItemView createCell(int type) {
		WeeklyTopItemView item = new WeeklyTopItemView(context, type);
		return item;
	}

	private View createRow(int type) {
		ToplistViewHolder holder = new ToplistViewHolder();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(0, 0, 0, imagePadding);
		// Row height follows the cell count: three quarters, half, a third or a quarter of the
		// screen width, e.g. 810, 540, 360 or 270 px on a 1080 px screen, with widths split
		// equally by weight.
		if (type == 1) {
			holder.topLeft = createCell(type);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, fourthWidth, 1);
			lp.topMargin = imagePadding;
			layout.addView(holder.topLeft, lp);
			layout.setTag(holder);
		} else if (type == 2) {
			holder.topLeft = createCell(type);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, halfWidth, 1);
			lp.rightMargin = cellMargin;
			layout.addView(holder.topLeft, lp);

			holder.topRight = createCell(type);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, halfWidth, 1);
			lp1.leftMargin = cellMargin;
			layout.addView(holder.topRight, lp1);
			layout.setTag(holder);
		} else if (type == 3) {
			holder.topLeft = createCell(type);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, thirdWidth, 1);
			lp.rightMargin = cellMargin;
			layout.addView(holder.topLeft, lp);

			holder.topRight = createCell(type);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, thirdWidth, 1);
			lp1.leftMargin = cellMargin;
			lp1.rightMargin = cellMargin;
			layout.addView(holder.topRight, lp1);


			holder.bottomLeft = createCell(type);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, thirdWidth, 1);
			lp2.leftMargin = cellMargin;
			layout.addView(holder.bottomLeft, lp2);
			layout.setTag(holder);

		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, quarterWidth, 1);
			lp.rightMargin = cellMargin;
			holder.topLeft = createCell(type);
			layout.addView(holder.topLeft, lp);

			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, quarterWidth, 1);
			lp1.leftMargin = cellMargin;
			lp1.rightMargin = cellMargin;
			holder.topRight = createCell(type);
			layout.addView(holder.topRight, lp1);


			holder.bottomLeft = createCell(type);
			// The third cell shares lp1, so like the second it has margins on both sides.
			layout.addView(holder.bottomLeft, lp1);

			holder.bottomRight = createCell(type);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, quarterWidth, 1);
			lp2.leftMargin = cellMargin;
			layout.addView(holder.bottomRight, lp2);
			layout.setTag(holder);
		}


		return layout;
	}

	private void bindRow(int p, View view) {
		ToplistViewHolder holder = (ToplistViewHolder) view.getTag();
		WeeklyTopItemView[] cells = new WeeklyTopItemView[4];
		cells[0] = holder.topLeft;
		cells[1] = holder.topRight;
		cells[2] = holder.bottomLeft;
		cells[3] = holder.bottomRight;
		int count = items.size();
		if (p == 0) {
			WeeklyTopItemView cell = cells[0];
			if (count == 0) {
				// Cells without an item are hidden so a reused row shows no stale user and keeps
				// its layout.
				cell.setVisibility(View.INVISIBLE);
			} else {
				cell.setVisibility(View.VISIBLE);
				cell.bind(items.get(p), p);
			}
		} else if (p == 1) {
			for (int i = 1; i < 3; i++) {
				// (i + 1) % 2 puts item 1 in cells[0] and item 2 in cells[1].
				WeeklyTopItemView cell = cells[(i + 1) % 2];
				if (i < count) {
					cell.setVisibility(View.VISIBLE);
					cell.bind(items.get(i), i);
				} else {
					cell.setVisibility(View.INVISIBLE);
				}
			}
		} else if (p == 2) {
			for (int i = 3; i < 6; i++) {
				WeeklyTopItemView cell = cells[i % 3];
				if (i < count) {
					cell.setVisibility(View.VISIBLE);
					cell.bind(items.get(i), i);
				} else {
					cell.setVisibility(View.INVISIBLE);
				}
			}
		} else if (p >= 3) {
			// Row 3 starts at item 6 and each later row 4 further on; start is always 2 past a
			// multiple of 4, so (i + 2) % 4 maps the items to cells 0 to 3, e.g. row 4 covers
			// items 10 to 13.
			int start = 6 + 4 * (p - 3);
			int end = start + 4;
			for (int i = start; i < end; i++) {
				WeeklyTopItemView cell = cells[(i + 2) % 4];
				if (i < count) {
					cell.setVisibility(View.VISIBLE);
					cell.bind(items.get(i), i);
				} else {
					cell.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public class ToplistCallback implements SpaceManager.TopListListener {
		final WeeklyToplistAdapter adapter = WeeklyToplistAdapter.this;

		@Override
		public void onTopListLoaded(ArrayList<UserBrief> images, int total, JSONObject json) {
			// A load counts as a refresh while page is 1 or less, and then replaces the list
			// instead of appending.
			boolean clear = page <= 1;
			if (clear) {
				items.clear();
			}
			// page moves on by the reported total, so it stays the start of the next range.
			page += total;
			items.addAll(images);
			notifyDataSetChanged();
			LogUtils.logDebug("DiscoverToplistWeeklyAdapter", "image count:" + images.size());
			state = LoadState.DONE;
			// The listener is told there is no more once a load reports total 0 or 50 or more
			// items are held; loadMore itself does not check this.
			boolean hasMore = (total != 0 && items.size() < 50);
			if (listener != null)
				handler.post(new ToplistSuccessRunnable(this, hasMore, clear));
		}

		@Override
		public void onError(String msg) {
			// page is left as is, so after a failed refresh it stays 1 and the next successful
			// load still clears the list.
			state = LoadState.DONE;
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			if (listener != null)
				handler.post(new ToplistFailRunnable(this));
		}
	}

	private static class ToplistViewHolder {
		public WeeklyTopItemView topLeft, topRight, bottomLeft, bottomRight;
	}

}
