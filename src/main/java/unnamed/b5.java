package unnamed;

import io.grpc.Status;

/**
 * gRPC's Status under a lost name, over io.grpc.Status.
 */
public final class b5 {
    /** UNAVAILABLE, with no description. */
    public static final b5 j = new b5(Status.UNAVAILABLE);

    public final Status status;

    private b5(Status status) {
        this.status = status;
    }

    /** The same status with the description (withDescription). */
    public b5 r(String description) {
        return new b5(status.withDescription(description));
    }
}
