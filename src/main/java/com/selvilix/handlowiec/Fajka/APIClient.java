package com.selvilix.handlowiec.Fajka;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the licence endpoints (APIInterface). BASE_URL is the one setting that both API
 * clients read; it points at the stand-in server on this machine (stubs/, see README).
 */
public class APIClient {

    public static String BASE_URL = "http://localhost:8765/";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
