/*
 * Stand-in for org.onepf.oms.OpenIabHelper of OpenIAB (not served by any registry): the store
 * connection A_PurchaseActivity uses. It talks to no store and answers UNPAID: setup succeeds,
 * the inventory holds no purchases and no prices, and every purchase attempt fails with an error
 * result. Store keys are taken and ignored; no key is made and nothing is verified.
 *
 * Only test code can make it answer otherwise: the package-private PAID_SKUS and PRICES below
 * can be filled by a test placed in package org.onepf.oms (src/test/java). Nothing in the app
 * can reach them.
 *
 * Answers come on the main thread after the call returns, as the real library's do.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class OpenIabHelper {

    public static final String NAME_GOOGLE = "com.google.play";

    /** SKUs the store says are bought. Empty: only test code (same package) fills it. */
    static final Set<String> PAID_SKUS = new HashSet<String>();
    /** SKU -> price text the store lists. Empty: only test code (same package) fills it. */
    static final Map<String, String> PRICES = new HashMap<String, String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    public OpenIabHelper(Context context, Options options) {
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final IabHelper.QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (querySkuDetails && PRICES.containsKey(sku)) {
                    inventory.addSkuDetails(new SkuDetails(IabHelper.ITEM_TYPE_INAPP, sku, sku, PRICES.get(sku), ""));
                }
                if (PAID_SKUS.contains(sku)) inventory.addPurchase(purchase(sku));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            @Override
            public void run() {
                if (PAID_SKUS.contains(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                            "Store stand-in: purchases are not available"), null);
                }
            }
        });
    }

    /** No store activity is ever started, so no result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private Purchase purchase(String sku) {
        Purchase purchase = new Purchase(NAME_GOOGLE);
        purchase.setItemType(IabHelper.ITEM_TYPE_INAPP);
        purchase.setSku(sku);
        return purchase;
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) r.run();
            }
        });
    }

    /** Store settings; the stand-in keeps nothing of them. */
    public static class Options {

        private Options() {
        }

        public static class Builder {
            public Builder addStoreKeys(Map<String, String> storeKeys) {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }
}
