// Stand-in for the Play in-app review API (not the real library): both flows succeed asynchronously and launches are counted.
package com.google.android.play.core.review;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
    private static int launchedFlows;

    ReviewManager() {
    }

    /** Completes successfully with a new ReviewInfo on a main-looper post. */
    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(new ReviewInfo()));
        return source.getTask();
    }

    /** Counts the launch and completes successfully on a main-looper post; never says whether a review was left. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchedFlows++;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }

    /** Test hook: the number of review flows launched since the last reset. */
    public static synchronized int getLaunchedFlowCount() {
        return launchedFlows;
    }

    /** Test hook: sets the launched-flow count back to zero. */
    public static synchronized void resetForTest() {
        launchedFlows = 0;
    }
}
