// Stand-in for the AppLovin SDK (not the real library): keeps its settings and completes initialization and consent offline.
package com.applovin.sdk;

import android.content.Context;

/** Unit helpers; each call also records its context with AppLovinSdk.getInstance. */
public class AppLovinSdkUtils {
    /** A width and height in dp. */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "Size{" + width + "x" + height + "}";
        }
    }

    private AppLovinSdkUtils() {
    }

    /** dp times the display density, rounded. */
    public static int dpToPx(Context context, int dp) {
        AppLovinSdk.getInstance(context);
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
