package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google Play in-app billing (a billing service) behind Google's IabHelper: billing
 * sets up where the Play Store is installed, lists what the player owns and consumes it. A
 * purchase flow ends unpaid (the player closed the payment sheet) unless a test has called
 * payNextPurchase for that product; then the store records and signs the purchase.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static final Set<String> paid = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean inProgress;

    /**
     * The key is ignored; Google's helper verifies each purchase signature with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** For tests only: the player pays the next purchase of this product. */
    public static synchronized void payNextPurchase(String sku) {
        paid.add(sku);
    }

    /** For tests only: the player already owns this product (bought and not consumed). */
    public static synchronized void own(String sku, String payload) {
        owned.put(sku, sign(sku, payload));
    }

    /**
     * Does nothing; Google's helper turns its debug log on or off.
     */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This only checks that the Play Store is installed; Google's helper binds the
                    // billing service and asks whether in-app billing is supported.
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                }
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean getIsInProgress() {
        return inProgress;
    }

    /**
     * Neither setup nor another running operation is checked here; Google's helper throws
     * IllegalStateException in both cases.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        inProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                inProgress = false;
                synchronized (IabHelper.class) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                            new Inventory(new LinkedHashMap<String, Purchase>(owned)));
                }
            }
        });
    }

    /**
     * The same checks are skipped here, and act and requestCode go unused, where Google's helper
     * starts the payment activity with them.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
                                   final String extraData) {
        inProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                inProgress = false;
                IabResult result;
                Purchase purchase = null;
                synchronized (IabHelper.class) {
                    if (owned.containsKey(sku)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned");
                    } else if (paid.remove(sku)) {
                        purchase = sign(sku, extraData);
                        owned.put(sku, purchase);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } else {
                        result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
                    }
                }
                Log.d("IabHelper", "purchase of " + sku + ": " + result);
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** The stand-in's payment sheet answers without an activity, so no result is pending here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Google's helper returns true when requestCode matches its pending purchase.
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IabHelper.class) {
                    owned.remove(purchase.getSku());
                }
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /**
     * Google's helper also unbinds the billing service.
     */
    public void dispose() {
        setupDone = false;
    }

    /** For tests only: the store forgets every purchase. */
    public static synchronized void resetStore() {
        owned.clear();
        paid.clear();
    }

    private static Purchase sign(String sku, String payload) {
        try {
            String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString()).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
