/*
 * Builds the app's single Retrofit client for the book server and hands out its generated
 * BookApiService. getInstance creates an OkHttp client with timeouts and three interceptors. The
 * constructor wraps that client in Retrofit with RxJava2 call adapters and a Gson converter that
 * skips Void payloads. The instance remembers the URL it was built from, and getInstance rebuilds
 * everything when Constant.BASE_URL changes. Callers should therefore reach the service through
 * getInstance each time rather than keep a reference.
 */
package com.dormetro.booklibrary.api;

import com.dormetro.booklibrary.api.interceptor.HeaderInterceptor;
import com.dormetro.booklibrary.api.interceptor.HeaderInterceptor2;
import com.dormetro.booklibrary.api.interceptor.ResponseInterceptor;
import com.dormetro.booklibrary.constant.Constant;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口：BookApi.getInstance().service.xxx(...)
 * 地址取 Constant.BASE_URL，建单例时读取。
 */
public class BookApi {

    private static BookApi instance;

    public BookApiService service;

    /**
     * Holds the caller's URL before any slash is added; getInstance compares it with
     * Constant.BASE_URL.
     */
    private final String baseUrl;

    private BookApi(OkHttpClient okHttpClient, String baseUrl) {
        this.baseUrl = baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .client(okHttpClient)
                .build();
        service = retrofit.create(BookApiService.class);
    }

    /**
     * Base<Void> 的 data 直接跳过（新的 JVM 上 Gson 不能反射创建 Void）
     */
    private static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
                    @Override
                    public void write(JsonWriter out, Void value) throws IOException {
                        out.nullValue();
                    }

                    @Override
                    public Void read(JsonReader in) throws IOException {
                        // Consumes whatever data holds (object, array or null), so the reader
                        // stays positioned for the rest of the envelope.
                        in.skipValue();
                        return null;
                    }
                })
                .create();
    }

    /**
     * Being synchronized, two threads that both see a changed URL build only one client.
     */
    public static synchronized BookApi getInstance() {
        // 地址改了（换了服务器）就重建
        if (instance == null || !instance.baseUrl.equals(Constant.BASE_URL)) {
            // 先加公共header，最后一个拦截器看到完整请求并保存登录返回的token
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(new HeaderInterceptor2())
                    .addInterceptor(new ResponseInterceptor())
                    .build();
            instance = new BookApi(client, Constant.BASE_URL);
        }
        return instance;
    }
}
