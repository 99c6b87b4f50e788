/*
 * Button whose label is always the land_down_label string. enable and disable switch the enabled
 * state, clickability and background drawable together. Every constructor goes through setup,
 * which stores the context before setLabel uses it.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.melvolix.poppy.R;

public class LetterLandingDownButton extends Button {

	private Context context;
	
	public LetterLandingDownButton(Context context) {
		super(context);
		setup(context);
	}
	
	public LetterLandingDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	
	public LetterLandingDownButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setup(context);
	}
	
	private void setup( Context context ) {
		this.context = context;
		setLabel();
	}
	
	/**
	 * Disabling swaps in the landing-down background, and enable switches back to
	 * letter_button_drawable.
	 */
	public void disable() {
		super.setEnabled(false);
		super.setClickable(false);
		super.setBackgroundDrawable( this.context.getResources().getDrawable(R.drawable.private_message_landing_down_drawable));
	}
	
	public void enable() {
		super.setEnabled(true);
		super.setClickable(true);
		super.setBackgroundDrawable( this.context.getResources().getDrawable(R.drawable.letter_button_drawable));
	}

	public void setLabel() {
		super.setText( this.context.getString(R.string.land_down_label));
	}
}
