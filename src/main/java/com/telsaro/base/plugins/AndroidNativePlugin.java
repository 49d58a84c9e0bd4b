/*
 * Bridges calls from JavaScript in the WebView to native plugin objects. The page calls callNative
 * with a "Plugin.method" string and a JSON argument. The string is checked against a fixed
 * allow-list, and the plugin is looked up in the map filled by addPlugin. The method is then found
 * and invoked by reflection with a JsCallContext and, optionally, the options object. Results come
 * back through _callJsCallback, which lets each context that expects a callback resolve once and
 * then posts the result via onNativeResult. Every failure is reported to the page through
 * onNativeException.
 */
package com.telsaro.base.plugins;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AndroidNativePlugin extends AndroidWebViewPlugin {

    private final static String TAG = AndroidNativePlugin.class.getSimpleName();

    /**
     * callNative does not log calls to the plugins named here. Calls to any other plugin are
     * logged at debug level with their name and raw JSON argument.
     */
    private final static List<String> silentPlugins = Arrays.asList("LocalStoragePlugin", "AudioPlugin");

    /**
     * Allow-list of "Plugin.method" strings that callNative accepts; any other string is rejected
     * before its argument is parsed. Each entry has exactly one dot, which callNative relies on
     * when it splits the string into a plugin name and a method name.
     */
    private final static List<String> supported = Arrays.asList(
            "AndroidPlatformPlugin.getAppSettings",
            "AndroidPlatformPlugin.closeApplication",
            "AndroidPlatformPlugin.vibrate",
            "ConsolePlugin.getLastConsoleMessages",
            "AdMobPlugin.init",
            "AdMobPlugin.cacheRewarded",
            "AdMobPlugin.cacheInterstitial",
            "AdMobPlugin.show",
            "AppLovinPlugin.askPermission",
            "AppLovinPlugin.init",
            "AppLovinPlugin.cacheRewarded",
            "AppLovinPlugin.cacheInterstitial",
            "AppLovinPlugin.show",
            "AppLovinPlugin.resetConsentFlow",
            "AppLovinPlugin.showMediationDebugger",
            "AppLovinPlugin.showBanner",
            "AppLovinPlugin.hideBanner",
            "YandexAdsPlugin.init",
            "YandexAdsPlugin.cacheRewarded",
            "YandexAdsPlugin.cacheInterstitial",
            "YandexAdsPlugin.show",
            "YandexAdsPlugin.showBanner",
            "YandexAdsPlugin.hideBanner",
            "YandexAdsPlugin.showDebugPanel",
            "PurchasesPlugin.connect",
            "PurchasesPlugin.loadProducts",
            "PurchasesPlugin.loadSubscriptions",
            "PurchasesPlugin.loadSubscriptionsTokens",
            "PurchasesPlugin.purchase",
            "PurchasesPlugin.restore",
            "PurchasesPlugin.consumePurchase",
            "RuStorePurchasesPlugin.connect",
            "RuStorePurchasesPlugin.loadProducts",
            "RuStorePurchasesPlugin.loadSubscriptions",
            "RuStorePurchasesPlugin.loadSubscriptionsTokens",
            "RuStorePurchasesPlugin.purchase",
            "RuStorePurchasesPlugin.restore",
            "RuStorePurchasesPlugin.consumePurchase",
            "LocalStoragePlugin.initialize",
            "LocalStoragePlugin.setItem",
            "LocalStoragePlugin.removeItem",
            "LocalStoragePlugin.clear",
            "ReviewPlugin.requestReview",
            "AudioPlugin.sendBatch",
            "MessagesPlugin.inviteFriends",
            "AdjustPlugin.logPurchase",
            "AdjustPlugin.logEvent",
            "AdjustPlugin.logAdRevenue",
            "AdjustPlugin.getAttribution",
            "AndroidSocialPlugin.refresh",
            "AndroidSocialPlugin.login",
            "AndroidSocialPlugin.aboutMe",
            "OneStoreSocialPlugin.refresh",
            "OneStoreSocialPlugin.updateOrInstall",
            "OneStoreSocialPlugin.login",
            "OneStoreSocialPlugin.aboutMe",
            "LocalPushesPlugin.askPermissions",
            "LocalPushesPlugin.sendPush",
            "LocalPushesPlugin.cancelPush",
            "YooKassaPlugin.openWidget",
            "FirebasePlugin.sendBatch",
            "FacebookPlugin.init",
            "FacebookPlugin.login",
            "FacebookPlugin.api",
            "GDPRPlugin.askPermission",
            "EpicGamesSocialPlugin.refresh",
            "EpicGamesSocialPlugin.login",
            "EpicGamesSocialPlugin.aboutMe",
            "EpicGamesPaymentsPlugin.loadProducts",
            "EpicGamesPaymentsPlugin.purchase",
            "EpicGamesPaymentsPlugin.consume",
            "EpicGamesPaymentsPlugin.restore"
    );

    /**
     * Keyed by the plugin-name part of the call string, e.g. "AudioPlugin" for
     * "AudioPlugin.sendBatch". addPlugin overwrites any entry that has the same key.
     */
    private final Map<String, AndroidWebViewPlugin> plugins = new HashMap<>();

    public AndroidNativePlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    public void addPlugin(String key, AndroidWebViewPlugin plugin) {
        plugins.put(key, plugin);
    }

    /**
     * Each check reports the problem to the page and returns without posting a result, so a
     * context receives at most one result. To pass, the context must exist, must have been created
     * with a callback, must still be active and must not yet be resolved.
     */
    public void _callJsCallback(JsCallContext context, int code, Object data) {
        if (context == null) {
            onNativeException("No context for callback call");
            return;
        }
        if (!context.needsCallback()) {
            onNativeException("Unexpected callback call: " + context.getMethod());
            return;
        }
        if (!context.isActive()) {
            onNativeException("Callback to inactive context: " + context.getMethod() + ", lifetime " + context.getLifeTime() + "ms");
            return;
        }
        if (context.isResolved()) {
            onNativeException("Callback to resolved context: " + context.getMethod() + ", lifetime " + context.getLifeTime() + "ms");
            return;
        }
        // Marking the context resolved before posting makes any later call for it fail the
        // isResolved check.
        context.resolve();
        onNativeResult(context.getMethod(), code, data);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void callNative(final String pluginAndMethod, final String jsonArg) throws JSONException {
        // An unsupported name is reported with the whole allow-list appended. It gets no callback,
        // because no context exists yet at this point.
        if (!supported.contains(pluginAndMethod)) {
            onNativeException("Unsupported callNative - " + pluginAndMethod + " - " + TextUtils.join(" - ", supported));
            return;
        }

        // A JSONException from a malformed argument is not caught here and propagates out of
        // callNative.
        JSONObject data = new JSONObject(jsonArg);
        // The split pattern is a regex, so the dot is escaped; "ReviewPlugin.requestReview" yields
        // ["ReviewPlugin", "requestReview"].
        String[] splittedMethod = TextUtils.split(pluginAndMethod, "\\.");
        String pluginName = splittedMethod[0];
        String pluginMethod = splittedMethod[1];

        if (!silentPlugins.contains(pluginName)) {
            Log.d(TAG, "callNative " + pluginAndMethod + " - " + jsonArg);
        }

        // Both flags are required booleans, and getBoolean throws if either is absent. They are
        // removed so that the plugin receives only its own options.
        boolean hasOptions = data.getBoolean("_hasOptions");
        boolean hasCallback = data.getBoolean("_hasCallback");

        data.remove("_hasOptions");
        data.remove("_hasCallback");

        JsCallContext context = new JsCallContext(pluginAndMethod, hasCallback);

        AndroidWebViewPlugin plugin = plugins.get(pluginName);
        Class<?> pluginClass = plugin.getClass();
        try {
            // The signature looked up is (JsCallContext), or (JsCallContext, JSONObject) when
            // _hasOptions is true, so the flag must match how the plugin method is declared. For
            // example, vibrate takes options, so a call sent without them ends in
            // NoSuchMethodException and the failure path below.
            List<Class<?>> parameterTypes = new ArrayList<>();
            List<Object> parameterValues = new ArrayList<>();
            parameterTypes.add(JsCallContext.class);
            parameterValues.add(context);
            if (hasOptions) {
                parameterTypes.add(JSONObject.class);
                parameterValues.add(data);
            }
            Class<?>[] parameterTypesArray = new Class<?>[parameterTypes.size()];
            parameterTypes.toArray(parameterTypesArray);
            // getDeclaredMethod searches only the plugin's own class, not its superclasses, and
            // needs an exact match on parameter types.
            Method method = pluginClass.getDeclaredMethod(pluginMethod, parameterTypesArray);
            method.invoke(plugin, parameterValues.toArray());
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            String exceptionMessage = "Error callNative " + pluginAndMethod + ": " + e;
            // When the plugin method itself threw, the message carries that exception's stack
            // trace. Every whitespace character is turned into a space so the trace stays on one
            // line.
            if (e instanceof InvocationTargetException) {
                StringWriter sw = new StringWriter();
                ((InvocationTargetException) e).getTargetException().printStackTrace(new PrintWriter(sw));
                exceptionMessage = "Error callNative " + pluginAndMethod + ": " + sw.toString().replaceAll("\\s", " ");
            }
            // The failure callback is sent before the exception report, so a JavaScript caller
            // that is waiting still gets CODE_FAILED, whether the method was missing or it threw.
            if (context.needsCallback()) {
                callJSCallback(context, CODE_FAILED);
            }
            onNativeException(exceptionMessage);
            activity.recordException(e);
            Log.e(TAG, "Error callNative " + pluginAndMethod, e);
        }
    }
}
