package unnamed;

/**
 * gRPC's subchannel (a connection to one address group) under a lost name, with only what
 * OobChannel calls.
 */
public interface d7 {

    /** The subchannel's connectivity state (getState). */
    i3 I();

    /** Drops the reconnect backoff (resetConnectBackoff). */
    void O();
}
