/*
 * Answers Google sign-in calls from the page through JsCallContext callbacks. refresh and aboutMe
 * read the last signed-in account and answer at once. login starts the sign-in activity and keeps
 * its context in loginContext, which onActivityResult answers when the activity forwards a result
 * with RC_SIGN_IN. At most one login waits: a second login before the result replaces the stored
 * context, so only the latest gets answered.
 */
package com.telsaro.android.plugins;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

/**
 * Signs the player in with Google Sign-In for games and tells the page who is signed in.
 */
public class AndroidSocialPlugin extends AndroidWebViewPlugin {
    private static final String TAG = AndroidSocialPlugin.class.getSimpleName();
    /**
     * Tells this plugin's sign-in result apart in onActivityResult; it must differ from other
     * plugins' request codes, such as MessagesPlugin's 1002.
     */
    private static final int RC_SIGN_IN = 9001;

    private final GoogleSignInClient client;
    private JsCallContext loginContext = null;

    public AndroidSocialPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        client = GoogleSignIn.getClient(activity, options);
    }

    public void refresh(JsCallContext context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        Log.d(TAG, "refresh - " + (account != null));
        // With no account the page gets CODE_FAILED and no data.
        if (account == null) {
            callJSCallback(context, CODE_FAILED);
            return;
        }
        callJSCallback(context, CODE_SUCCEED, Utils.jsonOf("id", account.getId()));
    }

    /**
     * Starts the sign-in screen; the answer comes with its result in onActivityResult.
     */
    public void login(JsCallContext context) {
        Log.d(TAG, "login");
        loginContext = context;
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    public void aboutMe(JsCallContext context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            callJSCallback(context, CODE_FAILED);
            return;
        }
        // getPhotoUrl can be null; the page then gets "photo" as an empty string, so the key is
        // present in every successful answer.
        Uri photo = account.getPhotoUrl();
        callJSCallback(context, CODE_SUCCEED, Utils.jsonOf(
                "id", account.getId(),
                "name", account.getDisplayName(),
                "photo", photo != null ? photo.toString() : ""));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips results for other request codes and results arriving with no login waiting.
        if (requestCode != RC_SIGN_IN || loginContext == null) return;

        JsCallContext context = loginContext;
        // Cleared before answering, so a repeated result cannot answer the same context twice.
        loginContext = null;
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            Log.d(TAG, "login succeed");
            callJSCallback(context, CODE_SUCCEED, Utils.jsonOf("id", account.getId()));
        } catch (ApiException e) {
            Log.d(TAG, "login failed - " + e.getStatusCode());
            // A sign-in cancelled by the user maps to CODE_CANCELLED; any other status code maps
            // to CODE_FAILED.
            callJSCallback(context, e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? CODE_CANCELLED : CODE_FAILED);
        }
    }
}
