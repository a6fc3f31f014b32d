/*
 * Shows one customer's details and their saved invoices, and lets the user act on those invoices
 * and on the customer's WZ documents. Control enters through a BusCustomerID event:
 * selectedCustomer fills the header TextViews, asks for a delivery address, writes the customer
 * and address into the newest open order header and WZ header through updateHeaderCustomer, and
 * then showArchInvoice loads the invoice list. Taps and long presses on that list read row values
 * back from listAdapterSaveInvoice, either opening a preview or showing an action dialog. Every
 * database method opens and closes the shared dbase itself. All of them rely on dbase and the
 * views created in onCreateView. dbCustomer stays 0 until the first event arrives, and the menu
 * actions check it before they run.
 */
package com.selvilix.handlowiec.InvoiceNew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Invoice.InvoiceAdapterList;
import com.selvilix.handlowiec.Invoice.InvoiceSavePreview;
import com.selvilix.handlowiec.Invoice.WzSavePreview;
import com.selvilix.handlowiec.R;
import com.selvilix.handlowiec.Wz.AdappterListWz;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that holds the customer header views and the invoice list. Its database and list state
 * live in the fields below.
 */
public class InvoiceFragmentCustomer extends Fragment {

    private AdappterListWz adappterListWz;
    private ListView listView;
    /**
     * Shared database helper, created in onCreateView. Each method opens it before its queries and
     * closes it afterwards, so no method leaves it open for another.
     */
    private Dbase dbase;
    private TextView customer_name;
    private TextView customer_nip;
    private TextView customer_zip;
    private TextView customer_city;
    private TextView customer_street;
    /**
     * Backs the invoice ListView. Both click listeners read header id, invoice number, customer
     * and totals from it by list position, so its rows must line up with the ListView positions.
     */
    private InvoiceAdapterList listAdapterSaveInvoice;
    /**
     * Local database id of the customer received on the bus. 0 means no customer has been chosen
     * yet, and the options menu refuses the sort and WZ actions in that state.
     */
    private int dbCustomer = 0;
    public final static String ARG_SELECT_CUSTOMER = "select_customer";
    /**
     * Key under which newInstance stores the section number in the arguments bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Puts the section number in the arguments bundle rather than a field, because Android
     * restores fragment arguments when it recreates the fragment.
     */
    public static InvoiceFragmentCustomer newInstance(int sectionNumber) {
        InvoiceFragmentCustomer fragmentCustomer = new InvoiceFragmentCustomer();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragmentCustomer.setArguments(args);
        return fragmentCustomer;
    }

    /**
     * Android needs this public no-argument constructor to recreate the fragment. Build instances
     * through newInstance instead.
     */
    public InvoiceFragmentCustomer() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.invoice_fragment_customer, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the sort and WZ menu items do
        // not appear.
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.customer);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every query in this class goes through this instance. Any bus event handled before
        // onCreateView has run would therefore find dbase still unset.
        dbase = new Dbase(getContext());
        listView = (ListView) rootView.findViewById(R.id.listViewInvoice);
        listAdapterSaveInvoice = new InvoiceAdapterList(getContext());
        // The adapter is attached while it is still empty. showArchInvoice fills it once a
        // customer arrives.
        listView.setAdapter(listAdapterSaveInvoice);

        // Must run before any BusCustomerID event is handled, because selectedCustomer writes
        // straight into these TextViews.
        initText(rootView);

        adappterListWz = new AdappterListWz(getContext());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int id_header;
                int number_invoice;
                int number_customer;
                double total_sum;
                double total_sum_VAT;
                // The empty-list placeholder row added in showArchInvoice passes 0 as its customer
                // value. This check keeps a tap on that row from opening a preview.
                if (listAdapterSaveInvoice.getIdCustomer(i) != 0) {
                    id_header = listAdapterSaveInvoice.getIdHeaderDB(i);
                    number_invoice = listAdapterSaveInvoice.getIdInvoiceNumber(i);
                    number_customer = listAdapterSaveInvoice.getIdCustomer(i);
                    total_sum = listAdapterSaveInvoice.getTotalInvoice(i);

                    dbase.open();

                    // Adds up the VAT of every line item belonging to the tapped header. With no
                    // matching lines, SUM yields NULL: getString returns null, TextUtils.isEmpty
                    // treats it as empty, and the VAT becomes 0.0.
                    String sql_total_sum_VAT = "SELECT SUM(order_kwota_vat) FROM tabela_order where order_numer_header = " + id_header;
                    Cursor cursor_sum_vat = dbase.rawQuery(sql_total_sum_VAT);

                    // An aggregate query without GROUP BY returns exactly one row. The outer else
                    // branch therefore only covers an empty cursor.
                    if (cursor_sum_vat.moveToFirst()) {
                        if (!TextUtils.isEmpty(cursor_sum_vat.getString(0))) {
                            total_sum_VAT = Double.parseDouble(cursor_sum_vat.getString(0));
                        } else {
                            total_sum_VAT = 0.0D;
                        }
                    } else {
                        total_sum_VAT = 0.0D;
                    }
                    // The cursor is closed before the database so that no open cursor is left on a
                    // closed connection.
                    cursor_sum_vat.close();
                    dbase.close();

                           // InvoiceSavePreview reads these extras back by the same key strings,
                           // including the spelling "number_invocie". Any renamed key has to
                           // change on both sides.
                           Bundle bundle = new Bundle();
                            bundle.putInt("com.selvilix.handlowiec_number_header", id_header);
                            bundle.putInt("com.selvilix.handlowiec_number_invocie", number_invoice);
                            bundle.putInt("com.selvilix.handlowiec_number_customer", number_customer);
                            bundle.putDouble("com.selvilix.handlowiec_total_sum", total_sum);
                            bundle.putDouble("com.selvilix.handlowiec_total_sum_vat", total_sum_VAT);

                            Intent intent = new Intent(getActivity(), InvoiceSavePreview.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                }
            }
        });

        // A long press collects the row's stored values and hands them to dialogActionInvoice.
        // Returning true consumes the event, so the ordinary item click does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int id_header;
                int id_invocie_number;
                int number_customer;
                double total_sum;
                int id_invoice_wz;

                String prefix;
                String rok;
                int kp;

                id_header = listAdapterSaveInvoice.getIdHeaderDB(position);
                id_invocie_number = listAdapterSaveInvoice.getIdInvoiceNumber(position);
                number_customer = listAdapterSaveInvoice.getIdCustomer(position);
                total_sum = listAdapterSaveInvoice.getTotalInvoice(position);
                id_invoice_wz = listAdapterSaveInvoice.getInvoiceWZ(position);

                prefix = listAdapterSaveInvoice.getInvoicePrefix(position);
                rok = listAdapterSaveInvoice.getInvoiceYear(position);
                kp = listAdapterSaveInvoice.getInvoiceKp(position);
                // The placeholder row passes -1 as its header id here, and dialogActionInvoice
                // ignores that value.
                dialogActionInvoice(id_header, id_invocie_number, number_customer, total_sum, id_invoice_wz, prefix, rok, kp);

                return true;
            }
        });


        return rootView;
    }


    /**
     * Dialog akcji dla wybranej faktury
     */

    public void dialogActionInvoice(final int id_header, final int number_invoice, final int number_customer, final double total_sum, final int number_document_wz, final String invoice_prefix, final String year_invoice, final int number_kp) {

        // -1 is the header id of the empty-list placeholder, so no action dialog opens for it.
        if (id_header != -1) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.invoice_action)
                    .iconRes(R.drawable.ic_action_calendar_black_2)
                    .items(R.array.list_dialog_invoice)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            // which is the item's position in R.array.list_dialog_invoice.
                            // Reordering that array changes which case runs, so cases 0 to 6 must
                            // follow the array's order.
                            switch (which) {
                                case 0:


                                    // Loads every line item of the chosen invoice header, to be
                                    // sent out as a list of ModelSaveInvoice objects.
                                    String sql_ID_Invoice = "SELECT order_nazwa_id ,"
                                            + "order_ilosc ,"
                                            + "order_nazwa ,"
                                            + "order_opis ,"
                                            + "order_kod ,"
                                            + "order_skrot ,"
                                            + "order_kod_ean ,"
                                            + "order_stawka_vat ,"
                                            + "order_pkwiu ,"
                                            + "order_jm ,"
                                            + "order_grupa ,"
                                            + "order_foto ,"
                                            + "order_cena_pozycja_bazowa ,"
                                            + "order_numer_id_towaru_api ,"
                                            + "order_data_sprzedazy ,"
                                            + "order_cena_pozycja_nowa_mnoznik ,"
                                            + "order_procent_rabat ,"
                                            + "order_netto_po_rabacie ,"
                                            + "order_kwota_vat ,"
                                            + "order_cena_pozycja_nowa ,"
                                            + "order_numer_header"
                                            + " FROM tabela_order"
                                            + " WHERE order_numer_header = " + id_header;

                                    // Filled with one ModelSaveInvoice per line-item row. It stays
                                    // empty if the header has no lines, and the empty list is
                                    // still posted below.
                                    ArrayList<ModelSaveInvoice> wzSavePreviewArrayList = new ArrayList<>();

                                    dbase.open();
                                    Cursor cursorID_interview = dbase.rawQuery(sql_ID_Invoice);

                                    if (cursorID_interview.moveToFirst()) {
                                        do {

                                            // The constructor takes the columns by position, not
                                            // in SELECT order. After column 12 it takes column 19
                                            // (order_cena_pozycja_nowa), then columns 13 to 18,
                                            // then 20. Reordering the SELECT list shifts every one
                                            // of these indices.
                                            wzSavePreviewArrayList.add(new ModelSaveInvoice(
                                                    cursorID_interview.getInt(0),
                                                    cursorID_interview.getString(1),
                                                    cursorID_interview.getString(2),
                                                    cursorID_interview.getString(3),
                                                    cursorID_interview.getString(4),
                                                    cursorID_interview.getString(5),
                                                    cursorID_interview.getString(6),
                                                    cursorID_interview.getString(7),
                                                    cursorID_interview.getString(8),
                                                    cursorID_interview.getString(9),
                                                    cursorID_interview.getInt(10),
                                                    cursorID_interview.getString(11),
                                                    cursorID_interview.getString(12),
                                                    cursorID_interview.getString(19),
                                                    cursorID_interview.getInt(13),
                                                    cursorID_interview.getString(14),
                                                    cursorID_interview.getString(15),
                                                    cursorID_interview.getInt(16),
                                                    cursorID_interview.getString(17),
                                                    cursorID_interview.getString(18),
                                                    cursorID_interview.getString(20)
                                            ));

                                        } while (cursorID_interview.moveToNext());

                                    }

                                    cursorID_interview.close();
                                    dbase.close();

                                    // Hands the loaded line items to whatever subscribes to
                                    // BusInvoiceSaved on the default EventBus. This fragment only
                                    // posts the event.
                                    EventBus.getDefault().post(new BusInvoiceSaved(wzSavePreviewArrayList));
                                    break;

                                case 1:

                                    // Second confirmation before deleting. cancelable(false) means
                                    // only the two buttons can close it.
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.dialog_delete_invoice)
                                            .content(R.string.content_dialog)
                                            .positiveText(R.string.potwierdz)
                                            .negativeText(R.string.cancel)
                                            .cancelable(false)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                                    int id = id_header;

                                                    // Three deletes, all keyed by the same header id:
                                                    // the header row, its line items in tabela_order,
                                                    // and its payment row in tabela_order_header_pay.
                                                    String sql = "DELETE FROM tabela_order_header"
                                                            + " WHERE _idOrderHeader = " + id;
                                                    String sql_2 = "DELETE FROM tabela_order"
                                                            + " WHERE order_numer_header = " + id;

                                                    String sql_3 = "DELETE FROM tabela_order_header_pay"
                                                            + " WHERE order_pay_header_numer_zamowienia = " + id;


                                                    dbase.open();
                                                    dbase.execSQL(sql);
                                                    dbase.execSQL(sql_2);
                                                    dbase.execSQL(sql_3);

                                                    dbase.close();
                                                    // Both PDF folders sit under the external storage
                                                    // root in a folder named after the app.
                                                    String doc_name = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/invoice";
                                                    String doc_name_wz = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/wz";

                                                    // For invoice number 12 the file removed is
                                                    // <app_name>/invoice/Invoice_12.pdf. File.delete
                                                    // just returns false when the file is missing, and
                                                    // that result is ignored.
                                                    File file = new File(doc_name, "Invoice_" + number_invoice + ".pdf");
                                                    file.delete();

                                                    // The WZ PDF is named from the WZ number the
                                                    // long-press handler read from the adapter, for
                                                    // example WZ_5.pdf for number 5.
                                                    File file_wz = new File(doc_name_wz, "WZ_" + number_document_wz + ".pdf");
                                                    file_wz.delete();

                                                    // Anchored to the list's root view so the message
                                                    // shows regardless of which child has focus.
                                                    Snackbar snackbar = Snackbar.make(listView.getRootView(),
                                                            getString(R.string.invoice_delete),
                                                            Snackbar.LENGTH_SHORT);

                                                    // Changing message text color
                                                    View view = snackbar.getView();
                                                    // Sets a background colour and white text on the
                                                    // snackbar to mark the deletion message.
                                                    view.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                                    TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                                                    textView.setTextColor(Color.WHITE);

                                                    snackbar.show();

                                                    // Reloads the list for the same customer with filter
                                                    // -1 (all invoices) so the deleted row disappears.
                                                    // Any paid or unpaid filter chosen earlier is
                                                    // dropped.
                                                    showArchInvoice(number_customer, -1);

                                                }
                                            })
                                            .show();


                                    break;

                                case 2:

                                    // Sends the invoice document. Case 5 calls the same method
                                    // with the WZ number and 1 in this eighth position.
                                    BaseUtils.sendViaEmail(getActivity(), number_invoice, "", 0.0, "", invoice_prefix, "", 0, year_invoice);
                                    break;


                                case 3:
                                    // Shares the invoice PDF, marked by type 0. Case 6 passes the
                                    // WZ number with type 1.
                                    BaseUtils.sharePDF(getActivity(), number_invoice, 0);
                                    break;

                                case 4:

                                    Log.i("Wz", "Generate");
                                    int number_customer_wz = number_customer;
                                    int number_invocie_wz = number_invoice;
                                    double total_sum_wz = total_sum;

                                    // These -1 values reach WzSavePreview unchanged when the
                                    // lookups below find no row.
                                    int id_wz = -1;
                                    int id_header_wz_db = -1;

                                    dbase.open();
                                    // Reads the WZ number stored on this invoice header.
                                    Cursor cursor = dbase.rawQuery("SELECT order_numer_wz FROM tabela_order_header WHERE _idOrderHeader = " + id_header);

                                    if (cursor.moveToFirst()) {
                                        id_wz = cursor.getInt(0);
                                    }

                                    cursor.close();

                                    // The WZ header is matched by invoice number, not by header
                                    // id. A WZ header with a different invoice number is not found
                                    // here.
                                    String sql_t = "SELECT _idWZHeader FROM tabela_wz_header WHERE wz_numer_faktury_header = " + number_invoice;

                                    Cursor cursor_header_wz = dbase.rawQuery(sql_t);

                                    if (cursor_header_wz.moveToFirst()) {
                                        id_header_wz_db = cursor_header_wz.getInt(0);
                                    }

                                    cursor_header_wz.close();


                                    dbase.close();

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("com.selvilix.handlowiec_number_header_wz", id_header_wz_db);
                                    bundle.putInt("com.selvilix.handlowiec_number_wz", id_wz);
                                    bundle.putInt("com.selvilix.handlowiec_number_customer_wz", number_customer_wz);
                                    bundle.putInt("com.selvilix.handlowiec_number_invocie_wz", number_invocie_wz);
                                    bundle.putDouble("com.selvilix.handlowiec_total_sum_wz", total_sum_wz);
                                    // The WZ preview is opened with document type 0.
                                    bundle.putInt("com.selvilix.handlowiec_number_wz_type", 0);
                                    bundle.putString("com.selvilix.handlowiec_prefix_wz_invoice", invoice_prefix);
                                    bundle.putString("com.selvilix.handlowiec_date_wz_invoice", year_invoice);

                                    Intent intent = new Intent(getActivity(), WzSavePreview.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    break;

                                case 5:
                                    BaseUtils.sendViaEmail(getActivity(), number_document_wz, "", 0.0, "", invoice_prefix, "", 1, "");
                                    // Posts BusInvoiceFinish(1) right after starting the WZ
                                    // e-mail. The same event follows the WZ share in case 6.
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                    break;

                                case 6:
                                    BaseUtils.sharePDF(getActivity(), number_document_wz, 1);
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                    break;

                            }

                            // Returning true tells the dialog library to accept the selection.
                            return true;
                        }
                    })
                    .positiveText(R.string.potwierdz)
                    .show();

        }
    }

    /**
     * Rebuilds the invoice list for one customer. pay -1 shows all invoices, 0 only those with
     * order_pay_header_kwota_pozostalo > 0, and 1 only those with it <= 0. Any other value leaves
     * SELECT_PAY empty and so behaves like -1.
     */
    private void showArchInvoice(int id_customer, int pay) {

        String SELECT_PAY = "";
        switch (pay) {
            case -1:
                // Wszystkie faktury
                break;
            case 0:
                // Nie wyrównanie płatności
                SELECT_PAY = " AND order_pay_header_kwota_pozostalo > 0";
                break;
            case 1:
                // Faktury wyrównane
                SELECT_PAY = " AND order_pay_header_kwota_pozostalo <= 0";
                break;
        }
        // Clears the adapter first so rows from a previous customer or filter never mix with the
        // new result.
        listAdapterSaveInvoice.clearList();

        int id_api_customer;

        dbase.open();
        // Reads the customer's API id. A missing customer row yields -1, unlike selectedCustomer,
        // which uses 0 for the same case.
        String sql_api = "SELECT klient_id_api FROM tabela_klient WHERE klient_id = " + id_customer;
        Cursor cursor_api = dbase.rawQuery(sql_api);

        if (cursor_api.moveToFirst()) {
            id_api_customer = cursor_api.getInt(0);
        } else {
            id_api_customer = -1;
        }
        cursor_api.close();

        String sql_WHERE;

        // An API id of 0 filters by the local customer id, for example "
        // t1.order_sprzedaz_customer_db = 7" for customer 7. Any other value, including -1,
        // filters on t2.klient_id_api.
        if (id_api_customer == 0) {
            sql_WHERE = " t1.order_sprzedaz_customer_db = " + id_customer;
        } else {
            sql_WHERE = " t2.klient_id_api = " + id_api_customer;
        }

        // UNION of two joins over header, customer and payment rows. The first links the customer
        // through the API id. The second links through the local id and keeps only headers with
        // order_koniec_header = 1. UNION drops rows returned by both, and the final ORDER BY sorts
        // the combined result, highest header id first. SELECT_PAY is appended to both halves so
        // the payment filter applies to each.
        String query = "SELECT t1._idOrderHeader ,"
                + "t1.order_numer_prefix_faktury_header ,"
                + "t1.order_numer_faktury_header,"
                + "t1.order_sprzedaz_customer_db ,"
                + "t1.order_data_time_header ,"
                + "t1.order_suma_rachunek_header,"
                + "t2.klient_name ,"
                + "t3.order_pay_header_kwota_pozostalo ,"
                + "t3.order_pay_header_kwota_gotowka ,"
                + "t3.order_pay_header_kwota_przelew ,"
                + "t3.order_pay_header_kwota_karta ,"
                + "t1.order_numer_wz ,"
                + "t3.order_pay_numer_kp"
                + " FROM tabela_order_header AS t1"
                + ", tabela_klient AS t2"
                + " , tabela_order_header_pay AS t3"
                + " WHERE "
                + sql_WHERE
                + " AND t1.order_id_klient_api_header = t2.klient_id_api"
                + " AND t1._idOrderHeader = t3.order_pay_header_numer_zamowienia"
                + SELECT_PAY
                + " AND t1.order_id_klient_api_header != 0"
                + " AND t2.klient_id_api != 0"
                + " UNION "
                + "SELECT t1._idOrderHeader ,"
                + "t1.order_numer_prefix_faktury_header ,"
                + "t1.order_numer_faktury_header,"
                + "t1.order_sprzedaz_customer_db ,"
                + "t1.order_data_time_header ,"
                + "t1.order_suma_rachunek_header,"
                + "t2.klient_name ,"
                + "t3.order_pay_header_kwota_pozostalo ,"
                + "t3.order_pay_header_kwota_gotowka ,"
                + "t3.order_pay_header_kwota_przelew ,"
                + "t3.order_pay_header_kwota_karta ,"
                + "t1.order_numer_wz ,"
                + "t3.order_pay_numer_kp"
                + " FROM tabela_order_header AS t1"
                + ",  tabela_klient AS t2"
                + ", tabela_order_header_pay AS t3"
                + " WHERE "
                + sql_WHERE
                + " AND t1.order_sprzedaz_customer_db = t2.klient_id"
                + " AND t1._idOrderHeader = t3.order_pay_header_numer_zamowienia"
                + " AND t1.order_sprzedaz_customer_db != 0"
                + " AND t2.klient_id != 0"
                + "  AND order_koniec_header = " + 1
                + SELECT_PAY
                + " ORDER BY _idOrderHeader DESC";

        // The column order of this result must match the indices read in the loop below.
        Cursor cursor = dbase.rawQuery(query);

        // With no rows, one placeholder is added: header id -1, customer 0 and the empty_list
        // text. Both click handlers skip that row because of those two values.
        if (!cursor.moveToFirst()) {
            listView.setAdapter(listAdapterSaveInvoice);
            listAdapterSaveInvoice.clearList();
            listAdapterSaveInvoice.addInvoiceSave(-1, "", 0, "0.00", 0, getString(R.string.empty_list), "", "0.00", "Cash", "", 0, 0);
        } else {
            do {

                // The payment-type label comes from the first of cash, transfer and card whose
                // text is not exactly "0". If all three equal "0", watek stays null. The test is a
                // string comparison, so "0.00" would count as non-zero.
                String cash = cursor.getString(8);
                String przelew = cursor.getString(9);
                String karta = cursor.getString(10);

                String watek = null;

                if (!cash.equals("0")) {
                    watek = getString(R.string.gotowka);
                } else if (!przelew.equals("0")) {
                    watek = getString(R.string.przelew);
                } else if (!karta.equals("0")) {
                    watek = getString(R.string.karta);
                }

                // The first four characters of column 4 are passed on as the invoice year. A
                // stored value shorter than four characters would throw
                // StringIndexOutOfBoundsException.
                String string_rok = cursor.getString(4);
                String rok_invocie_payment = string_rok.substring(0, 4);
                // Arguments are not in column order: header id, prefix, invoice number parsed to
                // int, total (col 5), customer (col 3), name (col 6), date (col 4), remaining (col
                // 7), label, year, WZ number (col 11), then col 12.
                listAdapterSaveInvoice.addInvoiceSave(
                        cursor.getInt(0),
                        cursor.getString(1),
                        Integer.parseInt(cursor.getString(2)),
                        cursor.getString(5),
                        cursor.getInt(3),
                        cursor.getString(6),
                        cursor.getString(4),
                        cursor.getString(7),
                        watek,
                        rok_invocie_payment,
                        cursor.getInt(11),
                        cursor.getInt(12));
            } while (cursor.moveToNext());
        }
        // Both the cursor and the database are closed on every path, because the empty and
        // non-empty branches rejoin here.
        cursor.close();
        dbase.close();
    }

    /**
     * ===================================================================================================================
     * Dialog wyboru sortowania faktur klienta
     * ===================================================================================================================
     */

    private void dialogSortInvoice(final int id_customer) {
        // Maps the three sort choices to showArchInvoice filters -1, 0 and 1, then shows a
        // matching toast.
        new MaterialDialog.Builder(getContext())
                .title(R.string.rodzaj_sortowania)
                .items(R.array.items_sort_invoice)
                .iconRes(R.mipmap.ic_launcher)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                showArchInvoice(id_customer, -1);
                                Toast.makeText(getContext(), "Wszystkie faktury", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                showArchInvoice(id_customer, 0);
                                Toast.makeText(getContext(), "Wszystkie faktury nie zapłacone", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                showArchInvoice(id_customer, 1);
                                Toast.makeText(getContext(), "Wszystkie faktury zapłacone", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        return true;
                    }
                })
                .show();
    }


    /**
     * Rejestracja w EventBus do odbioru zdarzeń
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Registration here pairs with the unregister in onDetach. EventBus rejects a second
        // registration of the same subscriber, so each attach needs its detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("Handlowiec", "STOP");
        // Unregistering stops BusCustomerID events from reaching a fragment that is no longer
        // attached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is enabled only while the fragment is visible.
        setHasOptionsMenu(isVisible());
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which the TextView updates and dialogs
     * in selectedCustomer require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BusCustomerID event) {
        // Kept so the sort and WZ menu actions later know which customer to use.
        dbCustomer = event.getMessage();
        selectedCustomer(dbCustomer);
    }


    /**
     * ===================================================================================================================
     * ====================================================KLIENT=========================================================
     * ===================================================================================================================
     */

    /**
     * Funkcja pobiera baze danych
     * Funkcja ustawia wszystkie dane o użytkowniku jakiego wybraliśmy
     * ===================================================================================================================
     */
    private void selectedCustomer(int id_customer) {

        // Only SQLiteException is caught. showArchInvoice at the end still runs after such a
        // failure.
        try {
            dbase.open();
            String sql = "SELECT "
                    +"klient_name"
                    +" ,"+"klient_nip"
                    +" , "+"klient_city"
                    +" , "+"klient_zip"
                    +" , "+"klient_street"
                    +" , "+"klient_phone_mobile"
                    +" , "+"klient_phone_fax"
                    +" , "+"klient_mail"
                    +" , "+"klient_www"
                    +" ,"+"klient_id"
                    +" FROM "+ "tabela_klient"
                    +" WHERE "+"klient_id"+" = " + id_customer;

            Cursor cursor_setup_user = dbase.rawQuery(sql);

            // If no customer row matches, the TextViews keep their previous text and no
            // BusBottomCustomer is posted.
            if (cursor_setup_user.moveToFirst()) {

                customer_name.setText(cursor_setup_user.getString(0));
                customer_nip.setText(cursor_setup_user.getString(1));
                customer_city.setText(cursor_setup_user.getString(2));
                customer_zip.setText(cursor_setup_user.getString(3));
                customer_street.setText(cursor_setup_user.getString(4));

                // Publishes the customer name to BusBottomCustomer subscribers.
                EventBus.getDefault().post(new BusBottomCustomer(cursor_setup_user.getString(0)));

            }

            cursor_setup_user.close();

            List<String> list = new ArrayList<String>();
            final List<Integer> list_id = new ArrayList<>();

            // Unlike showArchInvoice, a missing customer yields 0 here, which selects the local-id
            // query below.
            String sql_api = "SELECT klient_id_api FROM tabela_klient WHERE klient_id = " + id_customer;
            Cursor cursor_sql = dbase.rawQuery(sql_api);

            int id_api_customer;

            if (cursor_sql.moveToFirst()) {
                id_api_customer = cursor_sql.getInt(0);
            } else {
                id_api_customer = 0;
            }
            cursor_sql.close();

            String query;

            // Delivery addresses are looked up by API id when the customer has one, and by local
            // customer id otherwise.
            if (id_api_customer != 0) {
                query = "SELECT "
                        + "klient_id_adres_dostaw" +
                        " ," + "klient_id_klinet" +
                        " ," + "klient_nazwa_adres_dostawa" +
                        " ," + "klient_kod_adres_dostaw" +
                        " ," + "klient_miasto_adres_dostaw" +
                        " ," + "klient_ulica_adres_dostaw" +
                        " FROM " + "tabela_klient_adres_dostaw" +
                        " WHERE " + "klient_id_api_dostaw" + " = " + id_api_customer;
            } else {
                query = "SELECT "
                        + "klient_id_adres_dostaw" +
                        " ," + "klient_id_klinet" +
                        " ," + "klient_nazwa_adres_dostawa" +
                        " ," + "klient_kod_adres_dostaw" +
                        " ," + "klient_miasto_adres_dostaw" +
                        " ," + "klient_ulica_adres_dostaw" +
                        " FROM " + "tabela_klient_adres_dostaw" +
                        " WHERE " + "klient_id_klinet" + " = " + id_customer;
            }

            Cursor cursor = dbase.rawQuery(query);

            if (cursor.moveToFirst()) {
                do {
                    // Label format is name, a line break, then zip, city and street. list and
                    // list_id grow together, so index n in one matches index n in the other.
                    list.add(cursor.getString(2) + "\n" +
                            cursor.getString(3) + " " +
                            cursor.getString(4) + " " +
                            cursor.getString(5));

                    list_id.add(cursor.getInt(0));

                } while (cursor.moveToNext());

            }

            cursor.close();
            dbase.close();

            // The same test as list_id being empty. The address dialog appears only when the
            // customer has at least one delivery address.
            if (convertIntegers(list_id).length != 0) {

                // Non-cancelable, so the user must either choose an address or press the skip
                // button.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.add_customer_delivery)
                        .items(list)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_action_delivery)
                        .itemsIds(convertIntegers(list_id))
                        .negativeText(getString(R.string.pomin))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Skipping stores -1 as the delivery address on both headers.
                                updateHeaderCustomer(id_customer, -1);
                                BaseUtils.showSnackBarNote(listView.getRootView(), "Nie wybrano miejsca dostawy");
                            }
                        })
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                BaseUtils.snackTypeOK(listView.getRootView(), "Wybrano: " + text);
                                // view.getId() returns the address id set through itemsIds, not
                                // the list position. That id is what gets written as the delivery
                                // address.
                                updateHeaderCustomer(id_customer, view.getId());
                            }
                        })
                        .show();
            } else {
                // With no delivery addresses, the customer is attached straight away with delivery
                // -1.
                updateHeaderCustomer(id_customer, -1);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // Runs right after the address dialog is shown, not after it is answered. The invoice list
        // therefore loads while the dialog is still open.
        showArchInvoice(id_customer, -1);
    }

    /**
     * Unboxes the list into an int array of the same size, keeping element order. An empty list
     * gives an empty array, and a null element throws NullPointerException.
     */
    public static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * ===================================================================================================================
     * Funkcja zwraca ostatni aktywny NUMER transakcji
     * ===================================================================================================================
     */
    public int getActualNumerTransakcji() {

        // Stays -1 when no header has order_koniec_header = 0.
        int id_order_header = -1;


        //W bazie danych poszukuje ostatni niezakończony Header
        //to jest ostatnia wartość NOWO UTALONEGO Headera ZAMOWIENIA INVOICE
        String sql_max_id_wz_header = "SELECT _idOrderHeader FROM tabela_order_header WHERE order_koniec_header = 0";

        dbase.open();
        Cursor cursor_id_header = dbase.rawQuery(sql_max_id_wz_header);

        // Takes the last row the cursor returns. The query has no ORDER BY, so which row that is
        // depends on SQLite's return order.
        if (cursor_id_header.moveToLast()) {
            id_order_header = cursor_id_header.getInt(0);
        }

        cursor_id_header.close();
        dbase.close();

        return id_order_header;
    }

    /**
     * ===================================================================================================================
     * Funkcja zwraca ostatni aktywny NUMER_WZ transakcji
     * ===================================================================================================================
     */
    public int getLastNumberWZ() {
        // Stays -1 when no WZ header has wz_koniec_header = 0.
        int id_wz_header = -1;
        //W bazie danych poszukuje ostatni niezakończony HeaderWZ
        //to jest ostatnia wartość NOWO UTALONEGO HeaderWZ
        String sql_max_id_wz_header = "SELECT _idWZHeader FROM tabela_wz_header WHERE wz_koniec_header = 0";

        dbase.open();
        Cursor cursor_id_header_wz = dbase.rawQuery(sql_max_id_wz_header);

        // As in getActualNumerTransakcji, the last returned row wins because the query has no
        // ORDER BY.
        if (cursor_id_header_wz.moveToLast()) {
            id_wz_header = cursor_id_header_wz.getInt(0);
        }

        cursor_id_header_wz.close();
        dbase.close();

        return id_wz_header;
    }

    /**
     * Writes the same customer and delivery id into the latest open order header and the latest
     * open WZ header. When either lookup returns -1, that UPDATE matches only a row with id -1.
     */
    public void updateHeaderCustomer(int id_Customer, int id_Delivery) {

        // Both lookups open and close the database themselves, so they must finish before the
        // update below reopens it.
        int id_numer_Transakcji = getActualNumerTransakcji();
        int number_last_wz = getLastNumberWZ();

        String sql = "UPDATE tabela_order_header"
                + " SET order_sprzedaz_customer_db = " + id_Customer
                + " ,order_db_klient_dostawa_header = " + id_Delivery
                + " WHERE _idOrderHeader = " + id_numer_Transakcji;
        dbase.open();
        dbase.execSQL(sql);
        dbase.close();

        // The WZ header gets the same pair of values under its own column names.
        String sql_wz = "UPDATE tabela_wz_header"
                + " SET wz_sprzedaz_customer_db = " + id_Customer
                + " , wz_klient_id_dostawa = " + id_Delivery
                + " WHERE _idWZHeader = " + number_last_wz;
        dbase.open();
        dbase.execSQL(sql_wz);
        dbase.close();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu with the calendar (sort), WZ and other items handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_invoice_preview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three checks are independent ifs. Exactly one can match a given id.
        int id = item.getItemId();

        if (id == R.id.invoice_pdf_calendar) {

            if (dbCustomer != 0) {
                dialogSortInvoice(dbCustomer);
            } else {
                Toast.makeText(getContext(), getString(R.string.wybrac), Toast.LENGTH_SHORT).show();
            }
        }

        if (id == R.id.invoice_wz) {

            if (dbCustomer != 0) {
                dialogWz(dbCustomer);
            } else {
                Toast.makeText(getContext(), getString(R.string.wybrac), Toast.LENGTH_SHORT).show();
            }
        }

        if (id == android.R.id.home) {
            // The Up arrow pops this fragment off the back stack instead of finishing the
            // activity.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        // Returning false lets other handlers still see the item after this method.
        return false;
    }

    /**
     * Dialog wyboru dokumentów WZ klienta do dołączenia do faktury
     */
    private void dialogWz(int id_customer) {

        // Set to 1 once at least one WZ row is read. It decides between showing the dialog and
        // showing the brak_wz toast.
        final int[] have_wz = {0};
        final ArrayList<String> wz_data_numer_wz_header = new ArrayList<>();
        final ArrayList<Integer> selectedList = new ArrayList<>();
        final ArrayList<String> wz_number_data = new ArrayList<>();

        dbase.open();
        // WZ headers of this customer with wz_koniec_header = 1 and wz_numer_faktury_header = -1.
        String sql = "SELECT t1._idWZHeader"
                + " ,t1.wz_numer"
                + " , t1.wz_numer_faktury_header"
                + " ,t1.wz_data_time_header"
                + " ,t1.wz_suma_rachunek_header"
                + " ,t1.wz_sprzedaz_customer_db"
                + " FROM tabela_wz_header AS t1"
                + " WHERE wz_sprzedaz_customer_db = " + id_customer
                + " AND wz_numer_faktury_header = -1"
                + " AND wz_koniec_header = 1";
        Cursor cursor = dbase.rawQuery(sql);

        if (cursor.moveToFirst()) {
            do {
                have_wz[0] = 1;
                // Label and header id are added at the same index, so a checked position maps
                // straight to its header id.
                wz_number_data.add("WZ/" + cursor.getInt(1) + " z dnia : " + cursor.getString(3));
                wz_data_numer_wz_header.add(String.valueOf(cursor.getInt(0)));
            } while (cursor.moveToNext());
        }

        final String[] items_wz = wz_number_data.toArray(new String[wz_number_data.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Lista dokumentów Wz");
        builder.setIcon(R.drawable.ic_invoice_wz_dark);
        // selectedList records checked positions in the order they were checked. No item starts
        // checked.
        builder.setMultiChoiceItems(items_wz, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int indexSelected, boolean isChecked) {
                if (isChecked) {
                    selectedList.add(indexSelected);
                } else if (selectedList.contains(indexSelected)) {
                    try {
                        // Integer.valueOf makes this remove(Object), which drops the value. A
                        // plain int would call remove(int) and drop whatever sits at that position
                        // instead.
                        selectedList.remove(Integer.valueOf(indexSelected));
                    } catch (IndexOutOfBoundsException e) {
                        selectedList.clear();
                    }
                }
            }
        });

        builder.setPositiveButton(getString(R.string.potwierdz), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> numery_wz_do_faktury = new ArrayList<>();
                for (int i = 0; i < selectedList.size(); i++) {
                    // Turns checked positions into header ids in click order. Checking item 2 and
                    // then item 0 gives [id at 2, id at 0].
                    numery_wz_do_faktury.add(wz_data_numer_wz_header.get(selectedList.get(i)));
                }

                // Nothing is posted when the user confirms with no item checked.
                if (numery_wz_do_faktury.size() > 0) {
                    ArrayList<ModelWzFaktura> modelWzFaktura = new ArrayList<>();
                    // All chosen header ids go into a single ModelWzFaktura, which is posted as a
                    // one-element list.
                    modelWzFaktura.add(new ModelWzFaktura(numery_wz_do_faktury));
                    EventBus.getDefault().post(new BusWzNaFakture(modelWzFaktura));
                }
            }
        });

        // Closing here is fine because the labels and ids were already copied into the lists
        // above.
        cursor.close();
        dbase.close();

        if (have_wz[0] == 1) {
            builder.show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.brak_wz), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ===================================================================================================================
     * ===================INICJACJA TEXT==================================================================================
     * ===================================================================================================================
     */
    private void initText(View view) {
        // Binds the five customer header views. selectedCustomer writes into these fields.
        customer_name = (TextView) view.findViewById(R.id.invoice_customer_name);
        customer_nip = (TextView) view.findViewById(R.id.invoice_customer_nip);
        customer_zip = (TextView) view.findViewById(R.id.invoice_customer_zip);
        customer_city = (TextView) view.findViewById(R.id.invoice_customer_city);
        customer_street = (TextView) view.findViewById(R.id.invoice_customer_street);
    }

}
