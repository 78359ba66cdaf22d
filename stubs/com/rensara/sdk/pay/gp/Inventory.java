package com.rensara.sdk.pay.gp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in (with IabHelper) for Google Play billing: the purchases the player owns. */
public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    /**
     * itemType is ignored; Google's filters by it.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
