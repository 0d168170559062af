/*
 * Predicate over ProductDetailsParams that rejects every element, since test casts its argument
 * and then returns false.
 */
package billing;

import com.android.billingclient.api.BillingFlowParams;

import java.util.function.Predicate;

public final class ProductFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) obj;
        return false;
    }
}
