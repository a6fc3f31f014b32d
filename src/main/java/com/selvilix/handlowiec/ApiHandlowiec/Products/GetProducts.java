package com.selvilix.handlowiec.ApiHandlowiec.Products;

import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.Toast;

import com.selvilix.handlowiec.ApiHandlowiec.ApiClientHandlowiec;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads the product list and replaces the whole local tabela_towary with it. Results are
 * reported to the user only through Toasts.
 */
public class GetProducts {
	private ApiGetProducts apiGetProducts;
	private Context context;
	private Dbase dbase;	

	/**
	 * Returns as soon as the request is queued, so nothing is saved yet when this method ends.
	 */
	public void GetProducs(Context context){
		apiGetProducts= ApiClientHandlowiec.getApiHandlowiec().create(ApiGetProducts.class);
	
		this.context = context;
		dbase = new Dbase(context);
		
		
		// The access key is the stored "fajka" preference, or "" when none is stored.
		getProducts(BaseUtils.loadPreferncje(context, "fajka", ""));
		
		
		
		
		
		
	}



	private void getProducts(String key_access) {
		
		Call<ProductsList> call = apiGetProducts.sendKEY(key_access);
				// enqueue runs the call in the background. On Android, Retrofit delivers these
				// callbacks on the main thread, which is why Toasts can be shown directly.
				call.enqueue(new Callback<ProductsList>() {
					@Override
					public void onResponse(
							Call<ProductsList> call,
							Response<ProductsList> response) {

						// body() is null for a non-2xx HTTP reply. Dereferencing it below throws
						// NullPointerException, which lands in the catch.
						ProductsList productsList=response.body();
			
try{
						// The status inside the body decides the outcome: 200 saves, 400 means a
						// wrong key, and any other value does nothing.
						if(productsList.getProductList().getCodeStatus()==200){
							
							dbase.open();
							// The old rows are deleted before any insert, so the table ends up
							// matching the server list; an empty list leaves it empty. If
							// name_product is absent, the rows are already gone when the catch
							// runs.
							dbase.execSQL("DELETE FROM tabela_towary");
							dbase.close();
							
							
						for(int i=0;i<productsList.getProductList().getNameProduct().size();i++){	
							// The price, with a dot or a decimal comma, is parsed as a double,
							// formatted by BaseUtils.price_show, and stored as text.
							String price=String.valueOf(BaseUtils.price_show(Double.parseDouble(productsList.getProductList().getNameProduct().get(i).getTowarCenaDetal().replace(',', '.'))));

					
							
							dbase.open();
							// Text values pass through sqlEscapeString, which quotes them and
							// escapes quote characters. The VAT rate and id go in as parsed
							// integers, so a non-numeric value throws NumberFormatException, which
							// ends in the catch below.
							dbase.execSQL("INSERT INTO tabela_towary " +
									"(towar_nazwa," +
									"towar_kod " +
									",towar_skrot " +
									",towar_kod_ean " +
									",towar_stawka_vat " +
									",towar_stawka_vat_23 " +
									",towar_stawka_vat_8 " +
									",towar_stawka_vat_5 " +
									",towar_stawka_vat_0 " +
									",towar_pkwiu " +
									",towar_jm " +
									",towar_grupa" +
									",towar_opis " +
									",towar_foto " +
									",towar_cena_detal" +
									",towar_specjalny " +
									",towar_id_towar_api)" +
									"VALUES ( "+
									DatabaseUtils.sqlEscapeString(productsList.getProductList().getNameProduct().get(i).getTowarNazwa())+" , "+//towar_nazwa
									DatabaseUtils.sqlEscapeString(productsList.getProductList().getNameProduct().get(i).getTowarKod())+" , "+//towar_kod
									DatabaseUtils.sqlEscapeString(productsList.getProductList().getNameProduct().get(i).getTowarSkrot())+" , "+//towar_skrot
									DatabaseUtils.sqlEscapeString("")+" , "+//towar_kod_ean
									Integer.parseInt(productsList.getProductList().getNameProduct().get(i).getTowarStawkaVat())+" , "+//towar_stawka_vat
									DatabaseUtils.sqlEscapeString("")+" , "+//towar_stawka_vat_23
									DatabaseUtils.sqlEscapeString("")+" , "+//towar_stawka_vat_8
									DatabaseUtils.sqlEscapeString("")+" , "+//towar_stawka_vat_5
									DatabaseUtils.sqlEscapeString("")+" , "+//towar_stawka_vat_0
									DatabaseUtils.sqlEscapeString("")+" , "+//towar_pkwiu
									DatabaseUtils.sqlEscapeString(productsList.getProductList().getNameProduct().get(i).getTowarJm())+" , "+//towar_jm
									DatabaseUtils.sqlEscapeString("start")+" , "+//towar_grupa
									DatabaseUtils.sqlEscapeString(productsList.getProductList().getNameProduct().get(i).getTowarOpis())+" , "+//towar_opis
									DatabaseUtils.sqlEscapeString("")+" , "+//towar_foto
									DatabaseUtils.sqlEscapeString(price)+" , "+//towar_cena_detal
									DatabaseUtils.sqlEscapeString("Start")+" , "+//towar_specjalny 
									Integer.parseInt(productsList.getProductList().getNameProduct().get(i).getId())+
									");");
							}
						dbase.close();
						
						Toast.makeText(context,context.getString(R.string.products_list_saved), Toast.LENGTH_LONG).show();
						}else if(productsList.getProductList().getCodeStatus()==400){//bledny klucz
							Toast.makeText(context,context.getString(R.string.api_bledny_klucz), Toast.LENGTH_LONG).show();

						
						}} catch (NullPointerException | NumberFormatException e) {
							// A null body, a missing product_list, a missing name_product and a
							// non-numeric VAT rate, id or price all end here.
							dbase.close();
							Toast.makeText(context,context.getString(R.string.product_empty), Toast.LENGTH_LONG).show();
						
						}

					}

					@Override
					public void onFailure(Call<ProductsList> call,
							Throwable t) {
						// Network or parse failure; the local table is left untouched.
						Toast.makeText(context,context.getString(R.string.error_comapny_api), Toast.LENGTH_LONG).show();

					}
				});

	}
}
