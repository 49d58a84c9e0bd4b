// Stand-in for the Facebook SDK login manager (not the real library): starts a login screen and reads its result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The login screen answers through the activity result with REQUEST_CODE. RESULT_OK with
 * EXTRA_TOKEN makes a new current token and calls onSuccess; RESULT_OK with EXTRA_ERROR calls
 * onError; anything else calls onCancel.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_APP_ID = "com.facebook.login.APP_ID";
    /** Expiry in epoch milliseconds (long); 60 days from now when absent. */
    public static final String EXTRA_EXPIRES = "com.facebook.login.EXPIRES";
    public static final String EXTRA_INSTANT_GAME_PLAYER_ID = "com.facebook.login.INSTANT_GAME_PLAYER_ID";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Replaces any login callback registered earlier on the same CallbackManager. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            handleResult(resultCode, data, callback);
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions != null ? new ArrayList<>(permissions) : new ArrayList<>());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared here; the real logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            String appId = data.getStringExtra(EXTRA_APP_ID);
            Date expires = data.hasExtra(EXTRA_EXPIRES) ? new Date(data.getLongExtra(EXTRA_EXPIRES, 0)) : null;
            AccessToken accessToken = new AccessToken(token,
                    appId != null ? appId : FacebookSdk.getApplicationId(),
                    data.getStringExtra(EXTRA_USER_ID), expires,
                    data.getStringExtra(EXTRA_INSTANT_GAME_PLAYER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        } else if (resultCode == Activity.RESULT_OK && error != null) {
            if (callback != null) {
                callback.onError(new FacebookException(error));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
    }

    /** Test hook: the login screen's successful result data; appId and instantGamePlayerId may be null. */
    public static Intent createLoginResultIntent(String token, String userId, String appId,
            String instantGamePlayerId) {
        return new Intent()
                .putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_INSTANT_GAME_PLAYER_ID, instantGamePlayerId);
    }

    /** Test hook: the login screen's failed result data (use with RESULT_OK to reach onError). */
    public static Intent createLoginErrorIntent(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
