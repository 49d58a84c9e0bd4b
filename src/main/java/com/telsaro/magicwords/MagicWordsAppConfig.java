/*
 * Gives the shared activity this app's main layout and theme, and reports debug mode from the
 * generated build flag.
 */
package com.telsaro.magicwords;

import com.telsaro.base.IAppConfig;

public class MagicWordsAppConfig implements IAppConfig {

    /**
     * One shared instance, which the activity returns instead of building a new config.
     */
    public static final MagicWordsAppConfig INSTANCE = new MagicWordsAppConfig();

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public int getAppTheme() {
        return R.style.AppTheme;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
