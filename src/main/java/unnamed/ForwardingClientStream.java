/*
 * Abstract ClientCall whose flow-control, cancellation, readiness, compression and attribute
 * methods pass straight to the call subclasses return from delegate(). start and sendMessage are
 * not overridden here, so subclasses must implement them.
 */
package unnamed;

import com.google.common.base.MoreObjects;

import io.grpc.Attributes;
import io.grpc.ClientCall;

/**
 * A {@link ClientCall} wrapper which forwards all calls to a delegate.
 */
public abstract class ForwardingClientStream<ReqT, RespT> extends ClientCall<ReqT, RespT> {
    @Override
    public void request(int numMessages) {
        // Forwarded unchanged; numMessages is neither checked nor counted here.
        delegate().request(numMessages);
    }

    @Override
    public void cancel(String message, Throwable cause) {
        delegate().cancel(message, cause);
    }

    @Override
    public void halfClose() {
        delegate().halfClose();
    }

    @Override
    public boolean isReady() {
        return delegate().isReady();
    }

    @Override
    public void setMessageCompression(boolean enable) {
        delegate().setMessageCompression(enable);
    }

    @Override
    public Attributes getAttributes() {
        return delegate().getAttributes();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
    }

    /** Returns the delegated {@link ClientCall}. */
    public abstract ClientCall<?, ?> delegate();
}
