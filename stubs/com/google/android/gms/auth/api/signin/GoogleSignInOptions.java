// Stand-in for Google Sign-In (not the real library): the options a sign-in client is made with.
package com.google.android.gms.auth.api.signin;

/**
 * The Builder here ignores its base; the library's Builder starts from the base options.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions base) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
