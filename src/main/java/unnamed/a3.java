package unnamed;

/**
 * gRPC's ClientCall under a lost name: what a channel's newCall answers.
 */
public abstract class a3<ReqT, RespT> {
}
