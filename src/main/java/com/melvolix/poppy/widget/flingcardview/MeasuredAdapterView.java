/*
 * Keeps the raw MeasureSpec ints from the last onMeasure, not pixel sizes, so a subclass can
 * measure children outside a measure pass; setSelection is rejected.
 */
package com.melvolix.poppy.widget.flingcardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

/**
 * A view that stores the width and height measure specs it was last measured with.
 */
abstract class MeasuredAdapterView extends AdapterView {

    /**
     * Stays 0 until the first onMeasure, and a 0 spec means UNSPECIFIED mode with size 0.
     */
    private int measuredWidth;
    private int measuredHeight;

    public MeasuredAdapterView(Context context) {
        super(context);
    }

    public MeasuredAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int i) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = widthMeasureSpec;
        measuredHeight = heightMeasureSpec;
    }

    /**
     * SwipeFlingAdapterView.addCardToLayout reads this as the parent spec for getChildMeasureSpec.
     */
    public int getWidthMeasureSpec() {
        return measuredWidth;
    }

    public int getHeightMeasureSpec() {
        return measuredHeight;
    }
}
