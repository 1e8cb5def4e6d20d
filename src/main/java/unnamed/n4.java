package unnamed;

import io.grpc.MethodDescriptor;

/**
 * gRPC's MethodDescriptor under a lost name: the method a call is made of.
 */
public final class n4<ReqT, RespT> {
    public final MethodDescriptor<ReqT, RespT> descriptor;

    public n4(MethodDescriptor<ReqT, RespT> descriptor) {
        this.descriptor = descriptor;
    }
}
