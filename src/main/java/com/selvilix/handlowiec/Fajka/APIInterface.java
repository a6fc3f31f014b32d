/*
 * Declares two Retrofit POST calls that send a key and an IMEI as form-encoded fields. The "/api"
 * call yields AccessData and the "/imei" call yields SendImei, each as a Call that the caller must
 * execute or enqueue.
 */
package com.selvilix.handlowiec.Fajka;

import com.selvilix.handlowiec.Fajka.POJO.AccessData;
import com.selvilix.handlowiec.Fajka.POJO.SendImei;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIInterface {

    @FormUrlEncoded
    @POST("/api")
    Call<AccessData> dogetAccess(@Field("key") String key,
                                 @Field("imei") String imei);

    @FormUrlEncoded
    @POST("/imei")
    Call<SendImei> sendIMEI(@Field("key") String key,
                            @Field("imei") String imei);
}
