/*
 * Stand-in for the AppsFlyer Android SDK and its server: the SDK served on Maven Central runs on
 * Android's runtime alone, not on the JVM, and its attribution server can't be reached here.
 */
package com.appsflyer;

import java.util.Map;

/** Receives the attribution results of a launch. */
public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
