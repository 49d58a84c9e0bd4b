/*
 * Connects Facebook login and Graph API calls to JavaScript in a WebView, answering each call
 * through callJSCallback with a success or failure code and, where there is data, a JSON object.
 * login stores the caller's context in loginContext; a cancel or error answers it straight away,
 * while a successful login is answered when the token tracker sees the current token turn from
 * unusable to usable and calls onLogin. init and onLogin both go through initAuthDetails, which
 * for instant apps first fetches the instant player id with a Graph request before building the
 * token data. The host activity must forward onActivityResult so login results reach the callback
 * manager, and must call onDestroy to stop the tracker.
 */
package com.telsaro.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin extends AndroidWebViewPlugin {

    private static final String TAG = FacebookPlugin.class.getSimpleName();

    private AccessToken accessToken;

    /**
     * Instant-game player id, cached after the first successful /me lookup; while it is empty, an
     * instant app counts as not logged in and the token data has no instantUserID.
     */
    private String instantUserId;

    private boolean _userInfoRequested = false;
    private boolean debug = true;
    private String facebookApplicationId = "";
    /**
     * Stays true unless the string resource facebook_canvas is exactly "true"; it picks the
     * graphDomain value and decides whether the player id is fetched and required.
     */
    private boolean instantApp = true;

    /**
     * JS context of the pending login, cleared right after it is answered so one login gets one
     * reply, from onLogin, onCancel or onError.
     */
    private JsCallContext loginContext = null;
    /**
     * Receives activity results through onActivityResult and passes them to the callback that
     * login registers on it.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    private AccessTokenTracker accessTokenTracker;

    public FacebookPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);

        if (TextUtils.equals("true", activity.getStringResourceByName("facebook_canvas"))) {
            instantApp = false;
        }

        // onLogin fires only on a change from no usable token (null or expired) to a usable one; a
        // refresh where both tokens are active, or a logout, triggers nothing.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.d(TAG, "onCurrentAccessTokenChanged: oldAccessToken - " + oldAccessToken + ", currentAccessToken - " + currentAccessToken);
                boolean oldActive = oldAccessToken != null && !oldAccessToken.isExpired();
                boolean currentActive = currentAccessToken != null && !currentAccessToken.isExpired();

                Log.d(TAG, "onCurrentAccessTokenChanged: oldActive - " + oldActive + ", currentActive - " + currentActive);
                if (!oldActive && currentActive) {
                    onLogin();
                }
            }
        };

        accessToken = AccessToken.getCurrentAccessToken();
        facebookApplicationId = activity.getMetaData("com.facebook.sdk.ApplicationId");

        Log.d(TAG, "accessToken " + (accessToken != null ? "expires - " + accessToken.getExpires() + " " + (accessToken.toString()) : "undefined"));
        Log.d(TAG, "facebookApplicationId " + facebookApplicationId);
    }

    /**
     * Replies success in every case; with no active token the map holds only graphDomain, plus
     * instantUserID if it was cached earlier.
     */
    public void init(JsCallContext ctx) {
        Log.d(TAG, "init");
        initAuthDetails(() -> {
            Map<String, Object> data = getAccessTokenData();
            Log.d(TAG, "init - " + data.keySet());
            callJSCallback(ctx, CODE_SUCCEED, Utils.convertMapToJson(data));
        });
    }

    private void onLogin() {
        Log.d(TAG, "onLogin");
        initAuthDetails(() -> {
           Map<String, Object> data = getAccessTokenData();
           // Fails when the token is not active, or when an instant app still has no player id,
           // for example because the /me request returned an error.
           int status = isLoggedIn() ? CODE_SUCCEED : CODE_FAILED;
           Log.d(TAG, "onLogin - " + status + " - " + data.keySet());
           if (this.loginContext != null) {
                callJSCallback(this.loginContext, status, Utils.convertMapToJson(data));
               this.loginContext = null;
           }
        });
    }

    /**
     * Runs runnable at once unless this is an instant app with an active token; in that case
     * initInstantUserId runs it, possibly later from the Graph callback.
     */
    private void initAuthDetails(Runnable runnable) {
        Log.d(TAG, "initAuthDetails");
        if (isCurrentAccessTokenActive() && instantApp) {
            initInstantUserId(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Reads the SDK's current token on each call rather than the stored field. The application-id
     * check is skipped when either id is empty, and a mismatch expires the current token, so
     * calling this check can change what getCurrentAccessToken returns afterwards.
     */
    private boolean isCurrentAccessTokenActive() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            return false;
        }

        // A token issued for another application is expired and treated as inactive
        if (!TextUtils.isEmpty(facebookApplicationId) && !TextUtils.isEmpty(token.getApplicationId())
                && !TextUtils.equals(facebookApplicationId, token.getApplicationId())) {
            Log.d(TAG, "isAccessTokenActive expire invalid application token, facebookApplicationId - " + facebookApplicationId +
                    ", token.getApplicationId - " + token.getApplicationId());
            AccessToken.expireCurrentAccessToken();
            return false;
        }
        return true;
    }

    /**
     * Builds the reply map. For example, an instant app with an active token and a fetched player
     * id gives graphDomain "gaming", accessToken, userID and instantUserID; a canvas app without a
     * token gives only graphDomain "facebook".
     */
    private Map<String, Object> getAccessTokenData() {
        Map<String, Object> data = new HashMap<>();
        data.put("graphDomain", instantApp ? "gaming" : "facebook");
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (isCurrentAccessTokenActive()) {
            data.put("accessToken", token.getToken());
            data.put("userID", token.getUserId());
            Log.d(TAG, "accessToken getExpires" + token.getExpires());
        }
        if (!TextUtils.isEmpty(instantUserId)) {
            data.put("instantUserID", instantUserId);
        }
        return data;
    }

    /**
     * permissions is a comma-separated string, so "public_profile,email" becomes a two-item list;
     * an empty string starts no login. A missing "permissions" key makes getString throw a
     * JSONException before loginContext is set.
     */
    public void login(JsCallContext ctx, JSONObject params) throws JSONException {
        String permissions = params.getString("permissions");
        loginContext = ctx;

        if (permissions.length() > 0) {
            if (!isLoggedIn()) {
                Log.d(TAG, "Login with permissions: '" + permissions + "'");
            }
            else {
                Log.d(TAG, "Requesting permissions: '" + permissions + "'");
            }
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Only logs; the JS reply for a successful login is sent by onLogin
                            // when the tracker sees the new token.
                            Log.d("DEBUG", "Facebook login success");
                        }

                        @Override
                        public void onCancel() {
                            Log.d("DEBUG", "Facebook login cancelled");

                            if (loginContext != null) {
                                callJSCallback(loginContext, CODE_FAILED);
                                loginContext = null;
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d("DEBUG", "Facebook login exception: " + exception.toString());

                            if (loginContext != null) {
                                callJSCallback(loginContext, CODE_FAILED);
                                loginContext = null;
                            }
                        }
                    });
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions.split(",")));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored until the SDK is initialized.
        if (FacebookSdk.isInitialized()) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        accessTokenTracker.stopTracking();
    }

    /**
     * Expects params with apiMethod (the Graph path), httpMethod and a params object; fails at
     * once when the SDK is not initialized.
     */
    public void api(final JsCallContext ctx, JSONObject params) throws JSONException {
        if (!FacebookSdk.isInitialized()) {
            Log.e(TAG, "api: call FacebookSdk.sdkInitialize(); first");
            callJSCallback(ctx, CODE_FAILED);
            return;
        }
        String apiMethod = params.getString("apiMethod");
        String httpMethod = params.getString("httpMethod");
        // Every parameter value is passed on in its string form; nested objects become JSON text.
        Map<String, String> paramsMap = Utils.convertJsonToMap(params.getJSONObject("params"));

        final Bundle parameters = new Bundle();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            parameters.putString(entry.getKey(), entry.getValue());
        }

        // Any value other than exactly "POST" or "DELETE", lowercase included, falls back to GET.
        HttpMethod method = HttpMethod.GET;
        if (httpMethod.equals("POST")) {
            method = HttpMethod.POST;
        } else if (httpMethod.equals("DELETE")) {
            method = HttpMethod.DELETE;
        }

        GraphRequest.Callback callback = (response) -> {
            final FacebookRequestError error = response.getError();

            // Code 0 means no error; the code and message feed the log, the code alone picks the
            // outcome, and a failure reaches JS without any details.
            int error_code = error != null ? response.getError().getErrorCode() : 0;
            // Strips the socket-timeout exception prefix so the log keeps only the message text.
            String error_message = error != null ? response.getError().getErrorMessage() != null ? response.getError().getErrorMessage().replace("java.net.SocketTimeoutException: ", "") : "" : "";
            String result = response.getJSONObject() != null ? response.getJSONObject().toString() : "";

            Log.d(TAG, "api response " + error_code + " " + error_message + " " + result);
            if (error_code == 0) {
                // JS gets the response body as a JSON object, which is null when the body is not
                // an object.
                callJSCallback(ctx, CODE_SUCCEED, response.getJSONObject());
            } else {
                callJSCallback(ctx, CODE_FAILED);
            }
        };

        Log.d(TAG, "api " + apiMethod + " " + method);
        // Uses whatever token is current when the call is made, which may be null or expired.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), apiMethod, parameters, method, callback);
        activity.runOnUiThread(() -> request.executeAsync());
    }

    /**
     * Runs runnable immediately when the id is already cached or the SDK is not initialized;
     * otherwise it runs after the /me response arrives, whether or not the id was found.
     */
    private void initInstantUserId(Runnable runnable) {
        Log.d(TAG, "initInstantUserId");
        if (!TextUtils.isEmpty(instantUserId)) {
            Log.d(TAG, "initInstantUserId already - " + instantUserId);
            runnable.run();
        } else if (!FacebookSdk.isInitialized()) {
            Log.d(TAG, "initInstantUserId call FacebookSdk.sdkInitialize() first");
            runnable.run();
        } else {
            GraphRequest.Callback callback = (response) -> {
                Log.d(TAG, "initInstantUserId - " + response.getRawResponse());
                JSONObject object = response.getJSONObject();
                try {
                    // The error is checked first, so a failed response never reaches object.has
                    // and keeps any cached id unchanged.
                    if (response.getError() == null && object.has("instant_game_player_id")) {
                        instantUserId = object.getString("instant_game_player_id");
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "initInstantUserId error - " + e.getMessage(), e);
                }
                runnable.run();
            };
            Bundle params = new Bundle();
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me?fields=instant_game_player_id",
                params, HttpMethod.GET, callback);
            activity.runOnUiThread(() -> request.executeAsync());
        }
    }

    /**
     * Needs an active token and, for instant apps, the fetched player id; a canvas app needs only
     * the token.
     */
    public boolean isLoggedIn() {
        if (!isCurrentAccessTokenActive()) return false;
        if (instantApp && TextUtils.isEmpty(instantUserId)) return false;
        return true;
    }

    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns an empty string when the token is missing, expired or issued for another
        // application.
        return isCurrentAccessTokenActive() ? accessToken.getToken() : "";
    }

    public void logout() {
        // The token tracker does not call onLogin for this change, and the cached instantUserId is
        // left as it is.
        LoginManager.getInstance().logOut();
    }
}
