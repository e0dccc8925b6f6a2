/*
 * Lazily created singleton that builds form POST requests and sends them asynchronously on one
 * shared OkHttpClient with 10-second connect, read and write timeouts. The client is created by
 * the first enqueueRequest call and reused for every later request.
 */
package com.galvanor.wrongnote.dao;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpRequest {
    private static OkHttpRequest instance;

    private static final int CONNECT_TIMEOUT = 10;
    private static final int READ_TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 10;

    private OkHttpClient client;

    public static OkHttpRequest getInstance(){
        if(instance == null){
            instance = new OkHttpRequest();
        }
        return instance;
    }

    public static Request buildPostRequest(String url, FormBody body){
        return new Request.Builder().url(url).post(body).build();

    }

    /**
     * Gives the same request as buildPostRequest, because the order of builder calls does not
     * change the result.
     */
    public static Request buildRequestWithBody(String url, FormBody body){
        return new Request.Builder().post(body).url(url).build();

    }

    public void enqueueRequest(Request request,Callback callback){
        if(client ==null){
            client = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            }
        // enqueue returns at once, and OkHttp runs the callback on its dispatcher thread, not on
        // the caller's thread.
        client.newCall(request).enqueue(callback);
    }
}
