package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * gRPC's ManagedChannel under a lost name, with only the members OobChannel implements.
 */
public abstract class j4 {

    /** The authority calls on this channel go to. */
    public abstract String c();

    /** A new call of the method with the options (newCall). */
    public abstract <RequestT, ResponseT> a3<RequestT, ResponseT> h(
            n4<RequestT, ResponseT> methodDescriptor, x2 callOptions);

    /** Waits up to the time for the channel to terminate; true when it did (awaitTermination). */
    public abstract boolean i(long time, TimeUnit unit) throws InterruptedException;

    /** The channel's connectivity state (getState). */
    public abstract i3 k(boolean requestConnection);

    /** Drops the reconnect backoff (resetConnectBackoff). */
    public abstract void m();

    /** Orderly shutdown: running calls go on, new ones fail (shutdown). */
    public abstract j4 n();

    /** Forceful shutdown: running calls are cancelled too (shutdownNow). */
    public abstract j4 o();
}
