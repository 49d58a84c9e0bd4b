/*
 * Checks app start-up, pause and resume scripting, how the WebView client handles links, and the
 * country lookup against two pay servers. The start-up tests drive the activity through the
 * controller. They read the evaluated scripts and the last loaded URL from the WebView shadow. The
 * country test skips the activity: it builds a context whose assets hold only a project.json that
 * points at two local HTTP servers, then calls Utils.getCountryFromPayServers directly.
 */
package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;
import com.telsaro.base.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartTest extends AppTest {
    /**
     * These are the endings of the pause and resume scripts. count() matches them as substrings of
     * every evaluated script.
     */
    private static final String PAUSE = "connector.platform.getPlugin().pause(); }";
    private static final String RESUME = "connector.platform.getPlugin().resume(); }";

    /** Start: the activity resumes, the WebView sits in the layout root, every plugin is registered, index.html loads. */
    @Test
    public void startsWithWebViewPluginsAndIndex() throws Exception {
        start();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView's parent is the first child of android.R.id.content, that is, the root of
        // the layout the activity set.
        assertSame(webView().getParent(), content.getChildAt(0));

        // The loop polls at most 100 times with a 20 ms sleep plus an idle each time, about two
        // seconds, so a page that never loads fails the assert below instead of hanging.
        for (int i = 0; i < 100 && shadowOf(webView()).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("file:///android_asset/index.html", shadowOf(webView()).getLastLoadedUrl());

        // Each plugin is reached: a call in the wrong form fails inside it with NoSuchMethodException.
        String[] withOptions = {"AudioPlugin.sendBatch", "LocalPushesPlugin.sendPush", "FirebasePlugin.sendBatch",
                "AdMobPlugin.show", "AdjustPlugin.logEvent", "MessagesPlugin.inviteFriends", "AppLovinPlugin.show",
                "PurchasesPlugin.purchase", "RuStorePurchasesPlugin.purchase", "YooKassaPlugin.openWidget", "YandexAdsPlugin.show"};
        String[] withoutOptions = {"LocalStoragePlugin.clear", "AndroidPlatformPlugin.getAppSettings",
                "ConsolePlugin.getLastConsoleMessages", "FacebookPlugin.init", "GDPRPlugin.askPermission",
                "AndroidSocialPlugin.refresh", "ReviewPlugin.requestReview"};
        // Each name is called in the form its plugin does not take: options-taking methods get
        // null, and the others get an empty object. Exactly one NoSuchMethodException per name
        // therefore proves every name reached its plugin.
        for (String method : withOptions) call(method, null, false);
        for (String method : withoutOptions) call(method, new JSONObject(), false);
        assertEquals(withOptions.length + withoutOptions.length, exceptions().size());
        for (String message : exceptions()) assertTrue(message, message.contains("NoSuchMethodException"));
    }

    /** Pause/resume: the page's pause() and resume() scripts, and scripts queued while paused. */
    @Test
    public void pauseAndResumeReachThePage() {
        start();
        // A script posted while paused must wait, and over 10 seconds of paused time the pause
        // script runs exactly five times.
        controller.pause();
        activity.postJavascriptActive("queued()");
        idleFor(10_000);
        assertEquals(5, count(PAUSE));
        assertFalse(scripts().contains("queued()"));

        // Resuming flushes the queued script on the next idle.
        controller.resume();
        idle();
        assertTrue(scripts().contains("queued()"));
        idleFor(10_000);
        // Over another 10 seconds, the resume and resize scripts each run five times, and the
        // pause count stays at 5, so pause scripts stop after resume.
        assertEquals(5, count(RESUME));
        assertEquals(5, count("cc.view._resizeEvent();"));
        assertEquals(5, count(PAUSE));
    }

    /** Country from the pay servers: "ru" only when both say so, else the one that says otherwise. */
    @Test
    public void payServersMustAgreeOnRu() throws Exception {
        assertEquals("ru", country("RU", "RU"));
        assertEquals("us", country("RU", "US"));
        assertEquals("us", country("US", "RU"));
    }

    /**
     * Builds a temporary APK whose only entry is assets/project.json. In it payApiURL points at
     * the main server and ruPayApiURL at the second. The finally block stops both servers at once,
     * even when the lookup throws.
     */
    private String country(String main, String second) throws Exception {
        HttpServer a = payServer(main), b = payServer(second);
        try {
            String project = "{\"source\": \"android\", \"payApiURL\": \"" + url(a) + "\", \"ruPayApiURL\": \"" + url(b) + "\"}";
            File apk = File.createTempFile("project", ".apk");
            apk.deleteOnExit();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("assets/project.json"));
                zip.write(project.getBytes(StandardCharsets.UTF_8));
            }
            // The AssetManager constructor and addAssetPath are not public SDK API, so they are
            // reached by reflection to load the temporary APK as the asset source.
            AssetManager assets = AssetManager.class.getConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
            // Only getAssets is overridden, so the lookup reads project.json from the temporary
            // APK while every other call goes to the application.
            Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
                @Override
                public AssetManager getAssets() { return assets; }
            };
            return Utils.getCountryFromPayServers(context);
        } finally {
            a.stop(0);
            b.stop(0);
        }
    }

    private static HttpServer payServer(String country) throws Exception {
        // Port 0 lets the system pick a free loopback port. Every request to /country/getbyip gets
        // status 200 and {"countryCode": country}.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/country/getbyip", exchange -> {
            byte[] body = ("{\"countryCode\": \"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        // The URL is built from the address the server actually bound, so the port picked at
        // creation is the one used.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Links: another site opens a VIEW intent; the index and a publish/html5 ?source= URL of the start page's origin reload in place. */
    @Test
    public void linksOpenOutsideOrReloadInPlace() throws Exception {
        start();
        for (int i = 0; i < 100 && shadowOf(webView()).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // A true return means the WebView does not load the link itself; another site is handed to
        // the system as a VIEW intent.
        assertTrue(navigate("https://example.com/help"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/help"), intent.getData());

        // The publish/html5 path on another host still opens outside the app, and the WebView
        // keeps index.html.
        String elsewhere = "https://games.example.com/publish/html5/magicwords/index.html?source=android";
        assertTrue(navigate(elsewhere));
        assertEquals(Uri.parse(elsewhere), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("file:///android_asset/index.html", shadowOf(webView()).getLastLoadedUrl());

        String published = "file:///android_asset/publish/html5/magicwords/index.html?source=android";
        assertTrue(navigate(published));
        assertEquals(published, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView().getSettings().getCacheMode());

        // The index reloads in place and starts no activity.
        assertTrue(navigate("file:///android_asset/index.html"));
        assertEquals("file:///android_asset/index.html", shadowOf(webView()).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link that no app opens is recorded, and the app goes on.
        FirebaseCrashlytics.resetForTest();
        // With checkActivities(true), starting an activity no app can handle throws. The client
        // still returns true and records exactly one exception.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(navigate("nohandler://open"));
        assertEquals(1, FirebaseCrashlytics.getRecordedExceptions().size());
    }

    private boolean navigate(String url) {
        // The request is a main-frame GET with a gesture and no redirect, and the result is the
        // client's own override decision.
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private int count(String fragment) {
        int n = 0;
        // A script counts once, even if it contains the fragment twice.
        for (String script : scripts()) if (script.contains(fragment)) n++;
        return n;
    }
}
