/*
 * Checks small library rules: ArrayUtils intersection, Range containment, EquivalentAddressGroup
 * equality, ForwardingClientStream delegation, and OobChannel's state, calls and shutdown. The
 * gRPC objects are built directly with their fields set by hand, so each test shows which fields a
 * method reads. Fake transports, subchannels and delegates record every call they get in a list,
 * which is compared with the expected order at the end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.grpc.Attributes;
import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.ConnectivityState;
import io.grpc.InternalLogId;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.internal.ClientCallImpl;
import io.grpc.internal.InternalSubchannel;
import io.grpc.internal.ManagedClientTransport;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void intersectionKeepsTheFirstArraysOrder() {
        // x is not in b, so it is dropped, and the order follows a rather than b: c, a, b.
        String[] a = {"c", "x", "a", "b"};
        String[] b = {"a", "b", "c"};
        assertEquals(Arrays.asList("c", "a", "b"), ArrayUtils.intersection(a, b));
        // The array form returns the same elements in an array of the given component type.
        assertArrayEquals(new String[] {"c", "a", "b"}, ArrayUtils.intersectionArray(String.class, a, b));
    }

    @Test
    public void rangeContainsBothEndsAndAnEmptyRangeNothing() {
        // The anonymous Range supplies only start and end, while Range.Ranges supplies contains
        // and isEmpty.
        Range<Integer> range = range(1, 5);
        // Both ends count as inside: start <= v <= end.
        assertTrue(Range.Ranges.contains(range, 1));
        assertTrue(Range.Ranges.contains(range, 5));
        assertFalse(Range.Ranges.contains(range, 0));
        assertFalse(Range.Ranges.contains(range, 6));
        assertFalse(Range.Ranges.isEmpty(range));
        // A start above the end makes the range empty, so nothing, 3 included, meets 5 <= v <= 1.
        Range<Integer> empty = range(5, 1);
        assertTrue(Range.Ranges.isEmpty(empty));
        assertFalse(Range.Ranges.contains(empty, 3));
        try {
            // A null value throws NullPointerException with the message "value" instead of
            // returning false.
            Range.Ranges.contains(range, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("value", e.getMessage());
        }
    }

    @Test
    public void addressGroupsAreEqualByOrderAndAttributes() {
        SocketAddress a = InetSocketAddress.createUnresolved("a.test", 1);
        SocketAddress b = InetSocketAddress.createUnresolved("b.test", 2);
        List<SocketAddress> ab = new ArrayList<>(Arrays.asList(a, b));
        // The group keeps its own copy: clearing ab afterwards still leaves it equal to a fresh
        // group of a, b.
        EquivalentAddressGroup group = new EquivalentAddressGroup(ab);
        ab.clear();
        assertEquals(new EquivalentAddressGroup(Arrays.asList(a, b)), group);
        // Order counts: b, a is a different group.
        assertNotEquals(new EquivalentAddressGroup(Arrays.asList(b, a)), group);
        Attributes host = Attributes.newBuilder()
                .set(EquivalentAddressGroup.authorityOverrideKey, "host").build();
        // Attributes count too: a with an authority override differs from a without one, while two
        // equal attribute sets built separately compare equal.
        assertNotEquals(new EquivalentAddressGroup(a), new EquivalentAddressGroup(a, host));
        assertEquals(new EquivalentAddressGroup(a, host), new EquivalentAddressGroup(a,
                Attributes.newBuilder().set(EquivalentAddressGroup.authorityOverrideKey, "host").build()));
        try {
            // An empty list is refused when the group is built.
            new EquivalentAddressGroup(Collections.<SocketAddress>emptyList());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("addrs is empty", e.getMessage());
        }
    }

    @Test
    public void forwardingCallHandsEachCallToItsDelegate() {
        final List<String> seen = new ArrayList<>();
        final Attributes attrs = Attributes.EMPTY;
        final ClientCall<Object, Object> delegate = new ClientCall<Object, Object>() {
            @Override public void start(Listener<Object> listener, Metadata headers) { }
            @Override public void request(int n) { seen.add("request " + n); }
            @Override public void cancel(String m, Throwable c) { seen.add("cancel " + m + " " + c.getMessage()); }
            @Override public void halfClose() { seen.add("halfClose"); }
            @Override public void sendMessage(Object message) { }
            @Override public boolean isReady() { seen.add("isReady"); return false; }
            @Override public void setMessageCompression(boolean on) { seen.add("compression " + on); }
            @Override public Attributes getAttributes() { return attrs; }
        };
        // Only delegate() and the abstract start and sendMessage are given here, so every other
        // call must reach the delegate.
        ForwardingClientStream<Object, Object> call = new ForwardingClientStream<Object, Object>() {
            @Override public void start(Listener<Object> listener, Metadata headers) { }
            @Override public void sendMessage(Object message) { }
            @Override public ClientCall<?, ?> delegate() { return delegate; }
        };
        call.request(3);
        call.cancel("stop", new Exception("why"));
        call.halfClose();
        assertFalse(call.isReady());
        call.setMessageCompression(true);
        assertSame(attrs, call.getAttributes());
        // Each forwarded call appears once, in call order and with its arguments, and
        // getAttributes hands back the delegate's own object.
        assertEquals(Arrays.asList("request 3", "cancel stop why", "halfClose", "isReady", "compression true"), seen);
    }

    @Test
    public void oobChannelStateCallsAndShutdownMessages() throws Exception {
        final List<String> seen = new ArrayList<>();
        // The fields are set directly, with an executor that drops tasks and a transport that
        // records the Status given to each shutdown.
        OobChannel channel = new OobChannel();
        channel.logId = InternalLogId.allocate(OobChannel.class, null);
        channel.authority = "oob.test:443";
        channel.executor = command -> { };
        channel.transport = new ManagedClientTransport() {
            @Override public void shutdown(Status s) { seen.add("shutdown " + s.getCode() + " " + s.getDescription()); }
            @Override public void shutdownNow(Status s) { seen.add("now " + s.getCode() + " " + s.getDescription()); }
        };
        // With no subcannel set, getState reports IDLE even when a connection is requested.
        assertEquals(ConnectivityState.IDLE, channel.getState(true));
        channel.subchannel = new InternalSubchannel() {
            @Override public ConnectivityState getState() { return ConnectivityState.READY; }
            @Override public void resetConnectBackoff() { seen.add("reset"); }
        };
        // Once a subchannel is set, its state is reported, and resetConnectBackoff goes to it,
        // which shows as the "reset" entry.
        assertEquals(ConnectivityState.READY, channel.getState(false));
        channel.resetConnectBackoff();

        // A call with no executor of its own uses the channel's executor, while one set through
        // CallOptions.withExecutor takes precedence.
        ClientCallImpl<Void, Void> call = (ClientCallImpl<Void, Void>) channel.<Void, Void>newCall(null, CallOptions.DEFAULT);
        assertSame(channel.executor, call.callExecutor);
        Executor own = command -> { };
        call = (ClientCallImpl<Void, Void>) channel.<Void, Void>newCall(null, CallOptions.DEFAULT.withExecutor(own));
        assertSame(own, call.callExecutor);

        assertFalse(channel.isShutdown());
        // Both shutdowns return the channel. Each passes UNAVAILABLE to the transport's matching
        // method, with a description naming the call.
        assertSame(channel, channel.shutdown());
        assertSame(channel, channel.shutdownNow());
        assertTrue(channel.isShutdown());
        assertEquals(Arrays.asList("reset", "shutdown UNAVAILABLE OobChannel.shutdown() called",
                "now UNAVAILABLE OobChannel.shutdownNow() called"), seen);
        // toString shows the log id's number and the authority.
        assertEquals("OobChannel{logId=" + channel.getLogId().getId() + ", authority=oob.test:443}",
                channel.toString());
    }

    /**
     * A Range with fixed bounds, which may be given in either order.
     */
    private static Range<Integer> range(final int start, final int end) {
        return new Range<Integer>() {
            @Override public Integer getStart() { return start; }
            @Override public Integer getEndInclusive() { return end; }
        };
    }
}
