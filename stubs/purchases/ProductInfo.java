// Stand-in for the billing wrapper's product details (the wrapper is not available). No store is
// reachable here, so no product details are ever fetched and none is made.
package purchases;

public class ProductInfo {
    private ProductInfo() {
    }
}
