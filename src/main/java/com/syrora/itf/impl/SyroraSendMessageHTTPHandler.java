/*
 * Sends an XhcMessage as an HTTP POST with OkHttp and reports the outcome through the callback.
 * The constructor builds one client with a ten-second connect timeout, and every send reuses it.
 * sendMessage posts message.data as the form field "data" to message.url and queues the call
 * asynchronously. On failure the IOException is stored in message.e and passed to exceptionCaught.
 * On success the response text replaces message.data, and that same message object goes to
 * handlerMessage.
 */
package com.syrora.itf.impl;

import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.itf.ISyroraSendMessageHTTPHandler;
import com.syrora.message.XhcMessage;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 链接处理器接口 发送消息接口
 */
public class SyroraSendMessageHTTPHandler implements ISyroraSendMessageHTTPHandler {

    private ISyroraHandlerCallBack callback;
    private OkHttpClient mOkHttpClient;


    public SyroraSendMessageHTTPHandler(ISyroraHandlerCallBack callback) {
        this.callback = callback;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            // If building throws, the exception is only printed and the client field stays null.
            this.mOkHttpClient = builder.build();
        } catch (Exception e) {
            System.out.println("SyroraSendMessageHTTPHandler   Exception:" + e.toString());
        }
    }


    @Override
    public void sendMessage(final XhcMessage message) {

        FormBody body = new FormBody.Builder().add("data", message.data).build();
        final Request request = new Request.Builder().post(body).url(message.url).build();
        Call call = this.mOkHttpClient.newCall(request);
        // enqueue returns at once; both callback methods later run on an OkHttp thread, not on the
        // caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.e = e;
                SyroraSendMessageHTTPHandler.this.callback.exceptionCaught(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole reply is read before handlerMessage is called, so the handler sees the
                // response instead of the sent data.
                message.data = response.body().string();
                System.out.println("http response:" + message.data);
                SyroraSendMessageHTTPHandler.this.callback.handlerMessage(message);
                response.body().close();
            }
        });
    }


}
