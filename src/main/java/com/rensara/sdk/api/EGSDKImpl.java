/*
 * Carries out the SDK calls: init stores the Activity, app id, key and channel, starts Facebook,
 * Google sign-in, Firebase and network config requests, and builds a Google Play Games client.
 * Logins run through EGSDKMgr or NetWorkMgr with an internal hook callback that updates
 * auto-login, reports registration events and fills the third-party nickname before passing the
 * result to the game's callback. Payments pass EGSDKMgr.preparePay and then take a route chosen by
 * the thirdpay parameter, where the EG point path compares a server price with NetWorkMgr.egpoint.
 * init must run before the other methods, since most of them read mActivity or mGoogleApiClient.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.basegameutils.BaseGameUtils;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.third.fbv4.FbAppEvent;
import com.rensara.sdk.third.fbv4.Gp;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.math.BigDecimal;
import java.util.Map;

public class EGSDKImpl implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "EGSDKImpl";

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a sign-in resolution is under way; cleared when an activity result with
     * RC_SIGN_IN arrives or when resolving fails to start.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Request code handed to resolveConnectionFailure and matched in onActivityResult to end a
     * resolution.
     */
    private static final int RC_SIGN_IN = 9001;
    private static EGSDKImpl mInstance = null;

    /**
     * Callback set by the game; it can be null.
     */
    private EGSDK.LoginCallback mLoginCallback;
    /**
     * Built in init and passed to every login path, so all results go through the same internal
     * handling before reaching mLoginCallback.
     */
    private EGSDK.LoginCallback mLoginCallbackHook;

    private Activity mActivity;
    /**
     * Static, so these values outlive destroy, which resets only mInstance.
     */
    private static String APPID = null;
    private static String APPKEY = null;

    public String CHANNEL_ID;

    public static EGSDKImpl getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKImpl();
        }
        return mInstance;
    }

    public EGSDK.UserInfo getUserInfo() {
        return EGSDKMgr.getInstance().getUserInfo();
    }

    public void init(Activity activity, String appId, String channelId, String clientAppKey) {
        EGUtil.log(TAG, "init  sdk channelId = " + channelId);
        APPID = appId;
        APPKEY = clientAppKey;
        mActivity = activity;
        CHANNEL_ID = channelId;

        Fb.getInstance().init(mActivity);
        // 内部先处理登录结果，再转给游戏设置的回调
        mLoginCallbackHook = new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGSDK.UserInfo info) {
                UiUtil.dissmissLoading(mActivity);
                if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
                    EGPreference.saveString(getInstance().getContext(),
                            EGPreference.EG_SDK_ISFIRST, "nofirst");
                    EGSDKMgr.getInstance().setAutoLogin(true);
                    //注册时上报事件
                    if (info != null) {
                        if (info.isRegistEvent) {
                            FbAppEvent.logRegEventByType(info);
                        }
                    }
                } else {
                    // On any non-success code, auto-login is turned off and login starts again,
                    // while the game's callback below still receives the failure code.
                    EGSDKMgr.getInstance().setAutoLogin(false);
                    EGSDKImpl.getInstance().login();
                }

                // Nickname filling, the welcome view and forwarding all happen only when the game
                // set a callback; a thirdAccountType of "2" takes the name from Fb's last user,
                // "4" from Gp's, and any other type leaves thirdNickName as it is.
                if (mLoginCallback != null) {
                    if (info != null &&
                            info.thirdAccountType != null) {
                        if (info.thirdAccountType.contentEquals("2")) {
                            info.thirdNickName = (Fb.getInstance().mLastUser == null) ? null :
                                    Fb.getInstance().mLastUser.Name;
                        } else if (info.thirdAccountType.contentEquals("4")) {
                            info.thirdNickName = (Gp.getInstance().mLastUser == null) ? null :
                                    Gp.getInstance().mLastUser.Name;
                        }
                    }

                    EGSDKMgr.getInstance().showWelcome(code, info);
                    mLoginCallback.onLoginResult(code, info);
                }
            }
        };
        NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID, "", APPID, activity);
        NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID, "", APPID, activity);
        NetWorkMgr.getInstance().initPaymentParams(activity);
        Gp.getInstance().init(mActivity);
        FirebaseEvent.getInstance().initFirebase(mActivity);

        // The client is only built here; a connection starts from connectGoogle, the achievement
        // calls or the connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * 设置登录回调接口
     *
     * @param loginCallback 用户登录回调接口
     */
    public void setLoginCallback(EGSDK.LoginCallback loginCallback) {
        this.mLoginCallback = loginCallback;
    }

    /**
     * 用户取消登录
     */
    public void setUserCancelCallback() {
        // userInfo is passed as null here, so the game's callback must handle a null record on
        // cancel.
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(EGSDK.CODE_USER_LOGIN_CANCEL, null);
        }
    }

    // 快速的设备登录
    public void loginFastDevice() {
        // Each fast login hands over the hook, so its result gets the same handling as login().
        NetWorkMgr.getInstance().loginFastDeviceInternal(mLoginCallbackHook);
    }

    // 快速facebook登录
    public void loginFastFb() {
        NetWorkMgr.getInstance().loginFastFbInternal(mLoginCallbackHook);
    }

    // 快速的google登录
    public void loginFastGoogle() {
        NetWorkMgr.getInstance().loginFastGoogle(mLoginCallbackHook);
    }

    /**
     * 登录接口
     */
    public void login() {
        EGSDKMgr.getInstance().login(mLoginCallbackHook);
    }

    public void switchAccount() {
        this.logOut();
        this.login();
    }

    public void bindingUser(String typeStr, EGSDK.BindindCallback bindCallback) {
        // Uses isLogined below, which checks only the ids and not the login code.
        if (isLogined() == false) {
            String title = mActivity.getResources().getString(mActivity.getResources().getIdentifier(
                    "eg_string_check_no_login", "string",
                    mActivity.getPackageName()));
            UiUtil.showToast(mActivity, title);
        } else {
            EGSDKMgr.getInstance().checkIsBind(typeStr, bindCallback);
        }
    }

    /**
     * 输入支付参数
     *
     * @param payParam 支付参数map
     */
    public void pay(Map<String, String> payParam, EGSDK.PayCallback payCallback) {
        // Only a result of 0 goes on; any other value ends pay here without calling payCallback.
        int payCode = EGSDKMgr.getInstance().preparePay(payParam, payCallback);
        if (payCode == 0) {
            Activity activity = getInstance().getContext();
            // thirdpay defaults to "no": "yes" opens the payment chooser, "only" runs the EG point
            // check, and any other value goes straight to Google Play.
            String isThirdPay = EGUtil.getParam(activity, "thirdpay", "no");
            if ("yes".equals(isThirdPay)) {
                EGSDKMgr.getInstance().showChoosePayway(payParam, payCallback);
            } else if ("only".equals(isThirdPay)) {
                EGSDK.UserInfo userInfo = getInstance().getUserInfo();
                // A null record or one with an account name goes to the EG point check; a user
                // logged in without an account name (account null) is sent to the binding screen
                // instead.
                if (userInfo == null || userInfo.account != null) {
                    UiUtil.showLoading(activity,
                            activity.getResources().getString(activity.getResources().getIdentifier("eg_string_user_login_loading", "string",
                                    activity.getPackageName())));
                    NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
                        @Override
                        public void onResult(int result, NetWorkMgr.NetworkResult nr) {
                            UiUtil.dissmissLoading(activity);
                            if (result == 0) {
                                // With type "only", whichShowByEgPoint opens EGSDKMgr's recharge
                                // or enough-points screen rather than the dialog fragments.
                                EGSDKImpl.this.getServerPrice("only");
                            } else {
                                UiUtil.showToast(activity,
                                        StateCodeUtil.getStringByCode(activity, result));
                            }
                        }
                    });
                } else {
                    EGSDKMgr.getInstance().showBandingPayway(payParam, payCallback);
                }
            } else {
                getInstance().payGG(payParam, payCallback);
            }
        }
    }

    /**
     * 直接走谷歌支付的付费逻辑，跳过一切EGPOINT逻辑判断 不影响EGSDKMgr
     */
    public void payGG(Map<String, String> payParam, EGSDK.PayCallback payCallback) {

        // When the Google store app is missing, only a toast is shown and payCallback is not
        // called.
        if (EGUtil.googleStoreExist(mActivity)) {
            Intent intent = new Intent(mActivity, PayGooglePayActivity.class);
            mActivity.startActivity(intent);
        } else {
            String title = mActivity.getResources().getString(mActivity.getResources().getIdentifier(
                    "eg_string_install_gg_tip", "string",
                    mActivity.getPackageName()));
            UiUtil.showToast(mActivity, title);
        }
    }

    /**
     * 登出接口
     */
    public void logOut() {
        // Auto-login is turned off after logout, so the login that follows does not sign the old
        // user back in automatically.
        EGSDKMgr.getInstance().doLogout();
        EGSDKMgr.getInstance().setAutoLogin(false);
    }

    /**
     * 判断用户登录接口
     */
    public boolean isLogined() {
        // Unlike UserInfo.isLogined, this ignores code, so a record with both ids but a failure
        // code still counts as logged in.
        EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();
        if (userInfo != null && userInfo.longUid != null && userInfo.uid != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 个人中心
     */
    public void floatOpenItemUCenter() {
        if (!isLogined()) {
            String title = mActivity.getResources().getString(mActivity.getResources()
                    .getIdentifier("eg_string_check_no_login", "string",
                            mActivity.getPackageName()));
            UiUtil.showToast(mActivity, title);
        } else {
            Intent intent = new Intent(mActivity, Center.class);
            mActivity.startActivity(intent);
        }
    }

    public void setActivity(Activity activity) {
        Fb.getInstance().setActivity(activity);
        Gp.getInstance().setActivity(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        Fb.getInstance().onCreate(savedInstanceState);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any RC_SIGN_IN result, success or not, clears the flag so a later failure can be
        // resolved again; every result is then forwarded to Fb and Gp.
        if (requestCode == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
        }
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
        Gp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        Fb.getInstance().onSaveInstanceState(outState);
    }

    public Activity getContext() {
        return mActivity;
    }

    public String getAppId() {
        return APPID;
    }

    public String getAppName() {
        Activity a = EGSDKImpl.getInstance().getContext();
        // Looks up the string resource fb_appname by name in the Activity's package.
        return a.getString(a.getResources().getIdentifier("fb_appname", "string", a.getPackageName()));
    }

    public void destroy() {
        FloatViewWelcome.exit();
        EGSDKMgr.getInstance().destroy();
        // Only the instance is dropped; APPID and APPKEY stay set, but a new instance has no
        // Activity or games client until init runs again.
        mInstance = null;
        Fb.getInstance().onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // On a second failure while a resolution is already under way, this waits for its result
        // (see onActivityResult) and does not reconnect or try to resolve again.
        if (mResolvingConnectionFailure) {
            return;
        } else {
            // The flag is set before resolving so that failures reported meanwhile return early;
            // it is reset when no resolution could be started.
            mResolvingConnectionFailure = true;
            if (!BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient,
                    connectionResult, RC_SIGN_IN, "There was an issue with sign-in, please try again later.")) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Starts a new connection after a suspension.
        mGoogleApiClient.connect();
    }

    /**
     * 解锁成就
     */
    public void achievementUnlock(String mAchieveStr) {
        if (mAchieveStr == null) {
            return;
        }
        // When not connected, the unlock is not queued; the caller must call again once connected.
        if (isSignedIn()) {
            Games.Achievements.unlock(mGoogleApiClient, mAchieveStr);
        } else {
            mGoogleApiClient.connect();
        }
    }

    /**
     * 判断 Google 游戏服务是否已连接
     */
    public boolean isSignedIn() {
        // The null check makes this false when init has not built the client yet.
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * 请求显示成就
     */
    public void doShowAchievements() {
        if (isSignedIn()) {
            // Its result reaches onActivityResult, where 5001 does not match RC_SIGN_IN and is
            // only forwarded to Fb and Gp.
            mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    5001);
        } else {
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        // onStart below does not reconnect this client; a new connection comes from connectGoogle
        // or the achievement calls.
        mGoogleApiClient.disconnect();
        Gp.getInstance().onStop();
    }

    public void onStart() {
        Gp.getInstance().onStart();
    }

    public void connectGoogle() {
        mGoogleApiClient.connect();
    }

    private void isJudge() {
        // Uses price as a whole number of EG points with no scaling: price "30" stores egpoint
        // "30" and opens recharge when 30 exceeds the configured value.
        String Config_Pay_Price = NetWorkMgr.getInstance().egpoint;
        String yuan = EGSDKMgr.getInstance().mPayInfo.get("price");
        int RMB = Integer.valueOf(yuan);
        EGSDKMgr.getInstance().mPayInfo.put("egpoint", "" + RMB);
        if (RMB > Integer.valueOf(Config_Pay_Price)) {
            EGSDKMgr.getInstance().showRechargePayway();
        } else {
            EGSDKMgr.getInstance().showEGPointEnoughPayway();
        }
    }

    public void getServerPrice(final String type) {
        NetWorkMgr.getInstance().dogetPayPrice(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult nr) {
                // On success, the check continues with the same type; otherwise the failing code
                // is shown as a toast from StateCodeUtil.
                if (code == 0) {
                    whichShowByEgPoint(type);
                } else {
                    UiUtil.showToast(getContext(), StateCodeUtil.getStringByCode(getContext(), code));
                }
            }
        });
    }

    public void whichShowByEgPoint(String type) {
        Map<String, String> payMap = EGSDKMgr.getInstance().mPayInfo;
        // Converts the server price to points by moving the decimal point two places: "4.99"
        // becomes 499.0, stored as "499"; a fractional result such as 4.995 gives 499.5, which the
        // int cast truncates to 499.
        BigDecimal bd = new BigDecimal(payMap.get("server_price"));
        double db = bd.movePointRight(2).doubleValue();
        payMap.put("egpoint", "" + (int) db);
        String Config_Pay_Price = NetWorkMgr.getInstance().egpoint;
        // With a configured value of "300", 499 > 300 opens recharge; "yes" shows the
        // NewMainDialogActivity fragments, while any other type uses EGSDKMgr's screens.
        if (type.equals("yes")) {
            if ((int) db > Integer.valueOf(Config_Pay_Price)) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Recharge");
            } else {
                NewMainDialogActivity.getInstance().createFragmentForDialog("EGPointEnoughPay");
            }
        } else {
            if ((int) db > Integer.valueOf(Config_Pay_Price)) {
                EGSDKMgr.getInstance().showRechargePayway();
            } else {
                EGSDKMgr.getInstance().showEGPointEnoughPayway();
            }
        }
    }
}
