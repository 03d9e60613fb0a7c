// Stand-in for the billing wrapper around Play billing (neither is available here). It answers as
// for a user who has paid nothing: connect() makes it ready, every purchase fails (reported through
// onBillingError), and the owned purchases it reports are none. Only simulatePurchaseForTest, for
// tests, can report a product bought (and owned from then on).
package billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import catalog.ProductType;
import purchases.BillingResponse;
import purchases.PurchaseInfo;

public class BillingManager {
    private final List<String> subscriptionIds = new ArrayList<>();
    private final List<PurchaseInfo> ownedProducts = new ArrayList<>();
    private final List<PurchaseInfo> ownedSubscriptions = new ArrayList<>();
    private BillingCallback callback;
    private boolean ready;

    public BillingManager(Context context, String licenseKey) {
    }

    public BillingManager setProductIds(List<String> productIds) {
        return this;
    }

    public BillingManager setSubscriptionIds(List<String> subscriptionIds) {
        this.subscriptionIds.addAll(subscriptionIds);
        return this;
    }

    // Acknowledging, consuming and logging act on completed purchases; none completes here.
    public BillingManager autoAcknowledge() {
        return this;
    }

    public BillingManager autoConsume() {
        return this;
    }

    public BillingManager enableLogging() {
        return this;
    }

    public BillingManager connect() {
        ready = true;
        return this;
    }

    public void setBillingCallback(BillingCallback callback) {
        this.callback = callback;
    }

    public boolean isReady() {
        return ready;
    }

    public void purchase(Activity activity, String productId) {
        if (callback != null) {
            callback.onBillingError(this, new BillingResponse("Purchase of " + productId + " cancelled: no billing service"));
        }
    }

    /** Reports the owned one-time products, then the owned subscriptions (none unless a test bought one). */
    public void fetchPurchasedProducts() {
        if (callback != null) {
            callback.onPurchasedProductsFetched(ProductType.INAPP, new ArrayList<>(ownedProducts));
            callback.onPurchasedProductsFetched(ProductType.SUBS, new ArrayList<>(ownedSubscriptions));
        }
    }

    /** Test-only: records productId as bought and reports the purchase as the store would. */
    public void simulatePurchaseForTest(String productId) {
        PurchaseInfo purchase = new PurchaseInfo(productId);
        (subscriptionIds.contains(productId) ? ownedSubscriptions : ownedProducts).add(purchase);
        if (callback != null) {
            callback.onProductsPurchased(Collections.singletonList(purchase));
        }
    }
}
