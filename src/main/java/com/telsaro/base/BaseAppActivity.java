/*
 * Hosts the app's page in a full-screen WebView and connects it to native plugins. onCreate
 * applies the config theme and layout, installs a crash handler, builds the WebView, registers the
 * plugins with the AndroidNative bridge, then chooses the start page on a background thread and
 * loads it on the UI thread. Lifecycle callbacks are forwarded to the WebView, audio plugin and
 * soft-input helper, and pause/resume scripts are posted to the page several times after a delay.
 * Scripts sent through postJavascriptActive while paused are queued and replayed on resume.
 */
package com.telsaro.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.plugins.AndroidNativePlugin;
import com.telsaro.base.plugins.AndroidPlatformPlugin;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.ConsolePlugin;
import com.telsaro.base.plugins.JsCallContext;
import com.telsaro.base.plugins.LocalStoragePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseAppActivity extends AppCompatActivity {

    private static final String TAG = "BaseAppActivity";

    private static final String INDEX_HTML = "file:///android_asset/index.html";
    private static final String INDEX_RU_HTML = "file:///android_asset/index-ru.html";

    /**
     * Upper bound on retained console messages; the oldest are dropped first.
     */
    private static final int CONSOLE_MESSAGES_LIMIT = 15;

    protected IAppConfig appConfig;

    private LocalStoragePlugin localStorage;
    private LocalPushesPlugin localPushes;
    private AndroidPlatformPlugin androidPlatform;
    private AndroidNativePlugin nativePlugin;
    private AudioPlugin audio;
    private ConsolePlugin consolePlugin;

    protected WebView webView;
    /**
     * Set by onPause and onResume and checked by delayed runnables when they fire; volatile so a
     * read from any thread sees the latest value.
     */
    private volatile boolean paused = false;
    /**
     * Most recently created activity, set in onCreate and returned by getInstance.
     */
    private static BaseAppActivity instance;
    /**
     * Log text of the last URL handed to another app, appended to the next uncaught-exception
     * report and then cleared.
     */
    private String lastShouldOverrideUrlLoading = null;
    /**
     * Scripts held by postJavascriptActive while paused; onResume posts them in order and replaces
     * the list.
     */
    private ArrayList<String> postJSActiveQueue = new ArrayList<>();
    private Handler mainLoopHandler;
    /**
     * Start page URL, null until the background task in onCreate assigns it.
     */
    private String indexHtml;
    private final ConcurrentLinkedQueue<String> consoleMessages = new ConcurrentLinkedQueue<>();
    private String idfa = "";
    private SoftInputAssist softInputAssist;
    /**
     * The handler this activity installed and the one it replaced, kept so onDestroy can restore
     * the previous one.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler;
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    /**
     * Called once in onCreate, before super.onCreate, because the theme it supplies must be set
     * first.
     */
    public abstract IAppConfig getAppConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        instance = this;

        // The theme is applied before super.onCreate and setContentView so the views are inflated
        // with it.
        appConfig = getAppConfig();
        setTheme(appConfig.getAppTheme());

        View contentView = findViewById(android.R.id.content);
        contentView.setBackgroundColor(Color.WHITE);

        super.onCreate(savedInstanceState);

        setContentView(appConfig.getContentView());

        initExceptionHandler();

        mainLoopHandler = new Handler(Looper.getMainLooper());

        hideSystemUI();
        initWebView();
        // If the WebView could not be created, the missing-WebView dialog is showing, and the
        // plugins, back handler and page load are all skipped; later lifecycle methods null-check
        // for this case.
        if (webView == null) return;

        softInputAssist = new SoftInputAssist(this);
        initPlugins();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d(TAG, "onBackPressed");

                // Back presses are passed to the page as a platform-plugin event instead of
                // finishing the activity.
                androidPlatform.onNativeEvent("AndroidPlatformPlugin.onBackButtonPressed");
            }
        });

        // getIndexHtml runs off the UI thread; only loadUrl, which must run on the UI thread, is
        // posted back.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            indexHtml = getIndexHtml();
            Log.d(TAG, "indexHtml " + indexHtml);
            runOnUiThread(() -> {

                // The activity may be destroyed before the background result arrives, and
                // onDestroy sets webView to null.
                if (webView == null) return;

                // For an http or https start page, cached content is preferred over the network.
                if (indexHtml.startsWith("http")) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                webView.loadUrl(indexHtml);
            });
        });
        // shutdown lets the one queued task finish and then releases the thread.
        executor.shutdown();
    }

    /**
     * Precedence: a non-empty external index from Utils wins; otherwise the ru page is chosen only
     * when a ru pay API URL is configured, the source equals SOURCE_ANDROID and the country lookup
     * returns "ru" in any case; otherwise the default asset page. Example: source SOURCE_ANDROID
     * with country "RU" returns INDEX_RU_HTML.
     */
    private String getIndexHtml() {
        String debugIndexHtml = Utils.getExternalIndexHtml(this);
        if (!TextUtils.isEmpty(debugIndexHtml)) return debugIndexHtml;

        String source = Utils.getSource(this);
        if (!TextUtils.isEmpty(Utils.getRuPayApiUrl(this)) && TextUtils.equals(Utils.SOURCE_ANDROID, source)) {
            String country = Utils.getCountryFromPayServers(this);
            Log.d(TAG, "getCountryFromPayServers - " + country);

            if ("ru".equalsIgnoreCase(country)) {
                return INDEX_RU_HTML;
            }
        }

        return INDEX_HTML;
    }

    private void initWebView() {
        try {
            // Catching Throwable also covers Errors thrown by the constructor, not only
            // exceptions.
            webView = new WebView(this);
        } catch (Throwable t) {
            Log.e(TAG, "initWebView error", t);
            showMissingWebViewDialog();
            return;
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setBackgroundColor(Color.WHITE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String msg = cm.message();
                // A stored message is at most 1003 characters: the first 1000 plus "...".
                if (msg.length() > 1000) {
                    msg = msg.substring(0, 1000) + "...";
                }

                // keep only the most recent console messages
                consoleMessages.add(msg);
                // Trims from the head, so adding a 16th message polls the oldest and leaves 15.
                while (consoleMessages.size() > CONSOLE_MESSAGES_LIMIT) {
                    consoleMessages.poll();
                }

                return super.onConsoleMessage(cm);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String message = "shouldOverrideUrlLoading " + url + " " + new Date();
                Log.d(TAG, message);

                // Only a published build on the start page's own origin may reload in place.
                Uri index = Uri.parse(indexHtml);
                boolean publishedBuild = url.contains("publish/html5") && url.contains("?source=")
                        && TextUtils.equals(request.getUrl().getScheme(), index.getScheme())
                        && TextUtils.equals(request.getUrl().getAuthority(), index.getAuthority());

                if (publishedBuild) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

                if (indexHtml.equals(url) || publishedBuild) {
                    Log.d(TAG, "location.reload " + url);
                    webView.loadUrl(url);
                } else {
                    // Remembered so that a crash soon after the hand-off reports which URL was
                    // opened.
                    lastShouldOverrideUrlLoading = message;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, message, e);
                        recordException(new RuntimeException(message, e));
                    }
                }
                return true;
            }
        });

        // The start pages are file URLs; these settings let their scripts read other file URLs and
        // make requests to any origin.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        ViewGroup contentView = findViewById(android.R.id.content);
        // The WebView is added to the first child of the content frame, the root of the layout
        // from getContentView, which must be a ViewGroup or the cast throws.
        ViewGroup rootView = (ViewGroup)contentView.getChildAt(0);
        rootView.addView(webView);
    }

    /**
     * nativePlugin must exist before any makePluginCallable call because registration goes through
     * it, so a subclass that overrides this must call super first. Only AndroidNative is added as
     * a JavaScript interface directly; the others are registered with it under their ids.
     */
    protected void initPlugins() {
        localStorage = new LocalStoragePlugin(webView, this);
        localPushes = new LocalPushesPlugin(webView, this);
        androidPlatform = new AndroidPlatformPlugin(webView, this);
        nativePlugin = new AndroidNativePlugin(webView, this);
        consolePlugin = new ConsolePlugin(webView, this);
        webView.addJavascriptInterface(nativePlugin, "AndroidNative");
        audio = new AudioPlugin(webView, this);

        makePluginCallable("AudioPlugin", audio);
        makePluginCallable("AndroidNative", nativePlugin);
        makePluginCallable("LocalStoragePlugin", localStorage);
        makePluginCallable("AndroidPlatformPlugin", androidPlatform);
        makePluginCallable("LocalPushesPlugin", localPushes);
        makePluginCallable("ConsolePlugin", consolePlugin);
    }

    /**
     * Delegates to the bridge, so this works only after initPlugins has run.
     */
    public void _callJsCallback(JsCallContext context, int callback, Object data) {
        nativePlugin._callJsCallback(context, callback, data);
    }

    public void makePluginCallable(String id, AndroidWebViewPlugin plugin) {
        nativePlugin.addPlugin(id, plugin);
    }

    /**
     * Only logs here; subclasses can override it to report elsewhere.
     */
    public void recordException(Throwable e) {
        Log.e(TAG, "recordException", e);
    }

    /**
     * Wraps the current default handler. The new handler records the exception, prefixed with the
     * last external-URL message if there is one, then passes it on to the previous handler, or
     * exits with status 1 if there was none.
     */
    private void initExceptionHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String message = "uncaughtException";

                // Cleared so that a URL message is attached to one crash only.
                if (lastShouldOverrideUrlLoading != null) {
                    message += lastShouldOverrideUrlLoading;
                    lastShouldOverrideUrlLoading = null;
                }

                recordException(new RuntimeException(message, e));

                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                } else {
                    System.exit(1);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
        exceptionHandler = handler;
        previousExceptionHandler = defaultHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (localStorage != null) {
            localStorage.destroy();
            localStorage = null;
        }
        if (webView != null) {
            // Nulling webView makes scripts that are already posted, and the pending start-page
            // load, do nothing.
            webView.destroy();
            webView = null;
        }
        if (audio != null) {
            audio.onDestroy();
            audio = null;
        }
        if (softInputAssist != null) {
            softInputAssist.onDestroy();
        }
        // Unchains this activity's handler so that a recreated activity does not wrap it.
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        if (webView != null) webView.onPause();
        if (audio != null) audio.onPause();
        super.onPause();
        // Set after super.onPause. The delayed pause scripts check it when they run, so a resume
        // before then cancels them.
        paused = true;
        gamePause();

        if (softInputAssist != null) {
            softInputAssist.onPause();
        }
    }

    // repeats the pause call a few times in case the game was not ready yet
    private void gamePause() {
        if (webView == null) return;
        // Five attempts, at 1, 2, 3, 5 and 10 seconds. The JavaScript guard turns an attempt into
        // a no-op if connector or its plugin does not exist yet.
        for (Integer timeout : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        postJavascript("if (typeof connector !== 'undefined' && connector.platform.getPlugin()) { connector.platform.getPlugin().pause(); }");
                    }
                }
            }, timeout * 1000);
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();
        if (audio != null) audio.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (audio != null) audio.onStop();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (webView != null) webView.onResume();
        paused = false;
        if (audio != null) audio.onResume();
        gameResume();
        if (softInputAssist != null) {
            softInputAssist.onResume();
        }

        // postJavascript only posts, so the queued scripts run later on the UI thread in the order
        // they were queued.
        for (String script : postJSActiveQueue) {
            postJavascript(script);
        }
        postJSActiveQueue = new ArrayList<>();
    }

    private void gameResume() {
        if (webView == null) return;
        // Schedules the resume script at 1, 2, 3, 5 and 10 seconds and a cc.view._resizeEvent call
        // at 1 to 5 seconds, each run only if the activity is still not paused when it fires.
        for (Integer timeout : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        postJavascript("if (typeof connector !== 'undefined' && connector.platform.getPlugin()) { connector.platform.getPlugin().resume(); }");
                    }
                }
            }, timeout * 1000);
        }

        for (Integer timeout : Arrays.asList(1, 2, 3, 4, 5)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        postJavascript("typeof cc !== 'undefined' && cc.view && cc.view._resizeEvent();");
                    }
                }
            }, timeout * 1000);
        }
    }

    /**
     * While paused, scripts are held instead of posted until onResume replays them.
     */
    public void postJavascriptActive(final String script) {
        if (!paused) {
            postJavascript(script);
        } else {
            postJSActiveQueue.add(script);
        }
    }

    /**
     * The result is discarded because the callback is null. webView is checked again when the
     * runnable runs because onDestroy may null it between post and run.
     */
    public void postJavascript(final String script) {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * mainLoopHandler is created in onCreate, so this can be called only after that.
     */
    public void runOnMainThread(Runnable r) {
        mainLoopHandler.post(r);
    }

    public static BaseAppActivity getInstance() {
        return instance;
    }

    /**
     * Returns null instead of throwing when openFd fails, for example for a missing asset.
     */
    public AssetFileDescriptor openAssetFile(String filename) {
        try {
            return getAssets().openFd(filename);
        } catch (IOException e) {
            Log.e(TAG, "open asset file error - " + filename, e);
            return null;
        }
    }

    /**
     * Returns the live queue, not a copy: at most 15 messages, oldest first.
     */
    public ConcurrentLinkedQueue<String> getLastConsoleMessages() {
        return consoleMessages;
    }

    public String getMetaData(String key) {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing key yields "", and a failed lookup is recorded and also yields "".
            return applicationInfo.metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            recordException(e);
            Log.e(TAG, "getMetaData " + key + " error", e);
            return "";
        }
    }

    public String getStringResourceByName(String name)
    {
        // getIdentifier returns 0 for an unknown name, which is mapped to "".
        int resId = getResources().getIdentifier(name, "string", getPackageName());
        if (resId == 0)
            return "";
        return getString(resId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (localPushes != null) localPushes.onNewIntent(intent);
    }

    public boolean isAudioPluginAvailable() {
        return audio != null;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    /**
     * Lays out into the display cutout and behind the system bars, then hides the status and
     * navigation bars, which a swipe shows briefly. The visibility listener reruns this whole
     * method on each change so that revealed bars are hidden again. setDecorFitsSystemWindows and
     * getInsetsController require API level 30.
     */
    protected void hideSystemUI() {
        View decorView = getWindow().getDecorView();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        window.setDecorFitsSystemWindows(false);

        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        decorView.setOnSystemUiVisibilityChangeListener(visibility -> hideSystemUI());
    }

    /**
     * softInputAssist is created in onCreate only after the WebView is built, so call this after
     * that point.
     */
    public void addDisplayFrameListener(OnDisplayFrameUpdateListener l) {
        softInputAssist.addListener(l);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode - " + requestCode + ", permissions - " + Arrays.toString(permissions) + ", grantResults - " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (localPushes != null) {
            localPushes.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Not cancelable: the user must choose Install or Exit, and both choices finish the activity.
     */
    private void showMissingWebViewDialog() {
        new AlertDialog.Builder(this)
                .setTitle("WebView not available")
                .setMessage("The system WebView component is missing or not installed. Please install it to continue using this app.")
                .setCancelable(false)
                .setPositiveButton("Install", (dialog, which) -> {
                    promptInstallWebView();
                    finish();
                })
                .setNegativeButton("Exit", (dialog, which) -> finish())
                .show();
    }

    /**
     * Tries the Play Store app first, then the store web page; if no app handles either, nothing
     * happens.
     */
    private void promptInstallWebView() {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.webview"));
            marketIntent.setPackage("com.android.vending");
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
                startActivity(webIntent);
            } catch (ActivityNotFoundException ignored) { }
        }
    }
}
