/*
 * Bridges web-page calls to Android local notifications. The page can check or request
 * notification permission, schedule one-shot alarms that fire LocalPushesReceiver, and cancel
 * them; it is also told when the app was opened from a notification. An alarm is matched by a
 * PendingIntent whose request code is the push id, so sendPush and cancelPush must use the same
 * id. A permission request stores a callback that onRequestPermissionsResult runs once. After each
 * permission check and on each new intent, the push_code extra is reported to the page as a click
 * event and then removed.
 */
package com.telsaro.base.localpushes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.BaseApplication;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class LocalPushesPlugin extends AndroidWebViewPlugin {
    /**
     * Lets onRequestPermissionsResult pick out the answer to this plugin's notification permission
     * request.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String TAG = LocalPushesPlugin.class.getSimpleName();

    /**
     * Continuation for an open permission dialog. A second request before the answer replaces it,
     * so only the latest caller is resumed.
     */
    private Runnable requestPermissionsCallback = null;

    public LocalPushesPlugin(WebView webView, BaseAppActivity baseAppActivity) {
        super(webView, baseAppActivity);
    }

    /**
     * With withRequest false or absent, only the current state is reported. Otherwise the system
     * dialog may be shown first, and the state is still read by checkPermissions rather than taken
     * from the grant results.
     */
    public void askPermissions(JsCallContext jsCall, JSONObject json) {
        boolean withRequest = json.optBoolean("withRequest");
        Runnable callback = () -> checkPermissions(jsCall);
        if (withRequest) {
            requestPermissions(callback);
        } else {
            callback.run();
        }
    }

    private void requestPermissions(Runnable callback) {
        Log.d(TAG, "requestPermissions");
        // Below API 33 (TIRAMISU) notifications need no runtime permission, and an already granted
        // permission needs no dialog, so in both cases the callback runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsCallback = callback;
            activity.requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        } else {
            callback.run();
        }
    }

    /**
     * The stored callback runs whether or not the user granted the permission, and it is cleared
     * after one use.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            Log.d(TAG, "onRequestPermissionsResult - " + Arrays.toString(grantResults));
            if (requestPermissionsCallback != null) {
                requestPermissionsCallback.run();
                requestPermissionsCallback = null;
            }
        }
    }

    /**
     * permitted starts as true, so if the NotificationManager lookup fails the page is told
     * notifications are enabled. The push code is reported after the callback, so a launch from a
     * notification reaches the page once it has asked about permissions.
     */
    private void checkPermissions(JsCallContext jsCall) {
        Log.d(TAG, "checkPermissions");
        boolean permitted = true;
        try {
            NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            permitted = notificationManager.areNotificationsEnabled();
        } catch (Throwable e) {
            activity.recordException(e);
            Log.e(TAG, "Error areNotificationsEnabled", e);
        }
        callJSCallback(jsCall, CODE_SUCCEED, Utils.jsonOf("permitted", permitted));
        checkIntentPushCode(activity.getIntent());
    }

    /**
     * Cancels any alarm with the same id, then sets a one-shot RTC_WAKEUP alarm timeout
     * milliseconds from now; for example, 60000 fires about a minute later. The five fields are
     * required, and a missing one is recorded and reported through onNativeException. jsCall
     * receives no callback on success.
     */
    public void sendPush(JsCallContext jsCall, JSONObject json) {
        try {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            String title = json.getString("title");
            String message = json.getString("message");
            String code = json.getString("code");
            int timeout = json.getInt("timeout");
            int id = json.getInt("id");
            cancel(id, code);

            Log.d(TAG, "scheduleNotification " + id + " " + code + " timeout " + timeout + " title " + title + " message " + message);

            PendingIntent pendingIntent = getPendingIntent(title, message, id, code);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MILLISECOND, timeout);

            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Throwable e) {
            activity.recordException(e);
            Log.e(TAG, "Error schedule notification", e);
            onNativeException("Error schedule notification " + e.getMessage());
        }
    }

    /**
     * A missing code or id is reported through onNativeException; otherwise the alarm is removed
     * through the same path sendPush uses.
     */
    public void cancelPush(JsCallContext jsCall, JSONObject json) {
        try {
            String code = json.getString("code");
            int id = json.getInt("id");

            Log.d(TAG, "cancelNotification " + id + " " + code);

            cancel(id, code);
        } catch (Throwable e) {
            activity.recordException(e);
            Log.e(TAG, "Error cancel notification", e);
            onNativeException("Error cancel notification " + e.getMessage());
        }
    }

    /**
     * Handles an intent delivered to the already running activity, which is how a notification tap
     * reaches the page while the app is open.
     */
    public void onNewIntent(Intent intent) {
        checkIntentPushCode(intent);
    }

    private void checkIntentPushCode(Intent intent) {
        String pushCode = intent.getStringExtra("push_code");
        Log.d(TAG, "pushCode - " + pushCode);
        // With the extra removed, a later checkPermissions on the same intent won't report the
        // click a second time.
        intent.removeExtra("push_code");

        if (!TextUtils.isEmpty(pushCode)) {
            onNativeEvent("LocalPushes.clickEvent", Utils.jsonOf("code", pushCode));
        }
    }

    /**
     * Only the id, used as the request code, identifies the alarm, since extras such as code and
     * title take no part in PendingIntent matching. Cancelling both the PendingIntent and the
     * alarm clears the schedule.
     */
    private void cancel(int id, String code) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(null, null, id, code);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id, so
     * rescheduling an id updates its text. Android 12 and later require an explicit mutability
     * flag.
     */
    private PendingIntent getPendingIntent(String title, String message, int id, String code) {
        Intent notificationIntent = new Intent(activity.getApplicationContext(), LocalPushesReceiver.class);
        notificationIntent.putExtra("notification_id", id);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("push_code", code);

        return PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
