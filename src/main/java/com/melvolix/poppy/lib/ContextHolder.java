/*
 * Wraps one Android Context, set at construction and read through the field or getContext.
 */
package com.melvolix.poppy.lib;

import android.content.Context;

public class ContextHolder {
    public Context context = null;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
