/*
 * Drop-down menu view. It inflates menu_widget, wires the three item rows and the overlay to
 * click-listener objects holding this menu, and prepares 300 ms slide animations for the menu
 * panel. show makes the view visible and slides the panel down from 140 px above. hide only starts
 * the 120 px slide up and does not change visibility in this class.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.Log;

public class PullDownMenu extends LinearLayout {

	Context context;

	private Animation hideAnimation;
	private Animation showAnimation;

	ImageView arrowView;
	private LinearLayout menuPanel;
	private LinearLayout firstItem;
	private LinearLayout secondItem;
	private LinearLayout thirdItem;
	
	private RelativeLayout overlay;

	public PullDownMenu(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PullDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public PullDownMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// The animations are built before inflation, so they exist before any listener below can
		// call show or hide.
		initAnimations();

		LayoutInflater.from(context).inflate(R.layout.menu_widget, this);
		overlay = (RelativeLayout) findViewById(R.id.overlay);
		menuPanel = (LinearLayout) findViewById(R.id.pull_down_menu_panel);
		arrowView = (ImageView) findViewById(R.id.pull_down_arrow);

		firstItem = (LinearLayout) findViewById(R.id.item_one);
		secondItem = (LinearLayout) findViewById(R.id.item_two);
		thirdItem = (LinearLayout) findViewById(R.id.item_three);
		
		firstItem.setOnClickListener( new PullDownFirstClickListener(this) );
		secondItem.setOnClickListener( new PullDownSecondClickListener(this) );
		thirdItem.setOnClickListener( new PullDownThirdClickListener(this) );
		overlay.setOnClickListener( new PullDownOverlayClickListener(this) );
	}
	
	private void initAnimations() {
		// The values are pixel offsets: show moves the panel from y −140 to 0, and hide moves it
		// from 0 to −120.
		showAnimation = new TranslateAnimation(0, 0, -140, 0);
		hideAnimation = new TranslateAnimation(0, 0, 0, -120);

		showAnimation.setDuration(300);
		hideAnimation.setDuration(300);

		showAnimation.setInterpolator(new DecelerateInterpolator());
		// The anticipate interpolator pulls the panel slightly backward before it slides up.
		hideAnimation.setInterpolator(new AnticipateInterpolator());

		showAnimation.setAnimationListener(new ShowAnimationListener(this));
		hideAnimation.setAnimationListener(new HideAnimationListener(this));
	}
	
	final View getMenuView() {
		// Returns this same view for callers that need the menu as a View.
		return this;
	}

	public void show() {
		// Visibility is set first so that the panel's slide-in can be seen.
		this.setVisibility(View.VISIBLE);
		menuPanel.startAnimation(showAnimation);
		Log.d( "pullmenu", "show" );
	}

	public void hide() {
		menuPanel.startAnimation(hideAnimation);
		Log.d( "pullmenu", "hide" );
	}
}
