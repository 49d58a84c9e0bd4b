/*
 * Runs the app through the shared Android activity, using this app's layout, theme and debug
 * setting.
 */
package com.telsaro.magicwords;

import com.telsaro.android.AndroidAppActivity;
import com.telsaro.base.IAppConfig;

public class MagicWordsAppActivity extends AndroidAppActivity {

    @Override
    public IAppConfig getAppConfig() {
        return MagicWordsAppConfig.INSTANCE;
    }
}
