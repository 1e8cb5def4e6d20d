package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * gRPC's ClientCallImpl under a lost name: a call made by a channel, holding what it was built
 * with.
 */
public final class x5<ReqT, RespT> extends a3<ReqT, RespT> {

    /** gRPC's ClientStreamProvider: gives a call the stream of a transport. */
    public interface f {
    }

    public final n4<ReqT, RespT> method;
    /** The executor the call's callbacks run on. */
    public final Executor callExecutor;
    public final x2 callOptions;
    public final f clientStreamProvider;
    public final ScheduledExecutorService deadlineCancellationExecutor;
    public final u5 channelCallsTracer;
    public final boolean retryEnabled;

    public x5(n4<ReqT, RespT> method, Executor callExecutor, x2 callOptions,
            f clientStreamProvider, ScheduledExecutorService deadlineCancellationExecutor,
            u5 channelCallsTracer, boolean retryEnabled) {
        this.method = method;
        this.callExecutor = callExecutor;
        this.callOptions = callOptions;
        this.clientStreamProvider = clientStreamProvider;
        this.deadlineCancellationExecutor = deadlineCancellationExecutor;
        this.channelCallsTracer = channelCallsTracer;
        this.retryEnabled = retryEnabled;
    }
}
