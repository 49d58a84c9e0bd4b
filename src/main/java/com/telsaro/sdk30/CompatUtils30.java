/*
 * Android 11 (API 30) version of CompatUtils, built on WindowMetrics and WindowInsetsController;
 * INSTANCE is the shared object. getDisplaySize reports the current window bounds, and
 * hideSystemUI hides the status and navigation bars and re-hides them whenever system UI
 * visibility changes.
 */
package com.telsaro.sdk30;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowMetrics;

import com.telsaro.base.compat.CompatUtils;

public class CompatUtils30 extends CompatUtils {
    private static final String TAG = CompatUtils30.class.getSimpleName();

    public static final CompatUtils30 INSTANCE = new CompatUtils30();

    @Override
    public Size getDisplaySize(Activity activity) {
        final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
        final Rect bounds = metrics.getBounds();
        final Size screenSize = new Size(bounds.width(), bounds.height());
        Log.d(TAG, "getDisplaySize " + screenSize.getWidth() + " - " + screenSize.getHeight());
        return screenSize;
    }

    @Override
    public void hideSystemUI(Activity activity) {
        activity.getWindow().setDecorFitsSystemWindows(false);
        final WindowInsetsController controller = activity.getWindow().getInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // A view holds a single listener, so each call replaces the previous one. Any visibility
        // change calls hideSystemUI again, which hides the bars once more and reinstalls the
        // listener.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CompatUtils30.this.hideSystemUI(activity);
            }
        });
    }
}
