/*
 * Compound button that fades a toggle layer of its background while disabled. The constructors
 * read the theme's disabledAlpha. Whenever inflation finishes or a background is set, the layer
 * with id android.R.id.toggle is taken from a LayerDrawable background. drawableStateChanged then
 * gives that layer full alpha when enabled, or 255 times disabledAlpha when disabled.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckBox extends CompoundButton {

	private Drawable toggleDrawable;
	private float disabledAlpha;
	
	public CheckBox(Context context){
		this(context, null);
	}
	
	public CheckBox(Context context, AttributeSet attrs){
		// Defaults to the platform toggle-button style attribute.
		this(context, attrs, android.R.attr.buttonStyleToggle);
	}
	
	public CheckBox(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.disabledAlpha }, defStyle, 0);
		// The fallback is the field's own value, which is still 0 at this point.
		disabledAlpha = a.getFloat(0, disabledAlpha);
		a.recycle();
	}
	
	private void updateToggleDrawable(Drawable background) {
        // Any background that is not a LayerDrawable clears toggleDrawable, so
        // drawableStateChanged then leaves alpha alone.
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            toggleDrawable = layerDrawable.findDrawableByLayerId(android.R.id.toggle);
        } else {
            toggleDrawable = null;
        }
    }
	
	@Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (toggleDrawable != null) {
            // With disabledAlpha 0.5, a disabled button gets (int)(255 × 0.5) = 127.
            toggleDrawable.setAlpha(
                    isEnabled() ? 0xFF : (int) (0xFF * disabledAlpha));
        }
    }
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reads the background again once inflation is complete, so that a background set in XML
        // is also searched for a toggle layer.
        updateToggleDrawable(getBackground());
    }
	
	@Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        updateToggleDrawable(background);
    }

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}
}
