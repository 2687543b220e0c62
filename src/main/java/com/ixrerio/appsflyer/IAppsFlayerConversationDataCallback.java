/*
 * Methods a host implements to receive attribution and conversion results, each as one string.
 */
package com.ixrerio.appsflyer;

public interface IAppsFlayerConversationDataCallback {

    void onAppOpenAttribution(String attributionData);

    void onAttributionFailure(String error);

    void onConversionDataFail(String error);

    void onConversionDataSuccess(String conversionData);
}
