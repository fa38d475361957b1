// Stand-in for Play Billing's ProductDetails of a one-time product.
package billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    public final String productId;
    public final String productType;
    /**
     * Fixed here, where Play Billing reads these tokens from the product's JSON.
     */
    public final String skuDetailsToken = "";
    public final String serializedDocId = null;
    public final JSONObject jsonDetails = new JSONObject();
    private final OfferDetails offer;

    public ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.offer = new OfferDetails("offer:" + productId);
        try {
            jsonDetails.put("productId", productId).put("type", productType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public OfferDetails offerDetails() {
        return offer;
    }

    public static final class OfferDetails {
        public final String offerToken;

        OfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }
    }
}
