/*
 * Public entry point a game calls, as a lazily created singleton whose methods forward each call
 * to the EGSDKImpl singleton. It also holds the result codes, the UserInfo record and the login,
 * bind and pay callback interfaces that carry results back. init must run first, since it hands
 * the Activity, app id, key and channel to EGSDKImpl and then replays onCreate with the saved
 * state. The lifecycle overrides relay the Activity's own callbacks, except onPause and onResume,
 * which do nothing.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.mgr.EGSDKLifeCycle;

import java.util.Map;

public class EGSDK implements EGSDKLifeCycle {
    private static final String TAG = "EGSDK";

    /**
     * Pay and login codes reuse the values 0 to 2, so a code reads correctly only together with
     * the callback that delivered it.
     */
    public static final int CODE_PAY_SUCCESS = 0;
    public static final int CODE_PAY_CANCEL = 1;
    public static final int CODE_PAY_FAIL = 2;
    public static final int CODE_USER_LOGIN_SUCCESS = 0;
    public static final int CODE_USER_LOGIN_CANCEL = 1;
    public static final int CODE_USER_LOGIN_FAIL = 2;
    public static final int CODE_USER_LOGOUT = 3;

    public static final int CODE_BIND_EG_SUCCESS = 0;//绑定e云成功，EG 账号注册成功
    public static final int CODE_BIND_CANCEL = 1;//用户取消绑定操作
    public static final int CODE_BIND_FAIL = 2;//绑定失败
    public static final int CODE_BIND_EMAIL_SUCCESS = 3;//邮箱绑定成功

    private static EGSDK mEGSDK = null;

    /**
     * Created on the first call with no locking; every later call returns the same object, and
     * nothing in this class resets it.
     */
    public static EGSDK getInstance() {
        if (mEGSDK == null) {
            mEGSDK = new EGSDK();
        }
        return mEGSDK;
    }

    /**
     * Mutable login record passed to login and bind callbacks; code starts at
     * CODE_USER_LOGIN_FAIL, so a fresh instance counts as not logged in until a success code is
     * set.
     */
    public static class UserInfo {
        public boolean isnew = false;//是否是新用户，而不是登录
        public boolean silent = false;//是否是游客账号
        public boolean phonebound = false;//是否手机已绑定
        public boolean emailBound = false;//是否邮箱已绑定
        public boolean accountBound = false;//是否已绑定
        public boolean isRegistEvent = false;//是否是新注册用户 用于facebook 新注册事件统计
        public String account;// 账号
        public String longUid;// UCID
        public String uid;// 系统id
        public String token;// 系统 token
        public int code = CODE_USER_LOGIN_FAIL;//登录状态
        public String thirdAccountType = null;//第三方账号的登录方式
        public String thirdUid = null;//登录所依据的第三方账号id

        public String thirdNickName = null;//第三方登录用户名

        /**
         * Returns the record to its not-logged-in state; silent and thirdNickName are not touched,
         * so a reused instance keeps those two values.
         */
        public void clear() {
            account = null;
            longUid = null;
            uid = null;
            token = null;
            isnew = false;
            phonebound = false;
            emailBound = false;
            accountBound = false;
            isRegistEvent = false;
            code = CODE_USER_LOGIN_FAIL;
            thirdAccountType = null;
            thirdUid = null;
        }

        // client使用
        public boolean needBind() {
            // True only for a logged-in user with no account name: with uid and longUid set and
            // code 0, account "" gives true while account "abc" gives false.
            return isLogined() && (account == null || account.length() <= 0);
        }

        public boolean isLogined() {
            // All three checks are needed; a record that still has ids but carries a failure code
            // counts as not logged in.
            return uid != null && longUid != null && code == CODE_USER_LOGIN_SUCCESS;
        }
    }

    /**
     * 登录回调
     */
    public interface LoginCallback {
        /**
         * 登录返回
         *
         * @param code     成功或失败返回码
         * @param userInfo 用户信息
         */
        public void onLoginResult(int code, UserInfo userInfo);
    }

    public interface BindindCallback {
        /**
         * 绑定回调
         *
         * @param code     成功或失败返回码
         * @param userInfo 用户信息
         */
        public void onBindResult(int code, UserInfo userInfo);
    }

    public interface PayCallback {
        /**
         * 购买结果，返回成功或者失败
         *
         * @param code 返回码
         */
        public void onPayResult(int code);
    }

    /**
     * 初始化SDK，平台给游戏开发者的应用appId和应用key
     *
     * @param activity           mainactivity
     * @param appId              appid
     * @param clientAppKey       appKey
     * @param savedInstanceState onCreate 调用的时候保存activity数据
     */
    public void init(Activity activity, String appId, String clientAppKey, String channelId, Bundle savedInstanceState) {
        // EGSDKImpl.init takes channelId before clientAppKey, so the arguments are reordered here
        // to reach the right parameters.
        EGSDKImpl.getInstance().init(activity, appId, channelId, clientAppKey);
        // Replays onCreate with the saved state once init has stored the Activity; calling
        // onCreate on this object as well forwards the state a second time.
        EGSDKImpl.getInstance().onCreate(savedInstanceState);
    }

    /**
     * 登录接口
     */
    public void login() {
        EGSDKImpl.getInstance().login();
    }

    /**
     * 添加登录的回调
     *
     * @param loginCallback 回调
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        // EGSDKImpl calls this only after its own login handling; with no callback set, results
        // are not delivered and the welcome view is not shown.
        EGSDKImpl.getInstance().setLoginCallback(loginCallback);
    }

    /**
     * 切换帐号接口
     */
    public void switchAccount() {
        // Logs out first and then starts a fresh login, so the next login result goes to the
        // callback set through setLoginCallback.
        EGSDKImpl.getInstance().switchAccount();
    }

    /*
     * 绑定
     */
    public void bindingUser(String typeStr, BindindCallback bindCallback) {
        // If no user is logged in, EGSDKImpl shows a toast and bindCallback is not called.
        EGSDKImpl.getInstance().bindingUser(typeStr, bindCallback);
    }

    /**
     * 打开个人中心
     */
    public void openUCenter() {
        EGSDKImpl.getInstance().floatOpenItemUCenter();
    }

    /**
     * 支付接口
     *
     * @param payParam 参数
     */
    public void pay(Map<String, String> payParam, PayCallback payCallback) {
        // The route (payment chooser, EG point check or Google Play) is picked in EGSDKImpl from
        // the thirdpay parameter.
        EGSDKImpl.getInstance().pay(payParam, payCallback);
    }

    /**
     * Updates only the Activity used by the Facebook and Google helpers; the Activity EGSDKImpl
     * stored in init stays unchanged.
     */
    public void setActivity(Activity activity) {
        EGSDKImpl.getInstance().setActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EGSDKImpl.getInstance().onCreate(savedInstanceState);
    }

    /**
     * Nothing is forwarded on pause or on resume.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // This disconnects the Google games client, so achievement calls made after a stop start a
        // reconnect instead of acting.
        EGSDKImpl.getInstance().onStop();
    }

    @Override
    public void onStart() {
        EGSDKImpl.getInstance().onStart();

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        EGSDKImpl.getInstance().onSaveInstanceState(outState);
    }

    /**
     * EGSDKImpl drops its singleton, so the next call builds a new one that has no Activity until
     * init runs again.
     */
    public void destroy() {
        EGSDKImpl.getInstance().destroy();
    }

    /**
     * 连接 Google Play 游戏服务
     */
    public void connectGoogle() {
        EGSDKImpl.getInstance().connectGoogle();
    }

    /**
     * 解锁成就
     */
    public void achievementUnlock(String mAchieveStr) {
        // A null id is ignored; when the games client is not connected, this only starts a
        // connection and the unlock is not sent.
        EGSDKImpl.getInstance().achievementUnlock(mAchieveStr);
    }

    /**
     * 显示成就界面
     */
    public void doShowAchievements() {
        EGSDKImpl.getInstance().doShowAchievements();
    }

}
