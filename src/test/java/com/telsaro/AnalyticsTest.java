/*
 * Checks that consent settings and the page's analytics calls reach the Adjust and Firebase
 * Analytics SDKs, read back through their ...ForTest recording hooks. Each test starts the
 * activity, then either writes the IABTCF preferences through consent() or sends bridge calls with
 * call(), runs the main looper, and compares the recorded sharings, consent map, events, ad
 * revenues, answers and page events. The @Before step clears both SDKs' records, so sizes and
 * indexes such as get(0) count only what the current test caused.
 */
package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class AnalyticsTest extends AppTest {
    /**
     * Vendor-consent string of 755 characters whose only '1' is the last one. In consentRules an
     * all-ones string of 754 characters, one short, gives ad_personalization=0 and ad_user_data=0
     * even with all four purposes granted, so those flags depend on that 755th position.
     */
    private static final String GOOGLE = "0".repeat(754) + "1";

    @Before
    public void reset() {
        // The config is read before resetForTest and handed back to initSdk, so the SDK runs again
        // with the config it had while its tracked lists start empty.
        AdjustConfig config = Adjust.getConfigForTest();
        Adjust.resetForTest();
        Adjust.initSdk(config);
        FirebaseAnalytics.resetForTest();
    }

    /**
     * Writes the three IABTCF keys, runs the looper so the app has reacted, and returns the
     * granular options of the newest third-party sharing. If the write tracked no new sharing, the
     * previous one is returned; with none at all, get(-1) throws.
     */
    private String consent(int gdpr, String purposes, String vendors) {
        System.gc();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", gdpr)
                .putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_VendorConsents", vendors).apply();
        idle();
        List<AdjustThirdPartySharing> sharings = Adjust.getTrackedThirdPartySharingsForTest();
        return sharings.get(sharings.size() - 1).getGranularOptions().toString();
    }

    /** IABTCF changes reach Firebase consent and Adjust's google_dma sharing. */
    @Test
    public void consentReachesFirebaseAndAdjust() throws Exception {
        // Before any IABTCF key exists, all three Firebase types are granted; once consent gives
        // ad_user_data=0 and ad_personalization=1, AD_USER_DATA and AD_STORAGE are denied and
        // AD_PERSONALIZATION stays granted.
        start();
        assertEquals("{AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}",
                FirebaseAnalytics.getConsentForTest().toString());
        assertEquals("{google_dma={eea=1, ad_personalization=1, ad_user_data=0}}", consent(1, "0011", GOOGLE));
        assertEquals("{AD_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=GRANTED}",
                FirebaseAnalytics.getConsentForTest().toString());
    }

    /** ConsentPlugin.getConsentValue rules, and no resend when the value is unchanged. */
    @Test
    public void consentRules() throws Exception {
        start();
        // With gdpr 1, "1010" grants ad_user_data but not ad_personalization and "0011" does the
        // reverse, while gdpr 0 gives eea=0 with both flags 1 whatever the strings.
        assertEquals("{google_dma={eea=1, ad_personalization=0, ad_user_data=0}}", consent(1, "1111", "1".repeat(754)));
        assertEquals("{google_dma={eea=1, ad_personalization=0, ad_user_data=1}}", consent(1, "1010", GOOGLE));
        assertEquals("{google_dma={eea=0, ad_personalization=1, ad_user_data=1}}", consent(0, "0000", ""));
        // gdpr 2 with empty strings maps to the same value as the gdpr 0 call, so an unchanged
        // sharing count shows nothing was resent.
        int sent = Adjust.getTrackedThirdPartySharingsForTest().size();
        consent(2, "0000", "");
        assertEquals(sent, Adjust.getTrackedThirdPartySharingsForTest().size());
    }

    /** sendBatch sets screen and user, logs only listed keys, skips unknown methods. */
    @Test
    public void sendBatchReachesFirebase() throws Exception {
        start();
        // The unknown entry is skipped without a throwAsync message, and logEvent's seven data
        // keys arrive as six because level is not among the forwarded keys.
        call("FirebasePlugin.sendBatch", json("{batch: [{method: 'setScreenName', screen: 'Shop', scene: 'Main'},"
                + "{method: 'setUserID', id: 'p1'}, {method: 'unknown'}, {method: 'logEvent', name: 'buy', data: {value: 2.5,"
                + "virtual_currency_name: 'gems', method: 'm', currency: 'USD', ad_platform: 'p', ad_format: 'f', level: 3}}]}"), false);
        assertEquals("Shop", FirebaseAnalytics.getScreenNameForTest());
        assertEquals("Main", FirebaseAnalytics.getScreenClassForTest());
        assertEquals("p1", FirebaseAnalytics.getUserIdForTest());
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEventsForTest();
        assertEquals(1, events.size());
        assertEquals("buy", events.get(0).name);
        Bundle b = events.get(0).params;
        assertEquals(6, b.size());
        assertEquals(2.5, b.getDouble("value"), 0);
        assertEquals("gems m USD p f", b.getString("virtual_currency_name") + " " + b.getString("method") + " "
                + b.getString("currency") + " " + b.getString("ad_platform") + " " + b.getString("ad_format"));
        assertEquals("[]", exceptions().toString());
    }

    /** Purchases, events and ad revenue (with source mapping) reach Adjust. */
    @Test
    public void adjustTracking() throws Exception {
        start();
        // transactionID becomes the order id and amount the revenue; the plain logEvent carries no
        // revenue, so getRevenue() is null.
        call("AdjustPlugin.logPurchase", json("{eventToken: 'pt', transactionID: 't1', currency: 'EUR', amount: 1.5}"), false);
        call("AdjustPlugin.logEvent", json("{eventToken: 'et'}"), false);
        // No currency is passed, yet each record shows USD; the sources map app_lovin to
        // applovin_max_sdk, yandex_app_ads to publisher_sdk and anything else, here other, to
        // admob_sdk, recorded in call order.
        for (String source : new String[] {"app_lovin", "yandex_app_ads", "other"}) {
            call("AdjustPlugin.logAdRevenue", json("{revenue: 0.25, source: '" + source + "'}"), false);
        }
        List<AdjustEvent> events = Adjust.getTrackedEventsForTest();
        assertEquals(2, events.size());
        AdjustEvent p = events.get(0);
        assertEquals("pt EUR t1 1.5", p.getEventToken() + " " + p.getCurrency() + " " + p.getOrderId() + " " + p.getRevenue());
        assertEquals("et", events.get(1).getEventToken());
        assertNull(events.get(1).getRevenue());
        StringBuilder revenues = new StringBuilder();
        for (AdjustAdRevenue r : Adjust.getTrackedAdRevenuesForTest()) {
            revenues.append(r.getSource()).append(' ').append(r.getRevenue()).append(r.getCurrency()).append(';');
        }
        assertEquals("applovin_max_sdk 0.25USD;publisher_sdk 0.25USD;admob_sdk 0.25USD;", revenues.toString());
        assertEquals("[]", exceptions().toString());
    }

    /** getAttribution fails after 5 s without one, answers fields or {} (organic); changes reach the page. */
    @Test
    public void attribution() throws Exception {
        start();
        // With no attribution set, the call stays unanswered through 4999 ms and fails with code 1
        // at exactly 5000 ms.
        call("AdjustPlugin.getAttribution", null);
        idleFor(4999);
        assertEquals(0, answers("AdjustPlugin.getAttribution").size());
        idleFor(1);
        assertEquals(1, answer("AdjustPlugin.getAttribution").code);

        String[] fields = {"network", "campaign", "adgroup", "creative", "clickLabel", "trackerToken", "trackerName",
                "costType", "costCurrency", "fbInstallReferrer"};
        // Each of the ten string fields is set by reflection to its own name, plus costAmount, so
        // answer and event must hold eleven keys each; get(1) skips the earlier failed answer.
        AdjustAttribution a = new AdjustAttribution();
        for (String f : fields) AdjustAttribution.class.getField(f).set(a, f);
        a.costAmount = 1.5;
        Adjust.setAttributionForTest(a);
        idle();
        call("AdjustPlugin.getAttribution", null);
        Answer got = answers("AdjustPlugin.getAttribution").get(1);
        assertEquals(0, got.code);
        JSONObject event = events("AndroidPlatformPlugin.onAttributionChanged").get(0).getJSONObject("attribution");
        for (JSONObject data : new JSONObject[] {got.data, event}) {
            assertEquals(11, data.length());
            for (String f : fields) assertEquals(f, data.getString(f));
            assertEquals(1.5, data.getDouble("costAmount"), 0);
        }

        // A network of "Organic" makes both the answer and the change event carry an empty
        // attribution object.
        a.network = "Organic";
        Adjust.setAttributionForTest(a);
        idle();
        call("AdjustPlugin.getAttribution", null);
        assertEquals("{}", answers("AdjustPlugin.getAttribution").get(2).data.toString());
        assertEquals("{\"attribution\":{}}", events("AndroidPlatformPlugin.onAttributionChanged").get(1).toString());
        assertTrue(exceptions().isEmpty());
    }
}
