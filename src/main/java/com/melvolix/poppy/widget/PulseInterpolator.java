/*
 * Triangle pulse: the output rises from 0 to 0.99 by input 0.3, falls to 0.02 by 0.6, then stays
 * 0.
 */
package com.melvolix.poppy.widget;

import android.view.animation.Interpolator;

public class PulseInterpolator
  implements Interpolator
{
  @Override
  public float getInterpolation(float input)
  {
    float value = 0.0F;
    if (input < 0.3)
    {
      value = 3.3F * input;
    }
    else if (input < 0.6)
      value = -3.3F * input + 2.0F;

    return value;
  }
}
