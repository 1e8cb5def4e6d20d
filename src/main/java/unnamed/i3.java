package unnamed;

/**
 * gRPC's ConnectivityState under a lost name: the states of a channel or subchannel.
 */
public enum i3 {
    CONNECTING,
    READY,
    TRANSIENT_FAILURE,
    IDLE,
    SHUTDOWN
}
