// Stand-in for the AppLovin SDK (not the real library): keeps its settings and completes initialization and consent offline.
package com.applovin.sdk;

/** The configuration handed to onSdkInitialized; carries nothing offline. */
public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
