/*
 * Looks up a t8 value by integer index.
 */
package unnamed;

public interface IndexedLookup {

    t8 get(int index);
}
