/*
 * Declares the Retrofit endpoint that form-posts a client's access key, server id and contact
 * fields to /apihandlowiecClient and parses the reply into ClientStatus.
 */
package com.selvilix.handlowiec.ApiHandlowiec.Client;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiSendClientInteface {

        /**
         * Each argument becomes one form field, named in its annotation; SendNewUpdateClient sends
         * id_api 0 when the local client has no stored server id.
         */
        @FormUrlEncoded
        @POST("/apihandlowiecClient")
        Call<ClientStatus> sendKEYClient (@Field("key_access") String key_access,
                                          @Field("id_api") Integer id_api,
                                          @Field("name") String name,
                                          @Field("nip") String nip,
                                          @Field("zip") String zip,
                                          @Field("city") String city,
                                          @Field("street") String street,
                                          @Field("phone") String phone,
                                          @Field("email") String email,
                                          @Field("person") String person);
    }
