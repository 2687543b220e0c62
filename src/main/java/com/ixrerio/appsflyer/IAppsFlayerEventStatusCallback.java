package com.ixrerio.appsflyer;

/** Implemented on the Unity side; tells the result of each SendEvent by its callbackId. */
public interface IAppsFlayerEventStatusCallback {

    void onSuccess(int callbackId);

    void onError(int callbackId, int code, String error);
}
