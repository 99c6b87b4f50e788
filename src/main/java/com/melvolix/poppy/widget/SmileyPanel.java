/*
 * Builds a paged smiley picker: for each page from TextFormatter a 7-column grid is prebuilt,
 * padded so a delete cell ends the last row, and shown in a ViewPager above a PageIndicator. The
 * pager adapter hands out the prebuilt grids instead of creating views, and a page-change listener
 * keeps the indicator on the visible page. Taps flow from each grid's SmileyItemClickListener to
 * the listener set through setOnSmileyItemClickListener.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolix.poppy.R;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.TextFormatter;
import com.melvolix.poppy.model.NameCount;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板
 */
public class SmileyPanel extends LinearLayout {

	/**
	 * 点击表情时的事件监听
	 */
	public static interface OnSmileyItemClickListener {
		public void onSmileyClick(View v, NameCount info);
	}

	/**
	 * Package-visible so SmileyItemClickListener can read it; while it is null, taps do nothing.
	 */
	OnSmileyItemClickListener itemClickListener;

	public void setOnSmileyItemClickListener(
			OnSmileyItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 表情管理
	 */
	private TextFormatter smileyManager;

	/**
	 * Selects which smiley set getSmileyPages loads; the constructor overwrites this default
	 * before initView reads it.
	 */
	public String smileyType = "m";

	private PageIndicator pageIndicator;

	/**
	 * 表情分页视图
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Equals the number of prebuilt grids once initView finishes; the pager's getCount reads it.
	 */
	private int pageCount = 0;

	public SmileyPanel(Context context, String type) {
		super(context);
		smileyType = type;
		initView(context);
	}

	/**
	 * 初始化UI
	 */
	private void initView(Context context) {

		this.setOrientation(LinearLayout.VERTICAL);

		smileyManager = TextFormatter.getInstance(context);
		ArrayList<List<NameCount>> pageList = smileyManager.getSmileyPages(smileyType);

		// 把数据放置GridView里
		for (int i = 0; i < pageList.size(); i++) {

			List<NameCount> currentPageList = pageList.get(i);

			List<NameCount> finalList = new ArrayList<NameCount>();
			for (NameCount item : currentPageList)
				finalList.add(item);
			// 用空白项补齐，使删除按钮位于最后一格
			int k = (finalList.size() + 1) % 7;
			if (k != 0)
				for (int j = 0; j < 7 - k; j++)
					finalList.add(new NameCount(null, -1));
			// The delete cell is named "-1" and its count holds the delete button drawable that
			// bindView shows.
			finalList.add(new NameCount("-1",
					R.drawable.smiley_delete_btn_selector));

			View gridView = createGridView(finalList);
			pageViews.add(gridView);
		}
		// 设置分页长度与当前页
		pageCount = pageList.size();

		ViewPager viewPager = new ViewPager(getContext());
		// Weight 1 lets the pager take all the height left over by the fixed 20 dp indicator added
		// below it.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1);
		viewPager.setLayoutParams(params);
		viewPager.setAdapter(new SmileyPagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		int p1 = ScreenUtils.dpToPx(getResources(), 5);
		int p2 = ScreenUtils.dpToPx(getResources(), 20);
		int p3 = ScreenUtils.dpToPx(getResources(), 10);
		// Padding is 5 dp left and right, 20 dp at the top and 10 dp at the bottom.
		viewPager.setPadding(p1, p2, p1, p3);
		viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
		addView(viewPager);

		pageIndicator = new PageIndicator(getContext());
		params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(
				getResources(), 20));
		pageIndicator.setLayoutParams(params);
		pageIndicator.setTotalPage(pageCount);
		addView(pageIndicator);
		// Starts the indicator on page 0, which is the pager's initial page.
		pageIndicator.setCurrentPage(0);
	}

	/**
	 * 表情分页的PagerAdapter
	 */
	private class SmileyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are only detached, so a page revisited later is the same prebuilt grid.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			pageIndicator.setCurrentPage(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * 表情视图适配器
	 */
	private class SmileyAdapter extends ViewTypeListAdapter<NameCount> {

		@Override
		protected View createView(Context context, ViewGroup parent, int i) {
			// Each cell's ImageView is kept in a holder on the view tag, so bindView skips
			// findViewById.
			View view = inflate2(R.layout.widget_smiley_item, parent, false);
			SmileyViewHolder holder = new SmileyViewHolder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.smiley_item_image);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void bindView(View view, Context context, NameCount data,
				int i) {
			SmileyViewHolder holder = (SmileyViewHolder) view.getTag();
			// count is used as a drawable resource id, and the name is kept on the image's tag.
			holder.imageView.setImageResource(data.count);
			holder.imageView.setTag(data.name);
		}

		private class SmileyViewHolder {
			public ImageView imageView;
		}

		public SmileyAdapter(Context context) {
			super(context);
		}

	}

	/**
	 * 表情GridView
	 */
	private View createGridView(List<NameCount> info) {
		GridView view = new GridView(getContext());
		// Seven columns must agree with the 7 used for padding in initView, so that the delete
		// cell ends a row.
		view.setNumColumns(7);

		view.setSelector(R.drawable.blank_listview_selector);
		view.setVerticalScrollBarEnabled(false);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		SmileyAdapter adapter = new SmileyAdapter(getContext());
		view.setAdapter(adapter);
		int p2 = ScreenUtils.dpToPx(getResources(), 15);
		view.setVerticalSpacing(p2);
		adapter.replaceAll(info);
		// The listener gets the same list as the adapter, so a clicked position maps straight to
		// its NameCount.
		view.setOnItemClickListener(new SmileyItemClickListener(this, info));
		return view;
	}

}
