/*
 * Native plugin that gives the web page device information, haptic feedback and a way to exit the
 * app. From construction it listens for window insets on the WebView, stores the latest set and
 * pushes a recomputed safe padding to JavaScript as an onUpdateSafePadding event. getAppSettings
 * returns that same padding in one JSON callback, together with the device name, OS version,
 * language and values taken from the activity. vibrate maps its type, style and pattern options to
 * a one-shot or waveform effect.
 */
package com.telsaro.base.plugins;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidPlatformPlugin extends AndroidWebViewPlugin {
    private static final String TAG = AndroidPlatformPlugin.class.getSimpleName();

    /**
     * Latest insets from the listener. The field is null until the first dispatch, and until then
     * getSafePadding returns all zeros.
     */
    private WindowInsetsCompat insets;

    public AndroidPlatformPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
        addSafeAreaListener();
    }

    /**
     * Only type "notification" with style "error" reads pattern as a waveform or a duration. Every
     * other combination plays a single pulse whose strength comes from style and whose length is
     * the numeric pattern, 30 ms by default. No callback is sent back for this call.
     */
    public void vibrate(JsCallContext context, JSONObject data) {
        String type = data.optString("type", "impact");
        String style = data.optString("style", "light");

        Vibrator vibrator;
        // VibratorManager exists from API 31 (S); older releases use the single vibrator service
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            if ("notification".equals(type) && "error".equals(style)) {
                Object pattern = data.opt("pattern");
                if (pattern instanceof JSONArray) {
                    JSONArray array = (JSONArray) pattern;
                    // Timings come from the array, and amplitudes alternate between on and off.
                    // For example, [100, 50, 100] gives 100 ms on, 50 ms off, then 100 ms on; the
                    // repeat index of -1 plays the pattern once.
                    long[] longArray = new long[array.length()];
                    int[] intArray = new int[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        longArray[i] = array.optLong(i);
                        intArray[i] = i % 2 == 0 ? VibrationEffect.DEFAULT_AMPLITUDE : 0;
                    }
                    vibrator.vibrate(VibrationEffect.createWaveform(longArray, intArray, -1));
                } else {
                    // A pattern that is not an array is read as a duration in milliseconds, 55
                    // when it is absent or not numeric.
                    long milliseconds = data.optLong("pattern", 55L);
                    vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                int amplitude;
                // Amplitudes are on the 1-255 scale of VibrationEffect: heavy uses the maximum,
                // medium uses 128, and any other style uses 64.
                if ("heavy".equals(style)) {
                    amplitude = VibrationEffect.MAX_AMPLITUDE;
                } else if ("medium".equals(style)) {
                    amplitude = 128;
                } else {
                    amplitude = 64;
                }
                long milliseconds = data.optLong("pattern", 30L);
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
            }
        }
    }

    public void closeApplication(JsCallContext context) {
        // finishAffinity closes this task's activities, and System.exit then ends the process, so
        // this call never sends a callback.
        activity.finishAffinity();
        System.exit(0);
    }

    public void getAppSettings(JsCallContext context) {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("deviceName", getDeviceName());
        jsonMap.put("deviceVersion", getAndroidVersion());
        jsonMap.put("defaultLanguage", getDefaultLanguage());
        jsonMap.put("audioPluginAvailable", activity.isAudioPluginAvailable());
        jsonMap.put("idfa", activity.getIdfa());
        jsonMap.put("safePadding", getSafePadding());

        // safePadding is the same object that getSafePadding builds for the inset events; it is
        // all zeros if no insets have arrived yet.
        callJSCallback(context, CODE_SUCCEED, Utils.convertMapToJson(jsonMap));
    }

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceName() {
        Locale locale = Locale.getDefault();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The maker is left out when the model already starts with it, ignoring case. Maker "Acme"
        // with model "acme X1" returns "acme X1", and with model "X1" returns "Acme X1".
        if (model.toLowerCase(locale).startsWith(manufacturer.toLowerCase(locale))) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }


    private void addSafeAreaListener() {
        ViewCompat.setOnApplyWindowInsetsListener(webView, (v, windowInsets) -> {
            insets = windowInsets;

            onNativeEvent("AndroidPlatformPlugin.onUpdateSafePadding", Utils.jsonOf("safePadding", getSafePadding()));
            // Returning CONSUMED stops these insets from being passed on to the WebView's
            // children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private JSONObject getSafePadding() {
        if (insets == null) {
            return Utils.jsonOf("left", 0, "right", 0, "top", 0, "bottom", 0);
        }

        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

        boolean keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

        // Each side takes the larger of the cutout inset and the system-bar inset, still in
        // pixels.
        int l = Math.max(displayCutout.left, systemBars.left);
        int r = Math.max(displayCutout.right, systemBars.right);
        int t = Math.max(displayCutout.top, systemBars.top);
        // Bottom is zero while the on-screen keyboard is shown, and the next check also forces it
        // to zero on releases before API 34.
        int b = keyboardVisible ? 0 : Math.max(displayCutout.bottom, systemBars.bottom);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            b = 0;
        }

        float pixelDensity = activity.getResources().getDisplayMetrics().density;

        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        // Bottom padding already applied to the root layout is subtracted so it is not counted
        // twice, with the result clamped at zero. For example, an inset of 120 px with 48 px of
        // padding leaves 72 px.
        if (layout != null && layout.getPaddingBottom() > 0) {
            Log.d(TAG, "layoutBottomPadding - " + layout.getPaddingBottom());
            b = Math.max(0, b - layout.getPaddingBottom());
        }

        // Pixels are converted to density-independent units and rounded down. With density 2.75, a
        // 96 px top inset gives floor(34.9) = 34.
        JSONObject result = Utils.jsonOf(
                "left", Math.floor(l / pixelDensity),
                "right", Math.floor(r / pixelDensity),
                "top", Math.floor(t / pixelDensity),
                "bottom", Math.floor(b / pixelDensity));

        Log.d(TAG, "safePadding - " + result);
        return result;
    }
}
