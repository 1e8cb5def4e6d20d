// Stand-in for gRPC's io.grpc.internal.ManagedClientTransport (grpc-core), with only the
// shutdowns a channel hands on to the transport that holds its pending calls.
package io.grpc.internal;

import io.grpc.Status;

public interface ManagedClientTransport {

    /** Orderly shutdown with the status: calls already running may finish. */
    void shutdown(Status status);

    /** Forceful shutdown with the status: running calls are failed with it. */
    void shutdownNow(Status status);
}
