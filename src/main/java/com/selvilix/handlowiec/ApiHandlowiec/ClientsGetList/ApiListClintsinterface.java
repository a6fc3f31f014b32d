/*
 * Retrofit declaration of the client-list request: a form-encoded POST carrying the access key,
 * with the reply parsed into ClientsList.
 */
package com.selvilix.handlowiec.ApiHandlowiec.ClientsGetList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiListClintsinterface {

    @FormUrlEncoded
    @POST("/apihandlowiecClients")
    Call<ClientsList> sendKEY(@Field("key_access") String key_
    );
}
