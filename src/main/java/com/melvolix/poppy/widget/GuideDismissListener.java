/*
 * Click listener that dismisses the GuideDialog it holds whenever a view it is attached to is
 * clicked.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class GuideDismissListener
  implements View.OnClickListener
{
  final GuideDialog target;

  GuideDismissListener(GuideDialog target)
  {
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    this.target.dismiss();
  }
}
