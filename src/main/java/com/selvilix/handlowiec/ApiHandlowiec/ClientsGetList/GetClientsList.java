/*
 * Downloads the client list and rebuilds the local client table from it. getListCliestsApi creates
 * the Retrofit service and a Dbase, stores the context, and sends the stored access key. Its
 * asynchronous callback then deletes every client row, inserts one row per returned client, and
 * repoints order, WZ and delivery-address rows to the new local ids. The fields are set only in
 * getListCliestsApi, so that method must run before the request does.
 */
package com.selvilix.handlowiec.ApiHandlowiec.ClientsGetList;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.Toast;

import com.selvilix.handlowiec.ApiHandlowiec.ApiClientHandlowiec;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetClientsList {

    private ApiListClintsinterface apiListClintsinterface;
    private Context context;
    private Dbase dbase;
    /**
     * Each call replaces the service, context and Dbase held in the fields; a callback still
     * pending from an earlier call reads these same fields.
     */
    public void getListCliestsApi(Context context_) {

        apiListClintsinterface = ApiClientHandlowiec.getApiHandlowiec().create(ApiListClintsinterface.class);
       context = context_;
       dbase = new Dbase(context);

       // The access key is read from preferences under "fajka", defaulting to an empty string when
       // nothing is stored.
       getClientsList(BaseUtils.loadPreferncje(context,"fajka",""));
    }
    /**
     * Builds a SQL literal. A null value becomes the bare keyword NULL; any other value is quoted,
     * so "12" gives '12' and O'Neil gives 'O''Neil'.
     */
    private static String sqlValueOrNull(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    private void getClientsList(String key_access) {

        // enqueue returns at once. On Android, Retrofit delivers both callbacks on the main
        // thread, where the Toast calls run.
        apiListClintsinterface.sendKEY(key_access).enqueue(new Callback<ClientsList>() {
            @Override
            public void onResponse(Call<ClientsList> call, Response<ClientsList> response) {
                // For a non-2xx HTTP reply body() returns null, so such replies end in the
                // NullPointerException handler.
                ClientsList cliensList = response.body();

                try {
                    // A null body, clients_list or code_status throws here, before anything is
                    // deleted.
                    int code_status = cliensList.getClientsList().getCodeStatus();
                    switch (code_status){
                        case 200:
                            dbase.open();
                            // Every client row is removed first, so afterwards the table holds
                            // only the clients in this reply. If the clients list itself is null,
                            // the exception is thrown after this delete.
                            dbase.execSQL("DELETE FROM tabela_klient");

                            String execute_sql ="";
                            for(int i= 0; i < cliensList.getClientsList().getClients().size(); i++) {
                                execute_sql = "INSERT INTO tabela_klient (klient_name," +
                                        "klient_nip," +
                                        "klient_city, " +
                                        "klient_zip," +
                                        "klient_street," +
                                        "klient_phone_fax," +
                                        "klient_phone_mobile," +
                                        "klient_mail," +
                                        "klient_www," +
                                        "klient_id_api ," +
                                        "klient_id_android)VALUES (" +
                                        DatabaseUtils.sqlEscapeString(cliensList.getClientsList().getClients().get(i).getKlientName()) + " , " +
                                        DatabaseUtils.sqlEscapeString(cliensList.getClientsList().getClients().get(i).getKlientNip()) + " , " +
                                        DatabaseUtils.sqlEscapeString(cliensList.getClientsList().getClients().get(i).getKlientCity()) + " , " +
                                        DatabaseUtils.sqlEscapeString(cliensList.getClientsList().getClients().get(i).getKlientZip()) + " , " +
                                        DatabaseUtils.sqlEscapeString(cliensList.getClientsList().getClients().get(i).getKlientStreet()) + " , " +
                                        DatabaseUtils.sqlEscapeString("") + " , " +
                                        DatabaseUtils.sqlEscapeString("") + " , " +
                                        DatabaseUtils.sqlEscapeString("") + " , " +
                                        DatabaseUtils.sqlEscapeString("") + " , " +
                                        sqlValueOrNull(cliensList.getClientsList().getClients().get(i).getId()) + ", " +
                                        sqlValueOrNull(cliensList.getClientsList().getClients().get(i).getIdKlientMobile()) +
                                        ")";

                                dbase.execSQL(execute_sql);
                            }

                            // Relink orders, WZ documents and delivery addresses to the new local client ids
                            Cursor cursor  = dbase.rawQuery("SELECT klient_id ,klient_id_api FROM tabela_klient");
                            // Each local row is paired with its API id. For example, klient_id 5
                            // with klient_id_api 1203 sets local id 5 on orders, WZ headers and
                            // delivery addresses that reference 1203. This loop must follow the
                            // inserts, because the new local ids exist only once those rows are
                            // written.
                            if (cursor.moveToFirst()) {
                                do {
                                    dbase.execSQL("UPDATE tabela_order_header SET order_sprzedaz_customer_db = " + cursor.getInt(0) + " WHERE order_id_klient_api_header = " + cursor.getInt(1));
                                    dbase.execSQL("UPDATE tabela_wz_header SET wz_sprzedaz_customer_db = " + cursor.getInt(0) + " WHERE wz_klient_id_api = " + cursor.getInt(1));
                                    dbase.execSQL("UPDATE tabela_klient_adres_dostaw SET klient_id_klinet = " + cursor.getInt(0) + " WHERE klient_id_api_dostaw = " + cursor.getInt(1));

                                } while (cursor.moveToNext());

                            }
                            cursor.close();
                            dbase.close();

                            Toast.makeText(context, context.getString(R.string.client_list_saved), Toast.LENGTH_LONG).show();
                            break;
                        // Any status code other than 200 or 401 matches no case and ends without a
                        // message.
                        case 401:
                            Toast.makeText(context, context.getString(R.string.api_bledny_klucz), Toast.LENGTH_LONG).show();
                            break;
                    }

                }catch (NullPointerException e){
                    // Reached when the reply, or any level of it down to the clients list, is
                    // missing.
                    dbase.close();
                    Toast.makeText(context, context.getString(R.string.client_empty), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ClientsList> call, Throwable t) {
                // Called for network errors or when the reply cannot be converted into
                // ClientsList. The local table is not touched in that case.
                Toast.makeText(context, context.getString(R.string.error_comapny_api), Toast.LENGTH_LONG).show();
            }
        });
    }
}
