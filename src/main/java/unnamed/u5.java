package unnamed;

/**
 * gRPC's CallTracer under a lost name: a channel hands it to each call it makes; nothing here
 * reads it.
 */
public final class u5 {
}
