package com.telsaro.base;

/**
 * The app's Application base; plugins reach the running application through getInstance().
 */
public class BaseApplication extends android.app.Application {
    /**
     * Null until onCreate has run.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
