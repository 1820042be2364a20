/*
 * Stand-in for org.onepf.oms.SkuManager of OpenIAB (One Platform Foundation's in-app billing
 * library, not served by any registry). Only the members InAppConfig calls: the app's SKU to
 * store SKU table, one per store.
 */
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public class SkuManager {

    private static final SkuManager INSTANCE = new SkuManager();

    /** store name -> (store SKU -> app SKU) */
    private final Map<String, Map<String, String>> store_to_app = new HashMap<String, Map<String, String>>();

    private SkuManager() {
    }

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    /** Maps the app's SKU to the SKU of that store. */
    public synchronized SkuManager mapSku(String sku, String storeName, String storeSku) {
        Map<String, String> map = store_to_app.get(storeName);
        if (map == null) {
            map = new HashMap<String, String>();
            store_to_app.put(storeName, map);
        }
        map.put(storeSku, sku);
        return this;
    }

    /** The app's SKU mapped to the store SKU, or "" while it is not mapped. */
    public synchronized String getSku(String storeName, String storeSku) {
        Map<String, String> map = store_to_app.get(storeName);
        if (map == null || !map.containsKey(storeSku)) return "";
        return map.get(storeSku);
    }
}
