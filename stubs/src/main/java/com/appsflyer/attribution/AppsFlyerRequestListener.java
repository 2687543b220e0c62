/*
 * Stand-in for the AppsFlyer Android SDK and its server: the SDK served on Maven Central runs on
 * Android's runtime alone, not on the JVM, and its attribution server can't be reached here.
 */
package com.appsflyer.attribution;

/** Tells whether one request (a start or an event) was sent. */
public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String error);
}
