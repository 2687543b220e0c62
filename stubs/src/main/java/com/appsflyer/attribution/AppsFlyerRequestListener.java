/*
 * Stand-in for the AppsFlyer Android SDK (built for Android alone, not the JVM) and its server.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String error);
}
