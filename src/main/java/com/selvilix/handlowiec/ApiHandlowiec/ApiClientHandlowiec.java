package com.selvilix.handlowiec.ApiHandlowiec;

import com.selvilix.handlowiec.Fajka.APIClient;

import retrofit2.Retrofit;

/**
 * Retrofit for the sales panel (the ApiHandlowiec interfaces and the NIP lookup), on the same base
 * URL as the licence client.
 */
public class ApiClientHandlowiec {

    public static Retrofit getApiHandlowiec() {
        return APIClient.getClient();
    }
}
