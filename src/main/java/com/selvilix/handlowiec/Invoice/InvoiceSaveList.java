/*
 * Lists saved invoices from the local database and lets the user search them, filter them by
 * payment state and act on each one. showArchInvoice fills the adapter from a joined query; the
 * click handlers then read row values back from the adapter by position and pass them as Bundle
 * extras, keyed by the public constants, to the invoice, WZ and KP preview activities. A long
 * press opens an action list that deletes an invoice with its WZ and payment rows, records a full
 * or partial payment, or emails and shares the PDFs. Cash payments take a KP number from a
 * preferences counter, store it on the pay row, build the KP PDF and open its preview. The shared
 * Dbase is opened and closed around each use, and the list is reloaded after every change.
 */
package com.selvilix.handlowiec.Invoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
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
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.InvoiceNew.BusInvoiceFinish;
import com.selvilix.handlowiec.PDF.PDF_KP;
import com.selvilix.handlowiec.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements SearchView.OnQueryTextListener so that the search view built in onCreateOptionsMenu
 * sends its text here for filtering.
 */
public class InvoiceSaveList extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Extra keys read by InvoiceSavePreview, filled by the short-click handler: header id, invoice
     * number, customer, net total, VAT total and prefix.
     */
    public static final String NUMBER_HEADER = "com.selvilix.handlowiec_number_header";
    public static final String NUMBER_INVOICE = "com.selvilix.handlowiec_number_invocie";
    public static final String NUMBER_CUSTOMER = "com.selvilix.handlowiec_number_customer";
    public static final String TOTAL_SUM = "com.selvilix.handlowiec_total_sum";
    public static final String TOTAL_SUM_VAT = "com.selvilix.handlowiec_total_sum_vat";
    public static final String PREFIX_INVOICE = "com.selvilix.handlowiec_prefix_invocie";

    /**
     * Extra keys for WzSavePreview, filled by action 4 of the long-press list. DATE_WZ_INVOICE
     * carries only the year part of the invoice date.
     */
    public static final String NUMBER_HEADER_WZ = "com.selvilix.handlowiec_number_header_wz";
    public static final String NUMBER_WZ = "com.selvilix.handlowiec_number_wz";
    public static final String NUMBER_CUSTOMER_WZ = "com.selvilix.handlowiec_number_customer_wz";
    public static final String NUMBER_INVOICE_WZ = "com.selvilix.handlowiec_number_invocie_wz";
    public static final String TOTAL_SUM_WZ = "com.selvilix.handlowiec_total_sum_wz";
    public static final String NUMBER_WZ_TYPE = "com.selvilix.handlowiec_number_wz_type";
    public static final String PREFIX_WZ_INVOICE = "com.selvilix.handlowiec_prefix_wz_invoice";
    public static final String DATE_WZ_INVOICE = "com.selvilix.handlowiec_date_wz_invoice";

    /**
     * Extra keys for KpSavePreview, filled after a full or partial cash payment and by action 7,
     * which shows a stored KP.
     */
    public static final String NUMBER_KP = "com.selvilix.handlowiec_number_kp";
    public static final String NUMBER_KP_HEADER_INVOICE = "com.selvilix.handlowiec_number_kp_header_invoice";
    public static final String NUMBER_KP_CUSTOMER = "com.selvilix.handlowiec_number_kp_customer";
    public static final String NUMBER_KP_INVOICE = "com.selvilix.handlowiec_number_kp_invoice";


    /**
     * The adapter holds every row shown. Each row keeps the ids and amounts that the click
     * handlers read back by position.
     */
    private ListView listView;
    private InvoiceAdapterList listAdapterSaveInvoice;
    /**
     * Built once in onCreate. Every query opens it first and closes it afterwards.
     */
    private Dbase dbase;
    /**
     * Set by action 1 from the pay row's transfer amount and read when a partial payment is
     * chosen. When it is true, no KP is created for that payment.
     */
    private boolean forma_platnosci_przelew;
    /**
     * Builds the KP PDF from the header id, customer, invoice number and KP number once a cash
     * payment has been written.
     */
    private PDF_KP pdf_kp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_save_list);
        this.setTitle(R.string.invoice_save);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses the application context so the database helper does not hold on to this activity.
        dbase = new Dbase(getApplicationContext());

        this.listView = (ListView) findViewById(R.id.listViewInvoiceArchiwum);
        listAdapterSaveInvoice = new InvoiceAdapterList(getApplicationContext());
        listView.setAdapter(listAdapterSaveInvoice);
        this.pdf_kp = new PDF_KP(getApplicationContext());

        // A short tap opens the preview for that invoice, together with the VAT total summed from
        // its order lines.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder row added for an empty result has customer 0, so tapping it does
                // nothing.
                if (listAdapterSaveInvoice.getIdCustomer(position) != 0) {
                    int id_header = listAdapterSaveInvoice.getIdHeaderDB(position);
                    int numer_faktury = listAdapterSaveInvoice.getIdInvoiceNumber(position);
                    int number_customer = listAdapterSaveInvoice.getIdCustomer(position);
                    String prefix = listAdapterSaveInvoice.getPrefix(position);
                    double total_sum = listAdapterSaveInvoice.getTotalInvoice(position);

                    dbase.open();
                    // Stays 0.00 if the cursor has no first row.
                    double total_sum_vat = 0.00;
                    // SUM is an aggregate, so this returns exactly one row, which moveToFirst
                    // finds. For a header with no lines the sum is NULL, which getDouble reads as 0.
                    Cursor cursor = dbase.rawQuery("SELECT SUM(order_kwota_vat) FROM tabela_order where order_numer_header = " + id_header);
                    if (cursor.moveToFirst()) {

                        total_sum_vat = cursor.getDouble(0);
                    }
                    cursor.close();
                    dbase.close();

                    Bundle bundle = new Bundle();
                    bundle.putInt(NUMBER_HEADER, id_header);
                    bundle.putInt(NUMBER_INVOICE, numer_faktury);
                    bundle.putInt(NUMBER_CUSTOMER, number_customer);
                    bundle.putDouble(TOTAL_SUM, total_sum);
                    bundle.putDouble(TOTAL_SUM_VAT, total_sum_vat);
                    bundle.putString(PREFIX_INVOICE, prefix);

                    // The preview receives the header id, invoice number, customer, totals and
                    // prefix through the NUMBER_HEADER … PREFIX_INVOICE keys.
                    Intent send = new Intent(InvoiceSaveList.this, InvoiceSavePreview.class);
                    send.putExtras(bundle);
                    startActivity(send);

                }

            }
        });

        // A long press opens the action dialog. Returning true consumes the event, so the
        // short-click preview does not also run.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // The same guard skips the empty-list placeholder, whose customer is 0.
                if (listAdapterSaveInvoice.getIdCustomer(position) != 0) {

                    int id_header = listAdapterSaveInvoice.getIdHeaderDB(position);
                    int number_invoice = listAdapterSaveInvoice.getIdInvoiceNumber(position);
                    int number_customer = listAdapterSaveInvoice.getIdCustomer(position);
                    double total_sum = listAdapterSaveInvoice.getTotalInvoice(position);
                    // The WZ and KP numbers come from columns 11 and 12 of the list query. A KP
                    // number of 0 means no KP has been recorded yet.
                    int number_document_wz = listAdapterSaveInvoice.getInvoiceWZ(position);
                    String invoice_prefix = listAdapterSaveInvoice.getInvoicePrefix(position);
                    String year_invoice = listAdapterSaveInvoice.getInvoiceYear(position);
                    int number_document_kp = listAdapterSaveInvoice.getInvoiceKp(position);

                    dialogactioninvoice(id_header, number_invoice, number_customer, total_sum,
                            number_document_wz, invoice_prefix, year_invoice, number_document_kp);
                }

                return true;
            }
        });


        // Loads the full list at once. onResume loads it again right after, and again on each
        // return from the preview screens.
        showArchInvoice(-1);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means payments or deletions made in the preview or KP screens show up
        // when the user comes back.
        showArchInvoice(-1);

    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }


    /**
     * value_sort chooses the filter: -1 shows all rows, 0 shows rows where the remaining amount is
     * above zero (unpaid), and 1 shows rows where it is zero or less (paid). Any other value
     * leaves the fragment empty and behaves like -1.
     */
    private void showArchInvoice(int value_sort) {
        String sortOrder = "";
        switch (value_sort) {
            case -1:
                sortOrder = "";
                break;
            case 0:
                // The fragment starts with " AND" because it is appended inside both WHERE clauses
                // of the UNION, so the filter applies to both halves.
                sortOrder = " AND order_pay_header_kwota_pozostalo > 0";
                break;
            case 1:
                sortOrder = " AND order_pay_header_kwota_pozostalo <= 0";
                break;
        }

        // Clears the old rows first, so the rows from a new query replace them instead of being
        // added to them.
        listAdapterSaveInvoice.clearList();

        dbase.open();

        // The two halves of the UNION find the customer in different ways. The first matches the
        // header's API customer id to klient_id_api. The second matches the local customer id to
        // klient_id and keeps only headers with order_koniec_header = 1. Both require a pay row
        // for the header. UNION removes rows that are identical in both halves, and the newest
        // header id comes first. Column order: 0 header id, 1 prefix, 2 invoice number, 3 local
        // customer, 4 date, 5 total, 6 customer name, 7 remaining, 8 cash, 9 transfer, 10 card, 11
        // WZ number, 12 KP number.
        Cursor cursor = dbase.rawQuery("SELECT t1._idOrderHeader ,t1.order_numer_prefix_faktury_header ,t1.order_numer_faktury_header," +
                "t1.order_sprzedaz_customer_db ," +
                "t1.order_data_time_header ," +
                "t1.order_suma_rachunek_header," +
                "t2.klient_name ," +
                "t3.order_pay_header_kwota_pozostalo ," +
                "t3.order_pay_header_kwota_gotowka ," +
                "t3.order_pay_header_kwota_przelew ," +
                "t3.order_pay_header_kwota_karta ," +
                "t1.order_numer_wz ," +
                "t3.order_pay_numer_kp FROM tabela_order_header AS t1, tabela_klient AS t2 , tabela_order_header_pay AS t3 WHERE  t1.order_id_klient_api_header = t2.klient_id_api AND t1._idOrderHeader = t3.order_pay_header_numer_zamowienia" + sortOrder + " AND t1.order_id_klient_api_header != 0 AND t2.klient_id_api != 0 UNION SELECT t1._idOrderHeader ,t1.order_numer_prefix_faktury_header ,t1.order_numer_faktury_header," +
                "t1.order_sprzedaz_customer_db ," +
                "t1.order_data_time_header ," +
                "t1.order_suma_rachunek_header," +
                "t2.klient_name ," +
                "t3.order_pay_header_kwota_pozostalo ," +
                "t3.order_pay_header_kwota_gotowka ," +
                "t3.order_pay_header_kwota_przelew ," +
                "t3.order_pay_header_kwota_karta ," +
                "t1.order_numer_wz ," +
                "t3.order_pay_numer_kp FROM tabela_order_header AS t1,  tabela_klient AS t2, tabela_order_header_pay AS t3 WHERE  t1.order_sprzedaz_customer_db = t2.klient_id " +
                "AND t1._idOrderHeader = t3.order_pay_header_numer_zamowienia AND t1.order_sprzedaz_customer_db != 0  AND t2.klient_id != 0  " +
                "AND order_koniec_header = 1" + sortOrder + " ORDER BY _idOrderHeader DESC");

        // With no rows, one placeholder is added. The empty-list text goes in the customer-name
        // slot, the header id is -1 and the customer is 0, which the click guards use to skip it.
        if (!cursor.moveToFirst()) {
            listView.setAdapter(listAdapterSaveInvoice);
            listAdapterSaveInvoice.clearList();

            String brak_faktur = getString(R.string.empty_list);

            listAdapterSaveInvoice.addInvoiceSave(-1, "", 0, "0.00", 0, brak_faktur, "", "0.00", "Cash", "", 0, 0);

        } else {

            do {
                // The payment amounts are read as text and compared with the literal "0". For
                // example, cash "0" and transfer "150.0" gives the transfer label.
                String zaplaty_gotowka_kwota = cursor.getString(8);
                String zaplaty_przelew = cursor.getString(9);
                String zaplaty_karta = cursor.getString(10);

                String forma_platnosci = null;

                // The first non-zero amount wins, in the order cash, transfer, card, so an invoice
                // paid partly in cash and partly by card is labelled cash. If all three are "0",
                // the label stays null.
                if (!zaplaty_gotowka_kwota.equals("0")) {
                    forma_platnosci = getString(R.string.gotowka);
                } else if (!zaplaty_przelew.equals("0")) {
                    forma_platnosci = getString(R.string.przelew);
                } else if (!zaplaty_karta.equals("0")) {
                    forma_platnosci = getString(R.string.karta);
                }

                String date_invoice = cursor.getString(4);
                // Takes the first four characters of the stored date as the year. The year is
                // passed on for emailing and for the WZ preview.
                String invoice_year = date_invoice.substring(0, 4);

                // Arguments to addInvoiceSave, in order: header id, prefix, invoice number (stored
                // as text and parsed to int), total, local customer, name, full date, remaining
                // amount, payment label, year, WZ number, KP number.
                listAdapterSaveInvoice.addInvoiceSave(cursor.getInt(0),
                        cursor.getString(1),
                        Integer.parseInt(cursor.getString(2)),
                        cursor.getString(5),
                        cursor.getInt(3),
                        cursor.getString(6),
                        cursor.getString(4),
                        cursor.getString(7),
                        forma_platnosci,
                        invoice_year,
                        cursor.getInt(11),
                        cursor.getInt(12));

            } while (cursor.moveToNext());
        }
        cursor.close();

        dbase.close();


    }



    /**
     * Shows the long-press action list from R.array.list_dialog_invoice_save, with a confirm
     * button. The chosen index reaches onSelection, and the switch below maps it to an action, so
     * the order of the array must match these cases: 0 delete, 1 pay, 2–3 invoice email/share, 4
     * WZ preview, 5–6 WZ email/share, 7 KP preview, 8–9 KP email/share.
     */
    public void dialogactioninvoice(final int id_header, final int number_invoice, final int number_customer, final double total_sum,
                                    final int number_document_wz, final String invoice_prefix, final String year_invoice, final int number_document_kp) {

        new MaterialDialog.Builder(this)
                .title(R.string.invoice_action)
                .iconRes(R.drawable.ic_action_calendar_black_2)
                .items(R.array.list_dialog_invoice_save)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        switch (which) {
                            case 0:
                                // Delete faktury pamietać usunięcie wz
                                new MaterialDialog.Builder(InvoiceSaveList.this)
                                        .title(R.string.dialog_delete_invoice)
                                        .content(R.string.content_dialog)
                                        .positiveText(R.string.potwierdz)
                                        .negativeText(R.string.cancel)
                                        .cancelable(false)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                // Deleting first looks up the WZ header that belongs
                                                // to this invoice number. If there is none,
                                                // id_header_wz stays 0 and the two WZ deletes below
                                                // use 0 as the id.
                                                dbase.open();
                                                int id_header_wz = 0;

                                                Cursor cursor = dbase.rawQuery("SELECT _idWZHeader FROM tabela_wz_header WHERE wz_numer_faktury_header = " + number_invoice);
                                                if (cursor.moveToFirst()) {
                                                    id_header_wz = cursor.getInt(0);

                                                }
                                                cursor.close();
                                                dbase.close();

                                                // Removes the WZ header and its lines, then the
                                                // order header, its lines and its pay row. The order
                                                // rows are keyed by the header id, and the WZ rows
                                                // by the WZ header id found above.
                                                dbase.open();
                                                dbase.execSQL("DELETE FROM tabela_wz_header WHERE _idWZHeader = " + id_header_wz);
                                                dbase.execSQL("DELETE FROM tabela_wz WHERE wz_numer_header = " + id_header_wz);

                                                dbase.execSQL("DELETE FROM tabela_order_header WHERE _idOrderHeader = " + id_header);
                                                dbase.execSQL("DELETE FROM tabela_order WHERE order_numer_header = " + id_header);
                                                dbase.execSQL("DELETE FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + id_header);

                                                dbase.close();

                                                // The matching PDFs are removed from external
                                                // storage. File.delete returns false when a file
                                                // does not exist, and that result is ignored, so a
                                                // missing PDF does not stop the deletion.
                                                String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/invoice";
                                                File file = new File(path, "Invoice_" + number_invoice + ".pdf");
                                                file.delete();

                                                String pathWz = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/wz";
                                                File fileWz = new File(pathWz, "WZ_" + number_document_wz + ".pdf");
                                                fileWz.delete();

                                                Snackbar snackbar_msg = Snackbar.make(listView.getRootView(), getString(R.string.invoice_delete), Snackbar.LENGTH_SHORT);
                                                View snackBarView = snackbar_msg.getView();
                                                snackBarView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                                TextView text_msg_snackbar = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                                                text_msg_snackbar.setTextColor(Color.WHITE);
                                                snackbar_msg.show();

                                                // Reloads the list without any filter, even if a
                                                // filter was in use before.
                                                showArchInvoice(-1);


                                            }
                                        })
                                        .show();


                                break;
                            case 1:
                                // Zapłata za fakturę

                                dbase.open();

                                // Reads the remaining amount and the transfer amount for this
                                // header. If the header has no pay row, nothing is shown.
                                Cursor cursor_kwota = dbase.rawQuery("SELECT order_pay_header_kwota_pozostalo ," +
                                        "order_pay_header_kwota_przelew FROM tabela_order_header_pay WHERE  order_pay_header_numer_zamowienia = " + id_header);
                                if (cursor_kwota.moveToFirst()) {
                                    // The remaining amount is stored as text and parsed here. It
                                    // becomes the full-payment amount and the upper limit for a
                                    // partial payment.
                                    final double kwota_do_zaplaty = Double.parseDouble(cursor_kwota.getString(0));
                                    double zapłata_przelew = Double.parseDouble(cursor_kwota.getString(1));

                                    // This stores the payment method in the activity field, and
                                    // the negative button below reads that field at the moment it
                                    // is tapped.
                                    if (zapłata_przelew > 0) {
                                        forma_platnosci_przelew = true;
                                    } else {
                                        forma_platnosci_przelew = false;
                                    }

                                    // The check compares text, so only a stored value of exactly
                                    // "0" counts as fully paid. For example, "0" shows the
                                    // already-paid message, while "0.0" still opens the payment
                                    // dialog.
                                    if (cursor_kwota.getString(0).equals("0")) {
                                        Snackbar snackbar_msg = Snackbar.make(listView.getRootView(), getString(R.string.invoice_dont_pay_again), Snackbar.LENGTH_SHORT);
                                        View snackBarView = snackbar_msg.getView();
                                        snackBarView.setBackgroundColor(Color.parseColor("#0d5302"));
                                        TextView text_msg_snackbar = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                                        text_msg_snackbar.setTextColor(Color.WHITE);
                                        snackbar_msg.show();
                                    } else {

                                        // Positive pays everything, negative asks for a partial
                                        // amount, and neutral only closes the dialog.
                                        new MaterialDialog.Builder(InvoiceSaveList.this)
                                                .title(R.string.dialog_pay)
                                                .content(R.string.dialog_pay_info)
                                                .positiveText(R.string.pay_all)
                                                .neutralText(R.string.cancel)
                                                .negativeText(R.string.pay_partial)
                                                .cancelable(false)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                        // The outer cursor and connection were closed after
                                                        // this dialog was shown, so the confirm handler
                                                        // opens the database again and reads the cash amount
                                                        // it needs.
                                                        dbase.open();
                                                        Cursor cursor_kwota = dbase.rawQuery("SELECT order_pay_header_kwota_pozostalo ," +
                                                                "order_pay_header_kwota_gotowka FROM tabela_order_header_pay WHERE  order_pay_header_numer_zamowienia = " + id_header);
                                                        if (cursor_kwota.moveToFirst()) {
                                                            // Zapłata gotówką - wygenerowanie KP
                                                            String kwota_gotowka = cursor_kwota.getString(1);

                                                            // A cash amount other than the text "0" produces a
                                                            // KP document. The KP counter is read from
                                                            // preferences, defaulting to "1" when unset. The pay
                                                            // row, the PDF and the preview take that number and
                                                            // the counter is saved one higher: a stored counter
                                                            // of 5 records and builds KP 5 and keeps 6 for the
                                                            // next, as InvoiceFragmentPDFView does.
                                                            if (!kwota_gotowka.equals("0")) {
                                                                int number_kp = Integer.parseInt(getPreferencesNumberKP());
                                                                int zwieksz_number_kp = number_kp + 1;
                                                                BaseUtils.savePrefPreferencjeNumerKp(getApplicationContext(), "numer_kp", String.valueOf(zwieksz_number_kp));

                                                                // Paying everything sets the remaining amount to 0.
                                                                // The paid amount becomes kwota_do_zaplaty, which
                                                                // was read before this dialog was shown. The KP is
                                                                // built after this write, so it shows the payment.
                                                                dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = 0 ," +
                                                                        "order_pay_numer_kp = " + number_kp + " ," +
                                                                        "order_pay_header_kwota_zaplaty = " + kwota_do_zaplaty + " WHERE order_pay_header_numer_zamowienia = " + id_header);
                                                                pdf_kp.createKP(id_header, number_customer, number_invoice, number_kp);
                                                                Toast.makeText(getApplicationContext(), "Dokumnet KP został wygenerowany ", Toast.LENGTH_SHORT).show();
                                                                // The list is reloaded before the KP preview starts,
                                                                // so the paid row is current when the user returns.
                                                                showArchInvoice(-1);


                                                                // These are the same keys that action 7 uses, so
                                                                // KpSavePreview gets the same data whether the KP
                                                                // was just created or already stored.
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt(NUMBER_KP_HEADER_INVOICE, id_header);
                                                                bundle.putInt(NUMBER_KP_CUSTOMER, number_customer);
                                                                bundle.putInt(NUMBER_KP_INVOICE, number_invoice);
                                                                bundle.putInt(NUMBER_KP, number_kp);


                                                                Intent kp = new Intent(getApplicationContext(), KpSavePreview.class);
                                                                kp.putExtras(bundle);
                                                                startActivity(kp);

                                                            } else {

                                                                // A payment without cash only sets the remaining
                                                                // amount to 0 and stores the paid amount. No KP
                                                                // number is stored and no PDF is built.
                                                                dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = 0 ," +
                                                                        "order_pay_header_kwota_zaplaty = " + kwota_do_zaplaty + " WHERE order_pay_header_numer_zamowienia = " + id_header);
                                                                showArchInvoice(-1);

                                                            }
                                                        }
                                                        cursor_kwota.close();
                                                        dbase.close();

                                                    }
                                                })

                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                        // Passes the remaining amount that was read when
                                                        // action 1 ran, together with the transfer flag, to
                                                        // the input dialog for a partial amount.
                                                        dialogPartialRepayment(id_header, kwota_do_zaplaty,
                                                                number_customer, number_invoice, forma_platnosci_przelew);

                                                    }
                                                })
                                                .show();

                                    }
                                }
                                // Runs right after the dialog is shown, not after the user answers
                                // it. The button handlers open their own connection.
                                cursor_kwota.close();
                                dbase.close();
                                break;
                            case 2:
                                // przesłanie via email faktury
                                BaseUtils.sendViaEmail(getApplicationContext(), number_invoice, "",
                                        0.00, "", invoice_prefix, "", 0, year_invoice);

                                break;
                            case 3:
                                // udostępnienie faktury
                                BaseUtils.sharePDF(getApplicationContext(), number_invoice, 0);
                                break;
                            case 4:
                                // Stworzenie WZ i wydruk
                                Log.i("Wz", "Generate");

                                // Looks up both the WZ number stored on the order header and the
                                // WZ header linked to this invoice number. If either is missing,
                                // its value stays -1 and that -1 is passed to the preview.
                                dbase.open();
                                int id_header_wz = -1;
                                int id_wz_number = -1;

                                Cursor cursor_wz = dbase.rawQuery("SELECT order_numer_wz FROM tabela_order_header WHERE _idOrderHeader = " + id_header);
                                if (cursor_wz.moveToFirst()) {
                                    id_wz_number = cursor_wz.getInt(0);
                                }
                                cursor_wz.close();

                                Cursor cursor = dbase.rawQuery("SELECT _idWZHeader FROM tabela_wz_header WHERE wz_numer_faktury_header = " + number_invoice);
                                if (cursor.moveToFirst()) {
                                    id_header_wz = (cursor.getInt(0));
                                }
                                cursor.close();

                                dbase.close();

                                Bundle bundle = new Bundle();
                                bundle.putInt(NUMBER_HEADER_WZ, id_header_wz);
                                bundle.putInt(NUMBER_WZ, id_wz_number);
                                bundle.putInt(NUMBER_CUSTOMER_WZ, number_customer);
                                bundle.putInt(NUMBER_INVOICE_WZ, number_invoice);
                                bundle.putDouble(TOTAL_SUM_WZ, total_sum);
                                // The WZ type is fixed at 0 for WZ documents opened from this
                                // list.
                                bundle.putInt(NUMBER_WZ_TYPE, 0);
                                bundle.putString(PREFIX_WZ_INVOICE, invoice_prefix);
                                bundle.putString(DATE_WZ_INVOICE, year_invoice);

                                Intent send = new Intent(getApplicationContext(), WzSavePreview.class);
                                send.putExtras(bundle);
                                startActivity(send);


                                break;
                            case 5:
                                // via email Wz
                                BaseUtils.sendViaEmail(getApplicationContext(), number_document_wz, "",
                                        0.00, "", invoice_prefix, "", 1, "");
                                Log.i("WZ", " -->:" + number_document_wz);
                                // Posts BusInvoiceFinish(1) on the default EventBus once the WZ
                                // email is started. Actions 6, 8 and 9 post the same event.
                                EventBus.getDefault().post(new BusInvoiceFinish(1));
                                break;
                            case 6:
                                // share udostępnienie WZ
                                BaseUtils.sharePDF(getApplicationContext(), number_document_wz, 1);
                                EventBus.getDefault().post(new BusInvoiceFinish(1));
                                break;
                            case 7:
                                // Pokazanie wygenerowanego KP
                                if (number_document_kp != 0) {

                                    Bundle bundle_kp = new Bundle();
                                    bundle_kp.putInt(NUMBER_KP_HEADER_INVOICE, id_header);
                                    bundle_kp.putInt(NUMBER_KP_CUSTOMER, number_customer);
                                    bundle_kp.putInt(NUMBER_KP_INVOICE, number_invoice);
                                    bundle_kp.putInt(NUMBER_KP, number_document_kp);

                                    Intent kp = new Intent(getApplicationContext(), KpSavePreview.class);
                                    kp.putExtras(bundle_kp);
                                    startActivity(kp);

                                } else {
                                    Snackbar snackbar_msg = Snackbar.make(listView.getRootView(), getString(R.string.kp_empty), Snackbar.LENGTH_SHORT);
                                    View snackBarView = snackbar_msg.getView();
                                    snackBarView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                    TextView text_msg_snackbar = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                                    text_msg_snackbar.setTextColor(Color.WHITE);
                                    snackbar_msg.show();
                                }
                                break;

                            case 8:
                                // via email Kp
                                if (number_document_kp != 0) {

                                    BaseUtils.sendViaEmail(getApplicationContext(), number_document_kp, "",
                                            0.00, "", "", "", 2, "");
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));


                                } else {
                                    Snackbar snackbar_msg = Snackbar.make(listView.getRootView(), getString(R.string.kp_empty), Snackbar.LENGTH_SHORT);
                                    View snackBarView = snackbar_msg.getView();
                                    snackBarView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                    TextView text_msg_snackbar = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                                    text_msg_snackbar.setTextColor(Color.WHITE);
                                    snackbar_msg.show();
                                }
                                break;

                            case 9:
                                // share Kp
                                if (number_document_kp != 0) {

                                    // Shares the KP PDF by number with document type 2.
                                    BaseUtils.sharePDF(getApplicationContext(), number_document_kp, 2);
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));


                                } else {
                                    Snackbar snackbar_msg = Snackbar.make(listView.getRootView(), getString(R.string.kp_empty), Snackbar.LENGTH_SHORT);
                                    View snackBarView = snackbar_msg.getView();
                                    snackBarView.setBackgroundColor(Color.parseColor("#FFCC0000"));
                                    TextView text_msg_snackbar = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                                    text_msg_snackbar.setTextColor(Color.WHITE);
                                    snackbar_msg.show();
                                }
                                break;
                        }

                        // Returning true accepts the chosen item.
                        return true;
                    }
                })
                .positiveText(R.string.potwierdz)
                .show();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering is done by the adapter's Filter on every change in the text, including when
        // the text becomes empty.
        listAdapterSaveInvoice.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_invoice, menu);

        MenuItem item_search = menu.findItem(R.id.search);
        // MenuItemCompat.getActionView returns the SearchView declared as the action view of the
        // search item.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item_search);

        searchView.setOnQueryTextListener(this);

        // The search field starts expanded instead of as an icon, and has a submit button.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setFocusable(true);

        // search_src_text is the text field inside SearchView. Its text is set to white here.
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(Color.WHITE);

        searchView.setQueryHint(getString(R.string.search));


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) finishes the activity. There is no break, but the second switch
        // below has no case for home, so nothing else runs.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
        }

        switch (item.getItemId()) {
            case R.id.select_invoice_pay:
                dialogSortInvoice();
                break;
        }

        // Returns false for every item, including the items handled above.
        return false;
    }

    /**
     * The three sort choices map to showArchInvoice(-1), (0) and (1): all invoices, unpaid
     * invoices and paid invoices.
     */
    private void dialogSortInvoice() {

        new MaterialDialog.Builder(this)
                .title(R.string.rodzaj_sortowania)
                .items(R.array.items_sort_invoice)
                .iconRes(R.mipmap.ic_launcher)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        switch (which) {
                            case 0:
                                showArchInvoice(-1);
                                Toast.makeText(getApplicationContext(), "Wszystkie faktury", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                showArchInvoice(0);
                                Toast.makeText(getApplicationContext(), "Wszystkie faktury nie zapłacone", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                showArchInvoice(1);
                                Toast.makeText(getApplicationContext(), "Wszystkie faktury zapłacone", Toast.LENGTH_SHORT).show();
                                break;
                        }

                        return true;
                    }
                })
                .show();
    }

    /**
     * Offers the same three filters as dialogSortInvoice, in a popup anchored at the given view,
     * with icons forced on.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_menu_invoice);
        popupMenu.setGravity(Gravity.CENTER);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()){
                    case R.id.all_pay:
                        showArchInvoice(-1);
                        break;
                    case R.id.niezaplacone_pay:
                        showArchInvoice(0);
                        break;
                    case R.id.pay_zaplacone:
                        showArchInvoice(1);
                        break;

                }
                return true;
            }
        });

        setForceShowIcon(popupMenu);

        popupMenu.show();

    }

    /**
     * Uses reflection to find the PopupMenu field named mPopup on the runtime class and calls
     * setForceShowIcon(true) on the object it holds, so menu icons are shown. getDeclaredFields
     * only looks at that class, not its superclasses. Any failure is printed and the popup is
     * shown without forced icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the next KP number stored under "numer_kp". If none has been saved yet, it returns
     * "1". Callers parse the result as an int and save that value plus one.
     */
    public String getPreferencesNumberKP() {
        return BaseUtils.loadPreferncjeNumerKp(getApplicationContext(), "numer_kp", "1");
    }

    /**
     * Shows an input for the partial amount. Text that is no number is dropped here; the amount
     * is checked against what is left and stored only in sendDialogDataToPay.
     */
    private void dialogPartialRepayment(int id_header, double kwota_pozstala_do_zaplaty,
                                        int number_customer, int number_invoice, boolean forma_platnosci_przelew) {

        // Can only be closed with its buttons, because setCancelable(false) stops a back press or
        // an outside tap from closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Spłata faktury");
        builder.setIcon(R.drawable.ic_baseline_payment_24);
        builder.setCancelable(false);
        // The layout is inflated without a parent because AlertDialog places it itself. The field
        // inside it is read when the confirm button is tapped.
        final View customLayout = getLayoutInflater().inflate(R.layout.custom_layout_dialog_pay, null);
        builder.setView(customLayout);
        builder.setPositiveButton(R.string.potwierdz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                EditText editText = customLayout.findViewById(R.id.editTextPayInvoice);
                String value = editText.getText().toString().trim();
                // Blank input, or text that is no number such as a lone ".", closes the dialog
                // without recording any payment.
                if (!TextUtils.isEmpty(value)) {
                    double kwota_platnosc_partial;
                    try {
                        kwota_platnosc_partial = Double.parseDouble(editText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    sendDialogDataToPay(kwota_platnosc_partial, id_header, kwota_pozstala_do_zaplaty,
                            number_customer, number_invoice, forma_platnosci_przelew);
                } else {
                    return;
                }


            }
        });
        // Cancel has no handler body, so the dialog just closes and nothing is stored.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Checks a partial payment against the remaining amount and writes the new remaining amount.
     * For a payment that is not a transfer, it also assigns a KP, builds it and opens its preview.
     */
    private void sendDialogDataToPay(double kwota_platnosc, int id_header, double kwota_pozstala_do_zaplaty, int number_customer, int number_invoice, boolean forma_platnosci_przelew) {

        dbase.open();

        // A payment larger than what is left is refused and nothing is stored. Paying exactly the
        // remaining amount is allowed and leaves 0.
        if (kwota_platnosc > kwota_pozstala_do_zaplaty) {
            Toast.makeText(this, "Kwota wpłaty jest większa niż kwota do spłaty", Toast.LENGTH_SHORT).show();
            dbase.close();
        } else {

            // For example, 100.0 remaining and a payment of 30.0 leaves 70.0. The paid column
            // receives 30.0, replacing its previous value.
            double kwota_pozostala = kwota_pozstala_do_zaplaty - kwota_platnosc;

            // A transfer payment only updates the amounts and reloads the list. No KP number is
            // assigned.
            if (forma_platnosci_przelew) {

                dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = " + kwota_pozostala + " ," +
                        "order_pay_header_kwota_zaplaty = " + kwota_platnosc + " WHERE order_pay_header_numer_zamowienia = " + id_header);
                showArchInvoice(-1);


            } else {
                // Throws NumberFormatException if the stored counter is not an integer. The payment
                // is written with this KP number before the KP is built, so the KP shows it.
                int number_kp = Integer.parseInt(getPreferencesNumberKP());

                // The counter is saved one higher before the payment is written. For example, a
                // stored counter of 3 assigns KP 3 to this payment and keeps 4 for the next one.
                int zwieksz_number_kp = number_kp + 1;
                BaseUtils.savePrefPreferencjeNumerKp(getApplicationContext(), "numer_kp", String.valueOf(zwieksz_number_kp));

                dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_pozostalo = " + kwota_pozostala + " ," +
                        "order_pay_header_kwota_zaplaty = " + kwota_platnosc + "," +
                        "order_pay_numer_kp =  " + number_kp + " WHERE order_pay_header_numer_zamowienia = " + id_header);

                dbase.close();
                // The KP is built after the database is closed, from the header, customer, invoice
                // and the KP number just written.
                pdf_kp.createKP(id_header, number_customer, number_invoice, number_kp);

                Bundle bundle = new Bundle();
                bundle.putInt(NUMBER_KP_HEADER_INVOICE, id_header);
                bundle.putInt(NUMBER_KP_CUSTOMER, number_customer);
                bundle.putInt(NUMBER_KP_INVOICE, number_invoice);
                bundle.putInt(NUMBER_KP, number_kp);


                // Opens the KP preview with the same keys used after a full payment and by action
                // 7.
                Intent kp = new Intent(getApplicationContext(), KpSavePreview.class);
                kp.putExtras(bundle);
                startActivity(kp);

            }

        }

    }
}
