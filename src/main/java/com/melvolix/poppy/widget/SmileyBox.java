/*
 * Vertical container whose single child is a RelativeLayout that takes all the height through
 * weight 1. The smiley panels are stacked inside it on top of each other. Setup adds the default
 * panel hidden, then shows the first panel.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SmileyBox extends LinearLayout {
	
	private ArrayList<SmileyPanel> smileys = new ArrayList<SmileyPanel>();
	private RelativeLayout container;
	
	public SmileyBox(Context context) {
		super(context);
		setup();
	}

	public SmileyBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public SmileyBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	public void setOnSmileyItemClickListener(SmileyPanel.OnSmileyItemClickListener listener) {
		// Applies only to panels already added; all of them are added during construction.
		for (SmileyPanel s : smileys) {
			s.setOnSmileyItemClickListener(listener);
		}
	}
	
	private void setup() {
		setOrientation(VERTICAL);
		container = new RelativeLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(container);
		addSmiley("smiley_default");
		smileys.get(0).setVisibility(View.VISIBLE);
	}
	
	private void addSmiley(String resourceName) {
		SmileyPanel smileyPanel = new SmileyPanel(getContext(), resourceName);
		container.addView(smileyPanel, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		smileys.add(smileyPanel);
		// Panels start GONE, so only the one chosen in setup is visible.
		smileyPanel.setVisibility(View.GONE);
	}
}
