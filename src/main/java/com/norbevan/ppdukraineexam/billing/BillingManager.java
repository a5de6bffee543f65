/*
 * Keeps one billing client and one list of known subscriptions for the activity. Every request is
 * wrapped by executeServiceRequest, which runs it at once while connected or runs it from the
 * setup callback after a successful reconnect. Store results from the purchase flow and from
 * queryPurchases both pass through onPurchasesUpdated, so the listener always receives the whole
 * shared list. Once setup first succeeds, the listener is told and the current subscriptions are
 * loaded; destroy ends the connection.
 */
package com.norbevan.ppdukraineexam.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play Billing client: connects on creation, reconnects before a request when the
 * connection was lost, and hands the user's subscriptions to the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Callbacks for the owner; onConsumeFinished is never called from this class.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, BillingResult result);
    }

    private final Activity activity;
    private final BillingUpdatesListener updatesListener;
    /**
     * queryPurchases clears this list and onPurchasesUpdated appends to it; the listener receives
     * this same list object each time.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private BillingClient billingClient;
    private boolean isServiceConnected;
    /**
     * Result code of the latest setup attempt; it stays SERVICE_DISCONNECTED until the first setup
     * answer arrives.
     */
    private int billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        // This manager is registered as the purchases listener, so purchase-flow results come back
        // through onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingClientResponseCode = billingResult.getResponseCode();
                // On a failed setup the runnable is dropped and isServiceConnected stays false, so
                // the request that triggered the connection does not run.
                if (billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next request reconnects through executeServiceRequest.
                isServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable request) {
        if (isServiceConnected) {
            request.run();
        } else {
            // The request runs inside the setup callback only when the response is OK, so it waits
            // for the connection.
            startServiceConnection(request);
        }
    }

    /**
     * New purchases are added to the known ones; the listener gets them all.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // Cancelled or failed flows, and a null list, leave the known purchases and the listener
        // untouched. Because this appends, a purchase reported twice appears twice until
        // queryPurchases clears the list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            purchases.addAll(purchaseList);
            updatesListener.onPurchasesUpdated(purchases);
        }
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        // The params are built before the request may wait for a reconnect, so the same item is
        // launched either way.
        final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * Replaces the known purchases with the user's current subscriptions.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // A synchronous query for subscriptions only; one-time products are not read here.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Clearing first and then feeding through onPurchasesUpdated makes the list
                    // equal the store's answer instead of growing.
                    purchases.clear();
                    onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
                }
            }
        });
    }

    public void acknowledgePurchase(Purchase purchase) {
        // An already acknowledged purchase needs no call.
        if (purchase.isAcknowledged()) {
            return;
        }
        final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void destroy() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
