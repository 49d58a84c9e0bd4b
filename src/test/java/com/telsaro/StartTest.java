package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import androidx.lifecycle.Lifecycle;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class StartTest extends AppTest {
    private static final String PAUSE = "connector.platform.getPlugin().pause(); }";
    private static final String RESUME = "connector.platform.getPlugin().resume(); }";

    /** Start: the activity resumes, the WebView sits in the layout root, every plugin is registered, index.html loads. */
    @Test
    public void startsWithWebViewPluginsAndIndex() throws Exception {
        start();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(webView().getParent(), content.getChildAt(0));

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
        for (String method : withOptions) call(method, null, false);
        for (String method : withoutOptions) call(method, new JSONObject(), false);
        assertEquals(withOptions.length + withoutOptions.length, exceptions().size());
        for (String message : exceptions()) assertTrue(message, message.contains("NoSuchMethodException"));
    }

    /** Pause/resume: the page's pause() and resume() scripts, and scripts queued while paused. */
    @Test
    public void pauseAndResumeReachThePage() {
        start();
        controller.pause();
        activity.postJavascriptActive("queued()");
        idleFor(10_000);
        assertEquals(5, count(PAUSE));
        assertFalse(scripts().contains("queued()"));

        controller.resume();
        idle();
        assertTrue(scripts().contains("queued()"));
        idleFor(10_000);
        assertEquals(5, count(RESUME));
        assertEquals(5, count("cc.view._resizeEvent();"));
        assertEquals(5, count(PAUSE));
    }

    /** Links: another site opens a VIEW intent; the index and publish/html5 ?source= URLs reload in place. */
    @Test
    public void linksOpenOutsideOrReloadInPlace() throws Exception {
        start();
        for (int i = 0; i < 100 && shadowOf(webView()).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(navigate("https://example.com/help"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/help"), intent.getData());

        String published = "https://games.example.com/publish/html5/magicwords/index.html?source=android";
        assertTrue(navigate(published));
        assertEquals(published, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView().getSettings().getCacheMode());

        assertTrue(navigate("file:///android_asset/index.html"));
        assertEquals("file:///android_asset/index.html", shadowOf(webView()).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private boolean navigate(String url) {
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
        for (String script : scripts()) if (script.contains(fragment)) n++;
        return n;
    }
}
