package unnamed;

import io.grpc.CallOptions;

import java.util.concurrent.Executor;

/**
 * gRPC's CallOptions under a lost name, over io.grpc.CallOptions.
 */
public final class x2 {
    public final CallOptions options;

    public x2(CallOptions options) {
        this.options = options;
    }

    /** The executor the options name for the call; null when they name none (getExecutor). */
    public Executor e() {
        return options.getExecutor();
    }
}
