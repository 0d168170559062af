package app.network;

import chain.RealInterceptorChain;
import http.Interceptor;
import http.Response;
import org.jetbrains.annotations.NotNull;

/** Attaches an exchange from the chain's call to a copy of the chain and proceeds with its request. */
public final class ConnectInterceptor implements Interceptor {

    /**
     * The private constructor makes this the only instance.
     */
    public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

    private ConnectInterceptor() {}

    @Override
    @NotNull
    public Response intercept(@NotNull Interceptor.Chain chain) {
        // Assumes the chain is a RealInterceptorChain. Any other Chain implementation throws
        // ClassCastException.
        RealInterceptorChain realChain = (RealInterceptorChain)chain;
        // Mask 61 keeps every field but the exchange at its current value
        RealInterceptorChain exchangeChain = RealInterceptorChain.copy$default(realChain, 0, realChain.getCall().initExchange(realChain), null, 0,0,0, 61, null);
        // Proceeding on the copy, not realChain, passes the new exchange along with the request.
        return exchangeChain.proceed(realChain.getRequest());
    }

}
