/*
 * Final class built from a long; it declares no fields or methods.
 */
package unnamed;

public final class LongValue {

    public LongValue(long value) {
    }

}
