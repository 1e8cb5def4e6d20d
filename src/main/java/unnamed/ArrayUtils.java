/*
 * Static array helpers: a UTF-8 charset constant, a shared empty string array, a read-only list
 * over an array copy, and an order-preserving intersection of two arrays, returned as a list or as
 * a typed array.
 */
package unnamed;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ArrayUtils {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static <T> List<T> asUnmodifiableList(T[] keysAndValues) {
        // The array is cloned first, so later writes to the caller's array do not show through the
        // returned list.
        return Collections.unmodifiableList(Arrays.asList(keysAndValues.clone()));
    }

    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Return an array with the type of {@code type}, containing the intersection of elements of {@code a} and
     * {@code b}.
     *
     * @param type the type of the array to create
     * @param a first array to be considered
     * @param b second array to be considered
     * @param <T> type of the array
     * @return an array containing the intersection both arrays or an empty array. Result order preserved the order of
     * {@code a}
     */
    public static <T> T[] intersectionArray(Class<T> type, T[] a, T[] b) {
        List<T> xs = intersection(a, b);

        // Array.newInstance supplies the runtime component type that a generic T[] cannot be
        // created with. The array is sized exactly, so toArray fills it in place.
        return xs.toArray((T[]) Array.newInstance(type, xs.size()));
    }

  /**
   * Nested scan, O(a.length × b.length). Each element of a adds at most one match, so duplicates
   * in a survive: a = [x, x], b = [x] gives [x, x]. Elements of a must be non-null because equals
   * is called on them.
   */
  public static <T> List<T> intersection(T[] a, T[] b) {
    List<T> intersection = new ArrayList<T>();
    for (T object: a) {
      for (T otherObject: b) {
        if (object.equals(otherObject)) {
          intersection.add(otherObject);
          break;
        }
      }
    }
    return intersection;
  }
}
