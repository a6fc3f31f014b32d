/*
 * Retrofit interface whose single call form-posts key_access and has the reply parsed into a
 * ProductsList.
 */
package com.selvilix.handlowiec.ApiHandlowiec.Products;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiGetProducts {

	
	@FormUrlEncoded
	@POST("/apihandlowiecProducts")
	Call<ProductsList> sendKEY(
			@Field("key_access") String key_access);
}
