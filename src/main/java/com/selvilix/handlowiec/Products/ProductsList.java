package com.selvilix.handlowiec.Products;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Obsluga formularza: Towary
 * <p/>
 */

public class ProductsList extends AppCompatActivity implements
        SearchView.OnQueryTextListener{

    private ListView listView;
    /**
     * Key under which the chosen product id travels to ProductsNew as a string. ProductsNew reads
     * it through this same constant, so use the constant and don't retype the text.
     */
    public static final String PRODUCTS_ID = " com.selvilix.handlowiec.Products";
    private Dbase dbase;
    /**
     * Static, so the value outlives a single screen, but onCreate always overwrites it. "1" means
     * the list was opened to pick a product for another screen; anything else means the list is in
     * edit mode.
     */
    private static String PRODUCT_INVOICE = "invoice_id_product";

    private ProductsAdapter productsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_list);
        setTitle(R.string.products);

        ProductsList.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //pobiera widget listview z formatki products_list.xml
        listView = (ListView) findViewById(R.id.listView);
        // uruchamia adapter listy towarow.
        productsAdapter = new ProductsAdapter(getApplicationContext());
        listView.setAdapter(productsAdapter);

        //tworzy obiekt bazy danych
        dbase = new Dbase(getApplicationContext());

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab); // przycisk nowy towar lub usluga
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //uruchomienie formularza ProductsNew
                Intent intent = new Intent( getApplicationContext(), ProductsNew.class );
                startActivity(intent);
                // This list finishes itself because ProductsNew starts a fresh ProductsList after
                // saving. Without this, two copies of the list would stay on the stack.
                finish();
            }
        });


        // Fills the adapter from the database before the click listeners below are attached.
        showProducts();


        // With no extras the mode becomes "0", so a click opens the editor instead of posting over
        // EventBus.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
             PRODUCT_INVOICE = extras.getString("product_list");
        } else {
             PRODUCT_INVOICE = "0";
        }


        //po nacisnieciu obiektu z listy otrzymujemy jego _id oraz wysylamy wartosc do fragmentu przez EventBus
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Po wybieraniu z listy sprawdzamy ktory z fragmentow przsyla informacje i wybieramy odpowiednia akcje dla niego
                if(!PRODUCT_INVOICE.equals("1")) {

                    Bundle bundle = new Bundle();
                    // The id is sent as text because ProductsNew turns it back into a number with
                    // Integer.parseInt.
                    bundle.putString(PRODUCTS_ID, String.valueOf(productsAdapter.getProducts_id(position))); // mozna wysylac liczby zamiast tekstu
                    Intent intent = new Intent( ProductsList.this, ProductsNew.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                } else {
                    // Picking mode: the chosen id goes to the listening screen over EventBus, and
                    // this list closes without opening the editor.
                    EventBus.getDefault().post(new BusProductID(String.valueOf(productsAdapter.getProducts_id(position))) );
                    finish();
                }

            }
        });

        //dlugie nacisnieci na liste wyswietla opcje usuniecia obiektuw
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // -1 is the placeholder row shown when no products are visible, so a long press on
                // it offers no delete. Returning true consumes the press, so the normal click does
                // not also fire.
                if(productsAdapter.getProducts_id(position)!=-1){
                    dialogDelete(position);
                }
                //zakonczenie dzialania metody
                return true;
            }
        });
    }

    private void dialogDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProductsList.this);
        builder.setTitle(getString(R.string.dialog_title_delete));
        builder.setMessage(getString(R.string.dialog_message_product));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            // The id is read when OK is pressed, from the position captured when the dialog
            // opened.
            int id = productsAdapter.getProducts_id(position);

                dbase.open();
                // Oznaczanie towaru do usuniecia
                dbase.execSQL("UPDATE tabela_towary SET towar_blokada = 1 WHERE _idTowary = "+id);
                dbase.close();

                BaseUtils.showSnackBar(listView.getRootView(), getString(R.string.delete_position));


                BaseUtils.hideKeyboard(getApplicationContext());
                // Reloads the list so the flagged product disappears; showProducts clears the
                // adapter first.
                showProducts();

            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }


    //Sprawdza czy towar lub usluga uzywana jest w fakturze
    //funkcja zwraca true lub false
    private boolean kartotekaWuzyciuFaktura(int id) {
        boolean uzywana = false; // false oznacza ze nie zostania uzyta w fakturze
        dbase.open();

        Cursor cursor = dbase.rawQuery("SELECT * FROM tabela_order  WHERE  order_nazwa_id = " + id);
        if (cursor.moveToFirst()) { // jezeli jakies rekordy sa to zwraca truea i towar jest przypisany do dokumentu
            uzywana = true;
        }
        cursor.close();
        dbase.close();
        return uzywana;
    }

    //Sprawdza czy towar lub usluga uzywana jest w wz
    //funkcja zwraca true lub false
    private boolean kartotekaWuzyciuWz(int id) {
        boolean uzywana = false; // false oznacza ze nie zostania uzyta w wz
        dbase.open();

        Cursor cursor = dbase.rawQuery("SELECT * FROM tabela_wz WHERE  wz_nazwa_id = " + id);

        if (cursor.moveToFirst()) { // jezeli jakies rekordy sa to zwraca truea i towar jest przypisany do dokumentu
            uzywana = true;
        }

        cursor.close();
        dbase.close();
        return uzywana;
    }


    //towar przycisk wyswietla wszystkie dostepnem towary i usulugi
    private void showProducts(){
        productsAdapter.clearList();

        //baza danych pobiera zawartosc tabeli
        dbase.open();

        Cursor cursor = dbase.rawQuery("SELECT _idTowary , towar_nazwa ,towar_opis , towar_foto , towar_cena_detal ,towar_posiada_opcje ,towar_stawka_vat FROM tabela_towary WHERE towar_blokada = 0 ORDER BY _idTowary DESC");


        if (cursor.moveToFirst()) {
            do {
                String description;
                // TextUtils.isEmpty is also true for a null column, so both null and "" show the
                // empty_desc text.
                if (TextUtils.isEmpty(cursor.getString(2))) description = getString(R.string.empty_desc);
                else description = cursor.getString(2);

                        // parametry - ID , NAZWA , OPIS , ZDJECIE W PXABACH , CENA ?FLAGA ?FLAGA
                productsAdapter.addData(cursor.getInt(0), cursor.getString(1), description,
                                        0, cursor.getString(4), true, 0, cursor.getInt(6)+"%", "", 1);

            } while (cursor.moveToNext());

        } else {
            productsAdapter.addData(-1, getString(R.string.empty_list), getString(R.string.empty_list),0, "", true, 0, "", "", 0);
        }

        cursor.close();
        dbase.close();
    }



    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters only what the adapter already holds; the database is not queried again.
        // Returning false leaves the SearchView's default handling in place.
        productsAdapter.getFilter().filter(newText);
        return false;
    }

    //Wstawia menu do actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //  wstawiamy widok

        getMenuInflater().inflate(R.menu.menu_search,menu);

        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setFocusable(true);
        // search_src_text is the text box inside the AppCompat SearchView; only its text colour is
        // changed here.
        EditText searchEditBox = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditBox.setTextColor(Color.WHITE);

        searchView.setQueryHint(getString(R.string.search));
        return true;
    }

    //Obiekt zwraca item on MenuItem
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
