package unnamed;

/**
 * The answer to a request sent through NetWorkHelper.
 */
public interface ConfigRequestCallback {
    /** The response body of a 2xx answer. */
    void onRequestSuccess(String body);

    /** An HTTP status other than 2xx, or -1 when no answer came, with its message. */
    void onRequestFailed(int code, String msg);
}
