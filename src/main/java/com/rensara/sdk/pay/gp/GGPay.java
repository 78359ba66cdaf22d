/*
 * Singleton that runs an in-app billing purchase for the activity it is handed, and confirms each
 * purchase with the game server before consuming it. init stores the public key, notify URL and
 * listener. setupAndHandlePaid then builds the IabHelper and, once setup succeeds, queries the
 * inventory. The inventory callback tells the hosting PayGooglePayActivity to start buying and
 * re-verifies any owned in-app items. pay launches the purchase flow; its result comes back
 * through handleActivityResult into the purchase listener. Both paths go through handlePaid, and
 * mIsProcessing with mIsDestroyed let destroy defer disposal until handlePaid finishes.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.UiUtil;

import java.util.List;

public class GGPay {
    /**
     * Created on the first getInstance call and reused afterwards, so state such as mIsSetup
     * carries over between purchases.
     */
    private static GGPay mGGPay = null;
    /**
     * Static and overwritten on every init call.
     */
    public static String EG_GGPAY_NOTIFY_URL;
    private static String base64EncodedPublicKey;

    private final static String TAG = "GGPay";
    /**
     * Set true only after a successful setup; until then pay shows the "no env" toast instead of
     * launching.
     */
    private boolean mIsSetup = false;
    /**
     * Set by destroy; handlePaid reads it so a destroy requested mid-verification still disposes
     * the helper afterwards.
     */
    private boolean mIsDestroyed = false;
    private boolean mIsProcessing = false;

    private GGPayListener mGGPayListener = null;

    IabHelper mHelper = null;
    Activity mActivity = null;
    /**
     * Last purchase the server accepted, assigned in handlePaid just before the consume is queued.
     */
    public Purchase mLastPurchase = null;

    // (arbitrary) request code for the purchase flow
    public static final int RC_REQUEST = 10086;

    public static GGPay getInstance() {
        if (mGGPay == null) {
            mGGPay = new GGPay();
        }
        return mGGPay;
    }

    /**
     * base64 public key
     */
    public void init(String ggKey, String egNotiUrl, GGPayListener listener) {
        base64EncodedPublicKey = ggKey;
        EG_GGPAY_NOTIFY_URL = egNotiUrl;
        mGGPayListener = listener;
    }

    /**
     * init must run first so the key is set. The activity must be a PayGooglePayActivity, because
     * the inventory listener casts it. The loading indicator shown here is dismissed either on
     * setup failure or when the inventory query succeeds.
     */
    public void setupAndHandlePaid(Activity activity) {
        mActivity = activity;
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        UiUtil.showLoading(mActivity, "Loading");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished." + result.toString());
                if (!result.isSuccess()) {
                    UiUtil.dissmissLoading(mActivity);
                    Log.d(TAG, "Problem setting up In-app Billing: " + result.toString());
                    UiUtil.showAlertDialog(mActivity, mActivity.getString(
                            mActivity.getResources().getIdentifier("eg_string_gp_no_account_tip_message", "string", mActivity.getPackageName())));
                } else {
                    // Set before the inventory query so a pay call made from the inventory
                    // callback passes the setup check.
                    mIsSetup = true;
                    checkOwnedProducts();
                }
            }
        });
    }

    /**
     * Needs mHelper to be non-null, so setupAndHandlePaid must have run. The query is skipped
     * while another helper operation is in progress or before setup has completed.
     */
    public void checkOwnedProducts() {
        // 如果正在检测, 不要重复进行, 以免werror
        if (!mHelper.getIsInProgress() && mHelper.isSetupDone()) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    /**
     * userInfo goes to the helper as the developer payload; PayGooglePayActivity passes the server
     * order id here.
     */
    public void pay(String ggGoodsId, String userInfo) {
        if (mHelper.getIsInProgress()) {
            UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_in_progress", "string", mActivity.getPackageName())));
        } else if (!mIsSetup) {
            UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_no_env", "string", mActivity.getPackageName())));
        } else {
            String payload = userInfo;
            try {
                mHelper.launchPurchaseFlow(mActivity, ggGoodsId, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns whether the helper recognised the result; a purchase result ends up in
     * mPurchaseFinishedListener.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * If handlePaid is mid-run, only the flag is set and handlePaid disposes the helper when it
     * finishes; otherwise the helper is disposed now.
     */
    public void destroy() {
        mIsDestroyed = true;
        if (mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
        } else {
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        }
    }

    /**
     * Work moves to a new thread because handlePaid makes a blocking server call. Success needs
     * both the billing result and the server check. An ALREADY_OWNED response maps to GGPAY_OWN
     * and everything else to GGPAY_FAIL. For example, if billing succeeds but the server rejects
     * the purchase, the response code is not ALREADY_OWNED, so the listener gets GGPAY_FAIL.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            /**
             耗时操作放线程
             **/
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean clientResultOk = result.isSuccess();
                    boolean egResultOk = handlePaid(purchase);
                    if (egResultOk && clientResultOk) {
                        UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_ok", "string", mActivity.getPackageName())));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, false);
                        }
                    } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                        UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed_own", "string", mActivity.getPackageName())));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_OWN, false);
                        }
                    } else {
                        UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed", "string", mActivity.getPackageName())));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_FAIL, false);
                        }
                    }
                }
            }).start();
        }
    };
    /**
     * On failure it only logs, and the loading indicator stays up. On success it starts the buy
     * flow first. It then verifies each owned in-app SKU on its own thread and reports
     * GGPAY_SUCCESS with authHandled true for each one.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // if our helper had been destoryed locally, so discard got result.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                UiUtil.dissmissLoading(mActivity);
                ((PayGooglePayActivity) mActivity).startbuy();
                List<String> skus = inventory.getAllOwnedSkus("inapp");
                for (String sku : skus) {
                    final Purchase p = inventory.getPurchase(sku);
                    if (p != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handlePaid(p);
                                if (mGGPayListener != null) {
                                    mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, true);
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    };
    /**
     * Only logs the outcome; no listener is notified of the consume result.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                Log.d(TAG, "---->  Consumption success");
            } else {
                Log.d(TAG, "Consumption fail");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Returns false without any work for a null purchase or a disposed helper; otherwise it
     * returns the server's verdict. mIsProcessing brackets the server call so that destroy defers
     * disposal.
     */
    private boolean handlePaid(Purchase p) {
        boolean egResultOk = false;
        if (p != null && mHelper != null) {
            mIsProcessing = true;
            egResultOk = NetWorkMgr.getInstance().handleGGPayByServer(p);
            if (egResultOk) {
                mLastPurchase = p;
                // Consumption is posted to the UI thread because this method runs on a worker
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If another helper operation is running, the consume is skipped and the
                        // purchase stays unconsumed.
                        if (!mHelper.getIsInProgress()) {
                            mHelper.consumeAsync(p, mConsumeFinishedListener);
                        }
                    }
                });
            }

            // Checked after the server call, so a destroy that arrived during verification is
            // honoured here.
            if (mIsDestroyed) {
                mHelper.dispose();
                mHelper = null;
                Log.d(TAG, "handlePaid mHelper.dispose as destroyed");
            }

            mIsProcessing = false;
        }
        return egResultOk;
    }

    /**
     * google pay interface.
     */
    public interface GGPayListener {
        /**
         * GGPAY_SUCCESS is used both for new purchases (authHandled false) and for re-verified
         * owned items (authHandled true).
         */
        public static final int GGPAY_SUCCESS = 0;
        public static final int GGPAY_OWN = 1;
        public static final int GGPAY_FAIL = -1;

        void onResult(int code, boolean authHandled);
    }
}
