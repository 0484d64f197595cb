/*
 * Sends text/plain POST requests through one shared OkHttpClient, in one of two ways. The static
 * post blocks on the caller's thread and throws on a non-2xx status. The instance post queues the
 * call and hands the outcome back through TaskRunner on the main thread: any 2xx body goes to
 * onSuccess, and a failure or other status goes to onFailed. A null body is sent as an empty
 * string in both cases.
 */
package com.galtenor.kxqp.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts a body to the app's server; the answer comes back on the main thread. */
public class OkNetUtil {
    private static final OkNetUtil INSTANCE = new OkNetUtil();
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        void onSuccess(String response);

        void onFailed(String msg);
    }

    public static OkNetUtil getInstance() {
        return INSTANCE;
    }

    /** Posts on the calling thread (a worker's) and returns the answer's text. */
    public static String post(String url, String body) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body == null ? "" : body)).build();
        // try-with-resources closes the response, and its body with it, once the text is read or
        // the status check throws.
        try (Response response = INSTANCE.client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return response.body() == null ? "" : response.body().string();
        }
    }

    public void post(String url, String body, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body == null ? "" : body)).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a missing exception message into the text "null", so
                // onFailed never receives null.
                TaskRunner.runOnUiThread(() -> callback.onFailed(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread, before the hop to the main thread, so
                // the UI callback does no network reading.
                String text = response.body() == null ? "" : response.body().string();
                boolean ok = response.isSuccessful();
                TaskRunner.runOnUiThread(() -> {
                    if (ok) callback.onSuccess(text);
                    else callback.onFailed("HTTP " + response.code());
                });
            }
        });
    }

    public void request(String url, String body, Callback callback) {
        post(url, body, callback);
    }
}
