/*
 * Parses one purchase JSON record and keeps only productId and purchaseToken. The constructor
 * throws JSONException when either is missing, so {"productId":"x"} fails.
 */
package com.galvotor.himo.InAppPurchaseStudy.util;

import org.json.JSONException;
import org.json.JSONObject;

// 결제 서비스가 돌려준 구매 정보(JSON)
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
