package org.onepf.oms;

/** Lets a test make the billing stand-in list a price (it stays unpaid). */
public class StoreTestPrices {
    public static void list(String sku, String price) {
        OpenIabHelper.PRICES.put(sku, price);
    }

    public static void clear() {
        OpenIabHelper.PRICES.clear();
        OpenIabHelper.PAID_SKUS.clear();
    }
}
