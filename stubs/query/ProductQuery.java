// Stand-in for Play Billing's QueryProductDetailsParams: the product list its builder holds.
package query;

import java.util.List;

import util.Holder;

public final class ProductQuery {
    public final List products;

    public ProductQuery(Holder builder) {
        this.products = (List) builder.value;
    }
}
