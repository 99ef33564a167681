/*
 * Sells one in-app product, "premium_features", through the Play billing service and records
 * ownership in the default shared preference "supporter". configureBilling must run first: it
 * stores the context, builds the d_2 client and binds the service. Every later path casts
 * billingClient to d_2 and reads context. onBillingSetupFinished queries SKU details, which fill
 * skuDetails for launchPaymentGUI, and then calls queryPurchases, which feeds each owned purchase
 * to handlePurchase. handlePurchase stores each token in consumeParams, and resetInAppPurchases
 * consumes that token later.
 */
package app.alarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.billing.a0;
import app.billing.a_2;
import app.billing.b_2;
import app.billing.c_2;
import app.billing.d0;
import app.billing.d_2;
import app.billing.e;
import app.billing.e0;
import app.billing.f;
import app.billing.g;
import app.billing.h;
import app.billing.i;
import app.billing.j;
import app.billing.k;
import app.billing.k0;
import app.billing.l;
import app.billing.l0;
import app.billing.m;
import app.billing.o;
import app.billing.s;
import app.billing.t;
import app.billing.v;
import app.billing.w;
import app.billing.x;
import app.billing.y;
import app.billing.z;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements e, j, k and b_2 so that this one instance can be passed as the listener argument into
 * the client and its task objects, and receive their results through the overridden methods below.
 */
public class BillingManager implements e, j, k, b_2 {

    /**
     * Holds the instance that getInstance returns; it is created on the first call and kept in
     * this static field afterwards.
     */
    private static BillingManager single_instance = null;
    /**
     * Set only by configureBilling. Every other method casts it to d_2 and dereferences it, so
     * calling them before configureBilling throws NullPointerException.
     */
    private c_2 billingClient;
    /**
     * Holds the token of the purchase that handlePurchase saw last. resetInAppPurchases
     * dereferences it, so a purchase must have been handled before that method is called.
     */
    private h consumeParams;
    /**
     * Filled by onSkuDetailsResponse once a returned list contains premium_features.
     * launchPaymentGUI throws IllegalArgumentException while it is still null.
     */
    private SkuDetails skuDetails;
    /**
     * Set by configureBilling and used for the shared preferences and the toasts.
     */
    private Context context;
    /**
     * Price text taken from the "price" field of the premium_features SKU details.
     */
    private String premiumFeaturesPrice;

    /**
     * Private, so instances come only from getInstance.
     */
    private BillingManager() {
        // empty
    }

    /**
     * Returns the shared instance and creates it on the first call. The instance has no client
     * until configureBilling runs.
     */
    public static BillingManager getInstance() {
        if (single_instance == null) {
            single_instance = new BillingManager();
        }
        return single_instance;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. No reconnect is attempted from this method.
        Log.w("Billing Disconnected", "Google Billing Service Disconnected.");
    }

    @Override
    public void onBillingSetupFinished(g billingResult) {
        // Runs for every setup outcome, including the failure results that configureBilling passes
        // in, because billingResult is never read. The SKU query and the purchase query each
        // handle a client that isn't ready on their own.
        Log.i("Billing Flow", "Billing setup finished!");
        // Query the SKU details of the in-app products
        ArrayList<String> premiumFeaturesList = new ArrayList<>();
        premiumFeaturesList.add("premium_features");
        List<String> involvedPremiumFetaures = new ArrayList<>(premiumFeaturesList);
        d_2 clientObj = (d_2) this.billingClient;
        // When clientObj.a() returns false, the query is skipped and t.l goes straight to
        // onSkuDetailsResponse, which ignores any result whose code isn't 0.
        if (!clientObj.a()) {
            g skuDetailsResult = t.l;
            onSkuDetailsResponse(skuDetailsResult, null);
        } else if (TextUtils.isEmpty("inapp")) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
            g skuDetailsResult = t.f;
            onSkuDetailsResponse(skuDetailsResult, null);
        } else {
            // Each SKU string is wrapped in a v. An empty string throws IllegalArgumentException
            // out of this callback before queryPurchases runs.
            ArrayList<v> skuList = new ArrayList<>();
            for (String sku : involvedPremiumFetaures) {
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuList.add(new v(sku));
            }
            // The o task gets this as its listener, so a successful query reaches
            // onSkuDetailsResponse from the task. When d returns no Future, the result of
            // clientObj.c() is reported to onSkuDetailsResponse at once instead.
            if ((Future) clientObj.d(new o(clientObj, "inapp", skuList, this), 30000L, new y(this)) == null) {
                g skuDetailsResult = clientObj.c();
                onSkuDetailsResponse(skuDetailsResult, null);
            }
        }
        // Query purchases
        queryPurchases();
    }

    /**
     * Handle a purchase that was successfully obtained
     * @param purchase the purchase to handle
     */
    public void handlePurchase(Purchase purchase) {
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        boolean purchased = purchase.c.optInt("purchaseState", 1) != 4 ? true : false;
        // A missing purchaseState counts as 1. Any state other than 4 is treated as purchased, and
        // state 4 goes to the pending branch at the end.
        if (purchased) {
            // if purchase is acknowledged:
            //      Grant entitlement to the user.
            // if purchase is unacknowledged
            //      Grant entitlement to the user.
            //      Acknowledge purchase
            // if purchase is pending
            //      Do not grant entitlement to the user.
            // Please refer to Google's Billing API documentation for further guidance
            String purchaseToken = purchase.a();
            // A null token throws before anything is granted or stored.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            // The token is stored for every product, not only premium_features, so
            // resetInAppPurchases consumes whichever purchase was handled last.
            h newConsumeParams = new h();
            newConsumeParams.a = purchaseToken;
            consumeParams = newConsumeParams;
            // The product id comparison ignores case, so "Premium_Features" also unlocks. apply()
            // updates the in-memory preferences at once and writes them to disk in the background.
            if ("premium_features".equalsIgnoreCase(purchase.c.optString("productId"))) {
                // Handle the purchase of the "premium_features" sku. It has been purchased, therefore
                // the user has ownership.
                Log.i("Billing Flow", "Premium features have been unlocked");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("supporter", true);
                editor.apply();
            }

            // Only unacknowledged purchases are acknowledged below
            if (purchase.c.optBoolean("acknowledged", true)) return;
            // Reached only when the purchase JSON has "acknowledged" set to false. A missing field
            // defaults to true and returns early, so an already-acknowledged purchase shows no
            // thank-you toast.
            String purchaseAckToken = purchase.a();
            if (purchaseAckToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            // a_2 carries the token for the acknowledge call. Every early outcome in the chain
            // below is reported to onAcknowledgePurchaseResponse, which only logs the code.
            a_2 acknowledgePurchaseParams = new a_2();
            acknowledgePurchaseParams.a = purchaseAckToken;
            d_2 billingClient1obj = (d_2) this.billingClient;
            // The checks run in order: a() false gives t.l, an empty token gives t.i, and l false
            // gives t.b. Only when all three pass is the d0 task submitted, with this as its
            // listener.
            if (!billingClient1obj.a()) {
                g billingResult = t.l;
                onAcknowledgePurchaseResponse(billingResult);
            } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                c.c.b.a.e.e.a_2.b("BillingClient", "Please provide a valid purchase token.");
                g billingResult = t.i;
                onAcknowledgePurchaseResponse(billingResult);
            } else if (!billingClient1obj.l) {
                g billingResult = t.b;
                onAcknowledgePurchaseResponse(billingResult);
            } else if ((Future) billingClient1obj.d(new d0(billingClient1obj, acknowledgePurchaseParams, this), 30000L, new e0(this)) == null) {
                g billingResult = billingClient1obj.c();
                onAcknowledgePurchaseResponse(billingResult);
            }
            // Grant entitlement to the user.
            Toast.makeText(context, "Thank you for your support!", Toast.LENGTH_SHORT).show();
            Log.i("Billing Flow", "Acknowledging purchase...");
        } else if (purchase.c.optInt("purchaseState", 1) != 4) {
            Log.w("Billing Flow", "Unknown purchase state");
        } else {
            // Purchase is pending. To ensure that you do not grant the entitlement until payment is
            // received, obfuscate the entitlement in your app and inform the user that they will get
            // the entitlement as soon as payment is complete.
            Toast.makeText(context, "Purchase is pending. Check back later...", Toast.LENGTH_SHORT).show();
            // For state 4 the supporter flag is left untouched and no acknowledgement is sent.
            Log.i("Billing Flow", "Purchase is pending...");
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(g billingResult) {
        // Only logs the response code; failures are not retried.
        Log.i("Acknowledge Response", "Acknowledge response: " + billingResult.a);
    }

    @Override
    public void onPurchasesUpdated(g billingResult, List<Purchase> list) {
        // Code 0 with a list handles each purchase in order. Code 0 with a null list matches none
        // of the later branches either and ends in the error toast.
        if (billingResult.a == 0 && list != null) {
            // Code for successful purchase
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.a == 1) {
            // User canceled the purchase. NOT TRACKING THIS STAT
            Log.i("Billing Flow", "User canceled purchase");
        } else if (billingResult.a == 7) {
            // Code 7 only shows a toast; the supporter flag is not changed here.
            Toast.makeText(context, "You are already a supporter. Thank you!", Toast.LENGTH_SHORT).show();
        } else {
            // Handle error
            Log.i("Billing Flow", "Unknown state: " + billingResult.a);
            Toast.makeText(context, "Error accessing Google Play.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launch the payment GUI for the user to pay for premium
     * @param activity the calling activity
     */
    public void launchPaymentGUI(Activity activity) {
        // The single cached value is wrapped in a list. A null cached value, for example when
        // onSkuDetailsResponse never saw premium_features, throws "SKU cannot be null." in the
        // loop below.
        SkuDetails skuDetails = this.skuDetails;
        ArrayList<SkuDetails> localShallowCopySkuDetailsList = new ArrayList<>();
        localShallowCopySkuDetailsList.add(skuDetails);

        if (localShallowCopySkuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }

        // Throw an exception if any SKUDetails in null
        for (SkuDetails skuDetailsObj : localShallowCopySkuDetailsList) {
            if (skuDetailsObj == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }

        // This check applies only to lists with more than one item. Every item must share the
        // first item's b() type and c() package name, unless either side is "play_pass_subs". With
        // the single item built above, the block is skipped.
        if (localShallowCopySkuDetailsList.size() > 1) {
            // Throw exceptions if types or package names don't match,
            // unless one of the SKUs is a play pass subscription
            SkuDetails localSkuDetails = localShallowCopySkuDetailsList.get(0);
            String type = localSkuDetails.b();
            for (int i = 0; i < localShallowCopySkuDetailsList.size(); i++) {
                SkuDetails p0 = localShallowCopySkuDetailsList.get(i);
                if (!type.equals("play_pass_subs") && !p0.b().equals("play_pass_subs")
                        && !type.equals(p0.b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String packageName = localSkuDetails.c();
            for (int i = 0; i < localShallowCopySkuDetailsList.size(); i++) {
                SkuDetails p0 = localShallowCopySkuDetailsList.get(i);
                if (!type.equals("play_pass_subs") && !p0.b().equals("play_pass_subs")
                        && !packageName.equals(p0.c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }

        // Only the SKU list and flag a are set on f. a is true when the first SKU's c() is
        // non-empty, and that makes hasExtraParams true below.
        f billingFlowParams1 = new f();
        billingFlowParams1.a = !localShallowCopySkuDetailsList.get(0).c().isEmpty();
        billingFlowParams1.b = null;
        billingFlowParams1.e = null;
        billingFlowParams1.c = null;
        billingFlowParams1.d = null;
        billingFlowParams1.f = 0;
        billingFlowParams1.g = localShallowCopySkuDetailsList;
        billingFlowParams1.h = false;

        d_2 clientObj = (d_2) this.billingClient;

        // Each unsupported case reports a fixed t result through
        // clientObj.d.b.a.onPurchasesUpdated and returns without launching. The order is: client
        // not ready, subscriptions, replacement, extra params, multi-item.
        if (!clientObj.a()) {
            g billingResult = t.l;
            clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
            return;
        }
        g billingResult;
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.addAll(billingFlowParams1.g);
        SkuDetails skuDetails1 = skuDetailsList.get(0);
        // Although it is named sku, this holds b(). It is compared with "subs" and logged as the
        // item type.
        String sku = skuDetails1.b();
        if (sku.equals("subs") && !clientObj.h) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
            billingResult = t.n;
            clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
            return;
        }
        // c was set to null above, so this is false for calls from this method.
        boolean hasSkuToReplace = billingFlowParams1.c != null;
        if (hasSkuToReplace && !clientObj.i) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
            billingResult = t.o;
            clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
            return;
        }

        // With a non-empty package name this is true, so a client whose k is false rejects the
        // launch with t.g.
        boolean hasExtraParams = (billingFlowParams1.h || billingFlowParams1.b != null ||
                billingFlowParams1.e != null || billingFlowParams1.f != 0 || billingFlowParams1.a);

        if (hasExtraParams && !clientObj.k) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
            billingResult = t.g;
            clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
            return;
        }

        if (skuDetailsList.size() > 1 && !clientObj.p) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
            billingResult = t.p;
            clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
            return;
        }

        // Joins the string form of each SkuDetails with ", " for the log messages; two items give
        // "A, B".
        String skusStr = "";
        // Constructing the string of SKUs:
        for (int i = 0; i < skuDetailsList.size(); i++) {
            skusStr = String.valueOf(String.valueOf(skusStr));
            String temp = String.valueOf(skuDetailsList.get(i));
            skusStr = new StringBuilder(skusStr.length() + temp.length()).append(skusStr).append(temp).toString();
            if (i < skuDetailsList.size() - 1) {
                skusStr = String.valueOf(String.valueOf(skusStr)).concat(", ");
            }
        }
        // The capacity is only a size hint. 41 covers the two fixed phrases: 28 characters for the
        // first and 13 for ", item type: ".
        StringBuilder sb = new StringBuilder(
                String.valueOf(skusStr).length() + 41 + sku.length());
        sb.append("Constructing buy intent for ").append(skusStr).append(", item type: ").append(sku);
        c.c.b.a.e.e.a_2.a("BillingClient", sb.toString());
        // When k is true the request carries a Bundle of optional extras. Otherwise the else
        // branch submits l or l0 without extras.
        boolean isBuyIntentBundle = clientObj.k;
        if (isBuyIntentBundle) {
            boolean isEnabled = clientObj.l;
            boolean hasEnabledPending = clientObj.q;
            String playBillingLibraryVersion = clientObj.b;
            // Each optional key is added only when its source is set. With the values set above,
            // the bundle holds playBillingLibraryVersion plus any tokens, offers, package name and
            // proxy entries found.
            Bundle bundle = new Bundle();
            bundle.putString("playBillingLibraryVersion", playBillingLibraryVersion);
            if (billingFlowParams1.f != 0) {
                bundle.putInt("prorationMode", billingFlowParams1.f);
            }
            if (!TextUtils.isEmpty(billingFlowParams1.b)) {
                bundle.putString("accountId", billingFlowParams1.b);
            }
            if (!TextUtils.isEmpty(billingFlowParams1.e)) {
                bundle.putString("obfuscatedProfileId", billingFlowParams1.e);
            }
            if (billingFlowParams1.h) {
                bundle.putBoolean("vr", true);
            }
            if (!TextUtils.isEmpty(billingFlowParams1.c)) {
                bundle.putStringArrayList("skusToReplace", new ArrayList<>(
                        Arrays.asList(billingFlowParams1.c)));
            }
            if (!TextUtils.isEmpty(billingFlowParams1.d)) {
                bundle.putString("oldSkuPurchaseToken", billingFlowParams1.d);
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("oldSkuPurchaseId", null);
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("paymentsPurchaseParams", null);
            }
            // enablePendingPurchases is sent only when both l and q are true.
            if (isEnabled && hasEnabledPending) {
                bundle.putBoolean("enablePendingPurchases", true);
            }
            ArrayList<String> skuDetailsTokenList = new ArrayList<>();
            ArrayList<String> skuOfferIdTokenList = new ArrayList<>();
            ArrayList<String> skuOfferIdList = new ArrayList<>();
            ArrayList<Integer> skuOfferTypeList = new ArrayList<>();
            boolean hasOfferId = false;
            boolean hasOfferIdToken = false;
            boolean hasOfferType = false;
            // Builds per-item lists. Each offer list gets one entry for every item, empty or not,
            // so its indexes line up with skuDetailsList. skuDetailsTokens collects only non-empty
            // tokens.
            for (int i = 0, skuDetailsListSize = skuDetailsList.size(); i < skuDetailsListSize; i++) {
                SkuDetails p0 = skuDetailsList.get(i);
                if (!p0.b.optString("skuDetailsToken").isEmpty()) {
                    skuDetailsTokenList.add(p0.b.optString("skuDetailsToken"));
                }
                String offerIdToken = "";
                // Malformed JSON in p0.a leaves offerIdToken empty instead of failing the launch.
                try {
                    String optString = new JSONObject(p0.a).optString("offer_id_token");
                    offerIdToken = optString;
                } catch (JSONException e) {
                    // Do nothing.
                }
                String offerId = p0.b.optString("offer_id");
                int offerType = p0.b.optInt("offer_type");
                skuOfferIdTokenList.add(offerIdToken);
                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                skuOfferIdList.add(offerId);
                hasOfferId |= !TextUtils.isEmpty(offerId);
                skuOfferTypeList.add(offerType);
                hasOfferType |= offerType != 0;
            }
            if (!skuDetailsTokenList.isEmpty()) {
                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokenList);
            }

            // Offer id tokens need clientObj.n. Without it, the launch stops with t.h before
            // anything is sent.
            if (hasOfferIdToken) {
                if (!clientObj.n) {
                    billingResult = t.h;
                    clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
                    return;
                }
                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skuOfferIdTokenList);
            }

            if (hasOfferId) {
                bundle.putStringArrayList("SKU_OFFER_ID_LIST", skuOfferIdList);
            }

            if (hasOfferType) {
                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", skuOfferTypeList);
            }

            boolean hasSkuPackage = false;
            if (!TextUtils.isEmpty(skuDetails1.c())) {
                bundle.putString("skuPackageName", skuDetails1.c());
                hasSkuPackage = true;
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("accountName", null);
            }
            // The first item travels as the main SKU, so only items from index 1 on go into
            // additionalSkus and additionalSkuTypes.
            if (skuDetailsList.size() > 1) {
                ArrayList<String> additionalSkusList = new ArrayList<>(skuDetailsList.size() - 1);
                ArrayList<String> additionalSkuTypesList = new ArrayList<>(skuDetailsList.size() - 1);
                for (int i = 1; i < skuDetailsList.size(); i++) {
                    String additionalSku = skuDetailsList.get(i).a();
                    additionalSkusList.add(additionalSku);
                    String additionalSkuType = skuDetailsList.get(i).b();
                    additionalSkuTypesList.add(additionalSkuType);
                }
                bundle.putStringArrayList("additionalSkus", additionalSkusList);
                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypesList);
            }
            // A PROXY_PACKAGE extra on the calling activity's intent is forwarded along with that
            // package's version name. A package that isn't installed records "package not found"
            // instead of failing.
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                bundle.putString("proxyPackage", proxyPackage);
                try {
                    String versionName = clientObj.e
                            .getPackageManager().getPackageInfo(proxyPackage, 0).versionName;
                    bundle.putString("proxyPackageVersion", versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    bundle.putString("proxyPackageVersion", "package not found");
                }
            }
            d_2 clientObj2 = clientObj;
            // Chooses the value passed to k0: 15 when o is true and a package name was added, else
            // 9 when l is true, else 7 when h is set, else 6. With h false, the last choice here
            // is 6.
            int i = (clientObj2.o && hasSkuPackage) ? 15 : (clientObj2.l ? 9 : (billingFlowParams1.h ? 7 : 6));
            Callable callableObj = new k0(clientObj2, i, skuDetails1, sku,
                    billingFlowParams1, bundle);
            // The Future is awaited on the calling thread for up to 5000 ms, so this call blocks
            // until the bundle arrives or the wait times out.
            Future future = clientObj.d(callableObj,
                    5000L, null);
            try {
                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                // A non-zero code from the bundle is reported as a new g carrying that code, and
                // no activity is started.
                int responseCode = c.c.b.a.e.e.a_2.d(buyIntentBundle, "BillingClient");
                c.c.b.a.e.e.a_2.e(buyIntentBundle, "BillingClient");
                boolean hasError = responseCode != 0;
                if (hasError) {
                    c.c.b.a.e.e.a_2.b("BillingClient", new StringBuilder(52)
                            .append("Unable to buy item, Error response code: ")
                            .append(responseCode).toString());
                    g billingResult1 = new g();
                    billingResult1.a = responseCode;
                    clientObj.d.b.a.onPurchasesUpdated(billingResult1, null);
                    return;
                }
                // The PendingIntent stored under "BUY_INTENT" is passed to ProxyBillingActivity,
                // which the calling activity starts.
                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                intent.putExtra(
                        "BUY_INTENT",
                        (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                activity.startActivity(intent);
            } catch (TimeoutException | CancellationException timeoutOrCancellationException) {
                // The capacities 68 and 69 are the fixed text lengths: 39 or 40 characters for the
                // first phrase, plus 11 for "; for sku: " and 18 for "; try to reconnect".
                c.c.b.a.e.e.a_2.b("BillingClient", new StringBuilder(68 + String.valueOf(skusStr).length())
                        .append("Time out while launching billing flow: ")
                        .append("; for sku: ")
                        .append(skusStr)
                        .append("; try to reconnect").toString());
                billingResult = t.m;
                clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
                return;
            } catch (Exception exception) {
                c.c.b.a.e.e.a_2.b("BillingClient", new StringBuilder(69 + String.valueOf(skusStr).length())
                        .append("Exception while launching billing flow: ")
                        .append("; for sku: ")
                        .append(skusStr)
                        .append("; try to reconnect").toString());
                billingResult = t.l;
                clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
                return;
            }
        } else {
            // Without k support, l0 is chosen when a replacement exists and l otherwise. The
            // handling of the result matches the bundle branch above.
            Callable billingJavaClass;
            if (hasSkuToReplace) {
                billingJavaClass = new l0(clientObj, billingFlowParams1, skuDetails1);
            } else {
                billingJavaClass = new l(clientObj, skuDetails1, sku);
            }
            long timeout = 5000L;
            Future future = clientObj.d(billingJavaClass, timeout, null);

            try {
                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int responseCode = c.c.b.a.e.e.a_2.d(buyIntentBundle, "BillingClient");
                c.c.b.a.e.e.a_2.e(buyIntentBundle, "BillingClient");
                if (responseCode != 0) {
                    c.c.b.a.e.e.a_2.b("BillingClient", new StringBuilder(52)
                            .append("Unable to buy item, Error response code: ")
                            .append(responseCode).toString());
                    g billingResult1 = new g();
                    billingResult1.a = responseCode;
                    clientObj.d.b.a.onPurchasesUpdated(billingResult1, null);
                    return;
                }
                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                intent.putExtra(
                        "BUY_INTENT",
                        (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                activity.startActivity(intent);
            } catch (TimeoutException | CancellationException rethrown) {
                StringBuilder sb2 = new StringBuilder(68 + String.valueOf(skusStr).length());
                sb2.append("Time out while launching billing flow: ");
                sb2.append("; for sku: ");
                sb2.append(skusStr);
                sb2.append("; try to reconnect");
                c.c.b.a.e.e.a_2.b("BillingClient", sb2.toString());
                billingResult = t.m;
                clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
                return;
            } catch (Exception exception) {
                StringBuilder sb3 = new StringBuilder(69 + String.valueOf(skusStr).length());
                sb3.append("Exception while launching billing flow: ");
                sb3.append("; for sku: ");
                sb3.append(skusStr);
                sb3.append("; try to reconnect");
                c.c.b.a.e.e.a_2.b("BillingClient", sb3.toString());
                billingResult = t.l;
                clientObj.d.b.a.onPurchasesUpdated(billingResult, null);
                return;
            }
        }
        billingResult = t.k;
    }

    /*
     * Stores the SKU details and the price of the premium features.
     */
    @Override
    public void onSkuDetailsResponse(g billingResult, List<SkuDetails> list) {
        // A non-zero code or a null list leaves skuDetails and the price unchanged. If the list
        // repeats premium_features, the last entry wins.
        if (billingResult.a == 0 && list != null) {
            for (SkuDetails details : list) {
                String sku = details.a();
                String price = details.b.optString("price");
                if ("premium_features".equals(sku)) {
                    skuDetails = details;
                    premiumFeaturesPrice = price;
                }
            }
        }
    }

    /**
     * Query and handle purchases
     */
    public void queryPurchases() {
        // Runs synchronously: the m task is awaited for up to 5000 ms on the calling thread, which
        // is the setup callback when it is called from onBillingSetupFinished.
        Log.i("Billing Query", "Querying purchases");
        // Query purchases
        d_2 clientObj = (d_2) this.billingClient;
        Purchase.a_2 purchasesResultObj;
        Callable callable;
        // Every failure path builds a Purchase.a_2 with a fixed result and a null list, so the
        // code below reads one shape: t.l when the client isn't ready, t.m on timeout or
        // cancellation, and t.j on any other exception.
        if (!clientObj.a()) {
            g billingResultObj = t.l;
            purchasesResultObj = new Purchase.a_2(billingResultObj, null);
        } else {
            if (TextUtils.isEmpty("inapp")) {
                c.c.b.a.e.e.a_2.b("BillingClient", "Please provide a valid SKU type.");
                g billingResultObj = t.f;
                purchasesResultObj = new Purchase.a_2(billingResultObj, null);
            } else {
                callable = new m(clientObj, "inapp");
                Future future = clientObj.d(callable, 5000L, null);
                long timeout = 5000;
                try {
                    purchasesResultObj = (Purchase.a_2) future.get(timeout, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException exceptions) {
                    g billingResultObj = t.m;
                    purchasesResultObj = new Purchase.a_2(billingResultObj, null);
                } catch (Exception exception) {
                    g billingResultObj = t.j;
                    purchasesResultObj = new Purchase.a_2(billingResultObj, null);
                }
            }
        }
        g billingResult = purchasesResultObj.b;
        String debugString = "Billing result from query: ";
        Log.i("Billing Query", debugString + billingResult.a);

        Purchase.a_2 purchasesResult_inapp = purchasesResultObj;
        // Only a 0 code touches the preferences. Failed queries keep the stored flag as it is.
        if (purchasesResult_inapp.b.a == 0) {
            Log.i("Billing Query", "Query response code was OK");
            // An empty successful result clears a previously set supporter flag, which revokes
            // premium status when the purchase is no longer returned.
            if (purchasesResult_inapp.a.isEmpty()) {
                Log.i("Billing Query", "Nothing has been purchased!");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs.getBoolean("supporter", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("supporter", false);
                    editor.apply();
                }
            }
            // Each returned purchase goes through handlePurchase, which sets the flag again and
            // acknowledges the purchase if it is still unacknowledged.
            for (Purchase purchase : purchasesResult_inapp.a) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Consumes the token that handlePurchase stored last, so it throws NullPointerException if no
     * purchase has been handled since the instance was created. The listener reports success only
     * for code 0 with a token.
     */
    public void resetInAppPurchases() {
        i localShallowCopyConsumeListener = new i() {
            @Override
            public void onConsumeResponse(g billingResult, String purchaseToken) {
                Log.i("Purchase Consumed", (billingResult.a == 0 && purchaseToken != null) ? "SUCCESSFULLY consumed PURCHASE" : "DID NOT consume PURCHASE");
            }
        };
        d_2 clientObj = (d_2) this.billingClient;
        h consumeParams_ = this.consumeParams;
        g billingResult = null;

        // When the client isn't ready, the listener gets t.l with the stored token and nothing is
        // sent. This method never changes the supporter preference.
        if (!clientObj.a()) {
            billingResult = t.l;
            localShallowCopyConsumeListener.onConsumeResponse(billingResult, consumeParams_.a);
            return;
        }

        // z runs the consume with the listener, and a0 receives the listener and the params. When
        // d returns no Future, clientObj.c() is reported at once.
        if ((Future) clientObj.d(new z(clientObj, consumeParams_, localShallowCopyConsumeListener), 30000L, new a0(localShallowCopyConsumeListener, consumeParams_)) == null) {
            billingResult = clientObj.c();
            localShallowCopyConsumeListener.onConsumeResponse(billingResult, consumeParams_.a);
            return;
        }
        return;

    }

    /**
     * Configure billing and start the connection to the billing service.
     * @param context the context for the manager
     */
    public void configureBilling(Context context) {
        // context is stored before the null check, so a null argument leaves this.context null and
        // then throws.
        this.context = context;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Each call builds a new d_2 that replaces any previous client; the old client is not
        // closed here.
        billingClient = new d_2(null, context, this);
        d_2 clientObj = (d_2) billingClient;
        g billingResult = null;
        // The fresh client is checked anyway. a() returning true, state 1 or state 3 each report a
        // result to onBillingSetupFinished and stop before binding.
        if (clientObj.a()) {
            c.c.b.a.e.e.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingResult = t.k;
            onBillingSetupFinished(billingResult);
            return;
        }

        int i = clientObj.a;
        if (i == 1) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
            billingResult = t.d;
            onBillingSetupFinished(billingResult);
            return;
        }

        if (i == 3) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            billingResult = t.l;
            onBillingSetupFinished(billingResult);
            return;
        }

        // State 1 is set before binding, so another setup on this client would take the "already
        // connecting" branch. It is set back to 0 at the end when binding fails.
        clientObj.a = 1;
        x billingClientLifecycleManagerObj = clientObj.d;
        w localBroadcastManagerObj = billingClientLifecycleManagerObj.b;
        Context context1 = billingClientLifecycleManagerObj.a;
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Register receiver
        if (!localBroadcastManagerObj.b) {
            context1.registerReceiver(localBroadcastManagerObj.c_4.b, intentFilter);
            localBroadcastManagerObj.b = true;
        }
        c.c.b.a.e.e.a_2.a("BillingClient", "Starting in-app billing setup.");
        // s receives this and serves as the ServiceConnection passed to bindService below.
        clientObj.g = new s(clientObj, this);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        PackageManager packageManagerObj = clientObj.e.getPackageManager();
        // Only the first resolved service is considered, and only when it belongs to
        // com.android.vending and has a class name.
        List<ResolveInfo> list = packageManagerObj.queryIntentServices(intent, 0);

        if (list != null && !list.isEmpty()) {
            ResolveInfo resolveInfo = list.get(0);
            if (resolveInfo.serviceInfo != null) {
                String packageName = resolveInfo.serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;
                if ("com.android.vending".equals(packageName) && className != null) {
                    ComponentName component = new ComponentName(packageName, className);
                    Intent serviceIntent = new Intent(intent);
                    serviceIntent.setComponent(component);
                    serviceIntent.putExtra("playBillingLibraryVersion", clientObj.b);
                    Context context2 = clientObj.e;
                    ServiceConnection serviceConnection = clientObj.g;
                    // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns without
                    // calling onBillingSetupFinished itself.
                    if (context2.bindService(serviceIntent, serviceConnection, 1)) {
                        c.c.b.a.e.e.a_2.a("BillingClient", "Service was bonded successfully.");
                        return;
                    }
                    c.c.b.a.e.e.a_2.b("BillingClient", "Connection to Billing service is blocked.");
                } else {
                    c.c.b.a.e.e.a_2.b("BillingClient", "The device doesn't have valid Play Store.");
                }
            }
        }

        // Every path that fails to bind resets the state to 0 and reports t.c, and
        // onBillingSetupFinished then still runs both queries.
        clientObj.a = 0;
        c.c.b.a.e.e.a_2.a("BillingClient", "Billing service unavailable on device.");
        billingResult = t.c;

        onBillingSetupFinished(billingResult);
    }



}
