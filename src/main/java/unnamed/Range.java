/*
 * Closed range of comparable values. Ranges tests membership with both bounds inclusive and treats
 * a start above the end as empty, so [5, 3] contains nothing.
 */
package unnamed;

public interface Range<T extends Comparable<? super T>> {
    T getStart();

    T getEndInclusive();

    final class Ranges {
        public static <T extends Comparable<? super T>> boolean contains(Range<T> range, T value) {
            // A null value fails fast with a NullPointerException labelled "value".
            java.util.Objects.requireNonNull(value, "value");
            return value.compareTo(range.getStart()) >= 0
                    && value.compareTo(range.getEndInclusive()) <= 0;
        }

        public static <T extends Comparable<? super T>> boolean isEmpty(Range<T> range) {
            return range.getStart().compareTo(range.getEndInclusive()) > 0;
        }
    }
}
