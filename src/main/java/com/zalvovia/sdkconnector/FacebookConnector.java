package com.zalvovia.sdkconnector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rensara.sdk.third.fbv4.Fb;

import java.util.HashMap;

public class FacebookConnector {

    /**
     * Shared across calls. Each feed overwrites the three keys, and the map is read later on the
     * main thread.
     */
    static HashMap<String, String> feedInfoMap = new HashMap<String, String>();

    static String mAppLinkUrl;
    static String mPreviewImageUrl;
    static Double mMoney;
    static int mLevel;
    static String mEvent;


    public static void FacebookFeed(String info,String linkUrl, String pictureUrl) {
        feedInfoMap.put("info",info);
        feedInfoMap.put("Url",linkUrl);
        feedInfoMap.put("ImageUrl",pictureUrl);

        // Fb calls are posted to the main looper, so Unity can call in from its own thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().feed(feedInfoMap, new Fb.FeedCallback() {
                    @Override
                    public void onFeedResult(int code) {
                        if (code == 0) {
                            Log.d("SDK", "facebook分享成功");
                            // Success is code 0 only. A null map makes Unity receive an empty
                            // parameter string.
                            Connector.unity3dSendMessageToMain("CBFbShareSuccess",null);
                        } else{
                            Log.d("SDK", "facebook分享失败");
                        }
                    }
                });
            }
        });
    }

    public static void Invite(String appLinkUrl,String previewImageUrl) {
        // Values go through static fields that the posted Runnable reads when it runs. A second
        // call before then overwrites them, so both posts use the latest values.
        mAppLinkUrl = appLinkUrl;
        mPreviewImageUrl = previewImageUrl;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().invite(mAppLinkUrl,mPreviewImageUrl);
                Log.d("SDK", "facebook邀请");
            }
        });
    }

    public static void LogPurchase(double money) {
        // Same static-field handoff as Invite, so rapid calls can report the latest amount twice.
        mMoney = money;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().logPurchase(mMoney);
                Log.d("SDK", "facebook购买事件");
            }
        });
    }

    public static void LoggerLevel(int level) {
        // Same static-field handoff, so only the most recent level is guaranteed to be sent.
        mLevel = level;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().loggerLevel(mLevel);
                Log.d("SDK", "facebook完成关卡统计");
            }
        });
    }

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

    public static void LogEvent(String event) {

        // Same static-field handoff, so back-to-back events posted before the first runs both log
        // the later name.
        mEvent = event;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().logEvent(mEvent);
                Log.d("SDK", "facebook自定义事件");
            }
        });
    }
}
