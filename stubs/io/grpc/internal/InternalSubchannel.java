// Stand-in for gRPC's io.grpc.internal.InternalSubchannel (grpc-core, not public there), a
// connection to one address group, with only what OobChannel calls.
package io.grpc.internal;

import io.grpc.ConnectivityState;

public abstract class InternalSubchannel {

    public abstract ConnectivityState getState();

    public abstract void resetConnectBackoff();
}
