package com.selvilix.handlowiec.Fajka;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the licence endpoints (APIInterface). BASE_URL is the one setting that both API
 * clients read; it points at the stand-in server on this machine (stubs/, see README).
 */
public class APIClient {

    public static String BASE_URL = "http://localhost:8765/";

    public static Retrofit getClient() {
        // The replies are handled on the main thread, where the callers show their Toasts.
        // Retrofit picks that thread by itself only when it sees the Dalvik VM, not on a JVM host.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }
}
