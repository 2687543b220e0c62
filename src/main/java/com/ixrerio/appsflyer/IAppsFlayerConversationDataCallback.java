package com.ixrerio.appsflyer;

/** Implemented on the Unity side; receives the conversion results as JSON strings. */
public interface IAppsFlayerConversationDataCallback {

    void onAppOpenAttribution(String attributionData);

    void onAttributionFailure(String error);

    void onConversionDataFail(String error);

    void onConversionDataSuccess(String conversionData);
}
