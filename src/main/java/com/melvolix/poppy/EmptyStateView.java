/*
 * A plain View whose start, stop and reset do nothing; release only clears its background
 * drawable.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.view.View;

class EmptyStateView extends View {

  EmptyStateView(Context context) {
    super(context);
  }
  
  public void start() {
  }

  public void stop() {
  }
  
  public void reset() {
  }
  
  public void release() {
    setBackgroundDrawable(null);
  }
}
