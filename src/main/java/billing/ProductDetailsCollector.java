/*
 * Adapts a one-argument consumer into a ResultListCallback call: each accepted object is cast to
 * BillingResult and reported along with a fresh empty list.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ProductDetailsCollector implements Consumer {
    public final ResultListCallback callback;

    public ProductDetailsCollector(ResultListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        this.callback.onResult((BillingResult) obj, new ArrayList());
    }
}
