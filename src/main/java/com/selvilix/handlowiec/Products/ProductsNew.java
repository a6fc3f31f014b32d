/*
 * Form screen that either creates a new product row in tabela_towary or edits an existing one.
 * onCreate binds the widgets, fills the VAT spinner from a resource array and, when the intent
 * carries a product id, switches to edit mode and loads that row into the fields. The save menu
 * item checks the name, then calls updateProducts or newProducts depending on product_id_update.
 * Both write through hand-built SQL with quoted text, close the database, open a fresh
 * ProductsList and finish this screen.
 */
package com.selvilix.handlowiec.Products;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

/**
 * Obsluga wprowdzania nowego towar do kartoteki
 */

public class ProductsNew extends AppCompatActivity {

    //Deklaracja widgetow
    private TextView product_name, product_description, product_price, products_jm;
    /**
     * Entries come from R.array.vat_array; showProduct selects positions 0 to 3 for stored rates
     * 23, 8, 5 and 0, so the array must list the rates in that order.
     */
    private Spinner spinner_vat;
    /**
     * Text of the spinner's current item, kept up to date by the selection listener. Both save
     * paths pass it to Integer.parseInt, so every array entry must be a plain integer such as
     * "23".
     */
    private String selected_vat_spinner;
    private Dbase dbase;
    /**
     * -1 means a new product; any other value is the _idTowary being edited, and
     * onOptionsItemSelected uses it to choose between update and insert.
     */
    private int product_id_update = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_new);
        setTitle(R.string.products_new);

        ProductsNew.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //tworzy obiekt bazy danych
        dbase = new Dbase(getApplicationContext());

        // Must run before the spinner setup below, because spinner_vat is only looked up inside
        // initWidget.
        initWidget();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.vat_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_vat.setAdapter(adapter);

        // The spinner normally reports its first selection after layout as well, which fills
        // selected_vat_spinner even if the user never touches it.
        spinner_vat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selected_vat_spinner = (String) parent.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // sprawdza czy jest nowy towar czy nie
        Bundle extras = getIntent().getExtras();

        // Any extras are treated as edit mode. The id comes as a string under
        // ProductsList.PRODUCTS_ID; for example "12" is parsed to 12 and showProduct(12) fills the
        // form. A missing or non-numeric value makes parseInt throw.
        if (extras != null) {

            String product_id = extras.getString(ProductsList.PRODUCTS_ID);
            product_id_update = Integer.parseInt(product_id);
            showProduct(product_id_update);
        }


    }

    // pokazuje pola danych w formularzach na podstawie ID
    private void showProduct(int id) {
        dbase.open();


        // Indexes read below follow this column list: 1 name, 2 price, 3 group, 7 VAT rate, 13
        // unit, 14 description, 15 photo.
        Cursor cursor = dbase.rawQuery("SELECT _idTowary ,towar_nazwa , towar_cena_detal , towar_grupa , towar_kod" +
                " , towar_skrot , towar_kod_ean , towar_stawka_vat , towar_stawka_vat_23 , towar_stawka_vat_8 , " +
                "towar_stawka_vat_5 , towar_stawka_vat_0 , towar_pkwiu , towar_jm , towar_opis , towar_foto ," +
                "towar_specjalny FROM tabela_towary WHERE _idTowary = " + id);

        int grupy_towaru = -1;

        // When no row matches the id, every field is left as the layout set it.
        if (cursor.moveToFirst()) {

            product_name.setText(cursor.getString(1));
            // The price is read as a double and shown with String.valueOf, so a stored 12.5
            // appears as "12.5".
            product_price.setText(String.valueOf(cursor.getDouble(2)));

            Log.e("Spinner", " :" +cursor.getInt(7));

            // Maps the stored rate to a spinner position. For any other rate a toast is shown and
            // the method returns at once, so description and unit stay blank.
            switch (cursor.getInt(7)) {
                case 0:
                    spinner_vat.setSelection(3);
                    break;
                case 5:
                    spinner_vat.setSelection(2);
                    break;
                case 8:
                    spinner_vat.setSelection(1);
                    break;
                case 23:
                    spinner_vat.setSelection(0);
                    break;
                default:
                    Toast.makeText(getApplicationContext(), getString(R.string.bledna_stwaka_vat), Toast.LENGTH_SHORT)
                            .show();
                    return;
            }

            product_description.setText(cursor.getString(14));
            products_jm.setText(cursor.getString(13));
            cursor.getString(14);
            grupy_towaru = cursor.getInt(3);
            boolean fastShow = cursor.getString(15).equals("true");

        }

        cursor.close();

        //wyciaganie nazwy grupy na jakiej wymiary jest towar na podstawie jego ID
        Cursor grupa = dbase.rawQuery("SELECT grupy_nazwa_grupy FROM tabela_grupy WHERE _idGrupy = " + grupy_towaru);

        grupa.moveToFirst();
        grupa.close();
        dbase.close();

    }

    //aktualizuje dane towaru
    private void updateProducts(int id) {

        // An empty name does nothing here, because onOptionsItemSelected already rejects it before
        // calling. An empty price shows a toast and skips the save.
        if (TextUtils.isEmpty(product_name.getText().toString().trim())) {
        } else if (TextUtils.isEmpty(product_price.getText().toString())) {
            Toast.makeText(this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
        } else {
            // A comma is swapped for a dot before parsing, so "12,5" becomes 12.5, which then goes
            // through BaseUtils.price_show and is stored as text.
            String str_product_price = String.valueOf(BaseUtils.price_show(Double.parseDouble(product_price
                    .getText().toString().replace(",", "."))));


            dbase.open();

            // Overwrites name, VAT rate, unit, description and price, and sets the per-rate
            // columns, group and special columns to empty text. Text values are quoted by
            // sqlEscapeString, while the rate and the id are numbers joined in directly.
            dbase.execSQL("UPDATE tabela_towary SET towar_nazwa = " + DatabaseUtils.sqlEscapeString(product_name.getText().toString()) +
                    " ,towar_stawka_vat = " + Integer.parseInt(selected_vat_spinner) + " ,towar_stawka_vat_23 = " + DatabaseUtils
                    .sqlEscapeString("") + " ,towar_stawka_vat_8 = " +
                    DatabaseUtils.sqlEscapeString("") + " ,towar_stawka_vat_5 = " + DatabaseUtils.sqlEscapeString("") + " ,towar_stawka_vat_0 = " +
                    DatabaseUtils.sqlEscapeString("") +
                    " ,towar_jm = " + DatabaseUtils.sqlEscapeString(products_jm.getText().toString().trim()) + " ,towar_grupa = " + DatabaseUtils
                    .sqlEscapeString("") + " ,towar_opis = " + DatabaseUtils.sqlEscapeString(product_description.getText().toString()) +
                    " ,towar_cena_detal = " + DatabaseUtils.sqlEscapeString(str_product_price) + " ," +
                    "towar_specjalny = " + DatabaseUtils.sqlEscapeString("") + "" +
                    " WHERE _idTowary = " + id);

            dbase.close();

            // ProductsList finished itself when it opened this form, so a new instance is started;
            // it reloads the products in its onCreate and shows the change.
            Intent product_list = new Intent(getApplicationContext(), ProductsList.class);
            startActivity(product_list);
            Toast.makeText(getApplicationContext(), getString(R.string.position_update), Toast.LENGTH_LONG).show();

            ProductsNew.this.finish();
        }
    }

    /**
     * Zapisuje dane z widgetow do bazy danych
     */
    private void newProducts() {

        //testuje czy cena zostala wpisana
        if (TextUtils.isEmpty(product_price.getText().toString())) {
            // Only the price is checked here; the name was already checked by
            // onOptionsItemSelected.
            Toast.makeText(this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
            return;
        }

        String str_product_price = String.valueOf(BaseUtils.price_show(Double.parseDouble(
                product_price.getText().toString().replace(",", "."))));

        // The VALUES must match the column list one to one and in the same order. Group and
        // special get the text "start", the per-rate, code and photo columns get empty text, and
        // columns not listed take the table's defaults.
        dbase.open();
        // sqlEscapeString - podwaja apostrofy ' i otacza tekst apostrofami
        dbase.execSQL("INSERT INTO tabela_towary (towar_nazwa" +
                ",towar_kod " +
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
                ",towar_cena_detal"+
                ",towar_specjalny)" +
                        "VALUES ( " +
                        DatabaseUtils.sqlEscapeString(product_name.getText().toString().trim()) + //nazwa towaru
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //kod towaru
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //skrot towaru
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //towar_kod_ean
                        " , " +
                       Integer.parseInt(selected_vat_spinner) + //towar_stawka_vat
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //towar_stawka_vat_23
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //towar_stawka_vat_8
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //towar_stawka_vat_5
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //towar_stawka_vat_0
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //towar_pkwiu
                        " , " +
                        DatabaseUtils.sqlEscapeString(products_jm.getText().toString().trim()) + //towar_jm
                        " , " +
                        DatabaseUtils.sqlEscapeString("start") + //towar_grupa
                        " , " +
                        DatabaseUtils.sqlEscapeString(product_description.getText().toString().trim()) + //towar_opis
                        " , " +
                        DatabaseUtils.sqlEscapeString("") + //foto
                        " , " +
                        DatabaseUtils.sqlEscapeString(str_product_price) + //towar_cena_detal
                        " , " +
                        DatabaseUtils.sqlEscapeString("start") + //towar_specjalny
                        ");");

        dbase.close();

        //zamykanie formularza i wracanie do listy towarow ProductsList
        finish();
        // finish() above only schedules this screen to close after the handler returns, so the new
        // list still starts normally.
        Intent product_list = new Intent(getApplicationContext(), ProductsList.class);
        startActivity(product_list);
        Toast.makeText(getApplicationContext(), getString(R.string.position_save), Toast.LENGTH_LONG).show();
    }

    //Wstawia menu do actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //  wstawiamy widok
        getMenuInflater().inflate(R.menu.menu_customer,menu);
        return true;
    }

    //aktualizacja danych
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Saving takes the first matching case: a blank trimmed name shows a red snackbar with
            // white text and saves nothing; an edit id calls updateProducts; otherwise newProducts
            // runs.
            case R.id.save_customer : // Jezeli nazwa jest pusta to zapisanie nie nastepuje
                if (product_name.getText().toString().trim().isEmpty()) {
                    BaseUtils.hideKeyboard(getApplicationContext());

                    Snackbar snackbar = Snackbar.make(product_name.getRootView(), getString(R.string.empty_field), Snackbar.LENGTH_SHORT);
                    View snackbarLayout = snackbar.getView();
                    snackbarLayout.setBackgroundColor(Color.RED);
                    TextView text = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
                    text.setTextColor(Color.WHITE);
                    snackbar.show();
                }else if (product_id_update != -1) {
                    updateProducts(product_id_update);
                    return true;
                } else {
                    newProducts();
                    return true;
                }
                // Reached only when the name is blank; true still marks the menu event as handled.
                return true;
            // Home closes the form without saving, then falls out of the switch and returns false.
            case android.R.id.home:
                finish();
                break;

        }

        return false;
    }


    /**
     * Binds the fields to the products_new layout; products_jm uses the view id product_jm.
     */
    private void initWidget() {
        product_name = (TextView) findViewById(R.id.product_name);
        product_description = (TextView) findViewById(R.id.product_description);
        product_price = (TextView) findViewById(R.id.product_price);
        products_jm = (TextView) findViewById(R.id.product_jm);
        spinner_vat = (Spinner) findViewById(R.id.product_vat_spinner);
    }
}
