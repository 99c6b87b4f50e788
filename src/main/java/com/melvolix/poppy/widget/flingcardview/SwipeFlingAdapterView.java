/*
 * Shows adapter items as a stack of cards. Each rebuild creates up to MAX_VISIBLE adapter views,
 * centres them with adapter item 0 on top, and binds a new SwipeCardTouchListener to that top
 * card. The stack is rebuilt only when the top child is no longer selectedView, which
 * FlingCardCallbacks clears once a card flies out. Adapter changes reach onLayout through a
 * DataSetObserver that requests layout. Exits, drag progress, taps and a low item count are
 * reported through FlingListener and OnItemClickListener.
 */
package com.melvolix.poppy.widget.flingcardview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.LetterStageView;

public class SwipeFlingAdapterView extends MeasuredAdapterView {
    // Index of the child used as the top card: the last card that was added
    private int LAST_OBJECT_IN_STACK = 0;
    /**
     * Most cards built per layout, set by attribute or setMaxVisible; an item count below it
     * triggers onAdapterAboutToEmpty.
     */
    private int MAX_VISIBLE = 3;
    private int MIN_ADAPTER_STACK = 6;
    /**
     * Tilt scale in degrees handed to each SwipeCardTouchListener.
     */
    private float ROTATION_DEGREES = 15.f;

    private Adapter adapter;
    private boolean layoutInProgress = false;
    /**
     * Must be set before a layout with an adapter attached, since onLayout calls it without a null
     * check whenever the adapter has fewer than MAX_VISIBLE items.
     */
    FlingListener flingListener;
    OnItemClickListener itemClickListener;
    private SwipeCardTouchListener topCardListener;
    private AdapterDataObserver dataObserver;
    /**
     * The current top card. It is null between a card's removal and the next rebuild, and that
     * null is what tells onLayout to rebuild.
     */
    View selectedView = null;
    private LetterStageView letterStage;

    /**
     * Resting tilt in degrees for the cards below the top one.
     */
    private float exitRotation = -5;

    private ImageView imgMoreWatch;
    /**
     * Handed to each new top card in setupTopCard, so it should be set before the stack is built.
     */
    public void setImgMoreWatch(ImageView imgMoreWatch) {
        this.imgMoreWatch = imgMoreWatch;
    }

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SwipeFlingStyle);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by raw styleable index, so the declaration order of
        // SwipeFlingAdapterView's attributes decides which value lands in which field.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeFlingAdapterView, defStyle, 0);

        MAX_VISIBLE = a.getInt(3, MAX_VISIBLE);
        MIN_ADAPTER_STACK = a.getInt(2, MIN_ADAPTER_STACK);
        ROTATION_DEGREES = a.getFloat(1, ROTATION_DEGREES);
        Log.e("SwipeFlingAdapterView==value", MAX_VISIBLE+" "+MIN_ADAPTER_STACK+"  "+ROTATION_DEGREES);
        a.recycle();
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }


    public void setLetterStage(LetterStageView letterStageView) {
        this.letterStage = letterStageView;
    }

    @Override
    public void requestLayout() {
        // Suppressed while onLayout adds and measures children, which would otherwise request
        // another layout and loop.
        if (!layoutInProgress) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (null != adapter) {
            layoutInProgress = true;

            int adapterCount = adapter.getCount();

            // An empty adapter clears every card, and onAdapterAboutToEmpty below still fires with
            // 0.
            if ( adapterCount == 0)
                removeAllViewsInLayout();
            else {
                LogUtils.logInfo("FLINGvIEW", "onLayout===LAST_OBJECT_IN_STACK  "+LAST_OBJECT_IN_STACK);
                View topCard = getChildAt(LAST_OBJECT_IN_STACK);
                // A top card that is still selectedView is kept as is, so a card mid-drag or held
                // is not rebuilt when the data changes.
                if (selectedView != null && topCard != null && topCard == selectedView) {
                    LogUtils.logInfo("FLINGvIEW", "onLayout===LAST_OBJECT_IN_STACK  111");
                } else {
                    LogUtils.logInfo("FLINGvIEW", "onLayout===LAST_OBJECT_IN_STACK  222");
                    // Rebuilds from adapter position 0 each time, with fresh views from getView.
                    removeAllViewsInLayout();

                    // Add the visible cards
                    addCards(0, adapterCount);

                    setupTopCard();
                }
            }

            layoutInProgress = false;

            // Fires on every layout pass while the count stays below MAX_VISIBLE, not just once.
            if ( adapterCount < MAX_VISIBLE )
                flingListener.onAdapterAboutToEmpty(adapterCount);
        }
    }

    private void addCards(int i, int adapterCount) {
        // Builds positions i up to min(count, MAX_VISIBLE) - 1. GONE views are skipped, and
        // LAST_OBJECT_IN_STACK ends at the last position added.
        while (i < Math.min(adapterCount, MAX_VISIBLE)) {
            // Passing null as convertView asks the adapter for a new view each time.
            View newUnderChild = adapter.getView(i, null, this);
            if (newUnderChild.getVisibility() != GONE) {
                addCardToLayout(newUnderChild, i);
                LAST_OBJECT_IN_STACK = i;
            }
            i++;
        }
    }

    /**
     * 旋转动画
     * @param cardView
     * @param index
     */
    public void animateRotation(View cardView,int index) {
        // Index 1 animates to exitRotation and index 0 back to 0, each over 250 ms; any other
        // index keeps its current tilt.
        float rotation = cardView.getRotation();
        if (index == 1) {
            ObjectAnimator.ofFloat(cardView, "rotation", rotation, exitRotation).setDuration(250).start();
        } else if (index==0){
            ObjectAnimator.ofFloat(cardView, "rotation", rotation, 0).setDuration(250).start();
        }
    }

    // Add cards to Layout, rotating if necessary
    private void addCardToLayout(View newUnderChild, int index) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newUnderChild.getLayoutParams();
        // Inserting at child index 0 puts each new card behind the earlier ones. With none GONE,
        // positions 0, 1, 2 end as children [2, 1, 0], so child 2, the last index added, is
        // adapter item 0 drawn on top.
        addViewInLayout(newUnderChild, 0, params, true);


        // Every card starts tilted by exitRotation, so only the top card (index 0) straightens,
        // and index 1 and beyond stay tilted.
        newUnderChild.setRotation(exitRotation);
        animateRotation(newUnderChild,index);

        final boolean needToMeasure = newUnderChild.isLayoutRequested();
        // Children needing layout are measured against the specs saved in onMeasure, less padding
        // and margins.
        if (needToMeasure) {
            int childWidthSpec = getChildMeasureSpec(getWidthMeasureSpec(),
                    getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin, params.width);
            int childHeightSpec = getChildMeasureSpec(getHeightMeasureSpec(),
                    getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin, params.height);
            newUnderChild.measure(childWidthSpec, childHeightSpec);
        } else {
            cleanupLayoutState(newUnderChild);
        }

        int childLeft;
        int childTop;
        int w = newUnderChild.getMeasuredWidth();
        int h = newUnderChild.getMeasuredHeight();

        // Centres the child within the padding, shifted by the margin difference: width 1080, no
        // padding, w 900 and leftMargin 20 give (1080 - 900) / 2 + 20 = 110.
        childLeft = (getWidth() + getPaddingLeft() - getPaddingRight() - w) / 2 + params.leftMargin- params.rightMargin;
        childTop = (getHeight() + getPaddingTop() - getPaddingBottom() - h) / 2 + params.topMargin - params.bottomMargin;

        newUnderChild.layout(childLeft, childTop, childLeft + w, childTop + h);
    }

    private void setupTopCard() {
        if (getChildCount() > 0) {
            // When no view was skipped, this child is adapter item 0, matching the getItem(0) data
            // given to its listener; the view must be a FlingCardItemView for the cast below.
            selectedView = getChildAt(LAST_OBJECT_IN_STACK);
            if (selectedView != null) {
                // Built right after the card is laid out, so the listener captures the card's
                // final position and size.
                topCardListener = new SwipeCardTouchListener(selectedView, getAdapter().getItem(0),
                        ROTATION_DEGREES, new FlingCardCallbacks(this));
                ((FlingCardItemView) selectedView).bindCallbacks(topCardListener,letterStage,imgMoreWatch);
            }
        }

    }

    public SwipeCardTouchListener getTopCardListener() throws NullPointerException {
        // Throws until the first stack has been built.
        if (topCardListener == null) {
            throw new NullPointerException();
        }
        return topCardListener;
    }

    public void setMaxVisible(int MAX_VISIBLE) {
        this.MAX_VISIBLE = MAX_VISIBLE;
    }
    public void setMinStackInAdapter(int minAdapterStack) {
        this.MIN_ADAPTER_STACK = minAdapterStack;
    }


    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unhooked first so its changes no longer request layouts here.
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }

        this.adapter = adapter;

        if (this.adapter != null && dataObserver == null) {
            dataObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(dataObserver);
        }
    }

    public void setFlingListener(FlingListener onFlingListener) {
        this.flingListener = onFlingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // FrameLayout params match the cast in addCardToLayout for children inflated with this
        // view as parent.
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

// INTERFACES
public interface OnItemClickListener {
    /**
     * Called when an item in the AdapterView is clicked.
     *
     * @param itemPosition The position of the view in the adapter.
     * @param dataObject   The object represented by the click, the underlying data.
     */
    void onItemClicked(int itemPosition, Object dataObject);
}

    public interface FlingListener {
        /**
         * Called when a card exits the screen to the left.
         *
         * @param dataObject The data object within the AdapterView (Card) that exited.
         */
        void onLeftExit(Object dataObject);

        /**
         * Called when a card exits the screen to the right.
         *
         * @param dataObject The data object within the AdapterView (Card) that exited.
         */
        void onRightExit(Object dataObject);

        /**
         * Called when the adapter holds fewer items than the maximum number of visible cards.
         *
         * @param itemsInAdapter The remaining items in the adapter.
         */
        void onAdapterAboutToEmpty(int itemsInAdapter);

        /**
         * Called when a card is scrolled.
         *
         * @param progress A value from -1 to 1 indicating the scroll progress and direction.
         */
        void onScroll(float progress);

        /**
         * Called after a card's exit animation ends, before onLeftExit or onRightExit.
         */
        void onCardRemoved();
    }


    private class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Any data change only requests layout; onLayout then decides whether the stack needs
            // rebuilding.
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }

    }


}
