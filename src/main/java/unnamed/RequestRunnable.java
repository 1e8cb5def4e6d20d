/*
 * Holds the params, url, callback and body format, and does all its work in run: it builds the
 * body, makes one blocking call, and maps 2xx to success and anything else to failure.
 */
package unnamed;

import android.content.Context;

import com.calbetor.lib.base.NetWorkHelper;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One POST of the params to the url with NetWorkHelper's client, as a JSON body or as form
 * fields; the answer goes to the callback on the thread that runs it.
 */
public class RequestRunnable implements Runnable {
    private final JSONObject params;
    private final String url;
    private final ConfigRequestCallback callback;
    private final boolean isJson;

    public RequestRunnable(Context context, JSONObject params, String url,
                           ConfigRequestCallback callback, boolean isJson) {
        this.params = params;
        this.url = url;
        this.callback = callback;
        this.isJson = isJson;
    }

    @Override
    public void run() {
        RequestBody body;
        if (isJson) {
            // The whole params object is sent as one JSON text, nested values included.
            body = RequestBody.create(NetWorkHelper.getJsonMediaType(), params.toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Form fields are flat, so a nested object or array is sent as its JSON text and a
                // JSON null as "null".
                form.add(key, String.valueOf(params.opt(key)));
            }
            body = form.build();
        }
        Request request = new Request.Builder().url(url).post(body).build();
        int code;
        String text;
        // execute blocks until the answer arrives, so run must not be called on the Android main
        // thread; the response is closed only after the body has been read.
        try (Response response = NetWorkHelper.getHttpClient().newCall(request).execute()) {
            code = response.code();
            // A failed status passes on only the HTTP reason phrase, not the body.
            text = response.isSuccessful() ? response.body().string() : response.message();
        } catch (IOException e) {
            code = -1;
            text = e.getMessage();
        }
        // The request is sent even without a callback; only the answer is dropped.
        if (callback == null) {
            return;
        }
        if (code >= 200 && code < 300) {
            callback.onRequestSuccess(text);
        } else {
            callback.onRequestFailed(code, text);
        }
    }
}
