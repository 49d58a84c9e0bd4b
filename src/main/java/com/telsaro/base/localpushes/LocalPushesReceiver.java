/*
 * Turns a fired alarm into a visible notification. It makes sure the channel exists, reads id,
 * title, message and push code from the broadcast extras, and posts a notification whose tap opens
 * the app's deep link with the push code attached, so the plugin can report the click. Icons and
 * color are looked up by resource name at runtime, and exceptions are logged rather than thrown
 * out of onReceive.
 */
package com.telsaro.base.localpushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telsaro.base.Utils;

public class LocalPushesReceiver extends BroadcastReceiver {
    private static final String TAG = LocalPushesReceiver.class.getSimpleName();

    /**
     * Returns 0 when no drawable of that name exists in the app package.
     */
    private int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    private String getChannelId() {
        return "telsaro_channel";
    }

    /**
     * Runs on every broadcast. Creating a channel with an id that already exists only updates its
     * name, so repeating the call is allowed.
     */
    private void createNotificationChannel(Context context) {
        String channelId = getChannelId();
        String name = "telsaro";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onReceiveInt(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "onReceive error", e);
        }
    }

    /**
     * Any exception here, including a config failure in getDeepLink, ends the broadcast with no
     * notification shown.
     */
    private void onReceiveInt(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        createNotificationChannel(context);

        // The id defaults to 0. It is also the notify id, so a later notification with the same id
        // replaces the one on screen.
        int id = intent.getIntExtra("notification_id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        // A missing push_code becomes "unknown", which is non-empty and so is still reported to
        // the page as a click.
        String pushCode = intent.hasExtra("push_code") ? intent.getStringExtra("push_code") : "unknown";

        Log.d(TAG, "onReceive " + title + " - " + message + " - " + pushCode);

        String deeplink = Utils.getDeepLink(context);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        // REORDER_TO_FRONT brings an existing activity instance forward instead of starting a new
        // one, so the tap arrives through onNewIntent when the app is running.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notificationIntent.putExtra("push_code", pushCode);


        // The notification id is the request code, so each notification keeps its own push code.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), getResourceId(context, "push_large_icon"));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId());
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(getResourceId(context, "push_icon"));
        builder.setColor(context.getResources().getColor(getColorId(context, "push_color")));
        builder.setLargeIcon(largeIcon);
        builder.setTicker(message);
        builder.setAutoCancel(true); // Remove the notification once the user touches the panel.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as the alarm's request code, so one push id maps to one visible
        // notification.
        notificationManager.notify(id, notification);
    }
}
