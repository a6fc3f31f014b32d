/*
 * Declares the Retrofit endpoint that form-posts an access key to /apihandlowiecCompany and
 * returns company data parsed into CompanySendKey.
 */
package com.selvilix.handlowiec.ApiHandlowiec;

import com.selvilix.handlowiec.ApiHandlowiec.POJO.CompanySendKey;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiHandlowiecInterface {
            @FormUrlEncoded
            @POST("/apihandlowiecCompany")
            Call<CompanySendKey> sendKEY (@Field("key_access") String key_access);
    }
