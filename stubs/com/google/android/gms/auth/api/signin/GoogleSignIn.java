// Stand-in for Google Sign-In (not the real library): reads the account from the sign-in screen's result and keeps it in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    private static final String PREFS = "google_sign_in";
    private static final String EXTRA_ID = "google_sign_in.id";
    private static final String EXTRA_NAME = "google_sign_in.display_name";
    private static final String EXTRA_PHOTO = "google_sign_in.photo_url";

    /** Application context remembered from getClient/getLastSignedInAccount, where accounts are saved. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        remember(activity);
        return new GoogleSignInClient();
    }

    /** The saved account, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        remember(context);
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(EXTRA_ID, null);
        if (id == null) {
            return null;
        }
        String photo = prefs.getString(EXTRA_PHOTO, null);
        return new GoogleSignInAccount(id, prefs.getString(EXTRA_NAME, null), photo == null ? null : Uri.parse(photo));
    }

    /**
     * Returns an already completed task: the account in the result intent (which is then saved as
     * signed in), or ApiException(SIGN_IN_CANCELLED) when data is null or holds no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            source.setException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
            return source.getTask();
        }
        String name = data.getStringExtra(EXTRA_NAME);
        String photo = data.getStringExtra(EXTRA_PHOTO);
        Context context;
        synchronized (GoogleSignIn.class) {
            context = appContext;
        }
        if (context != null) {
            prefs(context).edit()
                    .putString(EXTRA_ID, id)
                    .putString(EXTRA_NAME, name)
                    .putString(EXTRA_PHOTO, photo)
                    .commit();
        }
        source.setResult(new GoogleSignInAccount(id, name, photo == null ? null : Uri.parse(photo)));
        return source.getTask();
    }

    /** Test hook: the result intent of a successful sign-in; photoUrl may be null. */
    public static Intent resultIntentForTest(String id, String displayName, String photoUrl) {
        return new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_NAME, displayName)
                .putExtra(EXTRA_PHOTO, photoUrl);
    }

    /** Test hook: signs out (removes the saved account) and forgets the remembered context. */
    public static void signOutForTest(Context context) {
        prefs(context).edit().clear().commit();
        synchronized (GoogleSignIn.class) {
            appContext = null;
        }
    }

    private static synchronized void remember(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
