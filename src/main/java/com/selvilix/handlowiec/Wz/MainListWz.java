/*
 * Shows WZ documents that have no invoice (invoice number -1), loaded from the local database into
 * AdappterListWz, and lets the user search, open, share or delete them. wz_list reads header rows
 * joined to customer names and appends them to the adapter, or adds one placeholder row with id -1
 * when the query returns nothing. A tap opens WzSavePreview with the row's ids and total, and a
 * long press offers delete, e-mail and PDF sharing. Deleting removes the database rows and the
 * PDF, then clears and reloads the adapter; the search view filters the adapter on each keystroke.
 */
package com.selvilix.handlowiec.Wz;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Invoice.WzSavePreview;
import com.selvilix.handlowiec.InvoiceNew.BusInvoiceFinish;
import com.selvilix.handlowiec.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MainListWz extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ListView listViewWz;
    private AdappterListWz adappterListWz;
    /**
     * Opened and closed around each use in wz_list and in the delete dialog instead of staying
     * open.
     */
    private Dbase dbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list_wz);
        setTitle(R.string.wz_list);
        // The Up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbase = new Dbase(this);
        listViewWz = (ListView) findViewById(R.id.listViewWz);
        adappterListWz = new AdappterListWz(this);

        listViewWz.setAdapter(adappterListWz);

        //obsluga klikniecia w element Listy
        listViewWz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // The position indexes the adapter's displayed list, so after a search the getters
                // return the tapped filtered row; the placeholder row with id -1 is ignored.
                if (adappterListWz.getNumberIdWz(position) != -1) {
                    int header_wz = adappterListWz.getNumberIdWz(position);
                    int number_wz = adappterListWz.getNumberWz(position);
                    int number_customer_db = adappterListWz.getNumberCustomerDb(position);
                    double total_sum_wz = adappterListWz.getTotal_sum_wz(position);
                    Log.i("header_wz", " : " + header_wz + " number_wz :" + number_wz + " " +
                            "customer_db : " + number_customer_db + " : " + total_sum_wz);
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.selvilix.handlowiec_number_header_wz", header_wz);
                    bundle.putInt("com.selvilix.handlowiec_number_wz", number_wz);
                    bundle.putInt("com.selvilix.handlowiec_number_customer_wz", number_customer_db);
                    // Invoice number -1 is sent because this list holds only WZ without an
                    // invoice, as the query in wz_list requires.
                    bundle.putInt("com.selvilix.handlowiec_number_invocie_wz", -1);
                    bundle.putDouble("com.selvilix.handlowiec_total_sum_wz", total_sum_wz);
                    //Wartosc 1 Start z WZ
                    bundle.putInt("com.selvilix.handlowiec_number_wz_type", 1);

                    Intent wz_save_preview = new Intent(getApplicationContext(), WzSavePreview.class);
                    wz_save_preview.putExtras(bundle);
                    startActivity(wz_save_preview);

                }

            }
        });

        //wywolanie wysuwanego dialog dla WZ
        listViewWz.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Read into finals before the dialog opens, so the callbacks act on the row that
                // was pressed.
                final int number_wz_id = adappterListWz.getNumberIdWz(position);
                final int number_wz = adappterListWz.getNumberWz(position);
                // As with a click, the placeholder row with id -1 offers no actions.
                if (number_wz_id == -1) {
                    return true;
                }

                new MaterialDialog.Builder(MainListWz.this)
                        .title(R.string.wz_action)
                        .iconRes(R.drawable.ic_action_calendar_black_2)
                        .items(R.array.list_dialog_wz)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View
                                    itemView, int which, CharSequence text) {

                                switch (which) {
                                    case 0:
                                        //usuniecie pozycji
                                        dialogDeleteWz(number_wz_id, number_wz);
                                        break;
                                    case 1:
                                        //wysylanie e-mail
                                        BaseUtils.sendViaEmail(getApplicationContext(), number_wz, "", 0.0, "", "", "", 1, "");
                                        // After sending, a BusInvoiceFinish(1) event goes to
                                        // EventBus subscribers; sharing posts the same event.
                                        EventBus.getDefault().post(new BusInvoiceFinish(1));
                                        break;
                                    case 2:
                                        BaseUtils.sharePDF(getApplicationContext(), number_wz, 1);
                                        EventBus.getDefault().post(new BusInvoiceFinish(1));
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.potwierdz)
                        .show();
                // Returning true consumes the long press so the item click listener does not also
                // open the preview.
                return true;
            }
        });

        wz_list();


    }

    private void dialogDeleteWz(final int number_id_wz, final int number_wz) {
        // The dialog can't be closed by back or by tapping outside; only the positive button
        // deletes.
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_delete_wz)
                .content(R.string.content_dialog_wz)
                .positiveText(R.string.potwierdz)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dbase.open();
                        // The header row is deleted by its id and its line rows by the header id
                        // they reference, so the WZ is gone from both tables.
                        dbase.execSQL("DELETE FROM tabela_wz_header WHERE _idWZHeader = " + number_id_wz);
                        dbase.execSQL("DELETE FROM tabela_wz WHERE wz_numer_header = " + number_id_wz);
                        dbase.close();
                        //usuwanie PDF
                        String wz_url = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/wz";
                        File file = new File(wz_url, "WZ_" + number_wz + ".pdf");
                        file.delete();

                        Snackbar mSnackbar = Snackbar.make(listViewWz.getRootView(), getString(R.string.invoice_delete), Snackbar.LENGTH_SHORT);
                        View mSnackView = mSnackbar.getView();
                        // Red snackbar background with white text; the text view is found by the
                        // Material library id snackbar_text.
                        mSnackView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                        TextView tv_snackBar = (TextView) mSnackView.findViewById(R.id.snackbar_text);
                        tv_snackBar.setTextColor(Color.WHITE);
                        mSnackbar.show();

                        // addWzList appends, so without clearing first every remaining row would
                        // appear twice after the reload.
                        adappterListWz.clearList();
                        wz_list();
                    }
                })
                .show();
    }

    private void wz_list() {
        dbase.open();
        // Two joins are combined. The first links WZ to a local customer by
        // wz_sprzedaz_customer_db, and the second links WZ issued through an external API by the
        // API client id. Both keep only invoice number -1 and skip zero ids. UNION drops rows that
        // both branches return, and ORDER BY sorts the whole result by id, newest first. The
        // column order fixes the cursor indexes below: 0 id, 1 number, 2 invoice, 3 date, 4 total,
        // 5 customer id, 6 customer name.
        Cursor cursor = dbase.rawQuery("SELECT t1._idWZHeader ,t1.wz_numer , t1.wz_numer_faktury_header ,t1.wz_data_time_header ,t1.wz_suma_rachunek_header ,t1.wz_sprzedaz_customer_db ,t2.klient_name" +
                " FROM tabela_wz_header AS t1, tabela_klient AS t2 WHERE t1.wz_sprzedaz_customer_db = t2.klient_id AND t1.wz_numer_faktury_header = -1 AND wz_sprzedaz_customer_db != 0 UNION " +
                //wyswietlanie list wystawionych przez zewnetrzne API
                "SELECT t1._idWZHeader ,t1.wz_numer , t1.wz_numer_faktury_header ,t1.wz_data_time_header ,t1.wz_suma_rachunek_header ,t1.wz_sprzedaz_customer_db ,t2.klient_name" +
                " FROM tabela_wz_header AS t1, tabela_klient AS t2 WHERE t1.wz_klient_id_api = t2.klient_id_api AND t1.wz_numer_faktury_header = -1 AND wz_klient_id_api != 0 AND klient_id_api != 0 ORDER BY t1._idWZHeader DESC");
        if (cursor.moveToFirst()) {
            do {
                // The total is read as text and parsed, so a value that isn't a number throws
                // NumberFormatException.
                double total_wz = Double.parseDouble(cursor.getString(4));
                // The name from column 6 is passed before the customer id from column 5, matching
                // the parameter order of addWzList.
                adappterListWz.addWzList(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
                        total_wz, cursor.getString(6), cursor.getInt(5));
            } while (cursor.moveToNext());
        } else {
            // Placeholder row with id -1, so the list shows the empty-list text and both click
            // handlers skip it.
            adappterListWz.addWzList(-1, -1, 0, "", 0.0, getString(R.string.empty_list), 0);
        }
        cursor.close();
        dbase.close();
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Filter.filter runs performFiltering off the UI thread and publishes on it; returning
        // false leaves SearchView its default handling.
        adappterListWz.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);

        // The action view comes from the search item in menu_search and must be an androidx
        // SearchView for this cast to work.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setFocusable(true);


        // The query field is looked up by the appcompat id search_src_text so its text can be made
        // white.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchView.setQueryHint(getString(R.string.search));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // False is returned even after finish, so the item is also passed on to other handlers.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing because onQueryTextChange already filters on each keystroke;
        // false lets SearchView do its default action.
        return false;
    }
}
