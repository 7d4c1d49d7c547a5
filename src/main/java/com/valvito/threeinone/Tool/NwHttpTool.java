package com.valvito.threeinone.Tool;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 类: NwHttpTool <br>
 * 描述: HTTP GET, the reply body handed to the listener on the main thread <br>
 */
public class NwHttpTool {

    private static OkHttpClient okHttpClient = new OkHttpClient();

    public interface HttpListen {
        void respondData(String data);
    }

    /**
     * A failed request, or one without a body, calls nothing.
     */
    public void getUrl(String url, final HttpListen listen) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("get " + call.request().url() + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    return;
                }
                final String body = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listen.respondData(body);
                    }
                });
            }
        });
    }
}
