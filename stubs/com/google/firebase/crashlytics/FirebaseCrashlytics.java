// Stand-in for Firebase Crashlytics (not the real library): keeps the recorded throwables so tests can read them.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final List<Throwable> recorded = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * A null throwable is stored here, while the library ignores it.
     */
    public void recordException(Throwable throwable) {
        synchronized (recorded) {
            recorded.add(throwable);
        }
    }

    /** Test hook: the throwables recorded since the last reset, oldest first. */
    public static List<Throwable> getRecordedExceptions() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    /** Test hook: forgets the recorded throwables. */
    public static void resetForTest() {
        synchronized (recorded) {
            recorded.clear();
        }
    }
}
