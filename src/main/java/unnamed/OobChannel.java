/*
 * ManagedChannel that sends every call over one subchannel's transport and exposes shutdown, state
 * and termination for that single connection. All collaborators are public fields assigned from
 * outside after construction. newCall, getState, shutdown and awaitTermination read them, so they
 * must be set before use. newCall builds a ClientCallImpl over the shared transportProvider and
 * scheduled executor, and uses the channel executor when the call options name none. Shutdown sets
 * a flag and forwards a status to the transport. Termination is signalled through
 * terminationLatch, which isTerminated and awaitTermination watch.
 */
package unnamed;

import com.google.common.base.MoreObjects;

import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.ConnectivityState;
import io.grpc.InternalLogId;
import io.grpc.InternalWithLogId;
import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.internal.CallTracer;
import io.grpc.internal.ClientCallImpl;
import io.grpc.internal.InternalSubchannel;
import io.grpc.internal.ManagedClientTransport;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * A channel backed by a single {@link InternalSubchannel}.
 */
public final class OobChannel extends ManagedChannel implements InternalWithLogId {
  private static final Logger log = Logger.getLogger(OobChannel.class.getName());

  public InternalSubchannel subchannel;
  public CountDownLatch terminationLatch;
  public ScheduledExecutorService scheduledExecutor;
  public Executor executor;
  public InternalLogId logId;
  public String authority;
  public CallTracer callTracer;
  public ClientCallImpl.ClientStreamProvider transportProvider;
  public ManagedClientTransport transport;
  /**
   * volatile, so isShutdown sees a flag set by shutdown or shutdownNow on another thread.
   */
  private volatile boolean shutdown;

  @Override
  public InternalLogId getLogId() {
    return logId;
  }

  @Override
  public String authority() {
    return authority;
  }

  @Override
  public <RequestT, ResponseT> ClientCall<RequestT, ResponseT>
      newCall(MethodDescriptor<RequestT, ResponseT> methodDescriptor, CallOptions callOptions) {
    return new ClientCallImpl<RequestT, ResponseT>(
        methodDescriptor,
         callOptions.getExecutor() == null ? executor : callOptions.getExecutor(),
        callOptions,
        transportProvider,
        scheduledExecutor,
        callTracer,
        false);
  }

  @Override
  public boolean awaitTermination(long time, TimeUnit unit) throws InterruptedException {
    return terminationLatch.await(time, unit);
  }

  @Override
  public ConnectivityState getState(boolean requestConnection) {
    // With no subchannel the channel reports IDLE, and requestConnection is ignored in either
    // case.
    if (subchannel == null) {
      return ConnectivityState.IDLE;
    } else {
      return subchannel.getState();
    }
  }

  @Override
  public void resetConnectBackoff() {
    subchannel.resetConnectBackoff();
  }

  @Override
  public ManagedChannel shutdown() {
    shutdown = true;
    transport.shutdown(Status.UNAVAILABLE.withDescription("OobChannel.shutdown() called"));
    return this;
  }

  @Override
  public boolean isShutdown() {
    return shutdown;
  }

  @Override
  public boolean isTerminated() {
    // The channel counts as terminated only once the latch reaches zero, and counting it down
    // happens outside this class.
    return terminationLatch.getCount() == 0;
  }

  @Override
  public ManagedChannel shutdownNow() {
    shutdown = true;
    transport.shutdownNow(Status.UNAVAILABLE.withDescription("OobChannel.shutdownNow() called"));
    return this;
  }

  public InternalSubchannel getSubchannel() {
    return subchannel;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("logId", logId.getId())
        .add("authority", authority)
        .toString();
  }
}
