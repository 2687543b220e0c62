package com.ixrerio.appsflyer;

/** Implemented on the Unity side; tells the result of Start. */
public interface IAppsFlyerStartCallback {

    void onSuccess();

    void onError(int code, String error);
}
