/*
 * Supplies the layout and theme resource ids, plus a debug flag.
 */
package com.telsaro.base;

public interface IAppConfig {
    int getContentView();

    int getAppTheme();

    boolean isDebug();
}
