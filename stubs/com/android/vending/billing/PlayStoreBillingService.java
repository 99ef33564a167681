/*
 * Stand-in for the Play Store's billing service (no store exists on this machine). It sells one
 * in-app item, "premium_features", holds no purchase and answers every buy request unpaid
 * (BILLING_UNAVAILABLE). Only a test's own call to addPurchase puts a purchase in it.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends Service {
    public static final String PREMIUM_SKU = "premium_features";
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;
    private static final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private static int nextToken = 1;

    /** Puts a purchase in the store (purchaseState 0 purchased, 4 pending) and returns its token. For tests only. */
    public static synchronized String addPurchase(String packageName, String sku, int purchaseState, boolean acknowledged) throws JSONException {
        String token = "token-" + nextToken++;
        purchases.put(token, new JSONObject().put("packageName", packageName).put("productId", sku)
                .put("purchaseState", purchaseState).put("purchaseToken", token).put("acknowledged", acknowledged));
        return token;
    }

    /** Empties the store. */
    public static synchronized void clear() {
        purchases.clear();
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && apiVersion <= 9 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle bundle = response(OK);
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> ids = skus.getStringArrayList("ITEM_ID_LIST");
            if ("inapp".equals(type) && ids != null && ids.contains(PREMIUM_SKU)) {
                try {
                    details.add(new JSONObject().put("productId", PREMIUM_SKU).put("type", "inapp")
                            .put("price", "$2.99").put("price_amount_micros", 2990000L).put("price_currency_code", "USD")
                            .put("title", "Premium features").put("skuDetailsToken", "details-" + PREMIUM_SKU).toString());
                } catch (JSONException ex) {
                    return response(6);
                }
            }
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, Bundle extraParams) {
            Bundle bundle = response(BILLING_UNAVAILABLE);
            bundle.putString("DEBUG_MESSAGE", "No payment method on this device.");
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type) {
            Bundle bundle = response(OK);
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (PlayStoreBillingService.class) {
                for (JSONObject purchase : purchases.values()) {
                    if ("inapp".equals(type) && packageName.equals(purchase.optString("packageName"))) {
                        data.add(purchase.toString());
                        // Every purchase gets an empty signature here, whereas the Play Store
                        // signs each purchase's data.
                        signatures.add("");
                    }
                }
            }
            // Only the data and signature lists are filled; the Play Store's reply also carries
            // INAPP_PURCHASE_ITEM_LIST and, when there are more results, INAPP_CONTINUATION_TOKEN.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (PlayStoreBillingService.class) {
                // The package name and api version are ignored, so any token held here is consumed
                // whichever app asks.
                return purchases.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
            }
        }

        @Override
        public Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (PlayStoreBillingService.class) {
                JSONObject purchase = purchases.get(purchaseToken);
                if (purchase == null) {
                    return response(ITEM_NOT_OWNED);
                }
                try {
                    purchase.put("acknowledged", true);
                } catch (JSONException ex) {
                    return response(6);
                }
                return response(OK);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
