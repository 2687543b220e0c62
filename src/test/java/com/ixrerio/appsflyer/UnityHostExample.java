/*
 * Runs the AppsFlyer wrapper once outside Unity and prints what comes back. System properties
 * choose the deep link, customer user id, dev key, event name and event data, with defaults for
 * all but the link. Every callback and getter result goes to standard output, and ShadowLog echoes
 * the SDK's debug lines there too.
 */
package com.ixrerio.appsflyer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Does Unity's part, run by the README's command: hands AppsFlyer an Activity, prints each callback. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** Implements a callback interface as Unity's AndroidJavaProxy does. */
    static <T> T callback(Class<T> type, Consumer<String> sink) {
        // Every call on the proxy becomes one line of text, such as "onSuccess [1]" for an event
        // sent with id 1. A method with no arguments gets args null and prints its bare name.
        // Returning null suits these interfaces, whose methods all return void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    sink.accept(method.getName() + (args == null ? "" : " " + Arrays.asList(args)));
                    return null;
                }));
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Intent intent = new Intent();
        // Without a deepLink property the intent has no data, so no open attribution is printed.
        String deepLink = System.getProperty("deepLink");
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        AppsFlyer.receiveUnityActivity(Robolectric.buildActivity(Activity.class, intent).setup().get());
        AppsFlyer appsFlyer = new AppsFlyer();
        appsFlyer.SetIsDebug(true);
        appsFlyer.SetCustomerUserID(System.getProperty("customerUserId", "user-1"));
        appsFlyer.Init(System.getProperty("devKey", "example-dev-key"),
                callback(IAppsFlayerConversationDataCallback.class, System.out::println),
                callback(IAppsFlayerEventStatusCallback.class, System.out::println));
        appsFlyer.Start(callback(IAppsFlyerStartCallback.class, System.out::println));
        // The default data holds two arguments, so the event map is af_revenue 9.99 and
        // af_currency USD, and its status prints with id 1.
        appsFlyer.SendEvent(System.getProperty("event", "af_purchase"), System.getProperty("eventData",
                "{\"arguments\":[{\"key\":\"af_revenue\",\"value\":\"9.99\"},"
                        + "{\"key\":\"af_currency\",\"value\":\"USD\"}]}"), 1);
        System.out.println("getAppsFlyerId: " + appsFlyer.getAppsFlyerId()
                + "\ngetHostName: " + appsFlyer.getHostName()
                + "\ngetHostPrefix: " + appsFlyer.getHostPrefix()
                + "\nisPreInstalledApp: " + appsFlyer.isPreInstalledApp()
                + "\ngetAttributionId: " + appsFlyer.getAttributionId());
    }
}
