/*
 * Callback that receives a Rect each time a display frame update occurs.
 */
package com.telsaro.base;

import android.graphics.Rect;

public interface OnDisplayFrameUpdateListener {
    void onDisplayFrameUpdate(Rect frame);
}
