/*
 * Shows every invoice that still has an amount left to pay, lets the user filter that list, open
 * an invoice, or run actions on it from a long-press dialog. showDluznicy rebuilds the adapter
 * from a two-part SQL query; it runs on create, on resume and after each change to the database.
 * The actions can delete an invoice with its WZ and PDF files, record a full or partial payment,
 * and preview, email or share the invoice, WZ or KP documents. Each payment that produces a KP
 * takes its number from a counter kept in preferences, writes the payment row, builds the PDF and
 * then opens KpSavePreview. The forma_platnosci_przelew field is set by the "paid" action and read
 * by the partial-payment path, and Dbase is opened and closed around each group of statements.
 */
package com.selvilix.handlowiec.RejestrDluznikow;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Invoice.InvoiceAdapterList;
import com.selvilix.handlowiec.Invoice.InvoiceSavePreview;
import com.selvilix.handlowiec.Invoice.KpSavePreview;
import com.selvilix.handlowiec.Invoice.WzSavePreview;
import com.selvilix.handlowiec.InvoiceNew.BusInvoiceFinish;
import com.selvilix.handlowiec.PDF.PDF_KP;
import com.selvilix.handlowiec.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements SearchView.OnQueryTextListener so that the search view in the menu can drive the
 * adapter's filter directly.
 */
public class RejestrDluznikow extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Extras keys used in every bundle this activity sends to KpSavePreview, both when a new KP is
     * created and when an existing one is previewed.
     */
    public final static String NUMBER_KP_CUSTOMER = "com.selvilix.handlowiec_number_kp_customer";
    public final static String NUMBER_KP_HEADER_INVOICE = "com.selvilix.handlowiec_number_kp_header_invoice";
    public final static String NUMBER_KP = "com.selvilix.handlowiec_number_kp";
    public final static String NUMBER_KP_INVOICE = "com.selvilix.handlowiec_number_kp_invoice";

    /**
     * Holds the list rows and maps a list position back to the header id, customer id, totals and
     * document numbers. A customer id of 0 marks the single placeholder row added when the list is
     * empty.
     */
    private InvoiceAdapterList listAdapterSaveInvoice;
    private ListView listView;
    /**
     * Shared by every method here; each query or group of updates opens it and closes it again.
     */
    private Dbase dbase;
    private PDF_KP pdf_kp;

    // ZMIENNE POMOCNICZE
    private boolean forma_platnosci_przelew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, and the adapter must be attached before
        // showDluznicy fills it.
        setContentView(R.layout.activity_rejestr_dluznikow);

        setTitle(R.string.invoice_dluznicy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbase = new Dbase(getApplicationContext());
        listView = findViewById(R.id.listViewInvoiceArchiwum);

        listAdapterSaveInvoice = new InvoiceAdapterList(getApplicationContext());
        listView.setAdapter(listAdapterSaveInvoice);

        pdf_kp = new PDF_KP(getApplicationContext());

        showDluznicy();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The empty-list placeholder is added with customer 0, so a tap on it does
                // nothing.
                if (listAdapterSaveInvoice.getIdCustomer(position) != 0) {
                    Bundle bundle = new Bundle();

                    int id_header = listAdapterSaveInvoice.getIdHeaderDB(position);
                    int number_invoice = listAdapterSaveInvoice.getIdInvoiceNumber(position);
                    int id_customer = listAdapterSaveInvoice.getIdCustomer(position);
                    String invoice_prefix = listAdapterSaveInvoice.getPrefix(position);
                    double total_sum = listAdapterSaveInvoice.getTotalInvoice(position);

                    // The adapter row carries no VAT figure, so the VAT total is summed from the
                    // order lines that belong to this header.
                    double total_sum_vat = 0;

                    dbase.open();
                    // An aggregate always returns exactly one row, so moveToFirst succeeds even
                    // for a header without order lines, whose NULL sum getDouble reads as 0.
                    Cursor invoice_vat_pobranie = dbase.rawQuery("SELECT SUM(order_kwota_vat) FROM tabela_order where order_numer_header = " + id_header);
                    if (invoice_vat_pobranie.moveToFirst()) {
                        total_sum_vat = invoice_vat_pobranie.getDouble(0);
                    }
                    invoice_vat_pobranie.close();
                    dbase.close();


                    // These keys are literal strings, not constants; the receiving screen can only
                    // find the values under exactly these spellings.
                    bundle.putInt("com.selvilix.handlowiec_number_header", id_header);
                    bundle.putInt("com.selvilix.handlowiec_number_invocie", number_invoice);
                    bundle.putInt("com.selvilix.handlowiec_number_customer", id_customer);
                    bundle.putDouble("com.selvilix.handlowiec_total_sum", total_sum);
                    bundle.putDouble("com.selvilix.handlowiec_total_sum_vat", total_sum_vat);
                    bundle.putString("com.selvilix.handlowiec_prefix_invocie", invoice_prefix);

                    Intent intent = new Intent(RejestrDluznikow.this, InvoiceSavePreview.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Same placeholder guard as for a tap; a long press on the empty-list row opens no
                // dialog.
                if (listAdapterSaveInvoice.getIdCustomer(position) != 0) {
                    int id_header = listAdapterSaveInvoice.getIdHeaderDB(position);
                    int number_invoice = listAdapterSaveInvoice.getIdInvoiceNumber(position);
                    int id_customer = listAdapterSaveInvoice.getIdCustomer(position);
                    double total_sum = listAdapterSaveInvoice.getTotalInvoice(position);
                    int number_wz = listAdapterSaveInvoice.getInvoiceWZ(position);
                    String invoice_prefix = listAdapterSaveInvoice.getInvoicePrefix(position);
                    String invoice_year = listAdapterSaveInvoice.getInvoiceYear(position);
                    int number_kp = listAdapterSaveInvoice.getInvoiceKp(position);

                    dialogactioninvoice(id_header, number_invoice, id_customer, total_sum, number_wz, invoice_prefix, invoice_year, number_kp);
                }

                // Returning true consumes the long press, so Android does not also deliver a
                // normal click for the same gesture.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list whenever the screen returns, so changes made on preview screens show
        // up. On first start this also runs right after the load in onCreate; clearList at the top
        // of showDluznicy keeps the rows from doubling.
        showDluznicy();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering is left to the adapter's Filter. Returning false lets SearchView carry on with
        // its default handling.
        listAdapterSaveInvoice.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_dluznika, menu);

        // The search menu item's action view must be a SearchView, or this cast fails.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setFocusable(true);
        // Reaches the inner text field through its appcompat resource id, only to make the typed
        // text white.
        EditText searchEditText = (EditText) mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        mSearchView.setQueryHint(getString(R.string.search));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit does nothing of its own, because onQueryTextChange has already filtered the list
        // by the time the query is submitted.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow closes this screen. The method returns false for every item,
            // including the one it handles.
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    // POBIERANIE DANYCH DO LISTY
    private void showDluznicy() {
        // The query is a UNION of two selects. The first links the header to the client by API id;
        // the second links it by local client id and also requires order_koniec_header = 1. Both
        // require a payment row with a remaining amount above 0. UNION drops rows that both halves
        // return, and the final ORDER BY sorts the combined result by descending header id. The
        // thirteen columns are read below by index (0 to 12), so their order must stay as written.
        listAdapterSaveInvoice.clearList();
        dbase.open();
        Cursor invoice_lista_zapytanie = dbase.rawQuery("SELECT t1._idOrderHeader ," +
                "t1.order_numer_prefix_faktury_header ," +
                "t1.order_numer_faktury_header," +
                "t1.order_sprzedaz_customer_db ," +
                "t1.order_data_time_header ," +
                "t1.order_suma_rachunek_header," +
                "t2.klient_name ," +
                "t3.order_pay_header_kwota_pozostalo ," +
                "t3.order_pay_header_kwota_gotowka ," +
                "t3.order_pay_header_kwota_przelew ," +
                "t3.order_pay_header_kwota_karta ," +
                "t1.order_numer_wz ," +
                "t3.order_pay_numer_kp " +
                "FROM tabela_order_header AS t1, tabela_klient AS t2 , tabela_order_header_pay AS t3 " +
                "WHERE  t1.order_id_klient_api_header = t2.klient_id_api " +
                "AND t1._idOrderHeader = t3.order_pay_header_numer_zamowienia " +
                "AND order_pay_header_kwota_pozostalo > 0 " +
                "AND t1.order_id_klient_api_header != 0 " +
                "AND t2.klient_id_api != 0 " +
                "UNION " +

                "SELECT t1._idOrderHeader ," +
                "t1.order_numer_prefix_faktury_header ," +
                "t1.order_numer_faktury_header," +
                "t1.order_sprzedaz_customer_db ," +
                "t1.order_data_time_header ," +
                "t1.order_suma_rachunek_header," +
                "t2.klient_name ," +
                "t3.order_pay_header_kwota_pozostalo ," +
                "t3.order_pay_header_kwota_gotowka ," +
                "t3.order_pay_header_kwota_przelew ," +
                "t3.order_pay_header_kwota_karta ," +
                "t1.order_numer_wz ," +
                "t3.order_pay_numer_kp " +
                "FROM tabela_order_header AS t1,  tabela_klient AS t2, tabela_order_header_pay AS t3 " +
                "WHERE  t1.order_sprzedaz_customer_db = t2.klient_id " +
                "AND t1._idOrderHeader = t3.order_pay_header_numer_zamowienia " +
                "AND t1.order_sprzedaz_customer_db != 0  " +
                "AND t2.klient_id != 0  " +
                "AND order_koniec_header = 1 " +
                "AND order_pay_header_kwota_pozostalo > 0 " +
                "ORDER BY _idOrderHeader DESC");

        // With no result the adapter is re-attached and given one placeholder row: header -1,
        // customer 0, and the "empty list" text where the client name normally goes.
        if (!invoice_lista_zapytanie.moveToFirst()) {
            listView.setAdapter(listAdapterSaveInvoice);
            listAdapterSaveInvoice.clearList();
            listAdapterSaveInvoice.addInvoiceSave(-1, "", 0, "0.00", 0, getString(R.string.empty_list), "", "0.00", "Cash", "", 0,0);
        } else {
            do {
                // Columns 8 to 10 hold the cash, transfer and card amounts as text. The first one
                // that is not the exact text "0" picks the label, checked in that order. If all
                // three read "0", the label stays null.
                String invoice_paid_gotowka = invoice_lista_zapytanie.getString(8);
                String invoice_paid_przelew = invoice_lista_zapytanie.getString(9);
                String invoice_paid_karta = invoice_lista_zapytanie.getString(10);
                String invoice_paid = null;
                if (!invoice_paid_gotowka.equals("0")) {
                    invoice_paid = getString(R.string.gotowka);
                } else if (!invoice_paid_przelew.equals("0")) {
                    invoice_paid = getString(R.string.przelew);
                } else if (!invoice_paid_karta.equals("0")) {
                    invoice_paid = getString(R.string.karta);
                }

                // Only the first four characters of this text are passed on as the year, so the
                // stored value must be at least four characters long or substring throws.
                String date_time = invoice_lista_zapytanie.getString(4);

                // Column-to-argument order: 0 header id, 1 prefix, 2 invoice number parsed from
                // text, 5 total, 3 local customer id, 6 client name, 4 date, 7 remaining amount,
                // payment label, year, 11 WZ number, 12 KP number. Text in column 2 that is not an
                // integer throws NumberFormatException.
                listAdapterSaveInvoice.addInvoiceSave(invoice_lista_zapytanie.getInt(0), invoice_lista_zapytanie.getString(1),
                        Integer.parseInt(invoice_lista_zapytanie.getString(2)), invoice_lista_zapytanie.getString(5),
                        invoice_lista_zapytanie.getInt(3), invoice_lista_zapytanie.getString(6), invoice_lista_zapytanie.getString(4),
                        invoice_lista_zapytanie.getString(7), invoice_paid,
                        date_time.substring(0, 4), invoice_lista_zapytanie.getInt(11),
                        invoice_lista_zapytanie.getInt(12));
            } while (invoice_lista_zapytanie.moveToNext());
        }
        invoice_lista_zapytanie.close();
        dbase.close();
    }

    /**
     * Each case number matches an entry's position in R.array.list_dialog_invoice_save, so
     * reordering that array changes which action runs. The -1 means no entry starts out selected.
     */
    public void dialogactioninvoice(final int id_header, final int number_invoice, final int number_customer, final double total_sum, final int number_document_wz, final String invoice_prefix, final String year_invoice, final int number_document_kp) {
        new MaterialDialog.Builder(this)
                .title(R.string.invoice_action)
                .iconRes(R.drawable.ic_action_calendar_black_2)
                .items(R.array.list_dialog_invoice_save)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                        switch (position) {
                            case 0: // USUN
                                new MaterialDialog.Builder(RejestrDluznikow.this)
                                        .title(R.string.dialog_delete_invoice)
                                        .content(R.string.content_dialog)
                                        .positiveText(R.string.potwierdz)
                                        .negativeText(R.string.cancel)
                                        .cancelable(false)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The WZ header is looked up by invoice number, not
                                                // by order header id. If no WZ header matches,
                                                // id_header_wz stays 0 and the two WZ deletes below
                                                // target id 0.
                                                int id_header_wz = 0;
                                                dbase.open();
                                                Cursor invoice_pobranie_idheader = dbase.rawQuery("SELECT _idWZHeader FROM tabela_wz_header WHERE wz_numer_faktury_header = " + number_invoice);
                                                if (invoice_pobranie_idheader.moveToFirst()){
                                                    id_header_wz = invoice_pobranie_idheader.getInt(0);
                                                }
                                                invoice_pobranie_idheader.close();
                                                dbase.close();

                                                // The five deletes run as separate statements with
                                                // no transaction around them. They remove the WZ
                                                // header and its lines, then the order header, its
                                                // lines and its payment row.
                                                dbase.open();
                                                // USUWANIE DANYCH Z BAZY DANYCH
                                                dbase.execSQL("DELETE FROM tabela_wz_header WHERE _idWZHeader = " + id_header_wz);
                                                dbase.execSQL("DELETE FROM tabela_wz WHERE wz_numer_header = " + id_header_wz);
                                                dbase.execSQL("DELETE FROM tabela_order_header WHERE _idOrderHeader = " + id_header);
                                                dbase.execSQL("DELETE FROM tabela_order WHERE order_numer_header = " + id_header);
                                                dbase.execSQL("DELETE FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + id_header);
                                                dbase.close();

                                                // USUWANIE PLIKU PDF Z PAMIECI
                                                /** FAKTURA */
                                                String patch_invoice = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/invoice";
                                                // The PDFs are found by file name only, built from
                                                // the invoice number and the WZ number. File.delete
                                                // returns false when the file is absent, and that
                                                // result is ignored, so a missing file causes no
                                                // error.
                                                File file_delete_faktura = new File(patch_invoice, "Invoice_" + number_invoice + ".pdf");
                                                file_delete_faktura.delete();

                                                /** WZ */
                                                String patch_wz = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/wz";
                                                File file_delete_wz= new File(patch_wz, "WZ_" + number_document_wz + ".pdf");
                                                file_delete_wz.delete();

                                                Snackbar snackbar_invoice_delete = Snackbar.make(listView.getRootView(), getString(R.string.invoice_delete), Snackbar.LENGTH_SHORT);
                                                View sbView = snackbar_invoice_delete.getView();
                                                sbView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                                textView.setTextColor(Color.WHITE);
                                                snackbar_invoice_delete.show();

                                                // ODSWIEZENIE LIST Z DANYMI
                                                showDluznicy();
                                            }
                                        })
                                        .show();

                                break;
                            case 1: // ZAPLACONA
                                // The cursor and the database are closed at the end of this case,
                                // right after the dialog is shown. Each dialog callback later
                                // opens the database again itself.
                                dbase.open();
                                // This reads the remaining amount and the transfer amount of the
                                // payment row. A transfer amount above zero marks the payment as a
                                // transfer for a later partial repayment; any other amount clears
                                // the mark.
                                Cursor zaplata_pobranie_kwoty_zapytanie = dbase.rawQuery("SELECT order_pay_header_kwota_pozostalo ,order_pay_header_kwota_przelew FROM tabela_order_header_pay WHERE  order_pay_header_numer_zamowienia = " + id_header);
                                if (zaplata_pobranie_kwoty_zapytanie.moveToFirst()) {
                                    // Parsed from text, so a null or non-numeric stored value
                                    // throws here. The value is final because the dialog callbacks
                                    // capture it.
                                    final double kwota_pozstala_do_splaty = Double.parseDouble(zaplata_pobranie_kwoty_zapytanie.getString(0));

                                    double kwota_przelew = Double.parseDouble(zaplata_pobranie_kwoty_zapytanie.getString(1));

                                    forma_platnosci_przelew = kwota_przelew > 0;

                                    // This already-paid check compares exact text with "0", which
                                    // is the text the full-payment update writes.
                                    if (zaplata_pobranie_kwoty_zapytanie.getString(0).equals("0")) {
                                        Snackbar snackbar_invoice_paid = Snackbar.make(listView.getRootView(), getString(R.string.invoice_dont_pay_again), Snackbar.LENGTH_SHORT);
                                        View sbView = snackbar_invoice_paid.getView();
                                        sbView.setBackgroundColor(Color.parseColor("#0d5302"));
                                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                        textView.setTextColor(Color.WHITE);
                                        snackbar_invoice_paid.show();
                                    } else {
                                        // Positive pays the whole amount, negative opens the
                                        // partial-payment dialog, and neutral only closes the
                                        // dialog.
                                        new MaterialDialog.Builder(RejestrDluznikow.this)
                                                .title(R.string.dialog_pay)
                                                .content(R.string.dialog_pay_info)
                                                .positiveText(R.string.pay_all)
                                                .neutralText(R.string.cancel)
                                                .negativeText(R.string.pay_partial)
                                                .cancelable(false)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dbase.open();

                                                        // The cash amount is read again here. On full
                                                        // payment a KP is created only when cash is not "0",
                                                        // while the partial path below chooses by the
                                                        // transfer flag alone.
                                                        Cursor zaplata_pobranie_kwoty_zapytanie = dbase.rawQuery("SELECT order_pay_header_kwota_pozostalo ,order_pay_header_kwota_gotowka FROM tabela_order_header_pay WHERE  order_pay_header_numer_zamowienia = " + id_header);

                                                        if (zaplata_pobranie_kwoty_zapytanie.moveToFirst()) {
                                                            if (!zaplata_pobranie_kwoty_zapytanie.getString(1).equals("0")) {

                                                                // The payment row and the KP PDF take the current
                                                                // counter value, and the counter in preferences is
                                                                // advanced by one for the next KP.
                                                                String numer_kp_prefences = getPreferencesNumberKP();
                                                                // Example: if the stored counter is "7", this
                                                                // payment gets KP 7 and "8" is saved for the next
                                                                // one. Text that is not an integer throws
                                                                // NumberFormatException.
                                                                int number_kp = Integer.parseInt(numer_kp_prefences);

                                                                String nr_kp = String.valueOf(number_kp + 1);

                                                                BaseUtils.savePrefPreferencjeNumerKp(getApplicationContext(), "numer_kp", nr_kp);

                                                                // Paying in full sets the remaining amount to 0 and
                                                                // stores the amount that was outstanding when the
                                                                // action was chosen. The KP is built after this
                                                                // write, so it shows the payment.
                                                                dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = " + 0 +
                                                                        " ,order_pay_numer_kp = " + number_kp +
                                                                        " ,order_pay_header_kwota_zaplaty = " + kwota_pozstala_do_splaty +
                                                                        " WHERE order_pay_header_numer_zamowienia = " + id_header);
                                                                // createKP takes the header, customer, invoice and
                                                                // KP numbers; the PDF is built only after the UPDATE
                                                                // has run.
                                                                pdf_kp.createKP(id_header, number_customer, number_invoice, number_kp);

                                                                Toast.makeText(getApplicationContext(), "Dokumnet KP został wygenerowany ", Toast.LENGTH_SHORT).show();

                                                                // ODSWIEZENIE LIST Z DANYMI
                                                                showDluznicy();

                                                                // Uses the class constants, the same keys the KP
                                                                // preview action below puts in its bundle.
                                                                final Bundle bundle = new Bundle();

                                                                bundle.putInt(NUMBER_KP_HEADER_INVOICE, id_header);
                                                                bundle.putInt(NUMBER_KP_CUSTOMER, number_customer);
                                                                bundle.putInt(NUMBER_KP_INVOICE, number_invoice);
                                                                bundle.putInt(NUMBER_KP, number_kp);

                                                                Intent intent = new Intent(getApplicationContext(), KpSavePreview.class);
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                                                            } else {
                                                                // A non-cash full payment only zeroes the remaining
                                                                // amount and records the payment amount. It sets no
                                                                // KP number, so the KP actions later show the "no
                                                                // KP" message for this invoice.
                                                                dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = " + 0 +
                                                                        " ,order_pay_header_kwota_zaplaty = " + kwota_pozstala_do_splaty +
                                                                        " WHERE order_pay_header_numer_zamowienia = " + id_header);

                                                                // ODSWIEZENIE LIST Z DANYMI
                                                                showDluznicy();

                                                                Snackbar snackbar_invoice_saved = Snackbar.make(listView.getRootView(), getString(R.string.invoice_check_payu), Snackbar.LENGTH_SHORT);
                                                                View sbView = snackbar_invoice_saved.getView();
                                                                sbView.setBackgroundColor(Color.parseColor("#0d5302"));
                                                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                                                textView.setTextColor(Color.WHITE);
                                                                snackbar_invoice_saved.show();

                                                            }
                                                        }
                                                        zaplata_pobranie_kwoty_zapytanie.close();
                                                        dbase.close();
                                                    }
                                                })
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // Passes the remaining amount captured when the
                                                        // action was chosen, together with the field's
                                                        // current transfer flag.
                                                        dialogPartialRepayment(id_header, kwota_pozstala_do_splaty, number_customer, number_invoice, forma_platnosci_przelew);
                                                    }
                                                })
                                                .show();
                                    }
                                }
                                zaplata_pobranie_kwoty_zapytanie.close();
                                dbase.close();
                                break;
                            case 2: // EMAIL
                                // Across these calls the type argument is 0 for the invoice, 1 for
                                // WZ and 2 for KP, both for sendViaEmail and for sharePDF.
                                BaseUtils.sendViaEmail(getApplicationContext(), number_invoice, "", 0.00, "", invoice_prefix, "", 0, year_invoice);
                                break;
                            case 3: // UDOSTEPNIJ
                                BaseUtils.sharePDF(getApplicationContext(), number_invoice, 0);
                                break;
                            case 4: // PODGLAD WZ
                                // The WZ number is read again from the header rather than taken
                                // from the adapter. Both lookups leave -1 in their variable when
                                // no row matches.
                                android.util.Log.i("Wz","Generate");
                                dbase.open();
                                Cursor wz_pobranie_numerwz = dbase.rawQuery("SELECT order_numer_wz FROM tabela_order_header WHERE _idOrderHeader = " + id_header);
                                int number_wz = -1;
                                if (wz_pobranie_numerwz.moveToFirst()){
                                     number_wz = wz_pobranie_numerwz.getInt(0);
                                }
                                wz_pobranie_numerwz.close();

                                int id_header_wz = -1;
                                Cursor invoice_pobranie_idheader = dbase.rawQuery("SELECT _idWZHeader FROM tabela_wz_header WHERE wz_numer_faktury_header = " + number_invoice);
                                if (invoice_pobranie_idheader.moveToFirst()){
                                    id_header_wz = invoice_pobranie_idheader.getInt(0);
                                }
                                invoice_pobranie_idheader.close();

                                dbase.close();

                                Bundle bundle_wz = new Bundle();
                                bundle_wz.putInt("com.selvilix.handlowiec_number_header_wz", id_header_wz);
                                bundle_wz.putInt("com.selvilix.handlowiec_number_wz", number_wz);
                                bundle_wz.putInt("com.selvilix.handlowiec_number_customer_wz", number_customer);
                                bundle_wz.putInt("com.selvilix.handlowiec_number_invocie_wz", number_invoice);
                                bundle_wz.putDouble("com.selvilix.handlowiec_total_sum_wz", total_sum);
                                // Type 0 is the value this screen sends when opening the WZ
                                // preview from an invoice.
                                bundle_wz.putInt("com.selvilix.handlowiec_number_wz_type", 0);
                                bundle_wz.putString("com.selvilix.handlowiec_prefix_wz_invoice", invoice_prefix);
                                bundle_wz.putString("com.selvilix.handlowiec_date_wz_invoice", year_invoice);

                                Intent intent_wz = new Intent(getApplicationContext(), WzSavePreview.class);
                                intent_wz.putExtras(bundle_wz);
                                startActivity(intent_wz);
                                break;
                            case 5: // EMAIL WZ
                                BaseUtils.sendViaEmail(getApplicationContext(), number_document_wz, "", 0.00, "", invoice_prefix, "", 1, "");
                                android.util.Log.i("WZ"," -->:" + number_document_wz);
                                // Posts BusInvoiceFinish(1) to any EventBus subscribers; the
                                // invoice email and share cases above post nothing.
                                EventBus.getDefault().post(new BusInvoiceFinish(1));
                                break;
                            case 6: // UDOSTEPNIJ WZ
                                BaseUtils.sharePDF(getApplicationContext(), number_document_wz, 1);
                                EventBus.getDefault().post(new BusInvoiceFinish(1));
                                break;
                            case 7: // Podgląd KP
                                // A KP number of 0 means no KP has been recorded for this invoice,
                                // so a red message is shown instead of the preview.
                                if (number_document_kp != 0) {
                                    Bundle bundle = new Bundle();

                                    bundle.putInt(NUMBER_KP_HEADER_INVOICE, id_header);
                                    bundle.putInt(NUMBER_KP_CUSTOMER, number_customer);
                                    bundle.putInt(NUMBER_KP_INVOICE, number_invoice);
                                    bundle.putInt(NUMBER_KP, number_document_kp);

                                    Intent intent = new Intent(getApplicationContext(), KpSavePreview.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    Snackbar snackbar_invoice_kp = Snackbar.make(listView.getRootView(), getString(R.string.kp_empty), Snackbar.LENGTH_SHORT);
                                    View sbView = snackbar_invoice_kp.getView();
                                    sbView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);
                                    snackbar_invoice_kp.show();
                                }
                                break;
                            case 8: // Email KP
                                // Same zero guard as the preview; only an existing KP number is
                                // emailed.
                                if (number_document_kp != 0) {
                                    BaseUtils.sendViaEmail(getApplicationContext(), number_document_kp, "", 0.00, "", "", "", 2, "");
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                } else {
                                    Snackbar snackbar_invoice_kp = Snackbar.make(listView.getRootView(), getString(R.string.kp_empty), Snackbar.LENGTH_SHORT);
                                    View sbView = snackbar_invoice_kp.getView();
                                    sbView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);
                                    snackbar_invoice_kp.show();
                                }
                                break;
                            case 9: // Udostępnij KP
                                // Same zero guard again, this time before sharing the KP PDF.
                                if (number_document_kp != 0) {
                                    BaseUtils.sharePDF(getApplicationContext(), number_document_kp, 2);
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                } else {
                                    Snackbar snackbar_invoice_kp = Snackbar.make(listView.getRootView(), getString(R.string.kp_empty), Snackbar.LENGTH_SHORT);
                                    View sbView = snackbar_invoice_kp.getView();
                                    sbView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);
                                    snackbar_invoice_kp.show();
                                }
                                break;
                        }
                        return true;
                    }
                })
                .positiveText(R.string.potwierdz)
                .show();
    }

    /**
     * Reads the KP counter under the key "numer_kp", the same key both payment paths write back
     * after adding one. Callers parse the result with Integer.parseInt, so it must hold integer
     * text.
     */
    public String getPreferencesNumberKP() {
        return BaseUtils.loadPreferncjeNumerKp(getApplicationContext(), "numer_kp", "1");
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. The transfer flag arrives
     * as a parameter and hides the field of the same name inside this method.
     */
    private void dialogPartialRepayment(final int id_header, final double kwota_pozstala_do_zaplaty, final int number_customer, final int number_invoice, final boolean forma_platnosci_przelew) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Spłata faktury");
        builder.setIcon(R.drawable.ic_baseline_payment_24);
        builder.setCancelable(false);

        final View customLayout = getLayoutInflater().inflate(R.layout.custom_layout_dialog_pay, null);
        builder.setView(customLayout);

        builder.setPositiveButton(R.string.potwierdz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is looked up inside the inflated custom layout when the button is
                // pressed, so it reads the text as it stands at that moment.
                EditText etDataEntered = customLayout.findViewById(R.id.editTextPayInvoice);

                // Blank or whitespace-only input closes the dialog without changing anything.
                // Otherwise the trimmed text is parsed, e.g. "12.50" becomes 12.5; text that is no
                // number, such as a lone ".", also changes nothing.
                if (!TextUtils.isEmpty(etDataEntered.getText().toString().trim())) {
                    // Boxed Double because sendDialogDataToPay takes a Double. The variable is
                    // final so the catch can return before the call is made.
                    final Double entered_value;
                    try {
                        entered_value = Double.parseDouble(etDataEntered.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    sendDialogDataToPay(entered_value, id_header, kwota_pozstala_do_zaplaty, number_customer, number_invoice, forma_platnosci_przelew);
                }
            }
        });

        // An empty listener; AlertDialog closes itself on any button press, so nothing is written.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * Example: with 100 remaining and 40 entered, the new remaining amount is 60.0 and 40 is
     * stored as the payment. If the entered amount equals the remaining amount, the remaining
     * becomes 0.0 and the row leaves the list, because the list query requires an amount above 0.
     * Entering 150 stops at the check below.
     */
    private void sendDialogDataToPay(final Double entered_value, final int id_header, final double kwota_pozstala_do_zaplaty, final int number_customer, final int number_invoice, final boolean forma_platnosci_przelew) {
        dbase.open();

        // The database was opened on entry, so this early return must close it too.
        if (entered_value > kwota_pozstala_do_zaplaty) {
            Toast.makeText(this, "Kwota wpłaty jest większa niż kwota do spłaty", Toast.LENGTH_SHORT).show();
            dbase.close();
            return;
        }

        double kwota_pozostala = kwota_pozstala_do_zaplaty - entered_value;

        if (forma_platnosci_przelew) {
            // order_pay_header_kwota_zaplaty gets this payment's amount, replacing the previous
            // value rather than adding to it.
            dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = " + kwota_pozostala +
                    " ,order_pay_header_kwota_zaplaty = " + entered_value +
                    " WHERE order_pay_header_numer_zamowienia = " + id_header);

            // ODSWIEZENIE LIST Z DANYMI
            showDluznicy();
        } else {
            // GENEROWANIE KP: the payment is written with the current counter value first, so the
            // KP shows it, and the counter is advanced for the next KP.
            String numer_kp_prefences = getPreferencesNumberKP();
            // The counter steps the same way as for a full payment: stored "7" gives this KP 7 and
            // saves "8".
            int number_kp = Integer.parseInt(numer_kp_prefences);

            String nr_kp = String.valueOf(number_kp + 1);

            BaseUtils.savePrefPreferencjeNumerKp(getApplicationContext(), "numer_kp", nr_kp);

            dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = " + kwota_pozostala +
                    " ,order_pay_header_kwota_zaplaty = " + entered_value +
                    ",order_pay_numer_kp =  " + number_kp +
                    " WHERE order_pay_header_numer_zamowienia = " + id_header);

            // The database is closed before createKP runs and before the preview opens.
            dbase.close();
            pdf_kp.createKP(id_header, number_customer, number_invoice, number_kp);

            final Bundle bundle = new Bundle();

            bundle.putInt(RejestrDluznikow.NUMBER_KP_HEADER_INVOICE, id_header);
            bundle.putInt(RejestrDluznikow.NUMBER_KP_CUSTOMER, number_customer);
            bundle.putInt(RejestrDluznikow.NUMBER_KP_INVOICE, number_invoice);
            bundle.putInt(RejestrDluznikow.NUMBER_KP, number_kp);

            Intent intent = new Intent(getApplicationContext(), KpSavePreview.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // ODSWIEZENIE LIST Z DANYMI
        showDluznicy();

        // Both branches end with the list refreshed and a green confirmation; in the transfer
        // branch this makes the second refresh.
        Snackbar snackbar_invoice_saved = Snackbar.make(listView.getRootView(), getString(R.string.invoice_check_payu), Snackbar.LENGTH_SHORT);
        View sbViewSaved = snackbar_invoice_saved.getView();
        sbViewSaved.setBackgroundColor(Color.parseColor("#0d5302"));
        TextView textViewSaved = (TextView) sbViewSaved.findViewById(R.id.snackbar_text);
        textViewSaved.setTextColor(Color.WHITE);
        snackbar_invoice_saved.show();
    }
}
