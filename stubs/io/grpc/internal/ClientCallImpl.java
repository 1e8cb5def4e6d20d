// Stand-in for gRPC's io.grpc.internal.ClientCallImpl (grpc-core, not public there): a call made
// by a channel, holding what it was built with. There is no transport here, so a started call
// is closed as unavailable.
package io.grpc.internal;

import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ClientCallImpl<ReqT, RespT> extends ClientCall<ReqT, RespT> {

    /** Gives a call the stream of a transport. */
    public interface ClientStreamProvider {
    }

    public final MethodDescriptor<ReqT, RespT> method;
    /** The executor the call's callbacks run on. */
    public final Executor callExecutor;
    public final CallOptions callOptions;
    public final ClientStreamProvider clientStreamProvider;
    public final ScheduledExecutorService deadlineCancellationExecutor;
    public final CallTracer channelCallsTracer;
    public final boolean retryEnabled;

    public ClientCallImpl(MethodDescriptor<ReqT, RespT> method, Executor callExecutor,
            CallOptions callOptions, ClientStreamProvider clientStreamProvider,
            ScheduledExecutorService deadlineCancellationExecutor, CallTracer channelCallsTracer,
            boolean retryEnabled) {
        this.method = method;
        this.callExecutor = callExecutor;
        this.callOptions = callOptions;
        this.clientStreamProvider = clientStreamProvider;
        this.deadlineCancellationExecutor = deadlineCancellationExecutor;
        this.channelCallsTracer = channelCallsTracer;
        this.retryEnabled = retryEnabled;
    }

    @Override
    public void start(final Listener<RespT> listener, Metadata headers) {
        // Any start, even a second one, closes the call; gRPC's call throws IllegalStateException
        // when started twice.
        callExecutor.execute(() -> listener.onClose(Status.UNAVAILABLE, new Metadata()));
    }

    @Override
    public void request(int numMessages) {
    }

    @Override
    public void cancel(String message, Throwable cause) {
    }

    @Override
    public void halfClose() {
    }

    /**
     * Messages are dropped with no state check; gRPC's call throws IllegalStateException when it
     * is not started, half-closed or cancelled.
     */
    @Override
    public void sendMessage(ReqT message) {
    }
}
