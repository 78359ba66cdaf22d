/*
 * Activity that drives a single purchase. It first asks the server for an order id and stores it
 * in the shared pay-info map under "OrderId". It then sets up GGPay with itself as host, and GGPay
 * calls startbuy once the inventory check succeeds. startbuy buys the "goodsId" product and passes
 * the order id as payload. The GGPay listener maps the outcome to a final pay code and finishes
 * the activity, and onActivityResult forwards billing results back to GGPay.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class PayGooglePayActivity extends BaseActivity {

    private static final String TAG = "PayGooglePayActivity";
    private Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        UiUtil.showLoading(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_user_login_loading", "string", getPackageName())));
        NetWorkMgr.getInstance().doGetPurchaseOrderId("1", callback);

    }

    private void googlePay() {
        // Uses the "googleKey" parameter when present, and otherwise PayConfig.GOOGLE_PUBLIC_KEY.
        String googleKey = EGUtil.getParam(EGSDKImpl.getInstance().getContext(), "googleKey", PayConfig.GOOGLE_PUBLIC_KEY);
        GGPay.getInstance().init(googleKey, PayConfig.GOOGLE_EG_NOTIFY, mGGPayListener);
        GGPay.getInstance().setupAndHandlePaid(mActivity);
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int ret, NetWorkMgr.NetworkResult networkResult) {
            // A ret of 0 means the order id was issued; googlePay is posted to the UI thread. On
            // any other ret the loading indicator is dismissed but the activity stays open and no
            // result is notified.
            if (ret == 0) {
                Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
                payInfo.put("OrderId", networkResult.result);
                UiUtil.dissmissLoading(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        googlePay();
                    }
                });
            } else {
                UiUtil.dissmissLoading(mActivity);
            }
        }

    };

    /**
     * Called by GGPay after a successful inventory query. It does nothing if either the goods id
     * or the order id is missing from the map.
     */
    public void startbuy() {
        Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
        final String productId = payInfo.get("goodsId");
        final String payDescription = payInfo.get("OrderId");
        if (payDescription != null && productId != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EGUtil.log(TAG, "payDescription..." + payDescription);
                    GGPay.getInstance().pay(productId, payDescription);
                }
            });
        }
    }

    /**
     * SUCCESS with authHandled false maps to CODE_PAY_SUCCESS, FAIL to CODE_PAY_FAIL and OWN to
     * CODE_PAY_CANCEL. SUCCESS with authHandled true, sent for re-verified owned items, matches no
     * branch. Every call finishes the activity.
     */
    private GGPay.GGPayListener mGGPayListener = new GGPay.GGPayListener() {
        @Override
        public void onResult(int code, boolean authHandled) {
            if (code == GGPay.GGPayListener.GGPAY_SUCCESS && !authHandled) {
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_SUCCESS);
            } else if (code == GGPay.GGPayListener.GGPAY_FAIL) {
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
            } else if (code == GGPay.GGPayListener.GGPAY_OWN) {
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_CANCEL);
            }
            mActivity.finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the billing request code reach GGPay, and its return value is
        // ignored.
        if (GGPay.RC_REQUEST == requestCode) {
            GGPay.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

}
