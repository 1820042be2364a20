package org.onepf.oms;
public class ShopScratchTmpPaid { public static void pay(String sku){ OpenIabHelper.PAID_SKUS.add(sku); OpenIabHelper.PRICES.put(sku, "¥120"); } }
