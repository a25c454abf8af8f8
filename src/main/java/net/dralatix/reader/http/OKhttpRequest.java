/*
 * Sends GET requests to Constant.BASE_URL with format=json plus the given query parameters. The
 * body is parsed into cls with Gson on OkHttp's background thread, and the outcome is posted to
 * the main thread through handler. The CallBack always gets actionName back, so one callback can
 * serve several requests. A network failure passes the IOException to fail; an unparseable or null
 * result calls fail with null.
 */
package net.dralatix.reader.http;

import android.os.Handler;
import android.os.Looper;

import com.dormetro.booklibrary.constant.Constant;
import com.google.gson.Gson;

import net.dralatix.reader.callback.CallBack;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 宿主的简单 GET 请求：结果用 Gson 解析成 cls，在主线程回调 CallBack。
 */
public class OKhttpRequest {
    /**
     * One static client is shared by every instance, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Each instance has its own handler, bound to the main looper, so callbacks run on the UI
     * thread whatever thread called get.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param url        接口名（服务器地址之后的路径）
     * @param actionName 回调时带回的标记
     */
    public void get(final Class<?> cls, String url, final String actionName, Map<String, String> params, final CallBack callBack) {
        // HttpUrl.get throws IllegalArgumentException before any request is sent when BASE_URL +
        // url is not a valid http(s) URL.
        HttpUrl.Builder builder = HttpUrl.get(Constant.BASE_URL + url).newBuilder().addQueryParameter("format", "json");
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Parameters are appended after format. addQueryParameter encodes each value, and
                // a duplicate key adds a second entry rather than replacing the first.
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.fail(actionName, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. Non-2xx responses are parsed the
                // same way as successful ones.
                String body = response.body().string();
                Object result;
                try {
                    result = new Gson().fromJson(body, cls);
                } catch (Exception e) {
                    // Malformed JSON becomes null, so it reaches fail instead of escaping the
                    // callback. fromJson also returns null for an empty body.
                    result = null;
                }
                // Copied to a final local so the anonymous Runnable can use it.
                final Object parsed = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (parsed != null) {
                            callBack.success(actionName, parsed);
                        } else {
                            callBack.fail(actionName, null);
                        }
                    }
                });
            }
        });
    }
}
