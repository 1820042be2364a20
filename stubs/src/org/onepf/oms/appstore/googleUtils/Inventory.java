/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.Inventory of OpenIAB (not served by any
 * registry): the store's prices and purchases by SKU.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    public void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }
}
