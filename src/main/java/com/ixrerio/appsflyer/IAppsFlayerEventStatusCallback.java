/*
 * Reports whether a sent event succeeded, tagged with the caller's callback id.
 */
package com.ixrerio.appsflyer;

public interface IAppsFlayerEventStatusCallback {

    void onSuccess(int callbackId);

    void onError(int callbackId, int code, String error);
}
