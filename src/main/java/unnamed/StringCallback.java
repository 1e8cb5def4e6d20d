/*
 * A single-method callback that hands one String result back to its caller.
 */
package unnamed;

/**
 * Gets one text value back from an asynchronous call.
 */
public interface StringCallback {
    void onCallBack(String value);
}
