/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.IabHelper of OpenIAB (not served by any
 * registry): only the result codes and listener interfaces the stand-in OpenIabHelper and
 * A_PurchaseActivity use.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
