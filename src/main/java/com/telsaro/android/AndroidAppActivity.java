/*
 * Adds store, payment, social, ads and review plugins on top of AppActivity. Each plugin is built
 * against the shared webView and this activity, then handed at once to makePluginCallable under
 * its own name. Lifecycle callbacks run the parent's handling first, then forward to the plugin
 * that needs them. Activity results go to the social plugin. onCreate and onNewIntent go to the
 * RuStore purchases plugin, and onStart and onResume go to the YooKassa plugin so it can notice a
 * return from its payment page. Null checks skip forwarding when a plugin does not exist yet.
 */
package com.telsaro.android;

import android.content.Intent;
import android.os.Bundle;

import com.telsaro.AppActivity;
import com.telsaro.android.plugins.AndroidSocialPlugin;
import com.telsaro.android.plugins.PurchasesPlugin;
import com.telsaro.android.plugins.YooKassaPlugin;
import com.telsaro.plugins.ReviewPlugin;
import com.telsaro.rustore.plugins.RuStorePurchasesPlugin;
import com.telsaro.android.plugins.YandexAdsPlugin;

public abstract class AndroidAppActivity extends AppActivity {
    private PurchasesPlugin purchases;
    private RuStorePurchasesPlugin rustorePurchases;
    private YooKassaPlugin yooKassa;
    private AndroidSocialPlugin androidSocial;
    private YandexAdsPlugin yandexAds;
    private ReviewPlugin review;

    @Override
    protected void initPlugins() {
        super.initPlugins();

        purchases = new PurchasesPlugin(webView, this);
        makePluginCallable("PurchasesPlugin", purchases);
        rustorePurchases = new RuStorePurchasesPlugin(webView, this);
        makePluginCallable("RuStorePurchasesPlugin", rustorePurchases);
        yooKassa = new YooKassaPlugin(webView, this);
        makePluginCallable("YooKassaPlugin", yooKassa);
        androidSocial = new AndroidSocialPlugin(webView, this);
        makePluginCallable("AndroidSocialPlugin", androidSocial);
        yandexAds = new YandexAdsPlugin(webView, this);
        makePluginCallable("YandexAdsPlugin", yandexAds);
        review = new ReviewPlugin(webView, this);
        makePluginCallable("ReviewPlugin", review);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent forwards to the Facebook and Messages plugins first; the social plugin then
        // gets the same request and result codes.
        super.onActivityResult(requestCode, resultCode, data);

        if (androidSocial != null) {
            androidSocial.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwarding happens only if super.onCreate already ran initPlugins; otherwise the field
        // is still null and nothing is forwarded.
        if (rustorePurchases != null) {
            rustorePurchases.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (rustorePurchases != null) {
            rustorePurchases.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike the parent, super.onDestroy runs first here, so the Yandex ads plugin is torn
        // down after the Facebook and AppLovin plugins.
        super.onDestroy();
        if (yandexAds != null) {
            yandexAds.onDestroy();
            yandexAds = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both onStart and onResume notify the plugin; its flag check turns the pair into a single
        // close event.
        if (yooKassa != null) {
            yooKassa.onMainActivityResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (yooKassa != null) {
            yooKassa.onMainActivityStart();
        }
    }
}
