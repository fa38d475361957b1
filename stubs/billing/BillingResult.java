// Stand-in for Play Billing's BillingResult; it is its own builder.
package billing;

public class BillingResult {
    public int responseCode;
    public String debugMessage = "";

    public static BillingResult newBuilder() {
        return new BillingResult();
    }

    /**
     * Returns the builder itself, unlike Play Billing, whose build makes a separate result.
     */
    public BillingResult build() {
        return this;
    }
}
