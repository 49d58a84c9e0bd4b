// Stand-in for the Facebook SDK entry point (not the real library): keeps the context and the manifest app id.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public final class FacebookSdk {

    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static Context applicationContext;
    private static String applicationId;
    private static boolean initialized;

    private FacebookSdk() {
    }

    /** Reads the app id from the manifest meta-data com.facebook.sdk.ApplicationId (null if absent). */
    @Deprecated
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationId = null;
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // The "fb" prefix is kept; the Facebook SDK strips it from the manifest id.
                applicationId = info.metaData.getString(APPLICATION_ID_PROPERTY);
                int resId = applicationId == null ? info.metaData.getInt(APPLICATION_ID_PROPERTY, 0) : 0;
                if (resId != 0) {
                    try {
                        applicationId = applicationContext.getString(resId);
                    } catch (Resources.NotFoundException e) {
                        applicationId = String.valueOf(resId);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize; the Facebook SDK throws instead.
        return applicationContext;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /** Test hook: forgets initialization, the current token (without notifying) and all token trackers. */
    public static synchronized void resetForTests() {
        applicationContext = null;
        applicationId = null;
        initialized = false;
        AccessToken.clearCurrent();
        AccessTokenTracker.clearAll();
    }
}
