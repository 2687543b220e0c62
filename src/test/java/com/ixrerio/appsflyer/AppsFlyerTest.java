package com.ixrerio.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

    private final List<String> calls = new ArrayList<>();

    /** A new Activity, then Init; resets what the shared SDK keeps. */
    private AppsFlyer init(String key, Uri deepLink) {
        // The link becomes the intent's data; with a null link there is no data, so no open
        // attribution follows.
        Intent intent = new Intent(null, deepLink);
        AppsFlyer.receiveUnityActivity(Robolectric.buildActivity(Activity.class, intent).setup().get());
        AppsFlyer appsFlyer = new AppsFlyer();
        appsFlyer.SetIsDebug(true);
        appsFlyer.SetCustomerUserID(null);
        appsFlyer.WaitForCustomerUserId(false);
        appsFlyer.setPreinstallAttribution(null, null, null);
        appsFlyer.Init(key, callback(IAppsFlayerConversationDataCallback.class),
                callback(IAppsFlayerEventStatusCallback.class));
        return appsFlyer;
    }

    private <T> T callback(Class<T> type) {
        return UnityHostExample.callback(type, calls::add);
    }

    private AppsFlyer start(AppsFlyer appsFlyer) {
        appsFlyer.Start(callback(IAppsFlyerStartCallback.class));
        return appsFlyer;
    }

    @Test
    public void startGivesConversionAndDeepLink() {
        start(init("key", Uri.parse("app://open?campaign=winter&pid=mail")));
        assertEquals(List.of("onSuccess",
                "onConversionDataSuccess [{\"af_status\":\"Organic\",\"is_first_launch\":\"true\"}]",
                "onAppOpenAttribution [{\"link\":\"app://open?campaign=winter&pid=mail\","
                        + "\"campaign\":\"winter\",\"pid\":\"mail\"}]"), calls);
    }

    @Test
    public void emptyKeyFailsStartAndEvent() {
        // The empty key is refused with code 1 by both Start and SendEvent, and Start reports
        // nothing more. The event error leads with callback id 3.
        start(init("", null)).SendEvent("e", null, 3);
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("onError [1, ") && calls.get(1).startsWith("onError [3, 1, "));
    }

    @Test
    public void sendEventKeepsCallbackIdAndLastValue() {
        AppsFlyer appsFlyer = init("key", null);
        // Key k appears twice, and the later value 2 wins, as the logged map {k=2} shows.
        appsFlyer.SendEvent("buy", "{\"arguments\":[{\"key\":\"k\",\"value\":\"1\"},{\"key\":\"k\",\"value\":\"2\"}]}", 7);
        // Data that is not JSON and null data both give an empty map, yet the event still succeeds
        // with its own id.
        appsFlyer.SendEvent("bad", "not json", 8);
        appsFlyer.SendEvent("none", null, 9);
        assertEquals(List.of("onSuccess [7]", "onSuccess [8]", "onSuccess [9]"), calls);
        String log = ShadowLog.getLogsForTag("AppsFlyer").toString();
        assertTrue(log, log.contains("buy {k=2}") && log.contains("bad {}") && log.contains("none {}"));
    }

    @Test
    public void startWaitsForCustomerUserId() {
        AppsFlyer appsFlyer = init("key", null);
        // init left the customer user id null, so with waiting on, Start is held and reports
        // nothing.
        appsFlyer.WaitForCustomerUserId(true);
        start(appsFlyer);
        assertEquals(List.of(), calls);
        appsFlyer.SetCustomerUserAndLogSession("some id");
        assertEquals("onSuccess", calls.get(0));
    }

    @Test
    public void conversionListenerReportsFailures() {
        var listener = init("key", null).conversionListener;
        // Map.of rejects null keys, so the null key goes into a HashMap. The copy passed next
        // gives the Map<String, Object> the listener takes.
        Map<String, String> pairs = new HashMap<>(Map.of("a", "1"));
        pairs.put(null, "2");
        listener.onConversionDataSuccess(new HashMap<>(pairs));
        listener.onAppOpenAttribution(pairs);
        listener.onConversionDataFail("no data");
        listener.onAttributionFailure("no link");
        // The null key turns both successes into "internal error" failures. The attribution one is
        // checked by pattern because it lists the pairs as "key = value" in HashMap order.
        String failure = calls.remove(1);
        assertTrue(failure, failure.matches("onAttributionFailure \\[internal error .*\\*\\*\\*.*null = 2.*")
                && failure.contains("a = 1"));
        assertEquals(List.of("onConversionDataFail [internal error]", "onConversionDataFail [no data]",
                "onAttributionFailure [no link]"), calls);
    }

    @Test
    public void settingsReachTheSdk() {
        AppsFlyer appsFlyer = init("key", null);
        appsFlyer.SetCustomerUserID("cu-1");
        appsFlyer.setDeviceTrackingDisabled(true);
        appsFlyer.setCollectIMEI(true);
        appsFlyer.setSharingFilterForPartners("p1", "p2");
        appsFlyer.setMinTimeBetweenSessions(42);
        appsFlyer.setPreinstallAttribution("src", "camp", "site");
        start(appsFlyer);
        // With a media source set, the conversion becomes Non-organic and carries the three
        // preinstall values ahead of the first-launch flag.
        assertEquals("onConversionDataSuccess [{\"af_status\":\"Non-organic\",\"media_source\":\"src\","
                + "\"campaign\":\"camp\",\"af_siteid\":\"site\",\"is_first_launch\":\"true\"}]", calls.get(1));
        // The first logged line is the launch, which prints every kept setting.
        // setDeviceTrackingDisabled appears there as anonymize_user.
        String launch = ShadowLog.getLogsForTag("AppsFlyer").get(0).msg;
        for (String value : List.of("cu-1", "anonymize_user=true", "collect_imei=true", "[p1, p2]", "=42")) {
            assertTrue(launch, launch.contains(value));
        }
        ShadowLog.clear();
        appsFlyer.SetIsDebug(false);
        start(appsFlyer);
        assertEquals(List.of(), ShadowLog.getLogsForTag("AppsFlyer"));
    }
}
