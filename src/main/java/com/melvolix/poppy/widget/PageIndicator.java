/*
 * Row of dot images marking the current page. setTotalPage rebuilds the dots and flags a relayout,
 * setCurrentPage selects one dot, and onLayout centers the dots horizontally along the top edge.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

import java.util.ArrayList;

public class PageIndicator extends ViewGroup {

	private int totalPages = 0;

	private int currentPage = 0;

	private ArrayList<ImageView> dots = new ArrayList<ImageView>();

	private boolean dotsChanged = false;

	public PageIndicator(Context context) {
		super(context);
	}

	public void setTotalPage(int totalPage) {
		// Old dots are dropped before new ones are made, so repeated calls do not stack.
		if (dots.size() > 0) {
			dots.clear();
			removeAllViews();
		}

		this.totalPages = totalPage;
		this.dotsChanged = true;
		for (int i = 0; i < totalPage; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(R.drawable.page_control_item);
			imageView.setLayoutParams(new LayoutParams(7, 7));
			dots.add(imageView);
			addView(imageView);
			imageView.setSelected(false);
		}
	}

	public void setCurrentPage(int pageIndex) {
		this.currentPage = pageIndex;
		for (int i = 0; i < totalPages; i++) {
			// A pageIndex outside 0 to totalPages−1 leaves every dot unselected.
			dots.get(i).setSelected(pageIndex == i);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Dot positions are worked out only when the bounds or the dots change.
		if (changed || dotsChanged) {
			dotsChanged = false;
			int width = r - l;
			View item;
			
			for (int j = 0; j < getChildCount(); j++) {
				item = getChildAt(j);
				item.setVisibility(VISIBLE);
				int dotWidth = ScreenUtils.dpToPx(getResources(), 7);
				int dotHeight = ScreenUtils.dpToPx(getResources(), 7);
				// 所有圆点水平居中排列，间距 10
				int left = (width - ((totalPages - j * 2) * (dotWidth + 10)) + 10) / 2;
				item.layout(left, 0, left + dotWidth, 0 + dotHeight);
			}
		}
	}
}
