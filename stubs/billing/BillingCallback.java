// Stand-in for the billing wrapper's event listener (the wrapper is not available): how
// BillingManager reports errors, products, purchases and owned purchases.
package billing;

import java.util.List;

import catalog.ProductType;
import purchases.BillingResponse;
import purchases.ProductInfo;
import purchases.PurchaseInfo;

public interface BillingCallback {
    void onBillingError(BillingManager manager, BillingResponse response);

    void onProductsFetched(List<ProductInfo> list);

    void onProductsPurchased(List<PurchaseInfo> list);

    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> list);

    void onPurchaseConsumed(PurchaseInfo purchaseInfo);

    void onPurchaseAcknowledged(PurchaseInfo purchaseInfo);
}
