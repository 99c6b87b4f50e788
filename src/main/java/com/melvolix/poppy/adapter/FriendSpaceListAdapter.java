/*
 * Shows a user's photos in rows three cells wide, fetched page by page through
 * SpaceManager.loadPrivatePhotos. The constructor works out cell sizes from the screen and starts
 * the first page; loadNextPage asks for later ones. Each FriendSpaceCallback appends results to
 * items, advances page, stores total and refreshes the list, then posts a runnable through handler
 * so the listener hears the outcome on the thread that built the adapter. getCount and bindRow
 * both map row p to items 3p to 3p+2.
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
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.LetterStage;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.SquareLetterView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendSpaceListAdapter extends BaseAdapter {

	public FriendSpaceListAdapter(Context context, LetterStageView host, String ownerId) {
		this.context = context;
		this.host = host;
		this.spaceData = spaceData;
		userId = ownerId;
		handler = new Handler();
		inflater = LayoutInflater.from(context);
		// context must be an Activity for this cast, and createCell also casts it to
		// SquareLetterChangeListener.
		Point point = ScreenUtils.getScreenSize((Activity) context);
		screenWidth = point.x;
		screenHeight = point.y;
		cellPadding = ScreenUtils.dpToPx(context.getResources(), 2);
		LogUtils.logDebug("FriendSpaceListAdapter", "imagePadding: " + cellPadding);
		// Example: a 1080 px width with 6 px padding gives (1080 - 12) / 3 = 356 px; rows use this
		// as cell height, so cells come out square.
		cellWidth = (screenWidth - cellPadding * 2) / 3;
		rowCellWidth = cellWidth;
		imageApi = new SpaceManager(context);
		loadFirstPage();
	}

	private void loadFirstPage() {
		state = LoadState.LOADING;
		imageApi.loadPrivatePhotos(userId, "available", page, 0, new FriendSpaceCallback());
	}

	public void loadNextPage() {
		if (state == LoadState.LOADING) return;
		// page is the next page to request and total the page count from the last reply; after a
		// one-page result page is 2, and 2 > 1 stops further loads.
		if (page > total) return; // 已经加载完毕
		state = LoadState.LOADING;
		imageApi.loadPrivatePhotos(userId, "available", page, 0, new FriendSpaceCallback());
	}

	/**
	 * Before the first reply total is 0, so this returns false even while the first page is
	 * loading.
	 */
	public boolean hasMorePages() {
		return page <= total;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row is kept: 7 items give 3 rows.
		return (int) Math.ceil(items.size() / 3.0f);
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
	public View getView(int p, View currentView, ViewGroup parent) {
		int type = getItemViewType(p);
		View v;
		if (currentView == null) {
			v = createRow();
			bindRow(p, v);
		} else {
			LogUtils.logDebug("FriendSpaceListAdapter", "cell reused! p:" + p);
			v = currentView;
			bindRow(p, v);
		}
		return v;
	}

	private View createRow() {
		FriendSpaceViewHolder holder = new FriendSpaceViewHolder();
		LinearLayout layout = new LinearLayout(context);
		layout.setWeightSum(3);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(cellPadding, 0, cellPadding, 0);

		holder.first = createCell();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, rowCellWidth, 1);
		layout.addView(holder.first, lp);
		holder.second = createCell();
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, rowCellWidth, 1);
		layout.addView(holder.second, lp2);
		holder.third = createCell();
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, rowCellWidth, 1);
		layout.addView(holder.third, lp3);

		layout.setTag(holder);
		return layout;
	}

	private SquareLetterView createCell() {
		SquareLetterView item = new SquareLetterView(context, host, SquareLetterView.SpaceType.FRIEND_SPACE);
		item.setOnSquareLetterChangeListener((SquareLetterView.SquareLetterChangeListener) context);
		return item;
	}

	private void bindRow(int p, View view) {
		FriendSpaceViewHolder holder = (FriendSpaceViewHolder) view.getTag();
		int count = items.size();
		int row = 3;
		int start = p * row;
		int end = start + row;
		SquareLetterView[] cells = new SquareLetterView[3];
		cells[0] = holder.first;
		cells[1] = holder.second;
		cells[2] = holder.third;
		for (int i = start; i < end; i++) {
			SquareLetterView cell = cells[i % 3];
			if (i < count) {
				cell.setVisibility(View.VISIBLE);
				cell.bindLetter(items.get(i), SquareLetterView.SpaceType.FRIEND_SPACE);
			} else {
				// INVISIBLE keeps the empty cells' space, so the rest keep their one-third width;
				// with 7 items, row 2 shows item 6 and hides the other two cells.
				cell.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static interface FriendSpaceListener {
		public void onLoadFinished(boolean success, int total);
	}

	private Context context;
	private LetterStageView host;
	private String userId;
	private LetterStage spaceData;
	private SpaceManager imageApi;
	private int screenWidth, screenHeight, cellPadding, cellWidth, rowCellWidth;
	private LayoutInflater inflater;
	private Handler handler;
	private LoadState state = LoadState.DONE;
	private int page = 1;
	/**
	 * Package-private so the success runnable can pass it to the listener.
	 */
	int total = 0;
	private ArrayList<SquareLetter> items = new ArrayList<SquareLetter>();
	FriendSpaceListener listener;

	public void setListener(FriendSpaceListener listener) {
		this.listener = listener;
	}

	public class FriendSpaceCallback implements SpaceManager.PhotoListListener {
		final FriendSpaceListAdapter adapter = FriendSpaceListAdapter.this;

		@Override
		public void onPhotoListLoaded(ArrayList<SquareLetter> images, int totalPage, JSONObject json) {
			page++;
			total = totalPage;
			items.addAll(images);
			notifyDataSetChanged();
			LogUtils.logDebug("FriendSpaceListAdapter", "image count:" + images.size());
			state = LoadState.DONE;
			if (listener != null) handler.post(new FriendSpaceSuccessRunnable(this));
		}

		@Override
		public void onError(String msg) {
			// Only the state is reset; page is unchanged, so the next loadNextPage requests the
			// same page again.
			state = LoadState.DONE;
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			if (listener != null) handler.post(new FriendSpaceFailRunnable(this));
		}
	}

	private static class FriendSpaceViewHolder {
		public SquareLetterView first, second, third;
	}
}
