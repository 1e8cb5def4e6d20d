/*
 * Immutable group of socket addresses treated as one endpoint, with attributes attached. Every
 * constructor leads to the list-plus-attributes one, which copies the list, rejects an empty list
 * or null attributes, and caches the list's hash. Equality compares addresses in order and then
 * attributes, while the hash uses addresses only.
 */
package unnamed;

import com.google.common.base.Preconditions;

import io.grpc.Attributes;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EquivalentAddressGroup {
    /**
     * Attribute key under which a group can carry an authority string; nothing in this class reads
     * it.
     */
    public static final Attributes.Key<String> authorityOverrideKey =
            Attributes.Key.create("io.grpc.EquivalentAddressGroup.authorityOverride");

    public final List<SocketAddress> addrs;
    public final Attributes attrs;
    /**
     * Attributes are left out of the cached hash, which still holds because equal groups always
     * have equal address lists.
     */
    public final int hash;

    public EquivalentAddressGroup(List<SocketAddress> addrs) {
        this(addrs, Attributes.EMPTY);
    }

    public EquivalentAddressGroup(SocketAddress address) {
        this(address, Attributes.EMPTY);
    }

    public EquivalentAddressGroup(SocketAddress address, Attributes attrs) {
        this(Collections.singletonList(address), attrs);
    }

    public EquivalentAddressGroup(List<SocketAddress> addrs, Attributes attrs) {
        Preconditions.checkArgument(!addrs.isEmpty(), "addrs is empty");
        // The copy is taken before wrapping, so later changes to the caller's list don't reach
        // this group or its cached hash.
        this.addrs = Collections.unmodifiableList(new ArrayList<SocketAddress>(addrs));
        this.attrs = Preconditions.checkNotNull(attrs, "attrs");
        this.hash = this.addrs.hashCode();
    }

    /**
     * Returns an immutable list of the equivalent addresses.
     */
    public List<SocketAddress> getAddrs() {
        return addrs;
    }

    /**
     * Returns the attributes.
     */
    public Attributes getAttributes() {
        return attrs;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EquivalentAddressGroup)) {
            return false;
        }
        EquivalentAddressGroup that = (EquivalentAddressGroup) other;
        // Order matters: [a, b] and [b, a] are unequal although they hold the same addresses.
        if (this.addrs.size() != that.addrs.size()) {
            return false;
        }
        for (int i = 0; i < addrs.size(); i++) {
            if (!this.addrs.get(i).equals(that.addrs.get(i))) {
                return false;
            }
        }
        if (!this.attrs.equals(that.attrs)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // computed once from the address list only
        return hash;
    }

    @Override
    public String toString() {
        return "[" + addrs + "/" + attrs + "]";
    }


}
