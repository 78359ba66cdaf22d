/*
 * Static helpers that log Facebook app events through a logger built from a given context.
 * Registration events carry the method in fb_registration_method. logRegEventByType maps the
 * account type codes "2", "1" and "4" to Facebook, Device and Google, logs the Facebook
 * registration event with that method and forwards the same bundle to FirebaseEvent. A null or
 * other code logs nothing. logEvent, unlike the others, needs an instance.
 */
package com.rensara.sdk.third.fbv4;

import android.content.Context;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FbAppEvent {
    private static final String TAG = "FbAppEvent";

    public static AppEventsLogger getLogger(Context mContext) {
        return AppEventsLogger.newLogger(mContext);
    }

    public static Bundle getBundle() {
        return new Bundle();
    }

    public static void logRegEventWithParams(Context mContext, String type) {
        AppEventsLogger logger = getLogger(mContext);
        Bundle parameter = getBundle();
        logRegEvent(logger, parameter, type);
    }

    /**
     * Adds the method to the bundle before logging, so any later user of the same bundle sees it
     * as well.
     */
    private static void logRegEvent(AppEventsLogger logger, Bundle parameter, String type) {
        parameter.putString("fb_registration_method", type);
        logger.logEvent("fb_mobile_complete_registration", parameter);
    }

    public static void logRegEventByType(EGSDK.UserInfo userInfo) {
        EGSDKImpl mSdkImpl = EGSDKImpl.getInstance();
        // Uses the context held by EGSDKImpl rather than one passed in by the caller.
        AppEventsLogger logger = FbAppEvent.getLogger(mSdkImpl.getContext());
        Bundle parameter = FbAppEvent.getBundle();

        if (userInfo.thirdAccountType != null)
        {
            switch (userInfo.thirdAccountType)
            {
                case "2":
                    logLoginEvent(logger, parameter, "Facebook");
                    break;
                case "1":
                    logLoginEvent(logger, parameter, "Device");
                    break;
                case "4":
                    logLoginEvent(logger, parameter, "Google");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The Facebook event is logged first, so the bundle passed to Firebase already contains
     * fb_registration_method.
     */
    private static void logLoginEvent(AppEventsLogger logger, Bundle parameter, String type) {
        logRegEvent(logger, parameter, type);

        FirebaseEvent.getInstance().fireLogRegByType(type, parameter);
    }

    public static void loggerLevel(Context mContext, int level) {
        AppEventsLogger logger = getLogger(mContext);
        // The level is logged as the event's value to sum.
        logger.logEvent("fb_mobile_level_achieved", level);
    }

    public static void loggerTutorial(Context mContext) {
        AppEventsLogger logger = getLogger(mContext);
        logger.logEvent("fb_mobile_tutorial_completion");
    }

    public static void logPurchase(Context mContext, double d) {
        AppEventsLogger logger = getLogger(mContext);
        // The amount is logged in USD, whatever currency the purchase used.
        logger.logPurchase(BigDecimal.valueOf(d), Currency.getInstance("USD"));
    }

    public void logEvent(Context mContext,String event) {
        AppEventsLogger logger = getLogger(mContext);
        logger.logEvent(event);
    }

}
