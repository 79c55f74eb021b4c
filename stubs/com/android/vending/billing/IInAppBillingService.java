// Stand-in for Google Play's in-app billing service (version 3), which is not part of this project:
// the service's interface as IabHelper calls it, an in-process Stub binder, and a plain Store that keeps
// this device's owned items in memory. It answers unpaid: nothing is owned, and its buy intent leads to a
// purchase screen that is not there. Only a test's own call to Store.pay makes an item paid and owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class Store extends Stub {
        private final Context context;
        private final Map<String, String> owned = new LinkedHashMap<>(); // sku -> purchase token

        public Store(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", owned.containsKey(sku) ? 7 : 0);
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
            return buy;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            for (String sku : owned.keySet()) {
                data.add(purchaseData(sku));
            }
            Bundle purchases = new Bundle();
            purchases.putInt("RESPONSE_CODE", 0);
            purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
            purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return purchases;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.values().remove(purchaseToken) ? 0 : 8;
        }

        /** Plays the user paying for sku: records it as owned and returns the data the purchase screen hands back. */
        public Intent pay(String sku) {
            owned.put(sku, UUID.randomUUID().toString());
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData(sku));
        }

        private String purchaseData(String sku) {
            return new JSONObject(Map.of("packageName", context.getPackageName(), "productId", sku,
                    "purchaseToken", owned.get(sku))).toString();
        }
    }
}
