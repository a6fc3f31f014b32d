/*
 * Shows all customers from tabela_klient through CustomerBaseAdapter, with a search box feeding
 * the adapter's filter. The "select_customer" extra picks the mode. With "1", tapping a row posts
 * a BusCustomerID on EventBus and closes the screen. Otherwise, tapping opens CustomerNew with
 * that customer's id. A long press asks to delete the customer and their delivery addresses, then
 * reloads the list from the database. The floating button opens CustomerNew without an id.
 */
package com.selvilix.handlowiec.Customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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
import com.selvilix.handlowiec.InvoiceNew.BusCustomerID;
import com.selvilix.handlowiec.R;

import org.greenrobot.eventbus.EventBus;

public class CustomerList extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Bundle key under which a tapped customer's id is passed to CustomerNew, as a string.
     */
    public static final String CUSTOMER_ID = "com.selvilix.handlowiec.Customer";

    /**
     * Static, so the value outlives the activity instance; onCreate overwrites it on every launch,
     * either from the extra or with "0".
     */
    private static String CUSTOMER_INVOICE = "invoice_get_customer";
    private ListView listView;

    private CustomerBaseAdapter customerBaseAdapter;
    private Dbase dbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_list);
        setTitle(R.string.customer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept for the activity's life but opened and closed around each query or delete.
        dbase = new Dbase(getApplication());
        listView = findViewById(R.id.listView);

        customerBaseAdapter = new CustomerBaseAdapter(getApplicationContext());
        listView.setAdapter(customerBaseAdapter);

        showCustomer();

        //przekazanie zmiennej do listy
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Only the exact string "1" selects invoice mode in the tap handler; any other value
            // opens the customer for editing.
            CUSTOMER_INVOICE = extra.getString("select_customer");
        } else {
            CUSTOMER_INVOICE = "0";
        }

        //wywolanie dodanie nowego klienta
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startNewActivity = new Intent(getApplicationContext(), CustomerNew.class);
                startActivity(startNewActivity);
                // Finishing here means leaving CustomerNew does not return to this list.
                finish();
            }
        });

        //wykonanie po kliknieciu na pozycje listy klienta
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The placeholder row with id -1 is neither picked nor opened.
                if (customerBaseAdapter.getCustomer_id(position) == -1) {
                    return;
                }
                //sprawdzenie czy uzytkownik dodaje faktura czy normalnie otwiera liste klientow
                if (CUSTOMER_INVOICE.equals("1")) {
                    // Hands the chosen id to EventBus subscribers and closes the picker instead of
                    // opening an editor.
                    EventBus.getDefault().post(new BusCustomerID(customerBaseAdapter.getCustomer_id(position)));
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    // The id travels as a string, so the receiving screen must parse it back.
                    bundle.putString(CUSTOMER_ID, String.valueOf(customerBaseAdapter.getCustomer_id(position)));

                    Intent intent = new Intent(CustomerList.this, CustomerNew.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //usuniecie pozycji z listy
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press, so the normal tap handler does not also
                // fire; the placeholder row is never offered for deletion.
                if (customerBaseAdapter.getCustomer_id(position) != -1) {
                    dialogDelete(position);
                }
                return true;
            }
        });
    }

    //pobranie liste klientow z bazy i dodanie ich ja listy
    private void showCustomer() {
        dbase.open();
        // Column indexes used below: 0 id, 1 name, 2 city, 3 street, 4 nip, 5 zip, 6
        // klient_id_api, 7 phone; rows come newest id first.
        Cursor cursor = dbase.rawQuery("SELECT klient_id " +
                ",klient_name " +
                ",klient_city " +
                ",klient_street " +
                ",klient_nip " +
                ",klient_zip " +
                ",klient_id_api " +
                ",klient_phone_mobile " +
                "FROM tabela_klient ORDER BY klient_id DESC");

        // An empty table still yields one row: the placeholder with id -1, so the list is never
        // blank.
        if (!cursor.moveToFirst()) {
            customerBaseAdapter.addCustomer(-1, getString(R.string.empty_list), "", "", "", "", false, "");
        } else {
            do {
                // A customer counts as not synced when klient_id_api reads as 0.
                boolean customer_no_sync = cursor.getInt(6) == 0;

                // Arguments are reordered to match addCustomer: name (1), nip (4), zip (5), city
                // (2), street (3), then the flag and phone (7).
                customerBaseAdapter.addCustomer(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(2),
                        cursor.getString(3),
                        customer_no_sync,
                        cursor.getString(7));
            } while (cursor.moveToNext());
        }
        // Cursor and database are closed after every load, matching the open at the start.
        cursor.close();
        dbase.close();
    }

    //po zmianie tekstu w polu tekstowym nastepuje wyszycie pozycji z listy
    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering runs asynchronously; each keystroke starts a new filter pass over the full
        // customer list.
        customerBaseAdapter.getFilter().filter(s);
        // Returning false lets the SearchView keep its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submit adds nothing, because the list is already filtered while typing.
        return false;
    }

    //inflater menu wyszukiwania w pasku menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search menu item's action view is the androidx SearchView, which this activity
        // listens to for query changes.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        searchView.setOnQueryTextListener(this);
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setFocusable(true);

        // search_src_text is the SearchView's internal text field; it is recoloured white so typed
        // text stays visible.
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(Color.WHITE);
        searchView.setQueryHint(getString(R.string.search));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar Up arrow simply closes the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * The position is captured at long-press time and resolved to a customer id only when OK is
     * tapped.
     */
    private void dialogDelete(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.dialog_title_delete));
        alertDialogBuilder.setMessage(getString(R.string.dialog_message_delete));
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dbase.open();
                        // Removes the customer row, then the delivery addresses linked by
                        // klient_id_klinet, with the id concatenated into both statements.
                        dbase.execSQL("DELETE FROM tabela_klient WHERE klient_id = " + customerBaseAdapter.getCustomer_id(position));
                        dbase.execSQL("DELETE FROM tabela_klient_adres_dostaw WHERE klient_id_klinet = " + customerBaseAdapter.getCustomer_id(position));
                        dbase.close();

                        // The adapter is emptied and refilled from the database, so both its lists
                        // reflect the delete.
                        customerBaseAdapter.clearList();
                        BaseUtils.showSnackBar(listView.getRootView(), getString(R.string.delete_position));
                        showCustomer();
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog; nothing is changed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialogBuilder.create().show();
    }
}
