/*
 * Wraps Google Play's in-app billing service (API version 3) for items of type "inapp". startSetup
 * must run first: it binds the service, and the other calls can reach it only once the connection
 * callback has stored the binder in mService. Before that, or after dispose, service() throws
 * RemoteException, and queryInventoryAsync, launchPurchaseFlow and consumeAsync each report a
 * failure code to their listener instead. A purchase spans two calls: launchPurchaseFlow remembers
 * the request code and listener, and the activity must pass its onActivityResult to
 * handleActivityResult. That method parses the returned JSON into a Purchase and hands it to the
 * remembered listener.
 */
package com.galvotor.himo.InAppPurchaseStudy.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

// Google Play 인앱 결제 서비스(버전 3)와 연결하여 구매, 보유 상품 조회, 소비를 한다.
public class IabHelper {
    /**
     * These are response codes from the service, and any code other than 0 counts as failure in
     * IabResult. The helper also uses them to report failures that never reached the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context is kept, so binding and unbinding always use the same context,
     * whatever the caller passed.
     */
    private final Context mContext;
    /**
     * It is set only in onServiceConnected and cleared on disconnect or dispose; service() turns
     * null into RemoteException.
     */
    private IInAppBillingService mService;
    /**
     * It is null when not bound, and dispose unbinds only when it is set.
     */
    private ServiceConnection mServiceConn;
    /**
     * The request code and listener of the pending purchase are written by launchPurchaseFlow and
     * read by handleActivityResult. A later successful launch overwrites them.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    //결제 서비스에 바인드하고 인앱 결제 지원 여부를 리스너에 알린다.
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // This asks whether API version 3 supports "inapp" items; 0 means setup
                    // succeeded. The listener is called from the connection callback, so it runs
                    // after startSetup has returned.
                    response = service().isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A binder failure during the check is reported as billing unavailable, the
                    // same code as a failed bind.
                    response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                }
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService returns false, the listener is called at once, before startSetup
        // returns. mServiceConn is cleared so dispose won't unbind a connection that was never
        // made.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    //보유 상품을 조회한다.
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        int response;
        try {
            // A null continuation token asks for the first page of purchases, and only that page
            // is read.
            Bundle owned = service().getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            response = owned.getInt(RESPONSE_CODE);
            // Purchases are added only on code 0. On any other code, a missing connection or
            // unparsable JSON, the listener still gets an Inventory. It may be empty, or partly
            // filled if parsing fails midway through the list.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                    inventory.addPurchase(new Purchase(data));
                }
            }
        } catch (RemoteException | JSONException e) {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        // The listener runs on the calling thread before this method returns.
        listener.onQueryInventoryFinished(new IabResult(response, "Inventory query"), inventory);
    }

    //구매 화면을 연다. 결과는 handleActivityResult로 돌아온다.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        try {
            Bundle buy = service().getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buy.getInt(RESPONSE_CODE);
            // When the service refuses, the listener gets a null purchase and the stored request
            // code and listener stay as they were. For example, the in-memory Store answers 7 for
            // a SKU it already holds.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            // These are stored before the screen starts, so handleActivityResult can match the
            // result to this listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // The result comes back later through the activity's onActivityResult under
            // requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unable to buy " + sku), null);
        }
    }

    //구매 화면의 결과를 구매 리스너에 넘긴다.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to the caller, which false signals.
        if (requestCode != mRequestCode) return false;

        // Error 6 stays unless the result is cancelled or OK with data. For example, RESULT_OK
        // with null data gives 6, and RESULT_CANCELED gives 1.
        int response = BILLING_RESPONSE_RESULT_ERROR;
        if (resultCode == Activity.RESULT_CANCELED) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            // A result intent without a RESPONSE_CODE extra counts as success.
            response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        }
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // Success turns into error 6 when the purchase JSON lacks productId or
                // purchaseToken, or when parsing throws NullPointerException.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
            } catch (JSONException | NullPointerException e) {
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        // It returns true even on failure, because the result belonged to this helper.
        mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
        return true;
    }

    //구매 토큰으로 상품을 소비한다.
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        int response;
        try {
            // The purchase is consumed by its token; the listener gets the same Purchase back with
            // the code.
            response = service().consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.getSku()));
    }

    //결제 서비스와의 연결을 해제한다.
    public void dispose() {
        // A second call does nothing here because mServiceConn is already null.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    /**
     * This turns a missing connection into the RemoteException callers already catch, so "not
     * connected" and binder failures share one error path.
     */
    private IInAppBillingService service() throws RemoteException {
        if (mService == null) throw new RemoteException("Billing service not connected");
        return mService;
    }
}
