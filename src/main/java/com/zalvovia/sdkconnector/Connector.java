/*
 * Bridges Unity and the native SDK. Unity calls these static methods, which forward to the GameSdk
 * singleton or read user data from EGSDKImpl. Results go back through UnitySendMessage to the
 * "GameManager" or "Launcher" objects as one flattened string. SdkInit must run first, since it
 * fills SdkInfoDict from the application's manifest meta-data before starting GameSdk. GetSdkInfo
 * hands that dictionary to Unity in the same flattened format.
 */
package com.zalvovia.sdkconnector;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

// 桥接类
public class Connector {
    // 存放SDK接口的参数
    public static HashMap<String, String> SdkInfoDict = new HashMap<String, String>();

    // 工具方法
    // 获取SDK接口参数
    public static String GetSdkInfo() {
        // Returns "" until ReadMetaData has filled the dictionary.
        return CreateParamByHashMap(SdkInfoDict);
    }

    public static boolean IsInitFinished(){
        return GameSdk.getInstance().mIsInitFinish;
    }

    // 拼凑参数字符串
    public static String CreateParamByHashMap(HashMap<String, String> paramDict) {
        // Joins entries as key#=#equal#=#value with #&#and#&# between them, e.g. {a=1, b=2} gives
        // "a#=#equal#=#1#&#and#&#b#=#equal#=#2". Entry order follows HashMap iteration and is not
        // fixed. A null or empty map gives "", and a null value is written as "null".
        String param = "";
        if (paramDict != null) {
            String key = "";

            Set<String> keySet = paramDict.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {

                key = iter.next();

                // The first entry gets no leading separator.
                if (param.length() == 0) {
                    param += key + "#=#equal#=#" + paramDict.get(key);
                } else {
                    param += "#&#and#&#" + key + "#=#equal#=#" + paramDict.get(key);
                }

            }
        }

        return param;
    }

    // 发送消息给Unity
    public static void unity3dSendMessageToMain(String functionName, HashMap<String, String> paramDict) {
        // A null map sends an empty string as the message argument.
        UnityPlayer.UnitySendMessage("GameManager", functionName, CreateParamByHashMap(paramDict));
    }

    // 发送消息给Unity
    public static void unity3dSendMessageToLauncher(String functionName, HashMap<String, String> paramDict) {
        UnityPlayer.UnitySendMessage("Launcher", functionName, CreateParamByHashMap(paramDict));
    }

    // 读取接口参数
    public static void ReadMetaData() {
        // Clearing first drops keys left over from an earlier read.
        SdkInfoDict.clear();

        // 获取系统meta
        ApplicationInfo appInfo = null;
        try {
            appInfo = UnityPlayer.currentActivity.getPackageManager()
                    .getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null) {
                Bundle metaData = appInfo.metaData;
                Set<String> keys = metaData.keySet();

                for (String key : keys) {
                    // String.valueOf turns every meta-data type into text, so an integer 10
                    // becomes "10" and a boolean becomes "true" or "false".
                    SdkInfoDict.put(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (NameNotFoundException e) {
            // On failure the dictionary stays empty, because it was already cleared.
            e.printStackTrace();
        }
    }

    // 对外方法(供Unity调用)
    // Sdk初始化(Init)
    public static void SdkInit() {
        // Meta-data is read before Init, so the dictionary is already filled when initialisation
        // starts.
        ReadMetaData();
        GameSdk.getInstance().Init();
    }

    // 开启登录
    public static void OpenLogin() {

        // Acts as a toggle: a logged-in user is logged out instead of being shown the login.
        if(IsLogin()){
            //退出登录
            GameSdk.getInstance().logout();
        }else{
            GameSdk.getInstance().login();
        }

    }

    // 退出登录
    public static void Logout() {
        // Does nothing when no user is logged in.
        if(IsLogin()) {
            GameSdk.getInstance().logout();
        }

    }

    // 切换账号
    public static void SwitchAccount() {
        GameSdk.getInstance().switchAccount();
    }

    // 唤出用户中心
    public static void ShowUserCenter() {
        GameSdk.getInstance().ShowUserCenter();
    }

    // 登录状态
    public static boolean IsLogin(){
        return GameSdk.getInstance().IsLogin();
    }

    // unity 调用退出
    public static void OnExit() {
        GameSdk.getInstance().ExitSDK();
    }


    //获取用户ID
    public static String GetUserId() {
        // The logged-in user's uid, or "" when nobody is logged in.
        EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        return userInfo == null || userInfo.uid == null ? "" : userInfo.uid;
    }
    //获取用户名
    public static String GetUserName() {
        EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        // Like GetUserId, returns "" when there is no user or no account name.
        return userInfo == null || userInfo.account == null ? "" : userInfo.account;
    }


    //支付前订单
    public static void PayStartOrder(String cp,String productId,double quantity,String type,String extraInformation) {
        GameSdk.getInstance().Pay(cp,productId,quantity,type,extraInformation);
    }

    //支付后订单回调结果验证
    public static void PayCheckOrder(String purchase){
        GameSdk.getInstance().PayFinish(purchase);
    }




    //玩家角色登录游戏成功回调（Android Only）
    public static void GameLoginSuccess(String userId, String serverId, String serverName, String levels, String playerId) {
        // Only userId, serverId and serverName are forwarded. levels and playerId are accepted
        // but ignored.
        GameSdk.getInstance().GameLoginSuccess(userId,serverId,serverName);
    }

    //玩家角色信息（Android Only）
    public static void GameRoleInfo(String userId, String serverId, String serverName, String gold) {
        GameSdk.getInstance().GameRoleInfo(userId,serverId,serverName,gold);
    }

}
