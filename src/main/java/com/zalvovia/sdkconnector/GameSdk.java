/*
 * Bridges Unity game code to the EGSDK login and payment SDK. Unity calls the public methods,
 * which post SDK work onto the main looper, and SDK callbacks report back through Connector
 * messages. Init must run first because it registers the login callback and sets mIsInitFinish,
 * which gates login, logout, switchAccount and ShowUserCenter; if Init has not finished, those
 * calls do nothing. GameRoleInfo and GameLoginSuccess store player and server fields on the shared
 * instance, and Pay later copies them into the payment request. ExitSDK shows a confirmation
 * dialog and sends CBExit to Unity only when the user confirms.
 */
package com.zalvovia.sdkconnector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.fl.king.R;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class GameSdk {
    public static final String TAG = "SDK";
    /**
     * Written inside Init's posted runnable on the main thread, so it stays false until that
     * runnable has run, not merely until Init returns.
     */
    public boolean mIsInitFinish = false;
    /**
     * Cleared by login and switchAccount and set by GameLoginSuccess; nothing in this class reads
     * it.
     */
    public boolean mIsEnterGame = false;

    String mPlayerId;
    String mPlayerName;
    String mPlayerLevel;

    String mProductId;
    String mProductName;
    double mProductPrice;

    String mIsFirstInGame;
    String mCurRealRmb;
    String mCurVipLevel;
    String mUnionName;

    String mOrderId;
    String mAccount;
    String mServerId;
    String mServerName;

    // 单例处理
    private static GameSdk instance = null;
    /**
     * Synchronized so that concurrent first calls from the Unity thread and the main thread create
     * only one instance.
     */
    public static synchronized GameSdk getInstance() {
        if (instance == null) {
            instance = new GameSdk();
        }
        return instance;
    }

    //初始化
    public void Init() {
        // Callback registration and the init flag both happen on the main thread, because the
        // posted work runs on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
                    @Override
                    public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                        // 0 成功，1 取消，2 失败，3 注销
                        if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("uid",String.valueOf(userInfo.uid));
                            data.put("token", userInfo.token);
                            Connector.unity3dSendMessageToMain("CBUserLoginSuccess",  data);
                            Log.d(TAG, "登录成功 uid:" + userInfo.uid);
                        } else if (code == EGSDK.CODE_USER_LOGIN_CANCEL) {
                            Log.d(TAG, "取消登录");
                        }else if (code == EGSDK.CODE_USER_LOGIN_FAIL) {
                            Log.d(TAG, "登录失败");
                        }else if (code == EGSDK.CODE_USER_LOGOUT) {
                            Log.d(TAG, "注销登录");
                            // Logout reaches Unity as CBDidLogout with no data.
                            Connector.unity3dSendMessageToMain("CBDidLogout",  null);
                        }
                    }
                });

                //初始化成功
                mIsInitFinish = true;

                // The values are fixed, so the launcher is always told the check succeeded, no
                // update is needed and nothing is forced.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("isSuccess", "1");
                data.put("needUpdate", "0");
                data.put("isForce", "0");

                // 通知更新已完成
                Connector.unity3dSendMessageToLauncher("CBCheckUpdateFinish", data);
                Log.d(TAG, "SDK初始化成功，更新检测完成");
            }
        });
    }

    public void login(){
        // Before Init's runnable has run, this call does nothing and no login callback fires.
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the SDK login, so Unity has to call GameLoginSuccess again
                    // after the new login.
                    mIsEnterGame = false;
                    EGSDK.getInstance().login();
                }
            });
        }
    }

    //注销
    public void logout(){
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls the SDK's switchAccount, like switchAccount below, but leaves
                    // mIsEnterGame unchanged.
                    EGSDK.getInstance().switchAccount();
                }
            });
        }
    }

    //切换账号
    public void switchAccount(){
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mIsEnterGame = false;
                    EGSDK.getInstance().switchAccount();
                }
            });
        }
    }


    //显示用户中心
    public void ShowUserCenter(){
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EGSDK.getInstance().openUCenter();
                }
            });
        }
    }

    //是否登录
    public boolean IsLogin(){
        // Not gated by mIsInitFinish; reads the login state directly from EGSDKImpl.
        return EGSDKImpl.getInstance().isLogined();
    }

    /**
     * Stores the server that Pay later sends as server_id, and marks the player as in game.
     */
    public void GameLoginSuccess(String account, String serverId, String severName){
        mAccount = account;
        mServerId = serverId;
        mServerName = severName;
        mIsEnterGame = true;
    }

    public void GameRoleInfo(String playerId, String playerName, String playerLevel, String userParam1){
        mPlayerId = playerId;
        mPlayerName = playerName;
        mPlayerLevel = playerLevel;
        // Expects "rmb_vip_union|firstFlag"; for example "100_3_Guild|1" gives mCurRealRmb "100",
        // mCurVipLevel "3", mUnionName "Guild" and mIsFirstInGame "1". Input with fewer parts
        // throws ArrayIndexOutOfBoundsException.
        String[] userParam = userParam1.split("\\|");
        String[] param = userParam[0].split("_");
        mIsFirstInGame = userParam[1];
        mCurRealRmb = param[0];
        mCurVipLevel = param[1];
        mUnionName = param[2];
    }

    //支付
    public void Pay(String orderId, String productName, double productPrice, String userParam1, String userParam2){
        // The fields are set on the calling thread, and the posted runnable reads them back
        // through getInstance, so it sends whatever values are stored at the moment it runs.
        mOrderId = orderId;
        mProductName = productName;
        mProductPrice = productPrice;
        mProductId = userParam1;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> playInfo = new HashMap<String, String>();
                // mPlayerId and mServerId come from GameRoleInfo and GameLoginSuccess; if those
                // have not run, the request carries null for them.
                playInfo.put("role_id", GameSdk.getInstance().mPlayerId);
                playInfo.put("goodsId", GameSdk.getInstance().mProductId);
                playInfo.put("goodsName", GameSdk.getInstance().mProductName);
                playInfo.put("pay_description", GameSdk.getInstance().mOrderId);
                playInfo.put("server_id", GameSdk.getInstance().mServerId);
                EGSDK.getInstance().pay(playInfo,  new EGSDK.PayCallback() {
                    @Override
                    public void onPayResult(int code) {
                        // 0 成功，1 取消，2 失败
                        if (code == EGSDK.CODE_PAY_SUCCESS) {
                            Log.d(TAG, "支付成功！");
                        } else if (code == EGSDK.CODE_PAY_CANCEL) {
                            Log.d(TAG, "取消支付！");
                        } else if (code == EGSDK.CODE_PAY_FAIL) {
                            Log.d(TAG, "支付失败！");
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports a conversion with value "0.00", using the application context of Unity's current
     * activity.
     */
    public void PayFinish(String orderId){
        // Access Unity Engine Context
        AdWordsConversionReporter.reportWithConversionId(UnityPlayer.currentActivity.getApplicationContext(),
                "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL",
                "0.00", true);
    }

    //退出游戏
    public void ExitSDK(){
        // The dialog has to be built on the main thread, so its construction is posted; the log
        // below runs on the calling thread, possibly before the dialog appears.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialogBack = new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setTitle(UnityPlayer.currentActivity.getString(R.string.Exit))
                        .setMessage(UnityPlayer.currentActivity.getString(R.string.IsExit))
                        .setPositiveButton(UnityPlayer.currentActivity.getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Only the positive button tells Unity to exit; the negative
                                // button just closes the dialog.
                                Connector.unity3dSendMessageToMain("CBExit", null);//发送消息至Unity
                            }
                        })
                        .setNegativeButton(UnityPlayer.currentActivity.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();// 创建对话框
                dialogBack.show();// 显示对话框
            }
        });
        Log.d(TAG, "ExitSDK..."); // 打印调试
    }
}
