/*
 * Stand-in for the AppsFlyer Android SDK (built for Android alone, not the JVM) and its server. It
 * "sends" by logging a line while debug logging is on, and answers its listeners at once.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final String CUSTOMER_USER_ID = "customer_user_id";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /**
     * The setters below only record their values here, for the launch line to log. The AppsFlyer
     * SDK acts on them, changing what it collects and sends.
     */
    private final Map<String, Object> kept = new LinkedHashMap<>();
    private final List<List<String>> pushDeepLinkPaths = new ArrayList<>();
    private final Map<String, String> preinstallAttribution = new LinkedHashMap<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private boolean waitForCustomerUserId;
    private Runnable heldStart;

    private AppsFlyerLib() {
        kept.put("push_deep_link_paths", pushDeepLinkPaths);
        kept.put("preinstall_attribution", preinstallAttribution);
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        if (refused(key, listener)) {
            return;
        }
        if (waitForCustomerUserId && kept.get(CUSTOMER_USER_ID) == null) {
            heldStart = () -> start(context, key, listener);
            return;
        }
        send("launch", launchData(context, key));
        listener.onSuccess();
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean("launched", false)) {
            prefs.edit().putBoolean("launched", true).apply();
            Map<String, Object> conversion = new LinkedHashMap<>(Map.of("af_status", "Organic"));
            if (preinstallAttribution.get("media_source") != null) {
                conversion.put("af_status", "Non-organic");
                conversion.putAll(preinstallAttribution);
            }
            conversion.put("is_first_launch", Boolean.TRUE);
            conversionListener.onConversionDataSuccess(conversion);
        }
        Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        if (link != null) {
            Map<String, String> attribution = new LinkedHashMap<>();
            attribution.put("link", link.toString());
            for (String name : link.getQueryParameterNames()) {
                attribution.put(name, link.getQueryParameter(name));
            }
            conversionListener.onAppOpenAttribution(attribution);
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values,
                         AppsFlyerRequestListener listener) {
        if (refused(devKey, listener)) {
            return;
        }
        send("event", name + " " + values + " " + CUSTOMER_USER_ID + "=" + kept.get(CUSTOMER_USER_ID));
        listener.onSuccess();
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        setCustomerUserId(id);
        Runnable start = heldStart;
        heldStart = null;
        if (start != null) {
            start.run();
        } else {
            send("session", launchData(context, devKey));
        }
    }

    public void setCustomerUserId(String id) {
        kept.put(CUSTOMER_USER_ID, id);
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void addPushNotificationDeepLinkPath(String... path) {
        pushDeepLinkPaths.add(Arrays.asList(path));
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + new Random().nextLong();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public String getAttributionId(Context context) {
        Uri provider = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
        try (Cursor cursor = context.getContentResolver().query(provider, new String[] {"aid"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public String getHostName() {
        return "appsflyer.com";
    }

    public String getHostPrefix() {
        return "";
    }

    public boolean isPreInstalledApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public void setCollectAndroidID(boolean collect) {
        kept.put("collect_android_id", collect);
    }

    public void setCollectIMEI(boolean collect) {
        kept.put("collect_imei", collect);
    }

    public void anonymizeUser(boolean anonymize) {
        kept.put("anonymize_user", anonymize);
    }

    public void setDisableAdvertisingIdentifiers(boolean disabled) {
        kept.put("disable_advertising_identifiers", disabled);
    }

    public void setDisableNetworkData(boolean disabled) {
        kept.put("disable_network_data", disabled);
    }

    public void setIsUpdate(boolean isUpdate) {
        kept.put("is_update", isUpdate);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        kept.put("min_time_between_sessions", seconds);
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
        preinstallAttribution.put("media_source", mediaSource);
        preinstallAttribution.put("campaign", campaign);
        preinstallAttribution.put("af_siteid", siteId);
    }

    public void setSharingFilterForPartners(String... partners) {
        kept.put("sharing_filter_partners", Arrays.asList(partners));
    }

    /**
     * Listeners are called here with no null check, so a null listener throws. The AppsFlyer SDK
     * accepts a null listener and simply reports nothing.
     */
    private static boolean refused(String key, AppsFlyerRequestListener listener) {
        boolean missing = key == null || key.isEmpty();
        if (missing) {
            listener.onError(1, "The dev key is missing");
        }
        return missing;
    }

    private String launchData(Context context, String key) {
        return "dev_key=" + key + " uid=" + getAppsFlyerUID(context) + " " + kept;
    }

    private void send(String kind, String data) {
        if (debugLog) {
            Log.d("AppsFlyer", kind + " to " + getHostPrefix() + getHostName() + ": " + data);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    }
}
