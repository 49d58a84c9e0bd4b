/*
 * Adds the shared third-party plugins on top of BaseAppActivity and wires them to activity events.
 * initPlugins builds each plugin against the same webView and this activity, and passes seven of
 * them to makePluginCallable under string names. Activity results go to the Facebook and Messages
 * plugins. On destroy the Facebook and AppLovin plugins are torn down and cleared before the base
 * teardown. Reported exceptions also go to Crashlytics, and the consent methods forward to the
 * consent plugin.
 */
package com.telsaro;

import android.content.Intent;
import android.util.Log;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.facebook.FacebookPlugin;
import com.telsaro.idfa.IdfaPlugin;
import com.telsaro.plugins.AdMobPlugin;
import com.telsaro.plugins.AdjustPlugin;
import com.telsaro.plugins.AppLovinPlugin;
import com.telsaro.plugins.ConsentPlugin;
import com.telsaro.plugins.FirebasePlugin;
import com.telsaro.plugins.GDPRPlugin;
import com.telsaro.plugins.MessagesPlugin;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AppActivity extends BaseAppActivity {
    private static final String TAG = AppActivity.class.getSimpleName();
    private AdMobPlugin adMob;
    private GDPRPlugin gdpr;
    protected AdjustPlugin adjust;
    private FacebookPlugin facebook;
    private FirebasePlugin firebase;
    private MessagesPlugin messages;
    private AppLovinPlugin appLovin;
    private ConsentPlugin consentPlugin;

    @Override
    protected void initPlugins() {
        // The base plugins are set up first, then the plugins added here.
        super.initPlugins();

        // The consent plugin is built first but is not passed to makePluginCallable, so it is
        // reached only through the two consent methods below.
        consentPlugin = new ConsentPlugin(webView, this);
        facebook = new FacebookPlugin(webView, this);
        adjust = new AdjustPlugin(webView, this);
        firebase = new FirebasePlugin(webView, this);
        messages = new MessagesPlugin(webView, this);
        adMob = new AdMobPlugin(webView, this);
        gdpr = new GDPRPlugin(webView, this);
        appLovin = new AppLovinPlugin(webView, this);

        makePluginCallable("FacebookPlugin", facebook);
        makePluginCallable("FirebasePlugin", firebase);
        makePluginCallable("AdMobPlugin", adMob);
        makePluginCallable("GDPRPlugin", gdpr);
        makePluginCallable("AdjustPlugin", adjust);
        makePluginCallable("MessagesPlugin", messages);
        makePluginCallable("AppLovinPlugin", appLovin);

        // No reference is kept, so only this constructor's own work takes effect.
        new IdfaPlugin(webView, this);
    }

    @Override
    public void recordException(Throwable throwable) {
        super.recordException(throwable);

        // Runs after the base handling, so the exception goes to both the base handling and
        // Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode - " + requestCode + ", resultCode - " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Both plugins are null before initPlugins runs, and facebook is also null after
        // onDestroy, so the checks skip forwarding in those cases.
        if (facebook != null) {
            facebook.onActivityResult(requestCode, resultCode, data);
        }

        if (messages != null) {
            messages.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Fields are cleared after teardown so later callbacks see null and skip them; this runs
        // before super.onDestroy.
        if (facebook != null) {
            facebook.onDestroy();
            facebook = null;
        }

        if (appLovin != null) {
            appLovin.onDestroy();
            appLovin = null;
        }

        super.onDestroy();
    }

    /**
     * consentPlugin is only assigned in initPlugins; calling either consent method before that
     * throws NullPointerException.
     */
    public void registerConsentUpdateListener(ConsentPlugin.ConsentUpdateListener listener) {
        consentPlugin.registerConsentUpdateListener(listener);
    }

    public void onConsentUpdate() {
        consentPlugin.onConsentUpdate();
    }
}
