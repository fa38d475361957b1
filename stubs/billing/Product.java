// Stand-in for Play Billing's QueryProductDetailsParams.Product.
package billing;

import com.google.android.gms.internal.ads.he;

public final class Product {
    public final String productId;
    public final String productType;

    public Product(he builder) {
        this.productId = builder.a;
        this.productType = builder.b;
    }
}
