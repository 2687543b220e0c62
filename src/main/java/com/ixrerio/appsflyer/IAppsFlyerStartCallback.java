/*
 * Reports whether starting the SDK succeeded, or the code and message if not.
 */
package com.ixrerio.appsflyer;

public interface IAppsFlyerStartCallback {

    void onSuccess();

    void onError(int code, String error);
}
