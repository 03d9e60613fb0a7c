// Stand-in for the billing wrapper's product kinds (the wrapper is not available): one-time
// in-app products and subscriptions.
package catalog;

public enum ProductType {
    INAPP, SUBS
}
