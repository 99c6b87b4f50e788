/*
 * Click listener that plays the hide animation of the ActionSheet it holds whenever an attached
 * view is tapped.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class CloseClickListener
  implements View.OnClickListener
{
  final ActionSheet target;

  CloseClickListener(ActionSheet target)
  {
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    this.target.hideAnimation();
  }
}
