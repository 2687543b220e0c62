/*
 * Wraps the AppsFlyer SDK singleton behind instance methods that take and return plain strings,
 * numbers and callback interfaces. Most methods forward one call to AppsFlyerLib. The shared
 * static unityActivity is passed as the context wherever the SDK needs one, so
 * receiveUnityActivity must run first. Init stores the caller's callbacks and the dev key and
 * registers conversionListener, which turns SDK maps into JSON strings for the data callback.
 * SendEvent and Start report each request's outcome back through a callback.
 */
package com.ixrerio.appsflyer;

import android.app.Activity;
import android.util.JsonWriter;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyer {

    /**
     * Static, so one activity is shared by every instance; it is null until receiveUnityActivity
     * is called, and Init, SendEvent, Start and the id getters all pass it to the SDK.
     */
    private static Activity unityActivity;

    private IAppsFlayerConversationDataCallback _conversationDataCallback;
    private IAppsFlayerEventStatusCallback _statusCallback;
    /**
     * Static and set only by Init; Start reads it, so Init must run before Start.
     */
    private static String devKey;

    public static void receiveUnityActivity(Activity activity) {
        unityActivity = activity;
    }

    public void Init(String key, IAppsFlayerConversationDataCallback conversationCallback,
                     IAppsFlayerEventStatusCallback statusCallback) {

        devKey = key;
        // Stored before the SDK init call so they are in place for any listener or request
        // callback that follows.
        _conversationDataCallback = conversationCallback;
        _statusCallback = statusCallback;

        AppsFlyerLib.getInstance().init(key, conversionListener, unityActivity);
    }

    public void SendEvent(String eventType, String eventData, int callbackId) {

        // Stays empty when eventData is null or has no valid arguments, and the event is still
        // logged with it.
        Map<String, Object> eventValues = new HashMap<>();
        Log.e("Unity", "AF - try to send event with data: " + eventData);
        if (eventData != null) {
            try {
                JSONObject obj = new JSONObject(eventData);
                // Expected input: {"arguments":[{"key":"a","value":"1"}]}, which gives eventValues
                // {a="1"}; getString also turns a numeric value such as 1 into "1".
                JSONArray arr = obj.getJSONArray("arguments");
                Log.e("Unity", "AF - send event with arguments:");
                for (int i = 0; i < arr.length(); i++) {
                    String key = arr.getJSONObject(i).getString("key"); 
                    String value = arr.getJSONObject(i).getString("value");
                    Log.e("Unity", "AF - send event argument: " + key + " = " + value);
                    // A repeated key overwrites the earlier value, so only the last pair with that
                    // key is sent.
                    eventValues.put(key, value);

                }

            } catch (Exception e) {
                // Parsing stops at the first bad entry, but pairs already put stay in the map and
                // the event is still sent below.
                Log.e("Unity", "AF - send event error: " + e.getMessage());

            }
        }

        try {
            Log.e("Unity", "AF - sending event " + eventType + " with id " + callbackId);
            // callbackId is captured by the listener so the caller can match each async reply to
            // its request; when _statusCallback is null the reply is only logged.
            AppsFlyerLib.getInstance().logEvent(unityActivity, eventType, eventValues, new AppsFlyerRequestListener() {

                @Override
                public void onError(int code, String error) {
                    Log.e("Unity", "AF - send event error: " + eventType + ", " + callbackId
                            + ", " + error + ", " + code);
                    if (_statusCallback != null) {
                        _statusCallback.onError(callbackId, code, error);
                    }
                }

                @Override
                public void onSuccess() {
                    Log.e("Unity", "AF - send event success: " + eventType + ", " + callbackId);
                    if (_statusCallback != null) {
                        _statusCallback.onSuccess(callbackId);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Unity", "AF - send event plugin error: " + e.getMessage());
        }
    }

    public void SetCustomerUserAndLogSession(String customUserID) {
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customUserID, unityActivity);
    }

    public void SetCustomerUserID(String customUserID) {
        AppsFlyerLib.getInstance().setCustomerUserId(customUserID);
    }

    public void SetIsDebug(boolean isDebug) {
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
    }

    public void Start(IAppsFlyerStartCallback startCallback) {
        // Uses the devKey saved by Init; the SDK's result goes straight to startCallback.
        AppsFlyerLib.getInstance().start(unityActivity, devKey, new AppsFlyerRequestListener() {

            @Override
            public void onError(int code, String error) {
                startCallback.onError(code, error);
            }

            @Override
            public void onSuccess() {
                startCallback.onSuccess();
            }
        });
    }

    public void WaitForCustomerUserId(boolean wait) {
        AppsFlyerLib.getInstance().waitForCustomerUserId(wait);
    }

    public void addPushNotificationDeepLinkPath(String... path) {
        AppsFlyerLib.getInstance().addPushNotificationDeepLinkPath(path);
    }

    public String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(unityActivity);
    }

    public String getAttributionId() {
        return AppsFlyerLib.getInstance().getAttributionId(unityActivity);
    }

    public String getHostName() {
        return AppsFlyerLib.getInstance().getHostName();
    }

    public String getHostPrefix() {
        return AppsFlyerLib.getInstance().getHostPrefix();
    }

    public boolean isPreInstalledApp() {
        return AppsFlyerLib.getInstance().isPreInstalledApp(unityActivity);
    }

    public void setCollectAndroidID(boolean isCollect) {
        AppsFlyerLib.getInstance().setCollectAndroidID(isCollect);
    }

    public void setCollectIMEI(boolean isCollect) {
        AppsFlyerLib.getInstance().setCollectIMEI(isCollect);
    }

    public void setDeviceTrackingDisabled(boolean disabled) {
        // The flag is passed to anonymizeUser, so true anonymizes the user.
        AppsFlyerLib.getInstance().anonymizeUser(disabled);
    }

    public void setDisableAdvertisingIdentifiers(boolean disabled) {
        AppsFlyerLib.getInstance().setDisableAdvertisingIdentifiers(disabled);
    }

    public void setDisableNetworkData(boolean disabled) {
        AppsFlyerLib.getInstance().setDisableNetworkData(disabled);
    }

    public void setIsUpdate(boolean isUpdate) {
        AppsFlyerLib.getInstance().setIsUpdate(isUpdate);
    }

    public void setMinTimeBetweenSessions(int minTimeBetweenSessions) {
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(minTimeBetweenSessions);
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
        AppsFlyerLib.getInstance().setPreinstallAttribution(mediaSource, campaign, siteId);
    }

    public void setSharingFilterForPartners(String... partners) {
        AppsFlyerLib.getInstance().setSharingFilterForPartners(partners);
    }

    /**
     * Created with each instance, before Init hands it to the SDK. Each handler forwards to
     * _conversationDataCallback, turning maps into JSON object strings first.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            try {
                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);
                jsonWriter.beginObject();
                // Each attribution value is written as a JSON string under its own key.
                for (String key : attributionData.keySet()) {
                    jsonWriter.name(key).value(attributionData.get(key));
                }
                jsonWriter.endObject();
                jsonWriter.close();
                _conversationDataCallback.onAppOpenAttribution(stringWriter.toString());
            } catch (Exception e) {
                // On any error the data is still sent, flattened as "internal error <message>***k1
                // = v1 , k2 = v2", through the failure callback.
                _conversationDataCallback.onAttributionFailure("internal error " +
                        e.getMessage() + "***" +
                        attributionData.entrySet()
                                .stream()
                                .map((entry) -> entry.getKey() + " = " + entry.getValue())
                                .collect(Collectors.joining(" , ")));
            }
        }

        @Override
        public void onAttributionFailure(String error) {
            _conversationDataCallback.onAttributionFailure(error);
        }

        @Override
        public void onConversionDataFail(String error) {
            _conversationDataCallback.onConversionDataFail(error);
        }

        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            try {
                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);
                jsonWriter.beginObject();
                // Every value is written as a string: {a=5, b=null} becomes {"a":"5","b":"null"},
                // so the receiver must parse numbers and booleans itself.
                for (String key : conversionData.keySet()) {
                    jsonWriter.name(key)
                            .value(conversionData.get(key) != null
                                    ? conversionData.get(key).toString()
                                    : "null");
                }
                jsonWriter.endObject();
                jsonWriter.close();
                _conversationDataCallback.onConversionDataSuccess(stringWriter.toString());
            } catch (Exception e) {
                // The exception's message is dropped here; the receiver only gets the fixed text.
                _conversationDataCallback.onConversionDataFail("internal error");
            }
        }
    };

}
