/*
 * Gives static entry points for sending a request with JSON parameters. sendRequest checks the
 * context, the URL and the network, and reports a failure with code -1 to the callback if any
 * check fails. It then builds one shared OkHttpClient with no proxy on first use and starts a
 * RequestRunnable on a new thread. Two native methods are implemented in the "base" library, which
 * is loaded when the class is initialized.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.text.TextUtils;

import java.net.Proxy;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ConfigRequestCallback;
import unnamed.RequestRunnable;

public class NetWorkHelper
{
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created lazily by sendRequest. getHttpClient returns null until the first request has passed
     * the checks.
     */
    public static OkHttpClient httpClient = null;

    public static MediaType getJsonMediaType()
    {
        return jsonMediaType;
    }

    public static OkHttpClient getHttpClient()
    {
        return httpClient;
    }

    public static void sendJsonRequest(
            Context context,
            String url,
            JSONObject params,
            ConfigRequestCallback callback
    ) {
        sendRequest(context, true, url, params, callback);
    }

    public static void sendRequest(
            Context context,
            boolean isJson,
            String url,
            JSONObject params,
            ConfigRequestCallback callback
    ) {
        if (context == null || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onRequestFailed(-1, "unavailable params!");
            }
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onRequestFailed(-1, "no network!");
            }
            return;
        }
        // Creation only happens after the checks pass, so a request rejected for bad input or no
        // network never builds the client.
        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder().proxy(Proxy.NO_PROXY).build();
        }
        new Thread(new RequestRunnable(context, params, url, callback, isJson)).start();
    }

    public static native String log(String resp);

    public static native String log1(String resp);

    static {
        System.loadLibrary("base");
    }

}
