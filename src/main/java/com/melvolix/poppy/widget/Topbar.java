/*
 * Builds a title bar by inflating R.layout.topbar into this LinearLayout, applying optional XML
 * attributes for the title and menu visibility, and attaching click listeners. The back container
 * always gets its listener in init. The menu listener is set only in setTitle, which runs only
 * when attributes are supplied, so a Topbar built with the one-argument constructor has no menu
 * listener.
 */
package com.melvolix.poppy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;

@TargetApi(5)
public class Topbar extends LinearLayout {

  private Context context;
  private Button menuButton;
  private LinearLayout backContainer;
  private TextView titleView;

  public Topbar(Context context) {
    super(context);
    init(context, null);
  }

  public Topbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void findViews() {
    menuButton = (Button) findViewById(R.id.topbar_menu_button);
    backContainer = (LinearLayout) findViewById(R.id.container_topbar_back);
    titleView = (TextView) findViewById(R.id.topbar_title);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;

    LayoutInflater.from(this.context).inflate(R.layout.topbar, this);

    findViews();

    // The code-only constructor passes null attrs, so in that case there is nothing to read.
    if (attrs != null) {
      readAttributes(attrs);
    }

    backContainer.setOnClickListener(new TopbarBackClickListener(this));
  }

  private void readAttributes(AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Topbar);

    // The indexes follow the attribute order of the Topbar styleable: 1 is the menu type and 0 is
    // the title.
    String menuType = a.getString(1);
    String title = a.getString(0);

    if ((menuType != null) && (menuType.equals("no_menu"))) {
      // GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
      menuButton.setVisibility(View.GONE);
    }

    setTitle(title);
  }

  private void setTitle(String title) {
    // A null title leaves the text that the topbar layout gives this view.
    if (title != null)
      titleView.setText(title);
    menuButton.setOnClickListener(new TopbarMenuClickListener(this));
  }
}
