/*
 * Keeps the SDK's login, payment and binding state in one lazily created instance, and opens
 * NewMainDialogActivity with an "Action" extra that picks the screen for each flow. Callers'
 * callbacks and pay info are stored in fields, and the matching notify method reports through
 * whatever callback is stored at that moment; if none has been stored, the notify call does
 * nothing. The auto-login flag and the last login type are kept in EGPreference, using the context
 * from EGSDKImpl, and the login method branches on both. The class also declares the result codes
 * passed to callers and the server error codes compared against network results.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGSDKMgr {
    private static String TAG = "EGSDKMgr";
    /**
     * Set on the first getInstance call and never reset in this class.
     */
    private static EGSDKMgr mInstance = null;
    /**
     * Has the same value, 0, as CODE_LOGIN_SUCCESS and CODE_PAY_SUCCESS, so the OPERATOR_SUCCESS
     * returned by checkAndEnsureGGPayInfo passes preparePay's CODE_PAY_SUCCESS test.
     */
    public static final int OPERATOR_SUCCESS = 0;

    public final static int SERVER_ERROR = -1;
    public final static int PARAM_ERROR = -2;
    public final static int NETWORK_ERROR = -3;

    /**
     * Replaced on every login, showLoginView or showLoginEntryView call; notifyLoginDone and
     * doLogout report to whichever callback was stored last.
     */
    private EGSDK.LoginCallback mLoginCallback;

    /**
     * The int forms of these values (0, 1, 2, 4) are the login types that login branches on when
     * auto login is on.
     */
    public final static String EG_LOGIN_TYPE = "0";
    public final static String DEVICE_LOGIN_TYPE = "1";
    public final static String FB_LOGIN_TYPE = "2";
    public final static String GP_LOGIN_TYPE = "4";

    public Map<String, String> mPayInfo;

    /**
     * Cleared by showLoginView, doLogout and destroy; nothing in this class assigns a non-null
     * value.
     */
    public EGSDK.UserInfo mUserInfo;
    public EGSDK.PayCallback mPayCallback;
    public EGSDK.BindindCallback mBindCallback;
    private String paymentType = ""; //支付方式
    /*******************
     * 外部接口对应的返回状态码，该部分错误码可以定指定
     *******************/
    public static final int CODE_LOGIN_SUCCESS = 0;
    /**
     * Login, pay and bind codes reuse 0 to 3, so a code's meaning depends on which callback
     * receives it.
     */
    public static final int CODE_LOGIN_CANCEL = 1;
    public static final int CODE_LOGIN_FAIL = 2;

    public static final int CODE_PAY_SUCCESS = 0;
    public static final int CODE_PAY_CANCEL = 1;
    public static final int CODE_PAY_FAIL = 2;
    /**
     * Sent through the login callback by doLogout, not through the pay callback.
     */
    public static final int CODE_LOGOUT = 3;
    public static final int CODE_BIND_EG_SUCCESS = 0;
    public static final int CODE_BIND_CANCEL = 1;
    public static final int CODE_BIND_FAIL = 2;
    public static final int CODE_BIND_EMAIL_SUCCESS = 3;
    
    public static final int PHONE_CODE_ERROR = 6001;    //验证码错误
    public static final int SEND_PHONE_CODE_ERROR = 6002; //发送验证码失败
    public static final int PHONE_CODE_ERROR_WIFI = 30001; //wifi手机号登录失败
    public static final int REGISTER_PHONENUM_REPEAT_ERROR = 30002;//电话号码重复
    public static final int CODE_TYPE_ERROR = 6003;      //验证码类型错误


    public static final int PHONE_LOGIN_LOCK_NATIONAL_CODE = 2018;  //锁定国码不让修改

    /*******************
     * 接口返回错误码
     *******************/
    public static final int LONGIN_PARAM_ERROR= 20001;      //登录参数错误
    /**
     * Server-side codes, compared against network results such as those in login and checkIsBind.
     */
    public static final int ORDER_TYPE_ERROR = 4000;	//订单类型错误
    public static final int NO_SUCH_ORDER = 4001;	//订单不存在
    public static final int ORDER_STATUS_ERROR = 4002;	//订单状态错误
    public static final int EG_NOT_ENOUGH = 4003;	//EG点数不够
    public static final int STATUS_CHANGE_ERROR = 4004;	//订单状态更新错误
    public static final int ADD_EG_POINT_ERROR = 4005;	//增送EG点失败
    public static final int UNSURPPORTED_CURRENCY = 4006; //不支持货币
    public static final int CHECK_SIGN_ERROR = 4007; //服务器支付sign效验错误
    public static final int NO_SUCH_APPINFO = 4008; //没有查询到app信息
    public static final int GOOGLE_VERIFY_ERROR = 4010; //GP验票失败
    public static final int GOODS_PAY_FAIL = 4012;  //面值卡支付失败
    public static final int NO_SUCH_RECORD= 4015;    //无记录
    public static final int PRICE_ERROR = 4016;     //金额错误
    public static final int GOODS_PRICE_NOT_SET = 4017; //配置错误：获取不到goodsCode对应的价格 map
    public static final int GOODS_PRICE_NOT_EQUALS = 4018; //传过来的goodsPrice,goodsCode和服务器端对应不上
    
    public static final int BIND_KEY_ERROR = 2011; //错误的绑定key
    public static final int BIND_CODE_ERROR = 2012; //绑定验证码错误
    public static final int BIND_CODE_EXPIRY = 2013; //绑定验证码过期
    public static final int NOT_BIND_PHONENUMBER = 2014; //手机号码没有绑定
    public static final int PHONE_NUMBER_ERROR= 2015;    //手机号码错误
    public static final int NOT_BIND_EMAIL= 2016;   //email没有绑定
    public static final int EMAIL_ERRRO= 2017;  //email号码错误
    public static final int USER_NO_EXISTS_ERROR= 2002;   //用户不存在
    public static final int USERNAME_ALEADY_EXISTED= 2004;   //用户名已经注册
    public static final int PHONENUM_ALEADY_EXISTED= 2005;   //电话号码已经注册
    public static final int EMAIL_ALEADY_EXISTED= 2006;   //Email已经注册
    public static final int PASSWORD_ERROR= 2007;   //密码错误
    public static final int NOT_BIND_EGACCOUNT= 2010;   //用户没有绑定账户
    
    public static final int ALEADY_EXISTED= 2003;   //已经存在
	public static final int USER_TYPE_ERROR = 2008; //用户类型错误
	public static final int ALREADY_BINDED = 2009;  //已经绑定过其他的账号
	public static final int SIGN_ERROR = 3001;	//签名错误
	public static final int ACCESSTOKEN_ERROR= 3000;   //accessToken错误
	public static final int APPID_EMPTY_ERROR= 7002;   //appid为空
	public static final int PLATFORMID_EMPTY_ERROR= 7003;   //platformid为空
	public static final int INTERFACE_IS_NOT_ALLOW= 7001;   //接口不允许调用
	public static final int CACHE_ERROR= 5001;   //cache出错
	 
	public static final int SEND_CODE_OVER_LIMIT=6005; //发送验证码次数超限
	 
	//支付服务商ID
	//fortmo ：fortumo
	//pay bluepay ：BluePay 
	//pay mol ： MOL
    protected static final int PAY_PROVIDER_FORTUMO = 10001;
    /**
     * Protected, so only this package and subclasses can see these provider ids.
     */
    protected static final int PAY_PROVIDER_BLUEPAY = 10005;
    protected static final int PAY_PROVIDER_MOL = 10003;
	protected static final int PAY_PROVIDER_UPAY=10013;
	protected static final int PAY_PROVIDER_MIMOPAY=10010;
	protected static final int PAY_PROVIDER_MYCARD=10015;
	
    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static EGSDKMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKMgr();
        }

        return mInstance;
    }
    /**
     * NewMainDialogActivity chooses its screen from the Action extra; the activity comes from
     * EGSDKImpl, so that context must already be set.
     */
    public void showChoosePayway(Map<String, String> payInfo, EGSDK.PayCallback payCallback){
    	Activity mActivity = EGSDKImpl.getInstance().getContext();
    	Intent intent = new Intent(mActivity,NewMainDialogActivity.class);
        intent.putExtra("Action", "GooglePay");
        mActivity.startActivity(intent);

    }
    
    /**
     * 选择用户EGPoint足够进行支付的方式
     */
    public void showEGPointEnoughPayway(Map<String, String> payInfo, EGSDK.PayCallback payCallback){
    	Activity mActivity = EGSDKImpl.getInstance().getContext();
    	Intent intent = new Intent(mActivity,NewMainDialogActivity.class);
        intent.putExtra("Action", "EGPointEnoughPay");
        mActivity.startActivity(intent);
    }
    
    /**
     * Opens the same EGPointEnoughPay screen as the overload above, without taking pay arguments.
     */
    public void showEGPointEnoughPayway(){
    	Activity mActivity = EGSDKImpl.getInstance().getContext();
    	Intent intent = new Intent(mActivity,NewMainDialogActivity.class);
        intent.putExtra("Action", "EGPointEnoughPay");
        mActivity.startActivity(intent);
    }
    
    public void showBandingPayway(Map<String, String> payInfo, EGSDK.PayCallback payCallback){
    	Activity mActivity = EGSDKImpl.getInstance().getContext();
    	Intent intent = new Intent(mActivity,NewMainDialogActivity.class);
        intent.putExtra("Action", "Banding");
        mActivity.startActivity(intent);

    }
    
    public void showRechargePayway(){
    	Activity mActivity = EGSDKImpl.getInstance().getContext();
    	Intent intent = new Intent(mActivity,NewMainDialogActivity.class);
        intent.putExtra("Action", "Recharge");
        mActivity.startActivity(intent);

    }
    
    public void showBindEGAccount(){
    	Activity mActivity = EGSDKImpl.getInstance().getContext();
    	Intent intent = new Intent(mActivity,NewMainDialogActivity.class);
        intent.putExtra("Action", "BindAccount");
        mActivity.startActivity(intent);

    }
    
    public void showBindEmail(){
    	Activity mActivity = EGSDKImpl.getInstance().getContext();
    	Intent intent = new Intent(mActivity,NewMainDialogActivity.class);
        intent.putExtra("Action", "BindEmail");
        mActivity.startActivity(intent);
    }
    
    /**
     * The "thirdpay" parameter defaults to "no", so only an explicit "yes" swaps the running
     * dialog to the GooglePay fragment; any other value finishes the given activity.
     */
    public void showPayviewByBack(Activity activity){
    	if(EGUtil.getParam(activity, "thirdpay", "no").equals("yes")){//显示通用支付
    		NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
    	}else{//什么都不显示直接返回	
    		activity.finish();
    	}
    }

    /**
     * Only a stored 1 counts as on; if nothing has been stored, the default 0 gives false.
     */
    public boolean isAutoLogin() {
        Context context = EGSDKImpl.getInstance().getContext();
        int autoLoginType = EGPreference.readInt(context, EGPreference.EG_PREF_LOGIN_DIRECTLY, 0);
        if(autoLoginType == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setAutoLogin(boolean flag) {
        
        EGUtil.log(TAG, "setAutoLogin " + flag);
        Context context = EGSDKImpl.getInstance().getContext();
        EGPreference.saveInt(context, EGPreference.EG_PREF_LOGIN_DIRECTLY, (flag == true)? 1 : 0);
    }

    /**
     * If no type has been saved, the result is 0, which login treats as a saved-account login.
     */
    public int getLastLoginType() {
        Context context = EGSDKImpl.getInstance().getContext();
        return EGPreference.readInt(context, EGPreference.EG_PREF_LOGIN_TYPE, 0);
    }

    /**
     * Clears the user and turns auto login off before showing the Login screen, so the next login
     * call takes the manual branch unless something turns auto login back on.
     */
    public void showLoginView(EGSDK.LoginCallback loginCallback){
        mLoginCallback = loginCallback;
        mUserInfo = null;
        getInstance().setAutoLogin(false);

        Context context = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(context,NewMainDialogActivity.class);
        intent.putExtra("Action", "Login");
        context.startActivity(intent);
    }

    public void showLoginEntryView(EGSDK.LoginCallback loginCallback){
        // The stored value "nofirst" leads to the full login view; any other value opens the entry
        // screen. Both branches store the callback.
        if(EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST).equals("nofirst")){
            showLoginView(loginCallback);
        }else{
            mLoginCallback = loginCallback;
            Context context = EGSDKImpl.getInstance().getContext();
            Intent intent = new Intent(context,NewMainDialogActivity.class);
            intent.putExtra("Action", "Loginentry");
            context.startActivity(intent);
        }
    }

    /**
     * A failed code restarts login through EGSDKImpl before the callback is told, so a failure
     * both re-enters login and is reported to the caller.
     */
    public void notifyLoginDone(int code, EGSDK.UserInfo userInfo){
        EGUtil.log(TAG, "notifyLoginDone code = " + code);
        if (code != CODE_LOGIN_SUCCESS) {
            //login failed
            EGSDKImpl.getInstance().login();
        }

        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(code, userInfo);
        }
    }

    public void login(EGSDK.LoginCallback loginCallback) {
        EGUtil.log(TAG, "login");

        mLoginCallback = loginCallback;

        Activity context = EGSDKImpl.getInstance().getContext();

        //没有读取手机状态权限时显示登录入口
        boolean hasPermission = PermissionUtils.hasSelfPermissions(context, PermissionUtils.permissionReadPhoneState);
        if(!hasPermission){
            showLoginEntryView(loginCallback);
            return;
        }

        // Manual path: with auto login off and, for example, 2 saved accounts, the Login screen
        // opens; with 0 saved accounts, the entry screen opens.
        if(!isAutoLogin()){
            int accCnt = AccountMgr.getInstance().getAccCnt();
            if (accCnt > 0) {
                showLoginView(loginCallback);
            } else {
                showLoginEntryView(loginCallback);
            }
            return ;
        }else {
            // The loading text is looked up by resource name at run time, so
            // "eg_string_user_login_loading" must exist in the host app's package. The FB and
            // Google branches dismiss the loader before handing off; the device branch leaves it
            // showing.
            UiUtil.showLoading(context, context.getResources().getString(context.getResources().getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));

            // getLastLoginType reads the preference again for each comparison. Types other than 0,
            // 1, 2 and 4 (setLastLoginType also accepts 3) fall through to the entry screen.
            if (getLastLoginType() == 0) {
                AccountMgr.Account account = AccountMgr.getInstance().getDefault();
                if (account == null) {
                    // With no default account stored, auto login is switched off and the loading
                    // indicator gives way to the entry screen.
                    getInstance().setAutoLogin(false);
                    UiUtil.dissmissLoading(context);
                    showLoginEntryView(loginCallback);
                } else {
                    // Auto login stays on only if this login succeeds. On PASSWORD_ERROR (2007)
                    // the default account's saved password is deleted, so the next attempt cannot
                    // reuse it; auto login is already off by the time notifyLoginDone runs.
                    NetWorkMgr.getInstance().doLogin(account.account, account.new_pwd, account.old_pwd, account.type,
                            new EGSDK.LoginCallback() {
                                @Override
                                public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                                    if (code != OPERATOR_SUCCESS) {
                                        getInstance().setAutoLogin(false);
                                    } else {
                                        getInstance().setAutoLogin(true);
                                    }
                                    if (code == PASSWORD_ERROR) {
                                        AccountMgr.getInstance().delDefaultPwd();
                                    }
                                    notifyLoginDone(code, userInfo);
                                }
                            });
                }
            } else if (getLastLoginType() == 1) {
                // Auto Fast Device
                EGSDKImpl.getInstance().loginFastDevice();
            } else if (getLastLoginType() == 2) {
                // Auto Fast FB
                UiUtil.dissmissLoading(context);
                EGSDKImpl.getInstance().loginFastFb();
            }else if (getLastLoginType() == 4) {
                // Auto Fast Google
                UiUtil.dissmissLoading(context);
                EGSDKImpl.getInstance().loginFastGoogle();
            } else {
                showLoginEntryView(loginCallback);
            }
        }

    }

    /**
     * Reports CODE_LOGOUT (3) with a null user through the stored login callback.
     */
    public void doLogout() {
        mUserInfo = null;
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(CODE_LOGOUT, null);
        }
    }

    public void destroy() {
        mUserInfo = null;
    }

    /**
     * A welcome view appears only for CODE_LOGIN_SUCCESS; every other code does nothing.
     */
    public void showWelcome(int code, EGSDK.UserInfo userInfo) {
        if(code == CODE_LOGIN_SUCCESS){
            final Activity context = EGSDKImpl.getInstance().getContext();
            FloatViewWelcome.showWelcome(context, userInfo);
        }
    }

    /**
     * Only values 0 to 4 are saved; for example, 5 or -1 return early and leave the stored type
     * unchanged.
     */
    public void setLastLoginType(int type) {
        if((type < 0) || (type > 4)) {
            return;
        }
        Context context = EGSDKImpl.getInstance().getContext();
        EGPreference.saveInt(context, EGPreference.EG_PREF_LOGIN_TYPE, type);
    }


    /**
     * Behaves like notifyLoginDone and adds its own log line.
     */
    public void onUiLoginDone(int code, EGSDK.UserInfo userInfo) {
        EGUtil.log(TAG, "onUiLoginDone");
        notifyLoginDone(code, userInfo);
    }

    /**
     * Info and callback are stored before validation, so a failure is both delivered to this
     * callback and returned. For example, a missing role_id gives CODE_PAY_FAIL (2) in both
     * places.
     */
    public int preparePay(Map<String, String> payInfo, EGSDK.PayCallback payCallback) {
        mPayInfo = payInfo;
        mPayCallback = payCallback;
        int code = checkAndEnsureGGPayInfo(payInfo);

        if (code != CODE_PAY_SUCCESS) {
            notifyPayFinalResult(code);
        }

        return code;
    }

    /**
     * With no stored pay callback, the code is only logged.
     */
    public void notifyPayFinalResult(int code) {

        EGUtil.log(TAG, "notifyPayFinalResult:"+code);
        if (mPayCallback != null) {
            mPayCallback.onPayResult(code);
        }
    }

    /**
     * Each of pay_description, server_id, role_id, goodsName and goodsId must be non-empty, or the
     * result is CODE_PAY_FAIL; payInfo itself must not be null.
     */
    private int checkAndEnsureGGPayInfo(Map<String, String> payInfo) {

        String goodsId = payInfo.get("goodsId"); //游戏内计费点id
        String goodsName = payInfo.get("goodsName");//商品名
        String role_id = payInfo.get("role_id");// 角色id
        String server_id = payInfo.get("server_id");// 服务器id
        String pay_description = payInfo.get("pay_description");// 透传参数

        // The checks stop at the first empty field, and every failure returns the same
        // CODE_PAY_FAIL, so the caller cannot tell which field was missing.
        boolean isParamValue = true;
        if(TextUtils.isEmpty(pay_description)){
            isParamValue = false;
        }else if(TextUtils.isEmpty(server_id)){
            isParamValue = false;
        }else if(TextUtils.isEmpty(role_id)){
            isParamValue = false;
        }else if(TextUtils.isEmpty(goodsName)){
            isParamValue = false;
        }else if(TextUtils.isEmpty(goodsId)){
            isParamValue = false;
        }
        if(!isParamValue ) {
            return CODE_PAY_FAIL;
        }

        return OPERATOR_SUCCESS;
    }

    public EGSDK.UserInfo getUserInfo(){
        return mUserInfo;
    }

    public void setPaymentType(String type){
        paymentType = type;
    }
    
    public String getPaymentType(){
    	return paymentType;
    }
    
    /**
     * Stores the bind callback. Here it is called only when the account is already bound or the
     * server confirms an email binding; the other paths open a screen or show a toast instead.
     */
    public void checkIsBind(String type, EGSDK.BindindCallback bindCallback){
    	mBindCallback = bindCallback;
    	// The user info comes from EGSDKImpl rather than mUserInfo, and its fields are read
    	// without a null check, so a logged-in user must exist.
    	final EGSDK.UserInfo mInfo = EGSDKImpl.getInstance().getUserInfo();
		final Activity context = EGSDKImpl.getInstance().getContext();
    	// True when type is "bindAccount" or any trailing part of it, such as "Account"; every
    	// other type takes the email path.
    	if("bindAccount".endsWith(type)){
    		// An already bound account is reported as CODE_BIND_EG_SUCCESS (0) at once, with no
    		// network call.
    		if(mInfo.accountBound){
    			notifyBindFinalResult(CODE_BIND_EG_SUCCESS,mInfo);
    		}else{
    			getInstance().showBindEGAccount();
    		}
    	}else{//验证邮箱
    		//查询是否绑定邮箱
        	NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack(){
        		@Override
        		public void onResult(int code, NetWorkMgr.NetworkResult result){
        			if (code == EGSDKMgr.OPERATOR_SUCCESS) {
        				// The server's success marks the shared user info as email-bound before
        				// reporting CODE_BIND_EMAIL_SUCCESS (3).
        				mInfo.emailBound = true;
        				notifyBindFinalResult(CODE_BIND_EMAIL_SUCCESS,mInfo);
        			} else if (code == EGSDKMgr.NOT_BIND_EMAIL){
        				EGSDKMgr.getInstance().showBindEmail();
        			} else if (code == EGSDKMgr.NOT_BIND_EGACCOUNT){
        				UiUtil.showToast(context, context.getResources().getString(context.getResources().getIdentifier("eg_new_account_binding_email_no_acc", "string", context.getPackageName())));
        				EGSDKMgr.getInstance().showBindEGAccount();
        			} else {
        				// Any other code is turned into a message by StateCodeUtil and shown as a
        				// toast.
        				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code ));
        			}
        		}
        	});
    	}
    }
    

    /**
     * With no stored bind callback, the result is only logged.
     */
    public void notifyBindFinalResult(int code, EGSDK.UserInfo userInfo) {

        EGUtil.log(TAG, "notifyBindFinalResult:"+code);
        if (mBindCallback != null) {
            mBindCallback.onBindResult(code, userInfo);
        }
    }
    
    /**
     * An account without an email opens email binding; no account shows a toast and opens account
     * binding; when both are bound, nothing happens.
     */
    private void isBindEmail(EGSDK.UserInfo userInfo,Activity context, int code){
    	if(!userInfo.emailBound && userInfo.accountBound){
         getInstance().showBindEmail();
     }else if(!userInfo.accountBound){
         UiUtil.showToast(context, context.getResources().getString(context.getResources().getIdentifier("eg_new_account_binding_email_no_acc", "string", context.getPackageName())));
         getInstance().showBindEGAccount();
     }
    }

	
}
