/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.Purchase of OpenIAB (not served by any
 * registry): a bought item as the store reports it.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

    private final String appstoreName;
    private String itemType;
    private String sku;

    public Purchase(String appstoreName) {
        this.appstoreName = appstoreName;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
