// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A result that arrives later on the main looper. Exactly one of success or failure happens;
 * listeners added after completion still fire (also posted to the main looper).
 */
public final class Task<T> {
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean done;
    private T result;
    private Throwable error;

    private Task() {
    }

    /** Runs the work on the main looper; its return value is the success, anything it throws the failure. */
    public static <T> Task<T> runOnMainLooper(Callable<T> work) {
        Task<T> task = new Task<>();
        post(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        });
        return task;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        synchronized (this) {
            if (!done) {
                successListeners.add(listener);
                return this;
            }
        }
        if (error == null) {
            post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!done) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (error != null) {
            post(() -> listener.onFailure(error));
        }
        return this;
    }

    private void finish(T value, Throwable failure) {
        List<OnSuccessListener<T>> onSuccess;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            done = true;
            result = value;
            error = failure;
            onSuccess = new ArrayList<>(successListeners);
            onFailure = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        if (failure == null) {
            for (OnSuccessListener<T> listener : onSuccess) {
                listener.onSuccess(value);
            }
        } else {
            for (OnFailureListener listener : onFailure) {
                listener.onFailure(failure);
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
