package com.telsaro.base.compat;

import android.app.Activity;
import android.util.Size;

/**
 * Window helpers whose implementation depends on the platform level.
 */
public abstract class CompatUtils {
    /**
     * Both methods work on the window of the activity passed in.
     */
    public abstract Size getDisplaySize(Activity activity);

    public abstract void hideSystemUI(Activity activity);
}
