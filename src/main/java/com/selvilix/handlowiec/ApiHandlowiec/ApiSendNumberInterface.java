/*
 * Declares the Retrofit endpoint that form-posts the access key and an invoice number to
 * /apihandlowiecNumber; the reply is parsed into InvoiceStatus, whose code_invoice the caller
 * checks.
 */
package com.selvilix.handlowiec.ApiHandlowiec;

import com.selvilix.handlowiec.ApiHandlowiec.POJO.InvoiceStatus;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiSendNumberInterface {

        @FormUrlEncoded
        @POST("/apihandlowiecNumber")
        Call<InvoiceStatus> sendInvoiceNumber (@Field("key_access") String key_access,
                                                 @Field("invoice_number") Integer invoice_number);


    }
