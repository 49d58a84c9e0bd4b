/*
 * Exercises the platform, console, local storage, audio, local push and crash-report plugins of
 * the started activity, mostly through bridge calls, and checks the answers, page events and
 * Robolectric shadow state they leave behind. The @Before step clears Crashlytics' recorded
 * exceptions, gives every MediaPlayer a 1000 ms duration with no preparation delay, and collects
 * each created player in order, so the audio tests pick players by creation index. Safe padding is
 * read from the latest onUpdateSafePadding event or from an answer and flattened by pad() into
 * "left,top,right,bottom".
 */
package com.telsaro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.VibratorManager;
import android.webkit.ConsoleMessage;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class BasePluginsTest extends AppTest {
    private static final String SETTINGS = "AndroidPlatformPlugin.getAppSettings";
    private static final String STORAGE = "LocalStoragePlugin.";
    private static final String PUSHES = "LocalPushesPlugin.";
    /**
     * Filled by the MediaPlayer create listener in creation order; JUnit builds a new instance per
     * test, so each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void reset() {
        FirebaseCrashlytics.resetForTest();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Uses the newest event, since insets can be dispatched several times; get(-1) throws when
     * none was sent.
     */
    private String padding() throws Exception {
        List<JSONObject> events = events("AndroidPlatformPlugin.onUpdateSafePadding");
        return pad(events.get(events.size() - 1));
    }

    private static String pad(JSONObject data) throws Exception {
        JSONObject p = data.getJSONObject("safePadding");
        return p.getInt("left") + "," + p.getInt("top") + "," + p.getInt("right") + "," + p.getInt("bottom");
    }

    /** getAppSettings answers the advertising id and safe padding; the back button reaches the page. */
    @Test
    public void platformPlugin() throws Exception {
        start();
        // The advertising id arrives asynchronously, so the loop sleeps 20 ms and runs the looper
        // up to 100 times, about 2 s, until getIdfa() is no longer empty.
        for (int i = 0; i < 100 && activity.getIdfa().isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        call(SETTINGS, null);
        Answer answer = answer(SETTINGS);
        assertEquals(0, answer.code);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), answer.data.getString("idfa"));
        // No insets were dispatched here, so every edge pads 0; the back press then reaches the
        // page as one event with empty data.
        assertEquals("0,0,0,0", pad(answer.data));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("[{}]", events("AndroidPlatformPlugin.onBackButtonPressed").toString());
    }

    /** Safe padding: per edge the larger of bars and cutout, in whole dp; no bottom with the keyboard. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void safePadding() throws Exception {
        start();
        // At xxhdpi one dp is 3 px. Per edge the larger of bars and cutout is left 30, top 85,
        // right 90, bottom 42 px, which gives 10, 28 (85/3 is about 28.3), 30 and 14 dp.
        var insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(30, 85, 60, 42))
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(0, 0, 90, 0));
        ViewCompat.dispatchApplyWindowInsets(webView(), insets.build());
        idle();
        assertEquals("10,28,30,14", padding());
        call(SETTINGS, null);
        assertEquals("10,28,30,14", pad(answer(SETTINGS).data));
        // The same builder is reused with the keyboard made visible; only the bottom drops to 0.
        insets.setVisible(WindowInsetsCompat.Type.ime(), true);
        ViewCompat.dispatchApplyWindowInsets(webView(), insets.build());
        idle();
        assertEquals("10,28,30,0", padding());
    }

    /** closeApplication finishes the activities, then exits the process with status 0. */
    @Test
    public void closeApplication() throws Exception {
        start();
        List<Integer> exits = new ArrayList<>();
        // checkExit records the status and throws, so the test JVM keeps running, and the empty
        // checkPermission lets other permission checks pass, including removing the manager in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            call("AndroidPlatformPlugin.closeApplication", null, false);
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertEquals(List.of(0), exits);
    }

    /** vibrate plays an error pattern as a one-time waveform, other types as one shot. */
    @Test
    public void vibrate() throws Exception {
        start();
        var vibrator = shadowOf(activity.getSystemService(VibratorManager.class).getDefaultVibrator());
        // An error-style notification with an array pattern must show up as that waveform; a heavy
        // style with the number 40 as a 40 ms one-shot.
        call("AndroidPlatformPlugin.vibrate", json("{'type':'notification','style':'error','pattern':[50,100,50]}"));
        assertArrayEquals(new long[] {50, 100, 50}, vibrator.getPattern());
        call("AndroidPlatformPlugin.vibrate", json("{'style':'heavy','pattern':40}"));
        assertEquals(40, vibrator.getMilliseconds());
    }

    /** getLastConsoleMessages answers the last 15 console messages, each cut to 1000 chars. */
    @Test
    public void consoleMessages() throws Exception {
        start();
        // Sixteen messages are sent, m0 to m14 and one of 1001 characters; keeping the last 15
        // drops m0, so the first is m1, and the last is cut to 1000 characters plus "...".
        for (int i = 0; i < 16; i++) {
            String text = i == 15 ? "x".repeat(1001) : "m" + i;
            shadowOf(webView()).getWebChromeClient().onConsoleMessage(new ConsoleMessage(text, "", 1, ConsoleMessage.MessageLevel.LOG));
        }
        call("ConsolePlugin.getLastConsoleMessages", null);
        var messages = answer("ConsolePlugin.getLastConsoleMessages").data.getJSONArray("messages");
        assertEquals(15, messages.length());
        assertEquals("m1", messages.get(0));
        assertEquals("x".repeat(1000) + "...", messages.get(14));
    }

    /** LocalStorage keeps set items, forgets removed and cleared ones, and outlives the activity. */
    @Test
    public void localStorage() throws Exception {
        start();
        // After removing a, only b is left at initialize; clear drops b, and c, set after the
        // clear, is the only item a newly started activity reads back once the first one is
        // destroyed.
        call(STORAGE + "setItem", json("{'key':'a','value':'1'}"));
        call(STORAGE + "setItem", json("{'key':'b','value':'2'}"));
        call(STORAGE + "removeItem", json("{'key':'a'}"));
        call(STORAGE + "initialize", null);
        assertEquals("{\"b\":\"2\"}", answer(STORAGE + "initialize").data.getJSONObject("items").toString());
        call(STORAGE + "clear", null);
        call(STORAGE + "setItem", json("{'key':'c','value':'3'}"));
        controller.pause().stop().destroy();
        start();
        call(STORAGE + "initialize", null);
        assertEquals("{\"c\":\"3\"}", answer(STORAGE + "initialize").data.getJSONObject("items").toString());
    }

    private void audio(String command) throws Exception {
        // Every command uses the same asset path; command is spliced in as the remaining JSON
        // fields of the single batch entry.
        call("AudioPlugin.sendBatch", json("{'batch':[{'path':'sounds/placeholder.wav'," + command + "}]}"));
    }

    /** A sound plays once prepared, pauses and resumes with the activity, and stop releases it. */
    @Test
    public void audio() throws Exception {
        start();
        // With no preparation delay the sound plays as soon as call() runs the looper; stop leaves
        // the player in END, the released state.
        audio("'method':'play','id':'s'");
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        audio("'method':'stop','id':'s'");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Sounds wait for resume; an ended sound is released unless looping; replaying an id replaces it. */
    @Test
    public void audioRules() throws Exception {
        start();
        // Both plays are sent while paused, so player 0 (once) exists but is silent until resume.
        // Idling 1500 ms passes its 1000 ms duration: the non-looping player is released while the
        // looping one still plays, and playing id loop again releases player 1 and starts player
        // 2.
        controller.pause();
        audio("'method':'play','id':'once'");
        audio("'method':'play','id':'loop','loop':true");
        assertFalse(players.get(0).isPlaying());
        controller.resume();
        assertTrue(players.get(0).isPlaying());
        idleFor(1500);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        audio("'method':'play','id':'loop'");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertTrue(players.get(2).isPlaying());
    }

    private void push(String method, String code, int id) throws Exception {
        // Each push is due 60000 ms after sending; code is what the notification's intent carries
        // as push_code.
        call(PUSHES + method, json("{'title':'T','message':'M','timeout':60000,'code':'" + code + "','id':" + id + "}"));
    }

    /** askPermissions answers and reports a launch push; a push goes alarm, notification, click event. */
    @Test
    public void localPushes() throws Exception {
        start();
        // The launch intent's push_code is reported once as a click event on the first
        // askPermissions; the second call, with notifications disabled, answers permitted false
        // and adds no event.
        activity.getIntent().putExtra("push_code", "launch");
        call(PUSHES + "askPermissions", json("{}"));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        call(PUSHES + "askPermissions", json("{}"));
        assertEquals("{\"permitted\":true}", answers(PUSHES + "askPermissions").get(0).data.toString());
        assertEquals("{\"permitted\":false}", answers(PUSHES + "askPermissions").get(1).data.toString());
        assertEquals("[{\"code\":\"launch\"}]", events("LocalPushes.clickEvent").toString());

        // Re-sending id 7 replaces its alarm, so three sends leave two alarms; cancelling 8 leaves
        // one, due more than 55 s from now.
        push("sendPush", "old", 7);
        push("sendPush", "c7", 7);
        push("sendPush", "c8", 8);
        var alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        push("cancelPush", "c8", 8);
        var alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 55000);

        push("sendPush", "c9", 9);
        // The scheduled list is copied so firing can change it while the loop runs. Notification 7
        // must carry c7, the replacing push, and delivering its intent as a new intent adds the
        // second click event.
        for (var fired : new ArrayList<>(alarms.getScheduledAlarms())) alarms.fireAlarm(fired);
        idle();
        Intent intent = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent();
        assertEquals("c7", intent.getStringExtra("push_code"));
        controller.newIntent(intent);
        idle();
        assertEquals("[{\"code\":\"launch\"}, {\"code\":\"c7\"}]", events("LocalPushes.clickEvent").toString());
    }

    /** Recorded exceptions reach Crashlytics; an uncaught one is recorded wrapped, then handed on. */
    @Test
    public void crashReports() throws Exception {
        // The collector is installed before start() so the app's handler, set up during start,
        // sits on top of it: an uncaught exception is recorded wrapped with message
        // "uncaughtException" and the original as cause, then handed to the collector, while
        // recordException stores its exception as is. finally restores the old handler for later
        // tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            start();
            Exception recorded = new Exception();
            activity.recordException(recorded);
            RuntimeException crash = new RuntimeException();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            List<Throwable> reports = FirebaseCrashlytics.getRecordedExceptions();
            assertEquals(2, reports.size());
            assertSame(recorded, reports.get(0));
            assertEquals("uncaughtException", reports.get(1).getMessage());
            assertSame(crash, reports.get(1).getCause());
            assertEquals(List.of(crash), handed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
