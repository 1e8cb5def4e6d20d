/*
 * Source of long readings, with a factory that creates tickers.
 */
package unnamed;

public interface Ticker {
    public interface Factory {
        Ticker create();
    }

    long read();

}
