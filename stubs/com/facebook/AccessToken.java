// Stand-in for the Facebook SDK access token (not the real library): holds the signed-in user's token in memory.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

/** An immutable token for one user; the current one is a static that AccessTokenTrackers watch. */
public final class AccessToken {

    static final long DEFAULT_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final long expiresMs;
    private final String instantGamePlayerId;

    /**
     * A null expires means 60 days from now; instantGamePlayerId (may be null) is kept with the
     * user and answered by the Graph "me" request.
     */
    public AccessToken(String token, String applicationId, String userId, Date expires,
            String instantGamePlayerId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expiresMs = expires != null ? expires.getTime() : System.currentTimeMillis() + DEFAULT_LIFETIME_MS;
        this.instantGamePlayerId = instantGamePlayerId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Replaces the current token; if it changed, tracking AccessTokenTrackers hear (old, new) on the main looper. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        // Held only in memory here; the real SDK also caches the current token so it survives
        // restarts.
        current = token;
        if (old != token) {
            new Handler(Looper.getMainLooper()).post(() -> AccessTokenTracker.dispatch(old, token));
        }
    }

    /** Replaces the current token (if any) with a copy that expires now. */
    public static void expireCurrentAccessToken() {
        AccessToken token = current;
        if (token != null) {
            setCurrentAccessToken(new AccessToken(token.token, token.applicationId, token.userId,
                    new Date(System.currentTimeMillis()), token.instantGamePlayerId));
        }
    }

    public boolean isExpired() {
        return expiresMs <= System.currentTimeMillis();
    }

    public Date getExpires() {
        return new Date(expiresMs);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    String getInstantGamePlayerId() {
        return instantGamePlayerId;
    }

    static void clearCurrent() {
        current = null;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + " applicationId:" + applicationId
                + " expires:" + getExpires() + "}";
    }
}
