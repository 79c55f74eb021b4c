/*
 * Keeps owned purchases keyed by SKU: a later purchase with the same SKU replaces the earlier one,
 * and getPurchase returns null for an SKU not held.
 */
package com.galvotor.himo.InAppPurchaseStudy.util;

import java.util.HashMap;
import java.util.Map;

// 보유 상품 목록
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
