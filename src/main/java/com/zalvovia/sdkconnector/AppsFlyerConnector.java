/*
 * Sends purchase events and named events to AppsFlyer on Unity's behalf, attaching a small
 * parameter map and the Unity player's current activity.
 */
package com.zalvovia.sdkconnector;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerConnector {

    public static void TrackPurchase(String orderId, String price, String currency) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The price must parse as a float, e.g. "4.99" becomes 4.99f. Null or non-numeric text
        // throws before anything is sent.
        eventValue.put(AFInAppEventParameterName.REVENUE, Float.parseFloat(price));
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, orderId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);

        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity, AFInAppEventType.PURCHASE, eventValue);
    }

    public static void TrackEvent(String evtName) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Every event sent here carries the same PARAM_1 value, whatever its name.
        eventValue.put(AFInAppEventParameterName.PARAM_1, "Reach");

        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity, evtName, eventValue);
    }
}
