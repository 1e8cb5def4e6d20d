package unnamed;

/**
 * The element type IndexedLookup hands out; nothing in the project reads members of it.
 */
public interface t8 {
}
