/*
 * Consumer that checks each ProductDetailsParams passed to it and throws IllegalArgumentException
 * when it is null; a non-null object of another type fails the cast instead.
 */
package billing;

import com.android.billingclient.api.BillingFlowParams;

import java.util.function.Consumer;

public final class ProductParamsValidator implements Consumer {
    @Override
    public final void accept(Object obj) {
        BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) obj;
        if (params == null) {
            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
        }
    }
}
