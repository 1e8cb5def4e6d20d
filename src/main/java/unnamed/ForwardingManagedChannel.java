/*
 * ManagedChannel whose lifecycle, connectivity and call-creation methods all go to one delegate
 * channel fixed at construction. Subclasses override only what they want to change; everything
 * else behaves as the delegate does. The shutdown methods return the delegate's own return value
 * rather than this wrapper.
 */
package unnamed;

import com.google.common.base.MoreObjects;

import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;

import java.util.concurrent.TimeUnit;

/** {@link ManagedChannel} which forwards its method calls to another channel. */
public abstract class ForwardingManagedChannel extends ManagedChannel {

    /**
     * Public and final, so subclasses and other code can reach the wrapped channel directly, and
     * it never changes after construction.
     */
    public final ManagedChannel delegate;

    public ForwardingManagedChannel(ManagedChannel delegate) {
        this.delegate = delegate;
    }

    @Override
    public ManagedChannel shutdown() {
        return delegate.shutdown();
    }

    @Override
    public ManagedChannel shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public ConnectivityState getState(boolean requestConnection) {
        return delegate.getState(requestConnection);
    }

    @Override
    public void enterIdle() {
        delegate.enterIdle();
    }

    @Override
    public void notifyWhenStateChanged(ConnectivityState source, Runnable callback) {
        delegate.notifyWhenStateChanged(source, callback);
    }

    @Override
    public void resetConnectBackoff() {
        delegate.resetConnectBackoff();
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> methodDescriptor,
                                                            CallOptions callOptions) {
        // Calls are created by the delegate with the same descriptor and options; this wrapper
        // adds nothing to them.
        return delegate.newCall(methodDescriptor, callOptions);
    }

    @Override
    public String authority() {
        return delegate.authority();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("delegate", delegate).toString();
    }
}
