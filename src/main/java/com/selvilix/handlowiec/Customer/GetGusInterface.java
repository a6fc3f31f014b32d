package com.selvilix.handlowiec.Customer;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

//Api GUS
//pobieranie danych GUS na podstawie numeru NIP
public interface GetGusInterface {
    /**
     * Form-encoded POST of the api key and NIP. The company data comes back as GusFirmaList.
     */
    @FormUrlEncoded
    @POST("/gusApi")
    Call<GusFirmaList> sendKeyNip(@Field("key") String key,
                                    @Field("nip") String nip);
}
