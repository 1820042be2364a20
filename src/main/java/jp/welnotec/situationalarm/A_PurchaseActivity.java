package jp.welnotec.situationalarm;

import android.content.Intent;
import android.util.Log;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Base of the shop screen: the store connection (OpenIAB). Prices the store lists go to
 * "addon_price_CODE", add-ons it reports bought to "addon_purchase_CODE" (A_Data of the current
 * character); {@link #refresh()} then shows them.
 */
public class A_PurchaseActivity extends ActivityController {

    /** Request code of the store's purchase screen. */
    static final int PURCHASE_REQUEST = 10001;

    private OpenIabHelper mHelper = null;
    private boolean is_setup = false;

    /*** ストアの準備と購入履歴の読み込み ***/
    public void create_purchase(String code) {
        // 商品コードとストアのキー
        InAppConfig.init(code);
        OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
                .addStoreKeys(InAppConfig.STORE_KEYS_MAP).build();
        mHelper = new OpenIabHelper(this, options);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null) return;
                if (result.isFailure()) {
                    Log.v("Comment", "in-app setup failed: " + result);
                    return;
                }
                is_setup = true;
                mHelper.queryInventoryAsync(true, InAppConfig.addon_code, inventory_listener);
            }
        });
    }

    private final IabHelper.QueryInventoryFinishedListener inventory_listener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.v("Comment", "inventory failed: " + result);
                return;
            }
            for (String sku : InAppConfig.addon_code) {
                if (inventory.hasDetails(sku)) {
                    A_Data.saveStringData(A_PurchaseActivity.this, "addon_price_" + sku,
                            inventory.getSkuDetails(sku).getPrice());
                }
                // Only set, never cleared: coin exchange also unlocks these add-ons.
                if (inventory.hasPurchase(sku)) {
                    A_Data.saveBooleanData(A_PurchaseActivity.this, "addon_purchase_" + sku, true);
                }
            }
            refresh();
        }
    };

    /*** ストアで購入する ***/
    public void on_app_purchase(final String addon_code) {
        if (mHelper == null || !is_setup) {
            Log.v("Comment", "in-app store not ready");
            return;
        }
        final String sku = addon_code.toLowerCase();
        mHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Owned only when the store says this item was bought.
                if (result.isFailure() || purchase == null || !sku.equals(purchase.getSku())) {
                    Log.v("Comment", "purchase failed: " + result);
                    return;
                }
                A_Data.saveBooleanData(A_PurchaseActivity.this, "addon_purchase_" + addon_code, true);
                refresh();
            }
        }, "");
    }

    /**
     * Old data: an add-on of the old free family makes its "_1" code owned. Called before the
     * list exists, so it does not refresh.
     */
    public void check_convert(String code) {
        A_Data.saveBooleanData(this, "addon_purchase_" + code, true);
    }

    /** Shows the stored prices and owned flags again. */
    public void refresh() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        super.onDestroy();
    }
}
