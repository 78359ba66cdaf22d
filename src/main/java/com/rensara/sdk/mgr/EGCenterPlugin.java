/*
 * Exposes SDK actions to a web page: the @JavascriptInterface methods can be called from script
 * when an instance is registered on a WebView, and they act on the activity passed to the
 * constructor. A payment result reported by the page goes to resultRecharge. Depending on the
 * payment type, it either refreshes the Center web view or goes back to the payment flow held in
 * EGSDKMgr's mPayInfo and mPayCallback.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

import java.util.HashMap;

public class EGCenterPlugin {
	private Activity mActivity ;
	private static String TAG="EGCenterPlugin";


	public EGCenterPlugin(Activity a) {
		mActivity = a;
	}

	/**
	 * True only when the payment type is exactly "center"; null or any other value gives false.
	 */
	public boolean isWhere(){
		String paymentType = EGSDKMgr.getInstance().getPaymentType();
		if("center".equals(paymentType)){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Creates the shared pay-info map on demand, so the provider id can be recorded before any
	 * other payment info exists.
	 */
	public  void setPaySDKProviderId(String providerId){
		if(null==EGSDKMgr.getInstance().mPayInfo) {
			EGSDKMgr.getInstance().mPayInfo = new HashMap<String, String>();
		}
		EGSDKMgr.getInstance().mPayInfo.put("PaySDK-ProviderId", providerId);
	}
	/**
	 * A non-zero code only shows a failure toast. On 0 with the "center" type, the Center web view
	 * is stepped back to its first page and reloaded. Otherwise the point balance is fetched again
	 * and compared with the "egpoint" amount in mPayInfo to choose the next pay screen.
	 */
	public void resultRecharge(int code){
		if(code==0){
			UiUtil.showToast(mActivity,mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_new_pay_center_plugin", "string", mActivity.getPackageName())));
			if(isWhere()){
				if(mActivity instanceof Center){
					Center center = ((Center)mActivity);
					while(center.canGoBack()) {
						center.webViewGoBack();
					}
					center.webViewReload();
					return;
				}

			}
			else {
				Resources res = mActivity.getResources();
				UiUtil.showLoading(mActivity,
						res.getString(res.getIdentifier("eg_string_user_login_loading",  "string", mActivity.getPackageName())));
				NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
					@Override
					public void onResult(int code, NetWorkMgr.NetworkResult result) {
						EGUtil.log(TAG,result.result);
						UiUtil.dissmissLoading(mActivity);
						mActivity.finish();
						if(code!=0){
							UiUtil.showToast(mActivity, code + mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_err_eg_get_fail", "string", mActivity.getPackageName())));
							return;
						}
						NetWorkMgr.getInstance().egpoint = result.result;
						int egpoint =Integer.valueOf(result.result);
						String needEGPoint = EGSDKMgr.getInstance().mPayInfo.get("egpoint");
						int need = Integer.valueOf(needEGPoint);
						// For example, needing 100 with a balance of 80 reopens the choice of pay
						// ways, while a balance of 100 or more goes to the enough-points screen.
						if(need > egpoint){
							EGSDKMgr.getInstance().showChoosePayway(EGSDKMgr.getInstance().mPayInfo, EGSDKMgr.getInstance().mPayCallback);
						}else{
							EGSDKMgr.getInstance().showEGPointEnoughPayway(EGSDKMgr.getInstance().mPayInfo,EGSDKMgr.getInstance().mPayCallback);

						}
					}
				});
			}

		}else {
			UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_err_eg_fortume_order", "string", mActivity.getPackageName())));
		}
	}


	//充值回调 
	@JavascriptInterface
	public void SuccessRecharge(int code){
		resultRecharge(code);
	}
	
	//退出登录 
	@JavascriptInterface
	public void logout(){
		mActivity.finish();
		EGSDKImpl.getInstance().logOut();
	}

	/**
	 * 返回
	 */
	@JavascriptInterface
	public void cancel() {
		mActivity.finish();
	}
	
	public interface RechargeCallBack{
		void onRechargeResult(int code);
	}
	
	@JavascriptInterface
	public String getToken(){
		// Hands the logged-in user's token from EGSDKMgr to the page.
		return EGSDKMgr.getInstance().mUserInfo.token;
	}

	@JavascriptInterface
	public void toCopy(String code) {
		// The trimmed text goes to the clipboard, while the toast shows the code as it was
		// received.
		ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(code.trim());
		UiUtil.showToast(mActivity, code+ " "+mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_ucenter_tocope_success", "string", mActivity.getPackageName())));
	}

}
