/*
 * The owning activity must call onResume, onPause and onDestroy, which add and remove one
 * global-layout listener on the root view's ViewTreeObserver. Each layout pass compares the
 * visible frame with the last one seen and does nothing when it is unchanged.
 */
package com.telsaro.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the visible display frame of the content's first child while the activity is resumed;
 * when it changes (the soft keyboard opens or closes), fits that child to the visible height and
 * tells each listener.
 */
public class SoftInputAssist {
    private final List<OnDisplayFrameUpdateListener> listeners = new ArrayList<>();
    private final Rect lastFrame = new Rect();
    private View rootView;
    private ViewTreeObserver observer;
    /**
     * Held in a field so that removeOnGlobalLayoutListener gets the same instance that was added;
     * a fresh method reference would not match.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onLayout;

    public SoftInputAssist(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // If the content frame has no child yet, rootView is null and onResume never attaches the
        // listener.
        rootView = content.getChildAt(0);
    }

    public void addListener(OnDisplayFrameUpdateListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
        if (rootView == null) return;
        // A ViewTreeObserver stops being alive when the view's tree changes, so a new one is
        // fetched from the view.
        if (observer == null || !observer.isAlive()) {
            observer = rootView.getViewTreeObserver();
        }
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    public void onPause() {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void onDestroy() {
        onPause();
        rootView = null;
        observer = null;
        listeners.clear();
    }

    private void onLayout() {
        if (rootView == null) return;
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        // lastFrame starts as an empty Rect, so the first layout with a real frame always goes on.
        if (frame.equals(lastFrame)) return;
        lastFrame.set(frame);

        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // For example, a keyboard that shrinks the frame from 1920 to 1100 pixels tall sets the
        // height to 1100 and asks for a new layout.
        if (params.height != frame.height()) {
            params.height = frame.height();
            rootView.requestLayout();
        }
        for (OnDisplayFrameUpdateListener listener : listeners) {
            // Each listener gets its own copy, so changing it cannot alter lastFrame or what other
            // listeners see.
            listener.onDisplayFrameUpdate(new Rect(frame));
        }
    }
}
