/*
 * Exposes Facebook share, invite and analytics calls to Unity by posting each request to the main
 * looper, where the Fb singleton is called. Only the feed reports back: a result code of 0 sends
 * "CBFbShareSuccess" to the Unity "GameManager" object, and any other code is only logged. The
 * static fields record the latest arguments, while each posted task uses the values captured from
 * its own call.
 */
package com.zalvovia.sdkconnector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rensara.sdk.third.fbv4.Fb;

import java.util.HashMap;

public class FacebookConnector {

    /**
     * The latest feed's map. Each feed makes a new one, which its posted task reads later on the
     * main thread.
     */
    static HashMap<String, String> feedInfoMap = new HashMap<String, String>();

    /**
     * These are written by Invite, LogPurchase, LoggerLevel and LogEvent, but no task posted in
     * this class reads them.
     */
    static String mAppLinkUrl;
    static String mPreviewImageUrl;
    static Double mMoney;
    static int mLevel;
    static String mEvent;


    public static void FacebookFeed(String info,String linkUrl, String pictureUrl) {
        // The map holds the text, link and picture under the keys "info", "Url" and "ImageUrl".
        final HashMap<String, String> feedInfo = feedInfoMap = new HashMap<String, String>();
        feedInfoMap.put("info",info);
        feedInfoMap.put("Url",linkUrl);
        feedInfoMap.put("ImageUrl",pictureUrl);

        // A Handler on the main looper runs the Fb call on the main thread, whatever thread called
        // FacebookFeed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().feed(feedInfo, new Fb.FeedCallback() {
                    @Override
                    public void onFeedResult(int code) {
                        // Success is sent to Unity with an empty parameter string, since the map
                        // passed is null. A failure code never reaches Unity.
                        if (code == 0) {
                            Log.d("SDK", "facebook分享成功");
                            Connector.unity3dSendMessageToMain("CBFbShareSuccess",null);
                        } else{
                            Log.d("SDK", "facebook分享失败");
                        }
                    }
                });
            }
        });
    }

    public static void Invite(final String appLinkUrl,final String previewImageUrl) {
        // The static fields keep the latest values; the posted Runnable sends its own call's.
        mAppLinkUrl = appLinkUrl;
        mPreviewImageUrl = previewImageUrl;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().invite(appLinkUrl,previewImageUrl);
                Log.d("SDK", "facebook邀请");
            }
        });
    }

    public static void LogPurchase(final double money) {
        // As in Invite, each posted Runnable reports its own call's amount.
        mMoney = money;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().logPurchase(money);
                Log.d("SDK", "facebook购买事件");
            }
        });
    }

    public static void LoggerLevel(final int level) {
        // As in Invite, each posted Runnable sends its own call's level.
        mLevel = level;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().loggerLevel(level);
                Log.d("SDK", "facebook完成关卡统计");
            }
        });
    }

    /**
     * Takes no argument and stores nothing, so it only posts the logging call.
     */
    public static void LoggerTutorial() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().loggerTutorial();
                Log.d("SDK", "facebook完成新手引导");
            }
        });
    }

    public static void LogEvent(final String event) {

        // As in Invite, each posted Runnable logs its own call's name.
        mEvent = event;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().logEvent(event);
                Log.d("SDK", "facebook自定义事件");
            }
        });
    }
}
