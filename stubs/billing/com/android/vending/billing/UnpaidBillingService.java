/* Stand-in for the Play Store billing service (stubs/billing, see README). */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/** Answers unpaid: no SKU is owned and nothing can be bought. */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        return purchases;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle buyIntent = new Bundle();
        buyIntent.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return buyIntent;
    }
}
