// Stand-in for the billing wrapper's error response (the wrapper is not available): what
// BillingCallback.onBillingError receives, saying why the request failed.
package purchases;

public class BillingResponse {
    private final String message;

    public BillingResponse(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
