// Stand-in for Firebase Analytics (not the real library): keeps what the app sends so tests can read it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private final List<LoggedEvent> events = new ArrayList<>();
    private String userId;
    private String screenName;
    private String screenClass;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Updates the given consent types; types left out keep their earlier status. */
    public synchronized void setConsent(Map<ConsentType, ConsentStatus> settings) {
        consent.putAll(settings);
    }

    /**
     * Events are kept even while collection is disabled, unlike the library, which does not
     * collect them then.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /** A null class override means the activity's simple class name. */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        this.screenName = screenName;
        this.screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
    }

    /** Test hook: whether collection is enabled (true until the app turns it off). */
    public static boolean isCollectionEnabledForTest() {
        FirebaseAnalytics a = peek();
        synchronized (a) {
            return a.collectionEnabled;
        }
    }

    /** Test hook: the consent status of each type set so far. */
    public static Map<ConsentType, ConsentStatus> getConsentForTest() {
        FirebaseAnalytics a = peek();
        synchronized (a) {
            return new EnumMap<>(a.consent);
        }
    }

    /** Test hook: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEventsForTest() {
        FirebaseAnalytics a = peek();
        synchronized (a) {
            return new ArrayList<>(a.events);
        }
    }

    /** Test hook: the last user id set, or null. */
    public static String getUserIdForTest() {
        FirebaseAnalytics a = peek();
        synchronized (a) {
            return a.userId;
        }
    }

    /** Test hook: the current screen name, or null. */
    public static String getScreenNameForTest() {
        FirebaseAnalytics a = peek();
        synchronized (a) {
            return a.screenName;
        }
    }

    /** Test hook: the current screen class, or null. */
    public static String getScreenClassForTest() {
        FirebaseAnalytics a = peek();
        synchronized (a) {
            return a.screenClass;
        }
    }

    /** Test hook: drops the instance and everything it was sent. */
    public static synchronized void resetForTest() {
        instance = null;
    }

    private static synchronized FirebaseAnalytics peek() {
        return getInstance(null);
    }
}
