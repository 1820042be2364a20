/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.SkuDetails of OpenIAB (not served by any
 * registry): an item the store lists, with its price text.
 */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    public SkuDetails(String itemType, String sku, String title, String price, String description) {
        this.itemType = itemType;
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
