package unnamed;

/**
 * What a channel's shutdown is handed to (gRPC's transport that holds the pending calls):
 * the status the channel closes with.
 */
public interface h6 {

    /** Orderly shutdown with the status: calls already running may finish (shutdown). */
    void b(b5 status);

    /** Forceful shutdown with the status: running calls are failed with it (shutdownNow). */
    void d(b5 status);
}
