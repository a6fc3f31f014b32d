/*
 * Creates or edits a row of tabela_klient and its delivery addresses in
 * tabela_klient_adres_dostaw. onCreate binds the views and, when extras arrive, loads that
 * customer and its stored addresses into the form. Addresses typed into the dialog stay in memory
 * until the save menu item runs newCustomer or updateCustomer, which write them under the
 * customer's klient_id and server id. Both save paths end in afterSave, which sends the data to
 * the panel when the panel preference is on, reopens the customer list and finishes. The NIP
 * button fills the form from an asynchronous lookup whose callbacks run on the main thread.
 */
package com.selvilix.handlowiec.Customer;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.selvilix.handlowiec.ApiHandlowiec.ApiClientHandlowiec;
import com.selvilix.handlowiec.ApiHandlowiec.Client.SendNewUpdateClient;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Obsluga wprowadzania nowego klienta do kartoteki i edycji istniejacego, wraz z jego adresami
 * dostawy. Bez extras jest to nowy klient; CustomerList podaje klient_id jako tekst pod
 * CustomerList.CUSTOMER_ID.
 */
public class CustomerNew extends AppCompatActivity {

    //Deklaracja widgetow
    private TextInputEditText customer_name, customer_nip, customer_zip, customer_city, customer_street,
            customer_phone, customer_mail, customer_kontakt;
    /**
     * Shows both the stored addresses loaded by showCustomer and the pending ones added in the
     * dialog, each as one TextView; nothing here removes or edits a row.
     */
    private LinearLayout customer_delivery_list;
    /**
     * Created once in onCreate; each method opens it before its queries and closes it afterwards,
     * so no method assumes it is already open.
     */
    private Dbase dbase;
    /**
     * -1 means a new customer. Any other value is the klient_id being edited, and saving then
     * goes to updateCustomer instead of newCustomer.
     */
    private int customer_id_update = -1;
    /**
     * Delivery addresses added in the dialog. They are written only when the customer is saved,
     * since a new customer has no klient_id before that.
     */
    private final List<ContentValues> nowe_adresy_dostaw = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_new);
        setTitle(R.string.customer_new);

        CustomerNew.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //tworzy obiekt bazy danych
        dbase = new Dbase(getApplicationContext());

        initWidget();

        // sprawdza czy jest nowy klient czy nie
        Bundle extras = getIntent().getExtras();
        // Any non-null extras bundle switches to edit mode, so a caller that passes extras must
        // put the id under CustomerList.CUSTOMER_ID as a decimal string; for example "17" sets
        // customer_id_update to 17 and loads row 17.
        if (extras != null) {
            customer_id_update = Integer.parseInt(extras.getString(CustomerList.CUSTOMER_ID));
            showCustomer(customer_id_update);
        }

        // Fills the form from the NIP lookup; it does not save anything.
        Button gus = findViewById(R.id.customer_gus);
        gus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGusData();
            }
        });

        // Adds one pending delivery address per confirmed dialog.
        Button add_delivery = findViewById(R.id.customer_add_delivery);
        add_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDelivery();
            }
        });
    }

    // pokazuje pola danych w formularzach na podstawie ID, z adresami dostawy
    private void showCustomer(int id) {
        // Both queries use the same args. The loaded addresses only go to the view, not to
        // nowe_adresy_dostaw, so a later save does not insert them again.
        dbase.open();
        String[] args = {String.valueOf(id)};

        Cursor cursor = dbase.rawQuery("SELECT klient_name ,klient_nip ,klient_zip ,klient_city ,klient_street " +
                ",klient_phone_mobile ,klient_mail ,klient_kontakt FROM tabela_klient WHERE klient_id = ?", args);
        // When no row has this id, the fields stay empty but the address query still runs.
        if (cursor.moveToFirst()) {
            customer_name.setText(cursor.getString(0));
            customer_nip.setText(cursor.getString(1));
            customer_zip.setText(cursor.getString(2));
            customer_city.setText(cursor.getString(3));
            customer_street.setText(cursor.getString(4));
            customer_phone.setText(cursor.getString(5));
            customer_mail.setText(cursor.getString(6));
            customer_kontakt.setText(cursor.getString(7));
        }
        cursor.close();

        Cursor adresy = dbase.rawQuery("SELECT klient_nazwa_adres_dostawa ,klient_kod_adres_dostaw ,klient_miasto_adres_dostaw " +
                ",klient_ulica_adres_dostaw FROM tabela_klient_adres_dostaw WHERE klient_id_klinet = ?", args);
        // The do-while after moveToFirst reads the first row before advancing, so every address
        // row is shown.
        if (adresy.moveToFirst()) {
            do {
                addDeliveryRow(adresy.getString(0), adresy.getString(1), adresy.getString(2), adresy.getString(3));
            } while (adresy.moveToNext());
        }
        adresy.close();
        dbase.close();
    }

    // pole formularza jako tekst bez spacji na koncach
    private static String text(TextInputEditText field) {
        // Trimming means a name of only spaces fails the empty check in onOptionsItemSelected, and
        // stored and sent values carry no edge spaces.
        return field.getText().toString().trim();
    }

    /**
     * Holds the eight form columns shared by insert and update. The id columns are added only by
     * newCustomer, so an update leaves klient_id_api and klient_id_android as stored.
     */
    private ContentValues customerValues() {
        ContentValues values = new ContentValues();
        values.put(Dbase.KEY_KLIENT_NAME, text(customer_name));
        values.put(Dbase.KEY_KLIENT_NIP, text(customer_nip));
        values.put(Dbase.KEY_KLIENT_ZIP, text(customer_zip));
        values.put(Dbase.KEY_KLIENT_CITY, text(customer_city));
        values.put(Dbase.KEY_KLIENT_STREET, text(customer_street));
        values.put(Dbase.KEY_KLIENT_PHONE_MOBILE, text(customer_phone));
        values.put(Dbase.KEY_KLIENT_MAIL, text(customer_mail));
        values.put(Dbase.KEY_KLIENT_KONTAKT, text(customer_kontakt));
        return values;
    }

    /**
     * Zapisuje nowego klienta. The server ids start at 0: SendNewUpdateClient sends id_api 0 and
     * writes the returned id into this customer's row.
     */
    private void newCustomer() {
        ContentValues values = customerValues();
        values.put(Dbase.KEY_KLIENT_ID_API, 0);
        values.put(Dbase.KEY_KLIENT_ID_ANDROID, 0);
        values.put(Dbase.KEY_KLIENT_ID_API_UPDATE, 0);

        dbase.open();
        // The value Dbase.insert returns is used as this customer's klient_id, both for the
        // delivery rows and for afterSave.
        int id = (int) dbase.insert("tabela_klient", values);
        // Pending addresses are written before the database is closed; a new customer has no
        // server id yet, so they carry 0.
        insertDelivery(id, 0);
        dbase.close();

        afterSave(id, getString(R.string.position_save));
    }

    /**
     * Aktualizuje dane klienta. klient_id_api_update = 1 marks the change for the panel;
     * SendNewUpdateClient sets it back to 0 once the panel has it.
     */
    private void updateCustomer(int id) {
        ContentValues values = customerValues();
        values.put(Dbase.KEY_KLIENT_ID_API_UPDATE, 1);

        dbase.open();
        String[] args = {String.valueOf(id)};
        // Matches by local klient_id; only the columns in values change.
        dbase.update("tabela_klient", values, "klient_id = ?", args);

        // Addresses of a customer known to the panel carry its server id, which
        // InvoiceFragmentCustomer searches by.
        int id_api = 0;
        // Read back after the update; a customer never confirmed by the panel still holds the 0
        // written by newCustomer, so its addresses get 0 as well.
        Cursor cursor = dbase.rawQuery("SELECT klient_id_api FROM tabela_klient WHERE klient_id = ?", args);
        if (cursor.moveToFirst()) {
            id_api = cursor.getInt(0);
        }
        cursor.close();
        insertDelivery(id, id_api);
        dbase.close();

        afterSave(id, getString(R.string.position_update));
    }

    private void insertDelivery(int id_customer, int id_api) {
        // Each pending ContentValues gets the two keys put into it and is then inserted.
        for (ContentValues adres : nowe_adresy_dostaw) {
            adres.put(Dbase.KEY_KLIENT_ID_KLIENT, id_customer);
            adres.put(Dbase.KEY_KLIENT_API_ID_DOSTAW, id_api);
            dbase.insert("tabela_klient_adres_dostaw", adres);
        }
        // Clearing keeps addresses already written from being inserted again by a later call.
        nowe_adresy_dostaw.clear();
    }

    /**
     * Sends the customer to the panel when it is on, then returns to a new CustomerList, because
     * the list finished itself when it opened this screen.
     */
    private void afterSave(int id, String message) {
        // Reads the boolean preference api_handlowiec_status, false when unset. The panel gets the
        // current form text, which matches the trimmed values just stored, plus the local id so
        // the reply can be matched to this row.
        if (BaseUtils.loadPreferenceApiStatus(getApplicationContext(), "api_handlowiec_status", false)) {
            new SendNewUpdateClient().SendClientUpdate(getApplicationContext(),
                    text(customer_name),
                    text(customer_nip),
                    text(customer_zip),
                    text(customer_city),
                    text(customer_street),
                    text(customer_phone),
                    text(customer_mail),
                    text(customer_kontakt),
                    id);
        }

        // A new list is started before this screen finishes.
        Intent customer_list = new Intent(getApplicationContext(), CustomerList.class);
        startActivity(customer_list);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        CustomerNew.this.finish();
    }

    // pobiera dane firmy z GUS na podstawie numeru NIP i wpisuje je do formularza
    private void getGusData() {
        // An empty NIP stops here, before any request is built.
        String nip = text(customer_nip);
        if (TextUtils.isEmpty(nip)) {
            Toast.makeText(this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
            return;
        }

        // Each lookup builds a fresh Retrofit through the shared client factory.
        GetGusInterface getGusInterface = new ApiClientHandlowiec().getApiHandlowiec().create(GetGusInterface.class);
        // The first argument is the stored preference under "fajka", the second the trimmed NIP.
        Call<GusFirmaList> call = getGusInterface.sendKeyNip(BaseUtils.loadPreferncje(getApplicationContext(), "fajka", ""), nip);
        call.enqueue(new Callback<GusFirmaList>() {
            @Override
            public void onResponse(Call<GusFirmaList> call, Response<GusFirmaList> response) {
                GusFirmaList firma = response.body();
                // A null body or a reply without the company ends in the catch.
                try {
                    // Fields are set in this order, so when one part is missing the earlier fields
                    // keep the new text and the later ones keep their old text. Street and contact
                    // are never filled from the lookup.
                    customer_name.setText(firma.getNazwa().get0());
                    customer_nip.setText(firma.getNip().get0());
                    customer_city.setText(firma.getCity().get0());
                    customer_zip.setText(firma.getKod().get0());
                    customer_phone.setText(firma.getPhone().get0());
                    customer_mail.setText(firma.getEmail().get0());
                } catch (NullPointerException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.customer_new_gus_empty), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GusFirmaList> call, Throwable t) {
                // Runs when no reply arrives or it cannot be converted; the form is left as it
                // was.
                Toast.makeText(getApplicationContext(), getString(R.string.customer_new_gus_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    // okno dodania adresu dostawy klienta
    private void dialogDelivery() {
        new MaterialDialog.Builder(this)
                .title(R.string.add_customer_delivery)
                .customView(R.layout.customer_new_delivery, true)
                .positiveText(R.string.potwierdz)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        String nazwa = text((TextInputEditText) view.findViewById(R.id.delivery_name));
                        // An empty name adds nothing; the other fields may be empty.
                        if (nazwa.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The phone is stored with the address but neither shown in the row nor
                        // read back by showCustomer.
                        ContentValues adres = new ContentValues();
                        adres.put(Dbase.KEY_KLIENT_NAZWA_DOSTAWA, nazwa);
                        adres.put(Dbase.KEY_KLIENT_ULICA_ADRES_DOSTAW, text((TextInputEditText) view.findViewById(R.id.delivery_street)));
                        adres.put(Dbase.KEY_KLIENT_MIASTO_ADRES_DOSTAW, text((TextInputEditText) view.findViewById(R.id.delivery_city)));
                        adres.put(Dbase.KEY_KLIENT_KOD_ADRES_DOSTAW, text((TextInputEditText) view.findViewById(R.id.delivery_zip)));
                        adres.put(Dbase.KEY_KLIENT_TELEFON_ADRES_DOSTAW, text((TextInputEditText) view.findViewById(R.id.delivery_phone)));
                        nowe_adresy_dostaw.add(adres);

                        // The row shows the same trimmed values that will be stored.
                        addDeliveryRow(nazwa, adres.getAsString(Dbase.KEY_KLIENT_KOD_ADRES_DOSTAW),
                                adres.getAsString(Dbase.KEY_KLIENT_MIASTO_ADRES_DOSTAW),
                                adres.getAsString(Dbase.KEY_KLIENT_ULICA_ADRES_DOSTAW));
                    }
                })
                .show();
    }

    // wiersz listy adresow dostawy: nazwa, pod nia kod, miasto i ulica, jak w InvoiceFragmentCustomer
    private void addDeliveryRow(String nazwa, String kod, String miasto, String ulica) {
        // Inflated without attaching so the parent's layout params apply, then added explicitly.
        // For name Magazyn, zip 00-001, city Warszawa and street Dluga 5 the row reads "Magazyn"
        // over "00-001 Warszawa Dluga 5".
        TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, customer_delivery_list, false);
        row.setText(nazwa + "\n" + kod + " " + miasto + " " + ulica);
        customer_delivery_list.addView(row);
    }

    //Wstawia menu do actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item returns true on every branch, including the empty-name one; home finishes
        // and then falls through to return false.
        switch (item.getItemId()) {
            case R.id.save_customer: // Jezeli nazwa jest pusta to zapisanie nie nastepuje
                if (text(customer_name).isEmpty()) {
                    BaseUtils.hideKeyboard(CustomerNew.this);
                    Toast.makeText(this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
                } else if (customer_id_update != -1) {
                    updateCustomer(customer_id_update);
                } else {
                    newCustomer();
                }
                return true;
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    /**
     * Must run before showCustomer, which fills these views.
     */
    private void initWidget() {
        // Each view id must exist in R.layout.customer_new, set in onCreate before this runs.
        customer_name = findViewById(R.id.customer_name);
        customer_nip = findViewById(R.id.customer_nip);
        customer_zip = findViewById(R.id.customer_zip);
        customer_city = findViewById(R.id.customer_city);
        customer_street = findViewById(R.id.customer_street);
        customer_phone = findViewById(R.id.customer_phone);
        customer_mail = findViewById(R.id.customer_mail);
        customer_kontakt = findViewById(R.id.customer_kontakt);
        customer_delivery_list = findViewById(R.id.customer_delivery_list);
    }
}
