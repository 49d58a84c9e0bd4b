package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.json.JSONObject;

final class EventBridge$11 extends WebViewAdCallbacks {
    // Opaque counters: updated on every call, they only steer branches whose outcome is fixed.
    private static int primaryCounter = 1;
    private static char gridSize = '\u0006';
    private static int secondaryCounter;
    private static char[] table = {};
    private EventBridge bridge;
    private boolean immediate;

    EventBridge$11(EventBridge bridge, boolean immediate) {
        this.bridge = bridge;
        this.immediate = immediate;
    }

    @Override
    public final void dispatchLoad(JSONObject object, Object o, Object o1) {
        int i = 2 % 2;
        int i1 = primaryCounter + 57;
        secondaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onLoad(object, (WebView) o, (View) o1);
        int i3 = primaryCounter + 121;
        secondaryCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 60 / 0;
        }
    }

    @Override
    public final void dispatchFailure(JSONObject object, Object o, Object o1, Object o2) {
        int i = 2 % 2;
        int i1 = primaryCounter + 111;
        secondaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onFailure(object, (WebView) o, o1, (View) o2);
        int i3 = secondaryCounter + 5;
        primaryCounter = i3 % 128;
        if (i3 % 2 == 0) {
            ((EventBridge$11) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void dispatchShow(JSONObject object, Object o, Object o1) {
        int i = 2 % 2;
        int i1 = primaryCounter + 79;
        secondaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onShow(object, (WebView) o, (View) o1);
        int i3 = secondaryCounter + 99;
        primaryCounter = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void dispatchClick(JSONObject object, Object o, Object o1) {
        int i = 2 % 2;
        int i1 = primaryCounter + 67;
        secondaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onClick(object, (WebView) o, (View) o1);
        int i3 = primaryCounter + 89;
        secondaryCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void dispatchReward(JSONObject object, Object o, Object o1, Object o2) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 87;
        primaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onReward(object, (WebView) o, o1, (View) o2);
        int i3 = primaryCounter + 99;
        secondaryCounter = i3 % 128;
        if (i3 % 2 != 0) {
            ((EventBridge$11) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void dispatchClose(JSONObject object, Object o, Object o1) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 23;
        primaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onClose(object, (WebView) o, (View) o1);
        if (i2 == 0) {
            throw null;
        }
        int i3 = secondaryCounter + 29;
        primaryCounter = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 92 / 0;
        }
    }

    @Override
    public final void dispatchImpression(JSONObject object, Object o, Object o1) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 91;
        primaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onImpression(object, (WebView) o, (View) o1);
        int i3 = primaryCounter + 51;
        secondaryCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void dispatchRevenue(JSONObject object, Object o, Object o1, Object o2) {
        int i = 2 % 2;
        int i1 = primaryCounter + 17;
        secondaryCounter = i1 % 128;
        int i2 = i1 % 2;
        onRevenue(object, (WebView) o, o1, (View) o2);
        if (i2 != 0) {
            throw null;
        }
        int i3 = primaryCounter + 69;
        secondaryCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void onClick(JSONObject object, WebView view, View view1) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 109;
        primaryCounter = i1 % 128;
        int i2 = i1 % 2;
        reportEvent(decode((ViewConfiguration.getFadingEdgeLength() >> 16) + 11,
                "", (byte) (113 - KeyEvent.normalizeMetaState(0)))
                .intern(), object, view, null, view1);
        int i3 = secondaryCounter + 109;
        primaryCounter = i3 % 128;
        if (i3 % 2 == 0) {
            ((EventBridge$11) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onLoad(JSONObject object, WebView view, View view1) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 23;
        primaryCounter = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 61 / TextUtils.indexOf("", '\u001b');
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            reportEvent(decode(i2, "",
                    (byte) (-1 / (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1))).intern(),
                    object, view, null, view1);
        } else {
            int i2 = 15 - TextUtils.indexOf("", '0');
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            reportEvent(decode(i2, "",
                    (byte) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1)).intern(),
                    object, view, null, view1);
        }
        int i2 = primaryCounter + 59;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onReward(JSONObject object, WebView view, Object o, View view1) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 71;
        primaryCounter = i1 % 128;
        if (i1 % 2 == 0) {
            reportEvent(decode(50 >>> ViewConfiguration.getMaximumFlingVelocity() / 75,
                    "", (byte) (17 / (android.os.Process.myPid() % 117)))
                    .intern(), object, view, o, view1);
            return;
        }
        reportEvent(decode((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 9,
                "", (byte) (119 - (android.os.Process.myPid() >> 22)))
                .intern(), object, view, o, view1);
    }

    @Override
    public final void onFailure(JSONObject object, WebView view, Object o, View view1) {
        int i = 2 % 2;
        int i1 = primaryCounter + 85;
        secondaryCounter = i1 % 128;
        if (i1 % 2 != 0) {
            reportEvent(decode(12 % ImageFormat.getBitsPerPixel(1),
                    "",
                    (byte) (46 - (ViewConfiguration.getWindowTouchSlop() - 56))).intern(), object, view, o, view1);
        } else {
            reportEvent(decode(14 - ImageFormat.getBitsPerPixel(0),
                    "",
                    (byte) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 13)).intern(), object, view, o, view1);
        }
        int i2 = secondaryCounter + 9;
        primaryCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void onShow(JSONObject object, WebView view, View view1) {
        int i = 2 % 2;
        int i1 = primaryCounter + 27;
        secondaryCounter = i1 % 128;
        if (i1 % 2 != 0) {
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(1, 0);
            reportEvent(decode(9 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                    "", (byte) (71 / View.resolveSizeAndState(1, 1, 1)))
                    .intern(), object, view, null, view1);
        } else {
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            reportEvent(decode(7 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                    "", (byte) (120 - View.resolveSizeAndState(0, 0, 0)))
                    .intern(), object, view, null, view1);
        }
        int i2 = primaryCounter + 123;
        secondaryCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onClose(JSONObject object, WebView view, View view1) {
        int i = 2 % 2;
        int i1 = primaryCounter + 89;
        secondaryCounter = i1 % 128;
        if (i1 % 2 != 0) {
            reportEvent(decode(102 - TextUtils.getCapsMode("", 0, 0),
                    "",
                    (byte) (KeyEvent.getDeadChar(1, 0) + 2)).intern(), object, view, null, view1);
        } else {
            reportEvent(decode(12 - TextUtils.getCapsMode("", 0, 0),
                    "",
                    (byte) (5 - KeyEvent.getDeadChar(0, 0))).intern(), object, view, null, view1);
        }
        int i2 = secondaryCounter + 59;
        primaryCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onRevenue(JSONObject object, WebView view, Object o, View view1) {
        int i = 2 % 2;
        int i1 = primaryCounter + 49;
        secondaryCounter = i1 % 128;
        int i2 = i1 % 2;
        reportEvent(decode(20 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                "",
                (byte) (25 - Color.alpha(0))).intern(), object, view, o, view1);
        int i3 = secondaryCounter + 79;
        primaryCounter = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 41 / 0;
        }
    }

    @Override
    public final void onImpression(JSONObject object, WebView view, View view1) {
        int i = 2 % 2;
        int i1 = secondaryCounter + 81;
        primaryCounter = i1 % 128;
        int i2 = i1 % 2;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        float complexToFloat = TypedValue.complexToFloat(0);
        reportEvent(decode((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 10,
                "",
                (byte) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 73)).intern(), object, view,
                null, view1);
        int i3 = primaryCounter + 101;
        secondaryCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 28 / 0;
        }
    }

    private void reportEvent(String s, JSONObject object, WebView view, Object o, View view1) {
        int i = 2 % 2;
        EventBridge.access$37000(bridge,
                decode((ViewConfiguration.getPressedStateDuration() >> 16) + 17,
                "",
                (byte) (105 - View.getDefaultSize(0, 0))).intern() + s, immediate, false,
                Arrays.asList(object, view, o, view1));
        int i1 = secondaryCounter + 81;
        primaryCounter = i1 % 128;
        if (i1 % 2 == 0) {
            ((EventBridge$11) null).superHashCode();
            throw null;
        }
    }

    // Digraph substitution over a square table with gridSize columns.
    private static String decode(int length, String s, byte shift) {
        char[] input = (char[]) (s != null ? s.toCharArray() : s);
        String result;
        synchronized (DigraphCipherState.lock) {
            char[] grid = table;
            char size = gridSize;
            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (input[length] - shift);
            }
            if (length > 1) {
                DigraphCipherState.index = 0;
                while (DigraphCipherState.index < length) {
                    DigraphCipherState.first = input[DigraphCipherState.index];
                    DigraphCipherState.second = input[DigraphCipherState.index + 1];
                    if (DigraphCipherState.first == DigraphCipherState.second) {
                        output[DigraphCipherState.index] = (char) (DigraphCipherState.first - shift);
                        output[DigraphCipherState.index + 1] = (char) (DigraphCipherState.second - shift);
                    } else {
                        DigraphCipherState.firstRow = DigraphCipherState.first / size;
                        DigraphCipherState.firstColumn = DigraphCipherState.first % size;
                        DigraphCipherState.secondRow = DigraphCipherState.second / size;
                        DigraphCipherState.secondColumn = DigraphCipherState.second % size;
                        if (DigraphCipherState.firstColumn == DigraphCipherState.secondColumn) {
                            DigraphCipherState.firstRow = (DigraphCipherState.firstRow + size - 1) % size;
                            DigraphCipherState.secondRow = (DigraphCipherState.secondRow + size - 1) % size;
                            int i1 = DigraphCipherState.firstRow * size + DigraphCipherState.firstColumn;
                            int i2 = DigraphCipherState.secondRow * size + DigraphCipherState.secondColumn;
                            output[DigraphCipherState.index] = grid[i1];
                            output[DigraphCipherState.index + 1] = grid[i2];
                        } else if (DigraphCipherState.firstRow == DigraphCipherState.secondRow) {
                            DigraphCipherState.firstColumn = (DigraphCipherState.firstColumn + size - 1) % size;
                            DigraphCipherState.secondColumn = (DigraphCipherState.secondColumn + size - 1) % size;
                            int i1 = DigraphCipherState.firstRow * size + DigraphCipherState.firstColumn;
                            int i2 = DigraphCipherState.secondRow * size + DigraphCipherState.secondColumn;
                            output[DigraphCipherState.index] = grid[i1];
                            output[DigraphCipherState.index + 1] = grid[i2];
                        } else {
                            int i1 = DigraphCipherState.firstRow * size + DigraphCipherState.secondColumn;
                            int i2 = DigraphCipherState.secondRow * size + DigraphCipherState.firstColumn;
                            output[DigraphCipherState.index] = grid[i1];
                            output[DigraphCipherState.index + 1] = grid[i2];
                        }
                    }
                    DigraphCipherState.index += 2;
                }
            }
            result = new String(output);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
