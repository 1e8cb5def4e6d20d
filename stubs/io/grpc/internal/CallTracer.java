// Stand-in for gRPC's io.grpc.internal.CallTracer (grpc-core, not public there): a channel hands
// it to each call it makes; nothing here reads it.
package io.grpc.internal;

public final class CallTracer {
}
