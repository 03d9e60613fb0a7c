// Stand-in for the billing wrapper's purchase record (the wrapper is not available): the id of the
// product bought. Only BillingManager's test-only purchase makes one.
package purchases;

public class PurchaseInfo {
    private final String product;

    public PurchaseInfo(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }
}
