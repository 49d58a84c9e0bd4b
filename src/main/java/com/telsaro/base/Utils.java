/*
 * Static helpers that read settings from files bundled in the app's assets, convert between JSON
 * objects and maps, prepare media players, look up string resources by name and ask pay servers
 * for the device's country. Each config getter reloads and reparses "project.json" through
 * loadConfigFile, so nothing is cached. A missing or malformed project file surfaces as a
 * RuntimeException; only the adjust file falls back to an empty object. getDeepLink and
 * getAdjustToken combine the "source" field with other settings, and getCountryFromPayServers
 * reconciles the answers of the two configured pay servers.
 */
package com.telsaro.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static final String SOURCE_ANDROID = "android";
    public static final String SOURCE_AMAZON = "amazon";
    public static final String SOURCE_RUSTORE = "rustore";

    /**
     * Copies each top-level key with its value read through getString, so numbers and nested
     * objects arrive as their text form; iteration order of the result follows HashMap, not the
     * JSON.
     */
    public static HashMap<String, String> convertJsonToMap(JSONObject json) throws JSONException {
        Log.d(TAG, "convertJsonToMap " + json.toString());
        HashMap<String, String> parameters = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = json.getString(key);
            parameters.put(key, value);
        }
        return parameters;
    }

    /**
     * A pair that JSONObject.put rejects, such as a non-finite double, is logged and skipped, so
     * the result can have fewer keys than the map instead of the call failing.
     */
    public static JSONObject convertMapToJson(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.d(TAG, "convertMapToJson error " + e.getMessage(), e);
            }
        }
        return json;
    }

    /**
     * Arguments alternate key and value: mapOf("a", 1, "b", 2) gives {a=1, b=2}. A non-String key
     * throws ClassCastException, an odd count throws ArrayIndexOutOfBoundsException on the last
     * key, and a repeated key keeps its last value.
     */
    public static Map<String, Object> mapOf(Object... keyValuePairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            String key = (String)keyValuePairs[i];
            Object value = keyValuePairs[i + 1];
            map.put(key, value);
        }
        return map;
    }

    /**
     * Goes through mapOf, so the same pairing rules apply, and values JSON rejects are dropped by
     * convertMapToJson.
     */
    public static JSONObject jsonOf(Object... keyValuePairs) {
        return convertMapToJson(mapOf(keyValuePairs));
    }

    /**
     * Reads the asset into a buffer sized by available() and decodes it as UTF-8; any IOException,
     * such as a missing asset, is rethrown unchecked with the file name.
     */
    public static String loadConfigFile(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8" );
        } catch (IOException e) {
            throw new RuntimeException("Error loading " + fileName, e);
        }
    }

    /**
     * Each config getter below calls this, so every call reopens and reparses the asset.
     */
    public static String loadProjectJson(Context context) {
        return loadConfigFile(context, "project.json");
    }

    /**
     * Optional file: if it cannot be loaded the error is logged and "{}" is returned, so
     * getAdjustToken then yields the empty string.
     */
    public static String loadAdjustJson(Context context) {
        try {
            return loadConfigFile(context, "res/adjust.json");
        } catch (RuntimeException ex) {
            Log.d(TAG, "error load adjust.json", ex);
            return "{}";
        }
    }

    /**
     * The "source" key is required; its absence or unparsable JSON becomes a RuntimeException. The
     * value is compared against the SOURCE_ constants by the methods below.
     */
    public static String getSource(Context context) {
        String json = loadProjectJson(context);
        try {
            JSONObject projectJson = new JSONObject(json);
            return projectJson.getString("source");
        } catch (JSONException e) {
            throw new RuntimeException("Error parse source", e);
        }
    }

    public static String getDeepLink(Context context) {
        String json = loadProjectJson(context);
        String source = getSource(context);
        try {
            JSONObject projectJson = new JSONObject(json);

            String deeplink = "telsaro://" + projectJson.getString("name");
            if (SOURCE_RUSTORE.equals(source)) {
                deeplink = deeplink + "rustore";
            }
            if (SOURCE_ANDROID.equals(source) && getDebugMode(context)) {
                deeplink = deeplink + "staging";
            }
            Log.d(TAG, "getDeepLink - " + deeplink);
            return deeplink;
        } catch (JSONException e) {
            throw new RuntimeException("Error parse config", e);
        }
    }


    /**
     * True only when "debugMode" equals 1; a missing key throws a RuntimeException instead of
     * defaulting to false.
     */
    public static Boolean getDebugMode(Context context) {
        String json = loadProjectJson(context);
        try {
            JSONObject projectJson = new JSONObject(json);
            return projectJson.getInt("debugMode") == 1;
        } catch (JSONException e) {
            throw new RuntimeException("Error parse version", e);
        }
    }

    /**
     * A "token" inside the object keyed by the current source overrides the top-level one:
     * {"token":"A","amazon":{"token":"B"}} gives B on amazon and A elsewhere. With neither present
     * the result is the empty string.
     */
    public static String getAdjustToken(Context context) {
        String json = loadAdjustJson(context);
        String source = getSource(context);
        try {
            JSONObject projectJson = new JSONObject(json);

            String globalToken = projectJson.optString("token");
            JSONObject sourceJson = projectJson.optJSONObject(source);
            if (sourceJson != null && sourceJson.has("token")) {
                return sourceJson.getString("token");
            } else {
                return globalToken;
            }
        } catch (JSONException e) {
            throw new RuntimeException("Error parse version", e);
        }
    }

    /**
     * Returns null when the key is absent. Otherwise a _t timestamp parameter is appended, joined
     * by & if a query already exists: index.html?v=2 becomes index.html?v=2&_t=<current millis>,
     * so each call yields a distinct URL.
     */
    public static String getExternalIndexHtml(Context context) {
        String json = loadProjectJson(context);
        try {
            JSONObject projectJson = new JSONObject(json);
            if (projectJson.has("externalIndexHtml")) {
                String originalIndexHtml = projectJson.getString("externalIndexHtml");
                String separator = originalIndexHtml.contains("?") ? "&" : "?";
                return originalIndexHtml + separator + "_t=" + System.currentTimeMillis();
            }
            return null;
        } catch (JSONException e) {
            throw new RuntimeException("Error parse source", e);
        }
    }

    /**
     * A missing key yields "", which getCountryFromPayServers treats as no server configured.
     */
    public static String getPayApiUrl(Context context) {
        String json = loadProjectJson(context);
        try {
            JSONObject projectJson = new JSONObject(json);
            return projectJson.optString("payApiURL", "");
        } catch (JSONException e) {
            throw new RuntimeException("Error parse version", e);
        }
    }

    /**
     * Same contract as getPayApiUrl, for the second pay server.
     */
    public static String getRuPayApiUrl(Context context) {
        String json = loadProjectJson(context);
        try {
            JSONObject projectJson = new JSONObject(json);
            return projectJson.optString("ruPayApiURL", "");
        } catch (JSONException e) {
            throw new RuntimeException("Error parse version", e);
        }
    }

    /**
     * Failures of either call are only logged, so the caller gets no signal. Preparation finishes
     * asynchronously, so the player is usable only after its prepared listener fires.
     */
    public static void preparePlayer(MediaPlayer player, AssetFileDescriptor fd) {
        try {
            player.setDataSource(fd);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "prepare player error", e);
        }
    }

    /**
     * Returns "" both when no string resource has that name (getIdentifier gives 0) and on any
     * lookup exception, so callers cannot tell a missing resource from an empty one.
     */
    public static String getStringResourceByName(Context context, String resourceName) {
        try {
            int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            if (resId != 0) {
                return context.getString(resId);
            } else {
                Log.d(TAG, "Resource not found: " + resourceName);
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringResourceByName error", e);
            return "";
        }
    }

    /**
     * Decision order: no second URL gives "us" without any network call, no main URL gives "ru",
     * and identical URLs need only one request. Otherwise both servers are queried in parallel.
     */
    public static String getCountryFromPayServers(Context context) {
        String payUrl = getPayApiUrl(context);
        String ruPayUrl = getRuPayApiUrl(context);

        if (TextUtils.isEmpty(ruPayUrl)) {
            return "us";
        }

        if (TextUtils.isEmpty(payUrl)) {
            return "ru";
        }

        if (payUrl.equals(ruPayUrl)) {
            return fetchCountryCode(payUrl);
        }

        // Two threads let both requests run at once. invokeAll waits at most 3 seconds overall and
        // cancels unfinished tasks, whose futures then read as "unknown"; shutdownNow in finally
        // interrupts anything left.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        try {
            List<Callable<String>> tasks = Arrays.asList(
                () -> fetchCountryCode(payUrl),
                () -> fetchCountryCode(ruPayUrl)
            );
            List<Future<String>> futures = executor.invokeAll(tasks, 3, TimeUnit.SECONDS);

            String payCountry = getFutureResult(futures.get(0));
            String ruPayCountry = getFutureResult(futures.get(1));

            // A server that failed or timed out yields "unknown", so the other server's answer
            // wins. "ru" is returned only when both servers agree on it: when the main server says
            // "ru" and the second does not, the second's answer is taken; otherwise the main pay
            // server's answer is preferred.
            if ("unknown".equals(payCountry)) {
                return ruPayCountry;
            } else if ("unknown".equals(ruPayCountry)) {
                return payCountry;
            } else if ("ru".equals(payCountry)) {
                return ruPayCountry;
            } else {
                return payCountry;
            }
        } catch (Exception e) {
            // Any failure here gives "unknown", the same value a single failed server produces.
            Log.d(TAG, "getCountryFromPayServers error", e);
            return "unknown";
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * Cancellation, timeout and interruption all map to "unknown". fetchCountryCode catches its
     * own errors, so a completed future holds that server's actual answer.
     */
    private static String getFutureResult(Future<String> future) {
        try {
            return future.get();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Requests baseUrl + "/country/getbyip" with 2-second connect and read limits, joins the body
     * lines and reads "countryCode". A missing field, an error status (getInputStream throws), bad
     * JSON or a network failure all give "unknown".
     */
    private static String fetchCountryCode(String baseUrl) {
        HttpURLConnection conn = null;
        long start = System.currentTimeMillis();
        try {
            URL url = new URL(baseUrl + "/country/getbyip");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            JSONObject json = new JSONObject(response.toString());
            // Locale.ROOT keeps lowercasing independent of the device language, so "RU" reliably
            // becomes "ru" for the comparisons in getCountryFromPayServers.
            String result = json.optString("countryCode", "unknown").toLowerCase(Locale.ROOT);

            long end = System.currentTimeMillis();
            Log.d(TAG, "fetchCountryCode " + baseUrl + " - " + result + " " + (end - start) + "ms");

            return result;
        } catch (Exception e) {
            Log.d(TAG, "fetchCountryCode error", e);
            return "unknown";
        } finally {
            // Disconnecting in finally releases the connection on success and on every failure
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
