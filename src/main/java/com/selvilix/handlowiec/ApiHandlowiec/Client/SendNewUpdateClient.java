/*
 * Uploads one local client to the server and, once the server confirms, stores the id it returns
 * on that client and on the records that point to it. SendClientUpdate reads the client's current
 * server id, and sendClientData then posts the fields asynchronously. The callback hands a 200
 * reply to updateKlinetIdApi. The context, database handle and sent client id are kept in fields
 * because the callback runs after SendClientUpdate has returned and still needs them.
 */
package com.selvilix.handlowiec.ApiHandlowiec.Client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.selvilix.handlowiec.ApiHandlowiec.ApiClientHandlowiec;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pushes a client to the server. It then writes the returned server id into the client row, its
 * order headers, its WZ headers and its delivery addresses.
 */
public class SendNewUpdateClient {

    /**
     * Created in SendClientUpdate; sendClientData relies on it being set first.
     */
    private ApiSendClientInteface apiSendClients;
    private Context context;
    private Dbase dbase;
    /**
     * Local klient_id of the client being sent, read again in the callback to pick the rows to
     * update.
     */
    private int id_client_sent;

    /**
     * The field arguments go to the server unchanged, while id_client only selects which local
     * row's stored server id is sent and which rows are updated later.
     */
    public void SendClientUpdate(Context context,
                                 String name,
                                 String nip,
                                 String zip,
                                 String city,
                                 String street,
                                 String phone,
                                 String email,
                                 String person,
                                 int id_client){

        apiSendClients = ApiClientHandlowiec.getApiHandlowiec().create(ApiSendClientInteface.class);

        this.context = context;
        this.id_client_sent = id_client;
        dbase = new Dbase(context);
        dbase.open();
        // Stays 0 when no row matches, so an unknown client is posted with id_api 0.
        int id_api = 0;
        Cursor cursor = dbase.rawQuery("SELECT " +
                "klient_id_api " +
                ",klient_id " +
                " FROM tabela_klient " +
                " WHERE klient_id = "+id_client);

        if (cursor.moveToFirst() == false){
        }else {
            // The loop keeps the value from the last row read.
            do {
                id_api = cursor.getInt(0);
                if (id_api == 0){
                    id_api = 0;
                }
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed before the network call, so the callback reopens the
        // handle.
        cursor.close();
        dbase.close();

        // The access key is the preference stored under "fajka", or empty if it is absent.
        sendClientData(BaseUtils.loadPreferncje(context,"fajka",""),
                name,
                nip,
                zip,
                city,
                street,
                phone,
                email,
                person,id_api);

    }

    private void sendClientData (final String key_access,
                                 String name,
                                 String nip,
                                 String zip,
                                 String city,
                                 String street,
                                 String phone,
                                 String email,
                                 String person,
                                 int id_api){

        Call<ClientStatus> call = apiSendClients.sendKEYClient(key_access,
                id_api,
                name,
                nip,
                zip,
                city,
                street,
                phone,
                email,
                person);
        call.enqueue(new Callback<ClientStatus>() {
            @Override
            public void onResponse(Call<ClientStatus> call, Response<ClientStatus> response) {

                // Retrofit gives a null body for non-2xx replies; that, or a null code_status,
                // surfaces as the NullPointerException caught below.
                ClientStatus clientStatus = response.body();

                try {
                    // Example: the reply {code_status 200, id_last_client 57} for local client 12
                    // writes 57 as the server id of client 12 and of its dependent rows.
                    if (clientStatus.code_status == 200){
                       updateKlinetIdApi(clientStatus.id_last_client);
                    }else if(clientStatus.code_status == 401){
                        Toast.makeText(context,context.getString(R.string.api_bledny_klucz),Toast.LENGTH_LONG).show();
                    }
                }catch (NullPointerException e){
                    // Any NullPointerException, including one thrown inside updateKlinetIdApi,
                    // shows the same wrong-key message as a 401.
                    Toast.makeText(context,context.getString(R.string.api_bledny_klucz),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ClientStatus> call, Throwable t) {
                // Network or parse failure: no local row is changed.
                Toast.makeText(context,context.getString(R.string.brak_synchronizacji_danych),Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The client updated is the one sent, id_client_sent. If no such row exists, id_client stays
     * -1 and the updates below run with -1.
     */
    private void updateKlinetIdApi (int id_api){
        dbase.open();
        int id_client = -1;
        Cursor cursor = dbase.rawQuery("SELECT " +
                "klient_id " +
                " FROM " +
                "tabela_klient " +
                "WHERE " +
                "klient_id = ?", new String[]{String.valueOf(id_client_sent)});
        if (cursor.moveToFirst()){
                id_client = cursor.getInt(0);
        }
        cursor.close();
        dbase.close();

        dbase.open();
        // Orders, WZ documents and delivery addresses are matched by local customer id. Those
        // created before the sync therefore receive the server id too.
        dbase.execSQL("UPDATE "+
                "tabela_klient "+
                "SET "+
                "klient_id_api = "+id_api+
                " WHERE "+
                "klient_id = "+id_client);
        // update na orderach
        dbase.execSQL("UPDATE "+
                "tabela_order_header "+
                "SET "+
                "order_id_klient_api_header = "+id_api+
                " WHERE "+
                "order_sprzedaz_customer_db = "+id_client);

        // update WZ
        dbase.execSQL("UPDATE "+
                "tabela_wz_header "+
                "SET "+
                "wz_klient_id_api = "+id_api+
                " WHERE "+
                "wz_sprzedaz_customer_db = "+id_client);

        // adresy dostaw
        ContentValues adres_api = new ContentValues();
        // Delivery addresses are updated through ContentValues with a bound argument, unlike the
        // three concatenated UPDATE statements above.
        adres_api.put("klient_id_api_dostaw", id_api);
        dbase.update("tabela_klient_adres_dostaw", adres_api, "klient_id_klinet = ?", new String[]{String.valueOf(id_client)});

        dbase.close();


        // The client sent, if it is flagged klient_id_api_update = 1, is reset to 0.
        dbase.open();
        // This reset means that if the sent client lacks the flag, the UPDATE below matches
        // klient_id = -1 rather than the sent row.
        id_client = -1;
        Cursor cursor2 = dbase.rawQuery("SELECT " +
                "klient_id " +
                " FROM " +
                "tabela_klient " +
                "WHERE " +
                "klient_id_api_update = 1 AND klient_id = ?", new String[]{String.valueOf(id_client_sent)});
        if (cursor2.moveToFirst()){
            id_client = cursor2.getInt(0);
        }
        cursor2.close();
        // Runs on the handle still open from the select above; the database is closed only after
        // this statement.
        dbase.execSQL("UPDATE "+
                "tabela_klient "+
                "SET "+
                "klient_id_api_update = 0"+
                " WHERE "+
                "klient_id = "+id_client);

        dbase.close();



    }
}
