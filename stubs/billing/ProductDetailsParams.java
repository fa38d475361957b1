// Stand-in for Play Billing's ProductDetailsParams.
package billing;

import helpers.BillingHelper;

public final class ProductDetailsParams {
    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(BillingHelper builder) {
        // Unlike Play Billing's builder, a missing ProductDetails is not rejected.
        this.productDetails = (ProductDetails) builder.productDetails;
        this.offerToken = (String) builder.offerToken;
    }
}
