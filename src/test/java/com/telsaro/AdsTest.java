/*
 * Drives the AdMob, AppLovin and Yandex ad plugins and GDPRPlugin through page-style calls on
 * AppTest's Robolectric harness. The tests check the answers, the events sent back to the page and
 * the state left in the SDK test doubles. Each test starts the app, then issues calls with go, or
 * with send followed by idle when two requests must be in flight together. ev and yandex turn what
 * the page received into strings that are stable to compare, and reset clears SDK state kept in
 * statics between tests.
 */
package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinTermsAndPrivacyPolicyFlowSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.mobile.ads.rewarded.RewardedAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class AdsTest extends AppTest {

    /**
     * These SDKs keep state in statics that outlive a test, such as the content rating, the
     * consent map and the last ad's destroyed flag; clearing them first keeps one test from
     * leaking into the next.
     */
    @Before
    public void reset() {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        FirebaseAnalytics.resetForTest();
        RewardedAd.resetForTest();
    }

    /**
     * A null options string makes a call without options; otherwise text such as "{name:
     * 'rewarded'}" is parsed into JSON by json().
     */
    private void go(String method, String options) throws Exception {
        call(method, options == null ? null : json(options));
    }

    private void send(String method, String options) throws Exception {
        send(method, options == null ? null : json(options), true);
    }

    /**
     * Copies each event into a TreeMap so keys print sorted and expected strings don't depend on
     * JSON key order. For example, {"name":"rewarded","cost":0} gives "[{cost=0, name=rewarded}]",
     * and no events give "[]".
     */
    private String ev(String name) throws Exception {
        List<TreeMap<String, Object>> list = new ArrayList<>();
        for (JSONObject o : events(name)) {
            TreeMap<String, Object> m = new TreeMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, o.get(key));
            }
            list.add(m);
        }
        return list.toString();
    }

    private List<String> yandex() {
        List<String> out = new ArrayList<>();
        // 34 is the length of the prefix, so "telsaro.rewardedAdsManager.plugin.onInit()" becomes
        // "onInit()".
        for (String s : scripts()) if (s.startsWith("telsaro.rewardedAdsManager.plugin.")) out.add(s.substring(34));
        return out;
    }

    /** AdMob init, cache of both kinds, and show of each kind. */
    @Test
    public void adMobCachesAndShows() throws Exception {
        start();
        go("AdMobPlugin.init", "{isTest: false, adMob: {rewarded: 'r1', interstitial: 'i1'}}");
        assertEquals(0, answer("AdMobPlugin.init").code);
        // Init is expected to cap the ad content rating at "G".
        assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        go("AdMobPlugin.cacheRewarded", null);
        go("AdMobPlugin.cacheInterstitial", null);
        assertEquals("[{name=rewarded}, {name=interstitial}]", ev("AdMobAds.onAdLoaded"));

        go("AdMobPlugin.show", "{name: 'rewarded'}");
        go("AdMobPlugin.show", "{name: 'interstitial'}");
        assertEquals("[{name=rewarded}, {name=interstitial}]", ev("AdMobAds.onAdOpened"));
        assertEquals("[{cost=0, name=rewarded}, {cost=0, name=interstitial}]", ev("AdMobAds.onPaidEvent"));
        // Only the rewarded show yields onReward, with an empty payload.
        assertEquals("[{}]", ev("AdMobAds.onReward"));
        assertEquals("[{name=rewarded}, {name=interstitial}]", ev("AdMobAds.onAdClosed"));
    }

    /** AdMob rules: already loading, unconfigured kind, show with nothing loaded, already running. */
    @Test
    public void adMobRules() throws Exception {
        start();
        go("AdMobPlugin.init", "{isTest: false, adMob: {rewarded: 'r1'}}");
        // Both requests go out before idle runs, and exactly one onAdLoaded is expected, so the
        // second must be rejected as already loading.
        send("AdMobPlugin.cacheRewarded", null);
        send("AdMobPlugin.cacheRewarded", null);
        idle();
        assertEquals("[{name=rewarded}]", ev("AdMobAds.onAdAlreadyLoading"));
        assertEquals("[{name=rewarded}]", ev("AdMobAds.onAdLoaded"));
        go("AdMobPlugin.cacheInterstitial", null);
        // No interstitial id was given to init, so caching that kind fails at once.
        assertEquals("[{name=interstitial}]", ev("AdMobAds.onAdFailedToLoad"));

        go("AdMobPlugin.show", "{name: 'interstitial'}");
        assertEquals("[]", ev("AdMobAds.onAdOpened"));
        // Showing with nothing loaded opens nothing, but onAdClosed still fires for that kind.
        assertEquals("[{name=interstitial}]", ev("AdMobAds.onAdClosed"));

        send("AdMobPlugin.show", "{name: 'rewarded'}");
        // The second show is sent while the first is still running, giving one onAdAlreadyRunning
        // and one onAdOpened.
        send("AdMobPlugin.show", "{name: 'rewarded'}");
        idle();
        assertEquals("[{name=rewarded}]", ev("AdMobAds.onAdAlreadyRunning"));
        assertEquals("[{name=rewarded}]", ev("AdMobAds.onAdOpened"));
    }

    /** AppLovin askPermission, init, cache of both kinds and show of each kind. */
    @Test
    public void appLovinAsksCachesAndShows() throws Exception {
        start();
        go("AppLovinPlugin.askPermission", "{privacy: 'https://p.example/privacy', terms: 'https://p.example/terms'}");
        AppLovinTermsAndPrivacyPolicyFlowSettings flow =
                AppLovinSdk.getInstance(activity).getSettings().getTermsAndPrivacyPolicyFlowSettings();
        assertTrue(flow.isEnabled());
        assertEquals("https://p.example/privacy", flow.getPrivacyPolicyUri().toString());
        assertEquals("https://p.example/terms", flow.getTermsOfServiceUri().toString());
        assertEquals(0, answer("AppLovinPlugin.askPermission").code);
        // After askPermission, the SDK is expected to be initialized and the terms-and-privacy
        // flow to carry both URLs.
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());

        go("AppLovinPlugin.init", "{rewarded: 'ar1', interstitial: 'ai1'}");
        assertEquals(0, answer("AppLovinPlugin.init").code);
        go("AppLovinPlugin.cacheRewarded", null);
        go("AppLovinPlugin.cacheInterstitial", null);
        assertEquals("[{name=rewarded}, {name=interstitial}]", ev("AppLovinPlugin.onAdLoaded"));

        go("AppLovinPlugin.show", "{name: 'rewarded'}");
        go("AppLovinPlugin.show", "{name: 'interstitial'}");
        // The fake ads report null for creative, DSP and placement, and %s takes the ad kind.
        String ad = "creativeId=null, dspName=null, name=%s, networkName=AppLovin, placement=null";
        assertEquals("[{adUnitId=ar1, " + String.format(ad, "rewarded") + "}, {adUnitId=ai1, "
                + String.format(ad, "interstitial") + "}]", ev("AppLovinPlugin.onAdDisplayed"));
        assertEquals("[{adUnitId=ar1, cost=0, " + String.format(ad, "rewarded") + "}, {adUnitId=ai1, cost=0, "
                + String.format(ad, "interstitial") + "}]", ev("AppLovinPlugin.onAdRevenuePaid"));
        assertEquals("[{name=rewarded}]", ev("AppLovinPlugin.onUserRewarded"));
        assertEquals("[{name=rewarded}, {name=interstitial}]", ev("AppLovinPlugin.onAdHidden"));
    }

    /** AppLovin showBanner attaches the banner and pads the layout; hideBanner undoes both. */
    @Test
    public void appLovinBanner() throws Exception {
        start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        go("AppLovinPlugin.init", "{rewarded: 'br1', banner: 'b1'}");
        go("AppLovinPlugin.showBanner", null);
        assertEquals("[{name=sticky}]", ev("AppLovinPlugin.onAdLoaded"));
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof MaxAdView);
        // The expected padding is the 50 dp banner height in pixels; at density 2.0 that is 100.
        int banner = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        assertEquals(banner, content.getChildAt(0).getPaddingBottom());

        go("AppLovinPlugin.hideBanner", null);
        assertEquals(0, answer("AppLovinPlugin.hideBanner").code);
        assertEquals(1, content.getChildCount());
        assertEquals(0, content.getChildAt(0).getPaddingBottom());
    }

    /** AppLovin rules: cache before init, no banner id, kind not ready, already loading, already running. */
    @Test
    public void appLovinRules() throws Exception {
        start();
        // Caching before init fails for rewarded, and showBanner with no banner id fails for
        // "sticky" and attaches nothing, so the content keeps one child.
        go("AppLovinPlugin.cacheRewarded", null);
        go("AppLovinPlugin.init", "{rewarded: 'rr1'}");
        go("AppLovinPlugin.showBanner", null);
        assertEquals("[{name=rewarded}, {name=sticky}]", ev("AppLovinPlugin.onAdLoadFailed"));
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        send("AppLovinPlugin.cacheRewarded", null);
        send("AppLovinPlugin.cacheRewarded", null);
        idle();
        assertEquals("[{name=rewarded}]", ev("AppLovinPlugin.onAdAlreadyLoading"));
        assertEquals("[{name=rewarded}]", ev("AppLovinPlugin.onAdLoaded"));
        go("AppLovinPlugin.show", "{name: 'interstitial'}");
        // Interstitial was never configured or cached, so showing it fails to display.
        assertEquals("[{name=interstitial}]", ev("AppLovinPlugin.onAdDisplayFailed"));

        send("AppLovinPlugin.show", "{name: 'rewarded'}");
        send("AppLovinPlugin.show", "{name: 'rewarded'}");
        idle();
        assertEquals("[{name=rewarded}]", ev("AppLovinPlugin.onAdAlreadyRunning"));
        assertEquals("[{name=rewarded}]", ev("AppLovinPlugin.onAdHidden"));
    }

    /** Yandex init, cache (rewarded only), show, and the ad destroyed with the activity. */
    @Test
    public void yandexRewarded() throws Exception {
        start();
        go("YandexAdsPlugin.init", "{rewarded: 'y1'}");
        assertEquals(0, answer("YandexAdsPlugin.init").code);
        go("YandexAdsPlugin.cacheRewarded", null);
        go("YandexAdsPlugin.cacheInterstitial", null);
        go("YandexAdsPlugin.show", "{name: 'rewarded'}");
        // Yandex supports rewarded only; the interstitial cache fails with the message sent
        // percent-encoded and the kind reported as 'rewarded'.
        assertEquals(List.of("onInit()", "onAdLoaded('rewarded')",
                "onAdFailedToLoad('rewarded', '2%20-%20only%20rewarded%20video%20available')",
                "onAdOpened('rewarded')", "onReward()", "onAdClosed('rewarded')"), yandex());

        go("YandexAdsPlugin.cacheRewarded", null);
        assertFalse(RewardedAd.isLastDestroyedForTest());
        controller.pause().stop().destroy();
        // Destroying the activity is expected to destroy the rewarded ad cached just before.
        assertTrue(RewardedAd.isLastDestroyedForTest());
    }

    private static SharedPreferences prefs() {
        // The default preferences hold the IABTCF values that the consent form writes.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String consent() {
        return FirebaseAnalytics.getConsentForTest().toString();
    }

    /** An accepted GDPR form writes IABTCF values, answers, and grants Firebase consent. */
    @Test
    public void gdprAccepted() throws Exception {
        // commit writes synchronously, so gdprApplies is already 1 when the app starts and reads
        // it, and consent starts denied.
        prefs().edit().putInt("IABTCF_gdprApplies", 1).commit();
        start();
        assertEquals("{AD_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}", consent());
        // Without this call the test form is declined, as gdprDeclined relies on.
        UserMessagingPlatform.acceptAllOnNextForm();
        go("GDPRPlugin.askPermission", null);
        assertEquals(0, answer("GDPRPlugin.askPermission").code);
        assertEquals("1111111111", prefs().getString("IABTCF_PurposeConsents", ""));
        // Every one of the 755 vendor positions is expected to be granted.
        assertEquals("1".repeat(755), prefs().getString("IABTCF_VendorConsents", ""));
        assertEquals("{AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}", consent());
    }

    /** GDPR rule: the declined form (the default) denies consent that was granted before. */
    @Test
    public void gdprDeclined() throws Exception {
        start();
        // With no prior IABTCF values, consent starts granted.
        assertEquals("{AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}", consent());
        go("GDPRPlugin.askPermission", null);
        assertEquals(0, answer("GDPRPlugin.askPermission").code);
        // The declined form still records that GDPR applies, and every purpose is refused.
        assertEquals(1, prefs().getInt("IABTCF_gdprApplies", 0));
        assertEquals("0000000000", prefs().getString("IABTCF_PurposeConsents", ""));
        assertEquals("{AD_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}", consent());
    }
}
