/*
 * Sends the SDK's account and payment requests to the server and turns each reply into a callback.
 * Almost every public method builds a parameter map from its arguments plus shared state: the app
 * id, channel id and device id, the current user's uid and token from EGSDKImpl, and the pay
 * details in EGSDKMgr's mPayInfo map. It passes that map to EGUtil.getMd5Sign, adds the result as
 * "sign", sends the map through EGHttpUtil, and gives the reply string to an EGParserJson method.
 * Most of this work runs inside EGTurAsyncTask.runAsyncParallel, so callbacks arrive after the
 * calling method has returned. Login and register flows write the parsed user into EGSDKMgr's
 * mUserInfo, and egpoint caches the last balance reply.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.third.fbv4.Gp;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NetWorkMgr {
    private static NetWorkMgr mInstance = null;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call; the class has only the implicit constructor, so creation sets up no state of its own.
     */
    public static NetWorkMgr getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkMgr();
        }
        return mInstance;
    }

    /**
     * Prefix for every EGUtil.log call in this class, taken from the simple class name.
     */
    private static String TAG = NetWorkMgr.class.getSimpleName();

    /**
     * Request endpoints. The POST endpoints receive the signed map through doPost. The GET ones
     * (EG_GET_EGCOIN, EG_GET_GOOGLE_KEY, EG_GET_EMAIL, EG_GET_EGCOIN_PRICE) carry no query string
     * of their own, so the output of getRequestData is concatenated directly onto them.
     */
    private static final String EG_PAYMENT_ORDER = "https://safeapi.gamevendor.example/gamepaysdk/pay/sdk/recharge_order/create";
    private static final String EG_GET_EGCOIN = "https://safeapi.gamevendor.example/gamepaysdk/pay/sdk/get_egpoint";
    private static final String EG_PAYMENT_ORDER_BY_GOODID_BY_EGPOINT = "https://safeapi.gamevendor.example/gamepaysdk/purchase_order/create";
    private static final String EG_RESUME_COIN = "https://safeapi.gamevendor.example/gamepaysdk/pay/sdk/purchase_order/eg_pay";
    private static final String EG_PHONE_CHG_PWD = "https://safeapi.gamevendor.example/gameusersdk/user/phonenum_reset_password";
    private static final String EG_SYNC_CFG = "https://safeapi.gamevendor.example/gameusersdk/param/confirm";
    private static final String EG_GET_GOOGLE_KEY = "https://safeapi.gamevendor.example/gamepaysdk/pay/sdk/google_key/get";
    private static final String EG_FAST_REGISTER = "https://safeapi.gamevendor.example/gameusersdk/user/fast_login";
    private static final String EG_CHECK_YZM = "https://safeapi.gamevendor.example/gameusersdk/user/check_code";
    private static final String EG_SEND_YZM = "https://safeapi.gamevendor.example/gameusersdk/code/get_code";
    private static final String EG_CHG_PWD_BY_EMAIL = "https://safeapi.gamevendor.example/gameusersdk/user/email_reset_password";
    private static final String EG_REGISTER_PASSWORD = "https://safeapi.gamevendor.example/gameusersdk/user/regist";
    private static final String EG_LOGIN = "https://safeapi.gamevendor.example/gameusersdk/user/login";
    private static final String EG_BINDING_REGISTER = "https://safeapi.gamevendor.example/gameusersdk/user/regist_bind";
    private static final String EG_BINDING_EMAIL = "https://safeapi.gamevendor.example/gameusersdk/email/bind";
    private static final String EG_GET_EMAIL = "https://safeapi.gamevendor.example/gameusersdk/email/get";
    private static final String EG_GET_EGCOIN_PRICE = "https://safeapi.gamevendor.example/gamepaysdk/pay/sdk/good/price";

    /**
     * Holds a status code and a reply string for one request. code starts as NETWORK_ERROR, so an
     * instance that the parser never fills in reports a network failure rather than success.
     */
    public static class NetworkResult {
        public int code = EGSDKMgr.NETWORK_ERROR;
        public String result;

        /**
         * Marks the result as a network failure and takes its message from reasons[0]. That index
         * must stay paired with the order of the reasons array.
         */
        public void networkErr() {
            code = EGSDKMgr.NETWORK_ERROR;
            result = reasons[0];
        }

        /**
         * Marks the result as a server failure and uses reasons[1], the second entry of reasons.
         */
        public void serverErr() {
            code = EGSDKMgr.SERVER_ERROR;
            result = reasons[1];
        }
    }

    /**
     * Receives the status code separately from the full result. Every caller in this class passes
     * data.code together with data, so the two always agree.
     */
    public static interface EGNetCallBack {
        public void onResult(int code, NetworkResult data);
    }

    /**
     * Messages indexed by networkErr (0) and serverErr (1); reordering the array would swap the
     * text the two methods set.
     */
    private final static String reasons[] = new String[]{
            "please check your network",
            "server is error"
    };

    /**
     * Asks the server to create a recharge order. User info, the context and mPayInfo are read
     * when the background task runs, not when this method is called, so a login change in between
     * affects what is sent. The provider id is taken from the "PaySDK-ProviderId" entry of
     * mPayInfo.
     */
    public void doRequestRechargeOrderId(final String totalMoney, final String currency, final String egPointCount, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doRequestRechargeOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Context context = EGSDKImpl.getInstance().getContext();
                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userInfo.longUid);
                params.put("access_token", userInfo.token);
                params.put("pay_platform_id", payInfo.get("PaySDK-ProviderId"));
                // The three amount fields are sent all together or not at all. For example,
                // totalMoney "9.99" and currency "USD" with a null egPointCount sends none of
                // total_money, currency or eg_point_count.
                if(totalMoney != null && currency != null && egPointCount != null) {
                    params.put("total_money", totalMoney);
                    params.put("currency", currency);
                    params.put("eg_point_count", egPointCount);
                }
                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                params.put("app_name", EGSDKImpl.getInstance().getAppName());
                params.put("app_platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
                params.put("pay_phone_type", "android");
                params.put("pay_phone_pattern", EGUtil.getLocalInfo());
                params.put("device_id", EGUtil.getDeviceId(context));
                // getMd5Sign is given the map only after every other parameter is in it, and
                // "sign" is added afterwards, so the signature input never contains the sign field
                // itself.
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost(EG_PAYMENT_ORDER, params, "UTF-8");
                EGUtil.log(TAG, "doRequestRechargeOrderId " + EG_PAYMENT_ORDER + " " + result);

                // If parserGetOrderId returns null, the callback is skipped entirely and the
                // caller never hears back from this request.
                NetworkResult data = EGParserJson.parserGetOrderId(result);
                if (callback != null && data != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Caches the balance string from the last successful doRequestEGPoint. It keeps its initial
     * value until a reply with code 0 arrives, and it is written from the background task.
     */
    public static String egpoint="-100";

    /**
     * Queries the current user's balance with a GET request. The signed parameters are encoded
     * onto the URL instead of being posted as a body.
     */
    public void doRequestEGPoint(final EGNetCallBack callback) {
        EGUtil.log(TAG, "doRequestRechargeOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();

                Map<String, String> params = new HashMap<String, String>();
                params.put("platform_id", sdk.CHANNEL_ID);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("uid", sdk.getUserInfo().longUid);
                params.put("access_token", sdk.getUserInfo().token);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String webUrl = EG_GET_EGCOIN + EGHttpUtil.getRequestData("GET", params, "UTF-8");
                String result = EGHttpUtil.get(webUrl);
                EGUtil.log(TAG, "doRequestEGPoint " + webUrl + " " + result);

                NetworkResult networkResult = EGParserJson.parserGetResult(result);
                // The cache is updated before the callback runs, so a callback that reads egpoint
                // already sees the new value. Failed replies leave the previous value in place.
                if(networkResult!=null && networkResult.code==0) egpoint=networkResult.result;
                if (callback != null && networkResult != null) {
                    callback.onResult(networkResult.code, networkResult);
                }
            }
        });
    }

    /**
     * Creates a purchase order for the goods described in mPayInfo. Before this call, mPayInfo is
     * expected to hold role_id, goodsId, pay_description, server_id and notify_cp_url. Any missing
     * key puts a null value into the request map.
     */
    public void doGetPurchaseOrderId(final String order_type, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doGetPurchaseOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userInfo.longUid);
                // Two separate user ids are sent: uid comes from longUid and cp_uid comes from
                // uid.
                params.put("cp_uid", userInfo.uid);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("order_type", order_type);
                params.put("role_id", payInfo.get("role_id"));
                params.put("goods_id", payInfo.get("goodsId"));
                // The goods count is fixed at one per order, whatever mPayInfo holds.
                params.put("goods_count", "1");
                params.put("app_id", sdk.getAppId());
                params.put("app_platform_id", sdk.CHANNEL_ID);
                params.put("os", "android ");
                params.put("phone_model", EGUtil.getLocalInfo());
                params.put("pay_description", payInfo.get("pay_description"));
                params.put("server_id", payInfo.get("server_id"));

                params.put("notify_cp_url", payInfo.get("notify_cp_url"));
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost(EG_PAYMENT_ORDER_BY_GOODID_BY_EGPOINT, params, "UTF-8");
                EGUtil.log(TAG, "doGetPurchaseOrderId " + EG_PAYMENT_ORDER_BY_GOODID_BY_EGPOINT + " " + result);

                NetworkResult data = EGParserJson.parserGetOrderId(result);
                if (callback != null && data != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Pays the given order by sending the order id and the password with the current user's uid
     * and token, and reports the parsed reply through the callback.
     */
    public void doResumeEGPoint(final String orderId, final String pwd, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userInfo.longUid);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("order_id", orderId);
                params.put("password", pwd);
                params.put("app_id", sdk.getAppId());
                params.put("platform_id", sdk.CHANNEL_ID);
                // The token is read from a fresh getUserInfo call rather than from the userInfo
                // local, so it reflects the user info at that moment.
                params.put("access_token", EGSDKImpl.getInstance().getUserInfo().token);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost(EG_RESUME_COIN, params, "UTF-8");
                EGUtil.log(TAG, "doResumeEGPoint " + EG_RESUME_COIN + " " + result);

                NetworkResult data = EGParserJson.parserPostJson(result);
                if (callback != null && data != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Resets a password by phone number and yzmNumber instead of uid and token. md5Pwd is sent
     * exactly as given, with no hashing in this method.
     */
    public void doPhoneChgPwd(final String md5Pwd, final String phoneNumber, final String yzmNumber, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doPhoneChgPwd phoneNumber = " + phoneNumber);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();

                Map<String, String> params = new HashMap<String, String>();
                params.put("phonenum", phoneNumber);
                params.put("code", yzmNumber);
                params.put("new_password", md5Pwd);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("platform_id", sdk.CHANNEL_ID);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost(EG_PHONE_CHG_PWD, params, "UTF-8");
                EGUtil.log(TAG, "doPhoneChgPwd " + EG_PHONE_CHG_PWD + " " + result);

                NetworkResult data = EGParserJson.parserPostJson(result);
                if (callback != null && data != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * All identifying values come from the parameters rather than from EGSDKImpl, so this request
     * needs no logged-in user. There is no callback; parserSyncCfg applies the reply using the
     * activity passed in.
     */
    public void doGetSyncCfg(final String platform_id,final String imei,final String appId,final Activity mActivity) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", appId);
                params.put("platform_id", platform_id);
                // The version is sent as a fixed "1" along with the os name.
                params.put("version", "1");
                params.put("os", "android");
                params.put("device_id", imei);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String reqSignCfg = EGHttpUtil.doPost(EG_SYNC_CFG, params, "UTF-8");
                EGUtil.log(TAG, "syncCfg " + EG_SYNC_CFG + " " + reqSignCfg);

                // 解析返回值
                EGParserJson.parserSyncCfg(reqSignCfg,mActivity);

            }
        });
    }

    /**
     * Fetches a key with a signed GET request built from the caller's ids. As with doGetSyncCfg,
     * there is no callback; parserGoogleKeyJson consumes the reply together with the activity.
     */
    public void doGetGoogleKey(final String platform_id,final String deviceid,
			final String appId,final Activity mActivity) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("platform_id", platform_id);
                params.put("device_id", deviceid);
                params.put("app_id", appId);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String webUrl = EG_GET_GOOGLE_KEY +  EGHttpUtil.getRequestData("GET", params, "UTF-8");
                String googleKeyJson = EGHttpUtil.get(webUrl);
                EGUtil.log(TAG, "syncGetKey " + webUrl + " GoogleKey json " + googleKeyJson);
                EGParserJson.parserGoogleKeyJson(googleKeyJson,mActivity);
            }
        });
    }

    /**
     * 静默注册流程
     */
    public void doFastRegister(final String third_uid, final String third_type, final String third_name, final String third_password,final boolean silent, final EGSDK.LoginCallback callback) {
        // Logs in or registers with an outside account id and its derived password, and reports
        // the parsed user through LoginCallback. When silent is false, the user also becomes
        // EGSDKMgr's current user; when silent is true, the user is only handed to the callback.
        EGUtil.log(TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type + " third_name=" + third_name);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("third_uid", third_uid);
                params.put("third_type", third_type);
                params.put("third_name", third_name);
                params.put("third_password", third_password);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("platform_id", sdk.CHANNEL_ID);
                params.put("os","android");
                params.put("phone_pattern", "android");
                params.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String result = EGHttpUtil.doPost(EG_FAST_REGISTER, params, "UTF-8");
                EGUtil.log(TAG, "doFastRegister " + EG_FAST_REGISTER + " " + result);

                // Unlike the NetworkResult methods, there is no null check here: the code relies
                // on parserFastRegister always returning a UserInfo object.
                EGSDK.UserInfo data = EGParserJson.parserFastRegister(result);
                // The request's own third-party id and type are copied onto the parsed user, so
                // callers can see which outside account the login came from.
                data.thirdUid = third_uid;
                data.thirdAccountType = third_type;
                data.silent = silent;
                // A silent login leaves any existing mUserInfo unchanged; only a non-silent one
                // replaces it, even when data.code reports a failure.
                if(!silent) {
                    EGSDKMgr.getInstance().mUserInfo = data;
                }
                if (callback != null) {
                    callback.onLoginResult(data.code, data);
                }
            }
        });
    }

    /**
     * Sends a phone number, yzmNumber and type to the server for checking, and reports the parsed
     * reply through the callback.
     */
    public void doCheckYZM(final String phoneS, final String yzmNumber, final String type,final EGNetCallBack callback) {
        EGUtil.log(TAG, "doCheckYZM phoneS = " + phoneS + " yzmNumber=" + yzmNumber);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone_num", phoneS);
                params.put("code", yzmNumber);
                params.put("type", type);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("platform_id", sdk.CHANNEL_ID);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String result = EGHttpUtil.doPost(EG_CHECK_YZM, params, "UTF-8");
                EGUtil.log(TAG, "doCheckYZM " + EG_CHECK_YZM + " " + result);

                NetworkResult data = EGParserJson.parserPostJson(result);
                if (callback != null && data != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Asks the server to send a yzm to the phone for the given account and type. The reply's code
     * tells the caller whether the request was accepted.
     */
    public void doSendYZM(final String account, final String phone, final String type, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doSendYZM account = " + account + " phone=" + phone);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone_number", phone);
                params.put("type", type);
                params.put("username", account);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("platform_id", sdk.CHANNEL_ID);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String result = EGHttpUtil.doPost(EG_SEND_YZM, params, "UTF-8");
                EGUtil.log(TAG, "doSendYZM " + EG_SEND_YZM + " " + result);

                NetworkResult data = EGParserJson.parserPostJson(result);
                if (callback != null && data != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Starts a password reset for the account by email. Only the username and email identify the
     * user; no token is sent.
     */
    public void doChgPwdByEmail(final String account,final String email, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doChgPwdByEmail account = " + account+" email="+email);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", account);
                params.put("email", email);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("platform_id", sdk.CHANNEL_ID);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String result = EGHttpUtil.doPost(EG_CHG_PWD_BY_EMAIL, params, "UTF-8");
                EGUtil.log(TAG, "doChgPwdByEmail " + EG_CHG_PWD_BY_EMAIL + " " + result);

                NetworkResult data = EGParserJson.parserPostJson(result);
                if (callback != null && data != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Registers a new account with a username and password and reports the parsed user through the
     * callback.
     */
    public void doRegister(final String username, final String password, final EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "doRegister .....");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("platform_id", sdk.CHANNEL_ID);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String result = EGHttpUtil.doPost(EG_REGISTER_PASSWORD, params, "UTF-8");
                EGUtil.log(TAG, "doRegister " + EG_REGISTER_PASSWORD + " " + result);

                // 解析注册返回数据
                EGSDK.UserInfo data = EGParserJson.parserRegJson(result);

                // A failed registration sets mUserInfo to null, so any user who was logged in
                // before this call is cleared. Only a reply with code 0 installs the new user.
                EGSDKMgr.getInstance().mUserInfo = (data.code == 0) ? data : null;
                if (callback != null) {
                    callback.onLoginResult(data.code, data);
                }
            }
        });
    }

    /**
     * Logs in by name. Both new_pwd and old_pwd are sent, and type is passed through unchanged for
     * the server to interpret.
     */
    public void doLogin(final String username,final String new_pwd,final String old_pwd,final String type, final EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "doLogin .....");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();

                Map<String, String> params = new HashMap<String, String>();
                params.put("login_name", username);
                params.put("password", new_pwd);
                params.put("old_password", old_pwd);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("platform_id", sdk.CHANNEL_ID);
                params.put("type", type);
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost(EG_LOGIN, params, "UTF-8");
                EGUtil.log(TAG, "doLogin " + EG_LOGIN + " " + result);

                EGSDK.UserInfo data = EGParserJson.parserLoginJson(result);
                // silent is forced to false because this path always sets mUserInfo, matching how
                // doFastRegister treats a non-silent login.
                data.silent = false;
                EGSDKMgr.getInstance().mUserInfo = (data.code == 0) ? data : null;
                if (callback != null) {
                    callback.onLoginResult(data.code, data);
                }
            }
        });
    }

    /**
     * Device login. This method clears the current user, then runs on the calling thread until it
     * hands off to doFastRegister's background task.
     */
    public void loginFastDeviceInternal(final EGSDK.LoginCallback callback){
        EGSDKMgr.getInstance().mUserInfo = null;
        //开始登陆流程
        EGSDKImpl sdk = EGSDKImpl.getInstance();
        Context context = EGSDKImpl.getInstance().getContext();
        // The device id is stored in preferences on first use and reused afterwards, so later
        // logins send the same id even if getDeviceId would now return something else.
        String uid = EGPreference.readString(sdk.getContext(), EGPreference.EG_SDK_DEVICEID);
        if(uid.equals(""))
        {
            uid = EGUtil.getDeviceId(context);
            EGPreference.saveString(sdk.getContext(), EGPreference.EG_SDK_DEVICEID,uid);
        }
        // If the id contains the NO_DEVICE_ID marker, the login fails at once on the calling
        // thread. callback is invoked without a null check, so the caller must supply one.
        if(uid==null || uid.contains(EGUtil.NO_DEVICE_ID)) {
            //failed
            callback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
        }else {
            // The password is derived from the id itself, so the same device always produces the
            // same password for doFastRegister.
            String pwd = EGUtil.md5(uid);
            doFastRegister(uid,EGSDKMgr.DEVICE_LOGIN_TYPE,null,pwd,false,callback);
        }
    }

    /**
     * Clears the current user, then starts Fb's login. Success requires code 0, a non-null info
     * and a non-empty Btoken. The Btoken and Name are read through Fb.FbUserInfo's static members
     * rather than from the info instance, and together with FB_LOGIN_TYPE they feed
     * doFastRegister.
     */
    public void loginFastFbInternal(final EGSDK.LoginCallback tmpLoginCallback){
        EGSDKMgr.getInstance().mUserInfo = null;
        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo info, int code) {
                EGUtil.log(TAG, "loginFb result:" + code);
                if (code == 0 && (info != null) && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0){
                    String uid = Fb.FbUserInfo.getBtoken();
                    // As with device login, the password is the md5 of the uid, so repeated logins
                    // with the same token send the same password.
                    String pwd = EGUtil.md5(uid);
                    doFastRegister(uid,EGSDKMgr.FB_LOGIN_TYPE,Fb.FbUserInfo.Name,pwd,false,tmpLoginCallback);
                }else {
                    // Any other outcome reports CODE_LOGIN_FAIL with a null user. tmpLoginCallback
                    // must be non-null because it is called directly.
                    tmpLoginCallback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
                }
            }
        });
    }

    /**
     * Copies payment settings from the "rensara.properties" asset into PayConfig's static fields
     * of matching names. It runs on the calling thread.
     */
    public void initPaymentParams(final Activity mActivity){
        EGUtil.log(TAG, "init payment params ...");
        try {
            InputStream is = mActivity.getAssets().open("rensara.properties");
            Properties properties = new Properties();
            // load runs before any assignment, so an IOException during open or load leaves every
            // PayConfig field with its previous value.
            properties.load(is);
            // Properties.load stores String values, so each cast holds. A key absent from the file
            // assigns null to its field.
            PayConfig.FORTUMO_SERVER_ID = (String)properties.get("FORTUMO_SERVER_ID");
            PayConfig.FORTUMO_INAPP_SECRET = (String)properties.get("FORTUMO_INAPP_SECRET");
            PayConfig.MOLSecret_Key = (String)properties.get("MOLSecret_Key");
            PayConfig.MOLApplication_Code = (String) properties.get("MOLApplication_Code");
			PayConfig.MIMOPAY_merchantCode = (String) properties.get("MIMOPAY_merchantCode");
			PayConfig.MIMOPAY_secretKeyStaging = (String) properties.get("MIMOPAY_secretKeyStaging");
			PayConfig.MIMOPAY_secretKeyGateway = (String) properties.get("MIMOPAY_secretKeyGateway");
			PayConfig.cm_guid= (String) properties.get("cm_guid");

            PayConfig.cm_secretKey = (String) properties.get("cm_secretKey");
            PayConfig.upay_key = (String) properties.get("upay_key");
            PayConfig.upay_secret = (String) properties.get("upay_secret");
            PayConfig.upay_channelkey = (String) properties.get("upay_channelkey");
            PayConfig.mycard_KEY = (String) properties.get("mycard_KEY");
            PayConfig.mycard_FacserviceID=(String) properties.get("mycard_FacserviceID");
            EGUtil.log(TAG, "init payment params success");

        } catch (IOException e) {
            e.printStackTrace();
            EGUtil.log(TAG, "init payment params fail");
        }
    }

    /**
     * Attaches a username and password to the account that is currently logged in, identified by
     * its uid and token. The callback is invoked whenever it is non-null.
     */
    public void doBindingRegister(final String username,final String password,final EGNetCallBack callback){
        EGUtil.log(TAG, "doBindingRegister .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("uid", sdk.getUserInfo().longUid);
                params.put("access_token", sdk.getUserInfo().token);
                params.put("platform_id", sdk.CHANNEL_ID); //platform_id
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("device_id", EGUtil.getDeviceId(sdk.getContext()));
                params.put("app_id", sdk.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost(EG_BINDING_REGISTER, params, "UTF-8");
                EGUtil.log(TAG, "doBindingRegister " + EG_BINDING_REGISTER + " " + result);

                NetworkResult data = EGParserJson.parserPostJson(result);
                if (callback != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Sends a purchase's original JSON and signature to the server and returns the verdict from
     * parserGGJson. Unlike the other methods, it runs on the calling thread and returns only after
     * the post completes.
     */
    public boolean handleGGPayByServer(Purchase p) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signed_data", p.getOriginalJson());
        params.put("google_signature", p.getSignature());
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("uid", EGSDKImpl.getInstance().getUserInfo().longUid);
        params.put("access_token", EGSDKImpl.getInstance().getUserInfo().token);
        params.put("device_id", EGUtil.getDeviceId(EGSDKImpl.getInstance().getContext()));
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        String result = EGHttpUtil.doPost(GGPay.EG_GGPAY_NOTIFY_URL, params, "UTF-8");
        EGUtil.log(TAG, "handleGGPayByServer ......>>> " + GGPay.EG_GGPAY_NOTIFY_URL +" ---->"+result);

        return EGParserJson.parserGGJson(result);
    }

    /**
     * Binds an email to the current user. Only uid, token and email are signed and sent; there is
     * no device, app or platform id.
     */
    public void doBindingEmail(final String email,final EGNetCallBack callback){
        EGUtil.log(TAG, "doBindingEmail .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", sdk.getUserInfo().longUid);
                params.put("access_token", sdk.getUserInfo().token);
                params.put("email", email);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost(EG_BINDING_EMAIL, params, "UTF-8");
                EGUtil.log(TAG, "doBindingEmail " + EG_BINDING_EMAIL + " " + result);

                NetworkResult data = EGParserJson.parserPostJson(result);
                if (callback != null && data!=null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Reads the email bound to the current user with a signed GET request built from the uid and
     * token alone.
     */
    public void doGetBindEmail(final EGNetCallBack callback){
        EGUtil.log(TAG, "doGetBindEmail .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            public void run() {
                EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", sdk.getUserInfo().longUid);
                params.put("access_token", sdk.getUserInfo().token);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String getEmailUrl = EG_GET_EMAIL + EGHttpUtil.getRequestData("GET", params , "UTF-8");
                String result = EGHttpUtil.get(getEmailUrl);
                EGUtil.log(TAG, "doGetBindEmail " + EG_GET_EMAIL + " " + result);

                NetworkResult data = EGParserJson.parserGetResult(result);
                if (callback != null) {
                    callback.onResult(data.code, data);
                }
            }
        });
    }

    /**
     * Fetches the server-side price for the goodsId in mPayInfo. It is sent under the key good_id,
     * which differs from the map's own key name.
     */
    public void dogetPayPrice(final EGNetCallBack callBack){
        EGUtil.log(TAG, "dogetPayPrice.........");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            public void run() {
                Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
                Map<String, String> params = new HashMap<String, String>();
                params.put("good_id", payInfo.get("goodsId"));
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String getPriceUrl = EG_GET_EGCOIN_PRICE + EGHttpUtil.getRequestData("GET", params , "UTF-8");
                String result = EGHttpUtil.get(getPriceUrl);
                EGUtil.log(TAG, "dogetPayPrice  "+ EG_GET_EGCOIN_PRICE  + result);

                NetworkResult data = EGParserJson.parserGetResult(result);
                // On success the price is stored back into the shared mPayInfo map as
                // "server_price", before the callback runs, so later readers of that map see it.
                if(data!=null && data.code == 0) {
                    payInfo.put("server_price", data.result);
                }
                if (callBack != null) {
                    callBack.onResult(data.code, data);
                }
            }
        });
    }

	/**
	 * Clears the current user, then starts Gp's login. A result with code 0, a non-null userInfo
	 * and a non-empty static id leads to doFastRegister with GP_LOGIN_TYPE, the static Name and
	 * the md5 of the id as password.
	 */
	public void loginFastGoogle(final EGSDK.LoginCallback tmpLoginCallback) {
		EGUtil.log(TAG, "loginFastGoogle....");
		EGSDKMgr.getInstance().mUserInfo = null;
		Gp.getInstance().login(false, new Gp.GpLoginCallback() {

			@Override
			public void OnLoginResult(Gp.GpUserInfo userInfo, int code) {
				if (code == 0 && userInfo != null
						&& Gp.GpUserInfo.getId() != null
						&& Gp.GpUserInfo.getId().length() > 0) {
					String uid = Gp.GpUserInfo.getId();
					String pwd = EGUtil.md5(uid);
					EGUtil.log(TAG, "uid = " + uid);
					doFastRegister(uid, EGSDKMgr.GP_LOGIN_TYPE, Gp.GpUserInfo.Name, pwd,
							false, tmpLoginCallback);
				} else {
					// Any other result reports CODE_LOGIN_FAIL with a null user through
					// tmpLoginCallback, which must therefore be non-null.
					tmpLoginCallback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
				}
			}

		});
	}
}
