package com.rensara.sdk.pay.gp;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in (with IabHelper) for Google Play billing: a purchase as the store signs it. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Only productId is read; Google's class also parses order, time, payload and token.
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
