/*
 * Shares a plain-text invitation through the system chooser. inviteFriends keeps its context in
 * inviteContext. onActivityResult answers that context once the activity forwards a result with
 * REQUEST_CODE.
 */
package com.telsaro.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the player share an invitation through the system share chooser.
 */
public class MessagesPlugin extends AndroidWebViewPlugin {
    private static final String TAG = "MessagesPlugin";
    /**
     * Must differ from other plugins' request codes, such as AndroidSocialPlugin's 9001, or
     * results would be matched to the wrong call.
     */
    private static final int REQUEST_CODE = 1002;

    private JsCallContext inviteContext = null;

    public MessagesPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    public void inviteFriends(JsCallContext context, JSONObject params) throws JSONException {
        // A missing message throws JSONException before anything is shown.
        String message = params.getString("message");
        Log.d(TAG, "inviteFriends - " + message);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, message);

        // Stored before the chooser starts. A second invitation before the result replaces it, and
        // only the latest is answered.
        inviteContext = context;
        activity.startActivityForResult(Intent.createChooser(send, null), REQUEST_CODE);
    }

    /**
     * Answers the waiting invitation once: succeeded for RESULT_OK, cancelled otherwise.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || inviteContext == null) return;

        JsCallContext context = inviteContext;
        // Cleared before answering, so a repeated result finds nothing waiting.
        inviteContext = null;
        callJSCallback(context, resultCode == Activity.RESULT_OK ? CODE_SUCCEED : CODE_CANCELLED);
    }
}
