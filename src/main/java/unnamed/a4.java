package unnamed;

/**
 * gRPC's InternalLogId under a lost name: the id an object is named by in logs.
 */
public final class a4 {
    private final long id;

    public a4(long id) {
        this.id = id;
    }

    /** The numeric id (getId). */
    public long d() {
        return id;
    }
}
