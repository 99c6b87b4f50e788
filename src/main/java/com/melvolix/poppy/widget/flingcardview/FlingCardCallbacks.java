/*
 * Bridges the top card's touch callbacks to the adapter view. Exits, drag progress and removal go
 * to flingListener, taps go to itemClickListener, and long-press start and end go to the current
 * top card.
 */
package com.melvolix.poppy.widget.flingcardview;

class FlingCardCallbacks implements SwipeCardTouchListener.SwipeCallback {
		final SwipeFlingAdapterView view;

		FlingCardCallbacks(SwipeFlingAdapterView view) {
			this.view = view;
		}

		@Override
		public void onCardRemoved() {
			if (view.selectedView != null) {
				((FlingCardItemView) view.selectedView).hideBadge();
			}
			// Clearing selectedView makes the next onLayout see a changed top card and rebuild the
			// stack from the adapter.
			view.selectedView = null;
			view.flingListener.onCardRemoved();
		}

		@Override
		public void onDragProgress(float progress) {
			view.flingListener.onScroll(progress);
		}

		@Override
		public void onLeftExit(Object dataObject) {
			view.flingListener.onLeftExit(dataObject);
		}

		@Override
		public void onRightExit(Object dataObject) {
			view.flingListener.onRightExit(dataObject);
		}

		@Override
		public void onTap(Object dataObject) {
			if (view.itemClickListener != null) {
				// The position is always 0, because the tapped card is the top card, built from
				// adapter item 0.
				view.itemClickListener.onItemClicked(0, dataObject);
			}
		}

		/**
		 * 长按开始
		 */
		@Override
		public void onLongPressStart() {

			if (view.selectedView != null) {
				((FlingCardItemView) view.selectedView).onLongPress();

			}

		}

		/**
		 * 长按事件取消
		 */
		@Override
		public void onLongPressEnd() {
			if (view.selectedView != null) {
				((FlingCardItemView) view.selectedView).onLongPressCancel();

			}
		}
	}
