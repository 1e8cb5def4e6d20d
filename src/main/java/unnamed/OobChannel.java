package unnamed;

import com.google.common.base.MoreObjects;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * A channel backed by a single {@link d7}.
 */
public final class OobChannel extends j4 implements z3<Object> {
  private static final Logger log = Logger.getLogger(OobChannel.class.getName());

  public d7 subchannel;
  public CountDownLatch terminationLatch;
  public ScheduledExecutorService scheduledExecutor;
  public Executor executor;
  public a4 logId;
  public String authority;
  public u5 callTracer;
  public x5.f transportProvider;
  public h6 errorHandler;

  @Override
  public a4 a() {
    return logId;
  }

  @Override
  public String c() {
    return authority;
  }

  @Override
  public <RequestT, ResponseT> a3<RequestT, ResponseT>
      h(n4<RequestT, ResponseT> methodDescriptor, x2 callOptions) {
    return new x5<RequestT, ResponseT>(
        methodDescriptor,
         callOptions.e() == null ? executor : callOptions.e(),
        callOptions,
        transportProvider,
        scheduledExecutor,
        callTracer,
        false);
  }

  @Override
  public boolean i(long time, TimeUnit unit) throws InterruptedException {
    return terminationLatch.await(time, unit);
  }

  @Override
  public i3 k(boolean requestConnection) {
    if (subchannel == null) {
      return i3.IDLE;
    } else {
      return subchannel.I();
    }
  }

  @Override
  public void m() {
    subchannel.O();
  }

  @Override
  public j4 n() {
    errorHandler.b(b5.j.r("OobChannel.shutdown() called"));
    return this;
  }

  @Override
  public j4 o() {
    errorHandler.d(b5.j.r("OobChannel.shutdownNow() called"));
    return this;
  }

  public d7 getSubchannel() {
    return subchannel;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("logId", logId.d())
        .add("authority", authority)
        .toString();
  }
}
