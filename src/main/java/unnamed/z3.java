package unnamed;

/**
 * gRPC's InternalInstrumented under a lost name (T: its stats type): something with a log id.
 */
public interface z3<T> {

    /** The log id (getLogId). */
    a4 a();
}
