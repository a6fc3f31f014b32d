/*
 * Shows a PDF preview of the order that is still open and, when asked, closes that order as an
 * invoice or as a WZ document. The fragment reacts to EventBus messages on the main thread. Totals
 * and refresh requests arrive as events, and a save request opens a chain of dialogs that write
 * payment and header rows, advance counters kept in preferences and start PDF builds on new
 * threads. The current order and the current WZ are the last rows that have not yet been marked
 * finished. The header fields that generator_pdf_vat fills are read later by the save dialogs and
 * the preview, so a refresh has to come before a save.
 */
package com.selvilix.handlowiec.InvoiceNew;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.ApiHandlowiec.SendInvoiceNumber;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.PDF.PDF_KP;
import com.selvilix.handlowiec.PDF.PDF_VAT;
import com.selvilix.handlowiec.PDF.PDF_WZ;
import com.selvilix.handlowiec.PrintTemplates.Faktura;
import com.selvilix.handlowiec.PrintTemplates.WZ;
import com.selvilix.handlowiec.R;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the PDFView page and load listeners, so a preview started here reports back to this
 * fragment, and loadComplete closes the progress dialog.
 */
public class InvoiceFragmentPDFView extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Filled by generator_pdf_vat from the open order header and used for titles, file names and
     * e-mail.
     */
    private String invoice_prefix;
    /**
     * Number of the invoice being previewed. The preview file is named after it, and saving stores
     * it plus one in preferences.
     */
    private int invoice_number;
    /**
     * Header date string. The cash branch of the save dialog compares it with the payment date.
     */
    private String invoice_date;
    /**
     * Opened and closed around each group of queries rather than held open for the fragment's
     * lifetime.
     */
    private Dbase dbase;
    /**
     * Progress dialog shown while a PDF is built. It is closed by loadComplete, by runPodgladPDF
     * codes 1 and 2, or by cancel in onDetach.
     */
    private MaterialDialog buildDialog;
    /**
     * Created in onCreateView and used only when cash is paid on the invoice date.
     */
    private PDF_KP pdf_kp;
    /**
     * Root view kept so runPodgladPDF can anchor its snackbar.
     */
    private View viewView;
    /**
     * Parsed from BusBottomSum and BusBottomVat events. total_brutto is the amount every save path
     * writes.
     */
    private double total_brutto, total_vat;
    /**
     * Customer id from the open header. Until generator_pdf_vat reads a row it keeps the int
     * default of 0.
     */
    private int id_customer;
    private final static String ARG_SECTION_NUMBER = "section_number";
    /**
     * Replaced by each WZ build thread.
     */
    private PDF_WZ getPdf_wz;
    /**
     * Currency formatter used to show the total in the save dialog.
     */
    private NumberFormat numberFormatDutch;
    private PDF_VAT getPdf_vat;
    private PDFView pdfView;


    public InvoiceFragmentPDFView() {
        // Required empty public constructor
    }


    /**
     * Builds the fragment with the section number stored in its argument bundle.
     */
    public static InvoiceFragmentPDFView newInstance(int sectionNumber) {
        InvoiceFragmentPDFView fragment = new InvoiceFragmentPDFView();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Creates the formatter, database helper and KP generator that the event handlers and dialogs
     * use later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.invoice_fragment_pdf_view, container, false);
        pdfView = view.findViewById(R.id.pdfView);

        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(getContext(), "pl_PL"));

        dbase = new Dbase(getContext());

        pdf_kp = new PDF_KP(getContext());

        // The root view is kept in a field because the snackbar in runPodgladPDF needs a view
        // outside onCreateView.
        viewView = view;
        return view;
    }

    /**
     * Routes the preview status code to runPodgladPDF. It runs on the main thread because it
     * touches views and dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusInvoiceAction event) {
        runPodgladPDF(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusBottomSum event) {
        // The message is parsed as a double. A non-numeric string throws NumberFormatException.
        total_brutto = Double.parseDouble(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusBottomVat event) {
        total_vat = Double.parseDouble(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusRefreshPDF event) {
        // Only message 1 rebuilds the PDF. Passing -1 makes generator_pdf_vat use the open order's
        // own header id.
        if (event.getMessage() == 1) {
            generator_pdf_vat(-1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusTrigerSaveInvoice event) {
        if (event.getMessage() == 1) {
            // Save is offered only with a positive total and a customer id other than -1. For
            // example, a total of 0 shows the empty_invoice snackbar instead.
            if (total_brutto > 0 && id_customer != -1) {
                dialogInvoiceWZ();
            } else
                BaseUtils.showSnackBar(getView(), getString(R.string.empty_invoice));
        }
    }

    /**
     * Shows the progress dialog, reads the open order header into the shared fields, then builds
     * the VAT PDF on a new thread. With number -1 the PDF uses the open header id; any other value
     * is passed as the header to print, while the fields still come from the open header.
     */
    private void generator_pdf_vat(int number) {
        progressDialog();

        // Returns -1 when no order is open. The query then finds no row and the fields keep their
        // earlier values.
        final int id_header = getActualNumerTransakcji();

        dbase.open();
        Cursor get = dbase.rawQuery("SELECT order_sprzedaz_customer_db " +
                ",order_numer_prefix_faktury_header " +
                ",order_numer_faktury_header " +
                ",order_data_time_header " +
                "FROM tabela_order_header WHERE _idOrderHeader = " + id_header);
        // The fields are set before the thread starts, so the thread reads this header's customer,
        // number and prefix.
        if (get.moveToFirst()) {
            id_customer = get.getInt(0);
            invoice_prefix = get.getString(1);
            invoice_number = get.getInt(2);
            invoice_date = get.getString(3);
        }
        get.close();
        dbase.close();


        // The PDF build runs off the main thread. Completion is not tracked here, and the dialog
        // is closed only through loadComplete or a BusInvoiceAction code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPdf_vat = new PDF_VAT(getContext());
                if (number != -1)
                    getPdf_vat.createInvoicePDF(number, id_customer, invoice_number, invoice_prefix);
                else
                    getPdf_vat.createInvoicePDF(id_header, id_customer, invoice_number, invoice_prefix);
            }
        }).start();

    }

    /**
     * Code 0 loads the file into the viewer, 1 only closes the progress dialog, and 2 closes it
     * and asks the user to open this app's settings. Other codes do nothing. Codes 1 and 2 rely on
     * progressDialog having already set buildDialog.
     */
    private void runPodgladPDF(int message) {
        switch (message) {
            case 0:
                displayInvoiceFromUri();
                break;
            case 1:
                buildDialog.dismiss();
                break;
            case 2:
                buildDialog.dismiss();
                // LENGTH_INDEFINITE keeps the message on screen until the action is pressed or it
                // is replaced.
                Snackbar snackbar = Snackbar.make(viewView, getString(R.string.enable_access), Snackbar.LENGTH_INDEFINITE);
                View viewSnack = snackbar.getView();
                viewSnack.setBackgroundColor(Color.parseColor("#0d5302"));
                TextView text = viewSnack.findViewById(R.id.snackbar_text);
                text.setTextColor(Color.WHITE);

                snackbar.setAction(R.string.enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: URI opens the details page of this app rather than a
                        // general settings screen.
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open settings as a
                        // separate task that does not stay in the back stack or in the recent apps
                        // list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).show();

                break;
        }
    }

    /**
     * Loads the file from the external storage folder named after the app plus /invoice, with
     * invoice_number in the file name. For example, number 57 gives Invoice_57.pdf. dialogSaveWZ
     * builds the same path to delete that file.
     */
    private void displayInvoiceFromUri() {
        String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/invoice";
        File file = new File(path, "Invoice_" + invoice_number + ".pdf");

        pdfView.setMaxZoom(100f);
        // onLoad(this) makes loadComplete close the progress dialog once the document has loaded.
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .enableDoubletap(true)
                .enableAntialiasing(true)
                .onPageChange(this)
                .load();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here and unregistration in onDetach bound the time in which bus events
        // reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // The dialog is not cancelable by the user, so it is cancelled here to keep it from
        // outliving the fragment.
        if (buildDialog != null) {
            buildDialog.cancel();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds a new indeterminate progress dialog each call and stores it in buildDialog, replacing
     * any earlier reference.
     */
    private void progressDialog() {
        MaterialDialog.Builder mBuild = new MaterialDialog.Builder(getContext());
        mBuild.title(R.string.app_name);
        mBuild.content(R.string.generate_view);
        mBuild.iconRes(R.drawable.ic_action_add);
        mBuild.progress(true, 0);
        mBuild.progressIndeterminateStyle(false);
        // Not cancelable, so only code closes it: loadComplete, runPodgladPDF or onDetach.
        mBuild.cancelable(false);
        buildDialog = mBuild.build();
        if (!buildDialog.isShowing())
            buildDialog.show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_invoice_preview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Home pops this fragment off the activity back stack. The method returns false for every
     * item, so normal menu handling continues after it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return false;
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Called by PDFView when displayInvoiceFromUri finishes loading. The null check covers a load
     * with no dialog built yet.
     */
    @Override
    public void loadComplete(int nbPages) {
        if (buildDialog != null) {
            buildDialog.dismiss();
        }
    }


    /**
     * Asks whether to save as an invoice or as a WZ. Position 0 opens the invoice dialog. Position
     * 1 looks up the customer's klient_id_api and passes it to dialogSaveWZ.
     */
    private void dialogInvoiceWZ() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.invoice_action_wz)
                .iconRes(R.drawable.ic_action_calendar_black_2)
                .items(R.array.list_dialog_invoice_wz)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        switch (which) {
                            case 0://faktura
                                dialogSaveInvocie();
                                break;
                            case 1://wz
                                // Stays 0 when the customer has no row in tabela_klient.
                                int klient_wz_id = 0;
                                dbase.open();
                                Cursor get = dbase.rawQuery("SELECT klient_id_api FROM tabela_klient  WHERE klient_id = " + id_customer);
                                if (get.moveToFirst()) {
                                    klient_wz_id = get.getInt(0);
                                }
                                get.close();
                                dialogSaveWZ(klient_wz_id);
                                break;
                        }
                        // Returning true lets the single-choice list accept the selection.
                        return true;
                    }
                })
                .positiveText(R.string.potwierdz)
                .show();
    }


    /**
     * Builds the invoice save dialog. Date pickers and the payment spinner write into one-entry
     * lists, which the anonymous listeners can change because the list references are final. On
     * confirm it writes the payment row, closes the order header, advances the invoice number,
     * builds the WZ and VAT PDFs, and opens the print, send or share choice.
     */
    private void dialogSaveInvocie() {
        // Each list holds at most one value, because every listener clears the list before adding
        // to it.
        final List<Integer> stringListForma = new ArrayList<>();
        final List<String> stringListData = new ArrayList<>();
        final List<String> data_order = new ArrayList<>();

        // The KP number comes from preferences as a string, with "1" when unset. A non-numeric
        // value throws NumberFormatException here.
        int numer_kp_pref = Integer.parseInt(getPreferencesNumberKP());

        String invoice_year;
        // Only a null date is caught. That fallback takes the year of dataNow(), and a date
        // shorter than four characters still throws.
        try {
            invoice_year = invoice_date.substring(0, 4);
        } catch (NullPointerException e) {
            invoice_year = BaseUtils.dataNow().substring(0, 4);
        }

        // The title joins the invoice string with prefix/number/year. For example, prefix A and
        // number 57 give A/57/ followed by the four-character year.
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(getString(R.string.invoice) + invoice_prefix + "/" + invoice_number + "/" + invoice_year)
                .customView(R.layout.custom_view_invoice, true)
                .iconRes(R.drawable.ic_action_calendar_black_2)
                .positiveText(R.string.potwierdz)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Read again at confirm time. It must be taken before the header update
                        // below marks the order finished.
                        final int number_transaction_invoice = getActualNumerTransakcji();

                        String data = null;

                        // Empty when no date was picked in the dialog, so today's date from
                        // dataNow is used, matching the label's initial text.
                        if (stringListData.size() > 0) {
                            data = stringListData.get(0);
                        } else {
                            data = BaseUtils.dataNow();
                        }

                        String order_date;
                        if (data_order.size() > 0) {
                            order_date = data_order.get(0);
                        } else {
                            order_date = BaseUtils.dataNow();
                        }

                        // Each clause is a complete "column = value" piece that is joined into one
                        // UPDATE.
                        String payment_day = null,
                                payment_form = null,
                                payment_remanining = null,
                                total_brutto_send = null,
                                numer_kp = "order_pay_numer_kp = 0";
                        // The KP number when cash is paid on the invoice date, else -1.
                        int paid_kp = -1;

                        // The index comes from the spinner listener. If it has not stored one,
                        // get(0) throws IndexOutOfBoundsException.
                        switch (stringListForma.get(0)) {
                            case 0://gotowka
                                total_brutto_send = "order_pay_header_kwota_gotowka = " + DatabaseUtils.sqlEscapeString(String.valueOf(BaseUtils.price_show(total_brutto)));
                                payment_form = "order_pay_header_forma_platnosci = " + DatabaseUtils.sqlEscapeString(String.valueOf(stringListForma.get(0)));
                                payment_day = "order_pay_header_data_zaplaty_gotowka = " + DatabaseUtils.sqlEscapeString(data);

                                //ustawienie kwoty jako niezaplacona ale bedacao a zakupionymi produktami
                                if (!data.equals(invoice_date)) {
                                    payment_remanining = "order_pay_header_kwota_pozostalo = " + DatabaseUtils.sqlEscapeString(String.valueOf(BaseUtils.price_show(total_brutto)));
                                } else {
                                    payment_remanining = "order_pay_header_kwota_pozostalo = " + DatabaseUtils.sqlEscapeString("0");

                                    // For example, a stored KP number of 12 is written to the row,
                                    // kept in paid_kp, and saved back as "13" for the next
                                    // document.
                                    numer_kp = "order_pay_numer_kp = " + numer_kp_pref;
                                    paid_kp = numer_kp_pref;

                                    int new_numer_kp = numer_kp_pref + 1;
                                    BaseUtils.savePrefPreferencjeNumerKp(getContext(), "numer_kp", String.valueOf(new_numer_kp));
                                }

                                break;
                            case 1://przelew
                                // For index 1 the whole total is recorded as still to be paid.
                                total_brutto_send = "order_pay_header_kwota_przelew = " + DatabaseUtils.sqlEscapeString(String.valueOf(BaseUtils.price_show(total_brutto)));
                                payment_form = "order_pay_header_forma_platnosci = " + DatabaseUtils.sqlEscapeString(String.valueOf(stringListForma.get(0)));
                                payment_day = "order_pay_header_data_zaplaty_przelew = " + DatabaseUtils.sqlEscapeString(data);
                                payment_remanining = "order_pay_header_kwota_pozostalo = " + DatabaseUtils.sqlEscapeString(String.valueOf(BaseUtils.price_show(total_brutto)));
                                break;
                            case 2://karta
                                total_brutto_send = "order_pay_header_kwota_karta = " + DatabaseUtils.sqlEscapeString(String.valueOf(BaseUtils.price_show(total_brutto)));
                                payment_form = "order_pay_header_forma_platnosci = " + DatabaseUtils.sqlEscapeString(String.valueOf(stringListForma.get(0)));
                                // For index 2 the payment date is always today, whatever date was
                                // picked, and nothing remains to pay.
                                payment_day = "order_pay_header_data_zaplaty_karta = " + DatabaseUtils.sqlEscapeString(BaseUtils.dataNow());
                                payment_remanining = "order_pay_header_kwota_pozostalo = " + DatabaseUtils.sqlEscapeString("0");
                                break;
                            default:
                                numer_kp = null;
                                break;
                        }

                        // Stays 0 when the customer has no row.
                        int klient_wz_id = 0;
                        dbase.open();
                        Cursor get = dbase.rawQuery("SELECT klient_id_api FROM tabela_klient  WHERE klient_id = " + id_customer);
                        if (get.moveToFirst()) {
                            klient_wz_id = get.getInt(0);
                        }
                        get.close();


                        // A single UPDATE on the order's payment row. String values go through
                        // sqlEscapeString, while the order number is an int.
                        dbase.execSQL("UPDATE tabela_order_header_pay SET "
                                + total_brutto_send + " ,"
                                + payment_day + " , "
                                + payment_form + " ,"
                                + payment_remanining + " ,"
                                + numer_kp + " WHERE order_pay_header_numer_zamowienia = " + number_transaction_invoice);
                        if (paid_kp != -1) {
                            // The amount paid, as the list payments record it; the KP is built after it is written.
                            ContentValues paid = new ContentValues();
                            paid.put("order_pay_header_kwota_zaplaty", String.valueOf(BaseUtils.price_show(total_brutto)));
                            dbase.update("tabela_order_header_pay", paid, "order_pay_header_numer_zamowienia = ?", new String[]{String.valueOf(number_transaction_invoice)});
                            // Runs only after the payment row has been updated, so the KP is built
                            // from the written values.
                            pdf_kp.createKP(number_transaction_invoice, id_customer, invoice_number, paid_kp);
                        }


                        // Setting order_koniec_header to 1 means getActualNumerTransakcji no
                        // longer returns this order. That is why the id saved earlier is passed on
                        // by value.
                        dbase.execSQL("UPDATE tabela_order_header SET order_koniec_header = 1 " +
                                ", order_suma_rachunek_header = " + DatabaseUtils.sqlEscapeString(String.valueOf(total_brutto))
                                + " ," + "order_id_klient_api_header = " + klient_wz_id
                                + " ," + "order_data_order_header = " + DatabaseUtils.sqlEscapeString(order_date)
                                + " WHERE _idOrderHeader = " + number_transaction_invoice);

                        dbase.close();


                        // For example, invoice 57 stores "58" as the next number and sends 58
                        // through SendInvoiceNumber. The field itself stays 57 for the steps
                        // below.
                        int new_nr_invoice = invoice_number + 1;
                        BaseUtils.savePrefPreferencje(getContext(), "invoice_number", String.valueOf(new_nr_invoice));
                        new SendInvoiceNumber().sendInvoiceNumber(getContext(), new_nr_invoice);

                        // Closes the open WZ and links it to this invoice number and the
                        // customer's API id.
                        generateWzToInvoice(invoice_number, klient_wz_id);

                        // The explicit header id makes the VAT PDF use the order closed above.
                        generator_pdf_vat(number_transaction_invoice);

                        // Action 0 selects the invoice paths in dialogPrintSendShare. The KP
                        // number passed is the one read before any increment.
                        dialogPrintSendShare(0, invoice_number, number_transaction_invoice, id_customer, 0, 0, numer_kp_pref);

                        Snackbar snackbar =
                                Snackbar.make(InvoiceFragmentPDFView.this.getView(), getString(R.string.save_pdf), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(Color.parseColor("#0d5302"));
                        TextView text = view.findViewById(R.id.snackbar_text);
                        text.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                })
                .show();

        // The order date starts as today. A picked date replaces the single entry in data_order.
        TextView DataNowOrder = dialog.getCustomView().findViewById(R.id.dialog_invoice_pdf_date_order);
        DataNowOrder.setText(BaseUtils.dataNow());
        ImageView timePickerOrder = dialog.getCustomView().findViewById(R.id.imageViewCalendarSprzedaz);
        timePickerOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at today. Calendar months count from 0, which is also what
                // DatePickerDialog expects, so no adjustment is needed.
                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener datePickerListener
                        = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                        Calendar mCreateCal = Calendar.getInstance();
                        mCreateCal.set(Calendar.YEAR, selectedYear);
                        mCreateCal.set(Calendar.MONTH, selectedMonth);
                        mCreateCal.set(Calendar.DAY_OF_MONTH, selectedDay);

                        Date date = mCreateCal.getTime();

                        // yyyy-MM-dd turns the 0-based month into a two-digit 1-based month. For
                        // example, selectedMonth 0 prints as 01.
                        SimpleDateFormat dateFormat =
                                new SimpleDateFormat("yyyy-MM-dd");
                        String formatedDate = dateFormat.format(date);
                        DataNowOrder.setText(formatedDate);
                        data_order.clear();
                        data_order.add(DataNowOrder.getText().toString());
                    }
                };

                DatePickerDialog dialogData = new DatePickerDialog(getActivity(), datePickerListener, year, month, day);
                dialogData.show();

            }
        });

        // This date becomes the payment date on confirm. The card branch ignores it.
        TextView DataNow = dialog.getCustomView().findViewById(R.id.dialog_invoice_pdf_date);
        DataNow.setText(BaseUtils.dataNow());
        ImageView timePicker = dialog.getCustomView().findViewById(R.id.imageViewCalendar);
        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener datePickerListener
                        = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                        Calendar mCreateCal = Calendar.getInstance();
                        mCreateCal.set(Calendar.YEAR, selectedYear);
                        mCreateCal.set(Calendar.MONTH, selectedMonth);
                        mCreateCal.set(Calendar.DAY_OF_MONTH, selectedDay);

                        Date date = mCreateCal.getTime();

                        SimpleDateFormat dateFormat =
                                new SimpleDateFormat("yyyy-MM-dd");
                        String formatedDate = dateFormat.format(date);
                        DataNow.setText(formatedDate);
                        stringListData.clear();
                        stringListData.add(DataNow.getText().toString());
                    }
                };

                DatePickerDialog dialogData = new DatePickerDialog(getActivity(), datePickerListener, year, month, day);
                dialogData.show();

            }
        });


        TextView total = dialog.getCustomView().findViewById(R.id.sum_total_brutto);
        // Shows total_brutto through the invoice currency formatter.
        total.setText(String.valueOf(numberFormatDutch.format(total_brutto)));

        // The item order 0, 1, 2 must match the cases of the payment switch in the confirm
        // handler.
        Spinner spinnerPayForm = dialog.getCustomView().findViewById(R.id.spinner_forma_platnosci);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.gotowka));
        list.add(getString(R.string.przelew));
        list.add(getString(R.string.karta));
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinnerPayForm.setAdapter(adapter);
        spinnerPayForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Replaces the stored index so the list holds only the latest selection.
                stringListForma.clear();
                stringListForma.add(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Closes the open WZ header as a standalone WZ, builds its PDF on a new thread with an invoice
     * number of -1, deletes the previewed invoice file, and opens the print, send or share choice
     * for a WZ.
     */
    private void dialogSaveWZ(int customer_wz_db_id) {

        int number_header_wz = getNumberWZ();

        int nowy_numer_wz = 0;
        dbase.open();
        // Without ORDER BY, the last row is the last one SQLite returns. Its wz_numer is copied
        // unchanged into the open header.
        Cursor get = dbase.rawQuery("SELECT wz_numer FROM tabela_wz_header");
        if (get.moveToLast()) {
            nowy_numer_wz = get.getInt(0);
        }
        get.close();
        dbase.close();

        dbase.open();
        // Marks the open WZ as finished and stores the total, number and customer API id.
        dbase.execSQL("UPDATE tabela_wz_header SET wz_koniec_header = 1 " +
                ", wz_suma_rachunek_header = " + DatabaseUtils.sqlEscapeString(String.valueOf(total_brutto))
                + " ," + "wz_numer = " + nowy_numer_wz
                + " ," + "wz_klient_id_api = " + customer_wz_db_id
                + " WHERE _idWZHeader = " + number_header_wz);
        dbase.close();

        int id_customer_wz = 0;
        double total_invoice_wz = 0;
        dbase.open();
        Cursor get2 = dbase.rawQuery("SELECT wz_sprzedaz_customer_db " +
                ",wz_numer_faktury_header " +
                ",wz_suma_rachunek_header " +
                " FROM tabela_wz_header WHERE _idWZHeader = " + number_header_wz);
        if (get2.moveToFirst()) {
            id_customer_wz = get2.getInt(0);
            // Reads back the total just written. For example, 123.45 is stored as "123.45" and
            // parsed back to 123.45. It stays 0 when no row matches.
            total_invoice_wz = Double.parseDouble(get2.getString(2));
        }
        get2.close();
        dbase.close();

        final int finalId_customer_wz = id_customer_wz;
        final double finalTotal_invoice_wz = total_invoice_wz;
        final int finalNowy_number_wz = nowy_numer_wz;


        new Thread(new Runnable() {
            @Override
            public void run() {
                getPdf_wz = new PDF_WZ(getContext());
                // Invoice number -1 and final flag 1 tell the WZ builder that no invoice belongs
                // to this WZ.
                getPdf_wz.createWZPDF(number_header_wz, finalId_customer_wz, -1, finalTotal_invoice_wz, finalNowy_number_wz, 1);
            }
        }).start();

        String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/invoice";
        File file = new File(path, "Invoice_" + invoice_number + ".pdf");
        // The invoice preview file for the current number is removed, since this order was saved
        // as a WZ.
        file.delete();

        // Action 1 selects the WZ paths. The invoice header id and KP number are -1 because no
        // invoice was saved.
        dialogPrintSendShare(1, nowy_numer_wz, -1, id_customer_wz, finalTotal_invoice_wz, number_header_wz, -1);
    }



    /**
     * Same steps as dialogSaveWZ, plus storing the invoice number on the WZ header. The update and
     * the read-back share one open database session, and the PDF build receives flag 0 and the
     * invoice_number field rather than the parameter. From dialogSaveInvocie the two values are
     * equal.
     */
    public void generateWzToInvoice(int invoice_number_from_genertae, int id_api_customer) {


        int number_header_wz = getNumberWZ();

        int nowy_numer_wz = 0;
        dbase.open();
        Cursor get = dbase.rawQuery("SELECT wz_numer FROM tabela_wz_header");
        if (get.moveToLast()) {
            nowy_numer_wz = get.getInt(0);
        }
        get.close();
        dbase.close();


        dbase.open();
        dbase.execSQL("UPDATE tabela_wz_header SET wz_koniec_header = 1 " +
                ", wz_suma_rachunek_header = " + DatabaseUtils.sqlEscapeString(String.valueOf(total_brutto))
                + " ," + "wz_numer_faktury_header = " + invoice_number_from_genertae
                + " ," + "wz_numer = " + nowy_numer_wz
                + " ," + "wz_klient_id_api = " + id_api_customer
                + " WHERE _idWZHeader = " + number_header_wz);


        int id_customer_wz = 0;
        double total_invoice_wz = 0;
        Cursor get2 = dbase.rawQuery("SELECT wz_sprzedaz_customer_db " +
                ",wz_numer_faktury_header " +
                ",wz_suma_rachunek_header " +
                " FROM tabela_wz_header WHERE _idWZHeader = " + number_header_wz);
        if (get2.moveToFirst()) {
            id_customer_wz = get2.getInt(0);
            total_invoice_wz = Double.parseDouble(get2.getString(2));
        }
        get2.close();
        dbase.close();


        final int finalId_customer_wz = id_customer_wz;
        final double finalTotal_invoice_wz = total_invoice_wz;
        final int finalNowy_number_wz = nowy_numer_wz;

        // The PDF is built off the main thread, after the header row has been updated and closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPdf_wz = new PDF_WZ(getContext());
                getPdf_wz.createWZPDF(number_header_wz, finalId_customer_wz, invoice_number, finalTotal_invoice_wz, finalNowy_number_wz, 0);
            }
        }).start();


    }


    /**
     * Action 0 works on the invoice and any other value on the WZ. Position 0 prints, 1 e-mails
     * and 2 shares. Every path and both buttons post BusInvoiceFinish(1), so a selection followed
     * by a button press posts it twice.
     */
    private void dialogPrintSendShare(final int action, final int number_document, final int number_header_invoice, final int number_customer_db, final double total_wz_brutto, final int number_header_wz, final int numer_kp) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.select_print_options)
                .negativeText(R.string.end)
                .positiveText(R.string.potwierdz)
                .cancelable(false)
                .items(R.array.select_printer_bt_send)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        switch (which) {
                            case 0:
                                if (action == 0) {
                                    Faktura faktura = new Faktura(getContext());
                                    try {
                                        // A NullPointerException from printing is ignored, and the
                                        // finish event is still posted.
                                        faktura.printInvoice(number_header_invoice, number_customer_db);
                                    } catch (NullPointerException e) {
                                    }
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                } else {
                                    WZ wz = new WZ(getContext());
                                    try {
                                        wz.printWZ(number_header_wz, number_customer_db, total_wz_brutto, "", "");
                                    } catch (NullPointerException e) {
                                    }
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                }
                                break;
                            case 1:
                                if (action == 0) {
                                    // The eighth argument, 0 here and 1 for the WZ, tells
                                    // sendViaEmail which document type to attach.
                                    BaseUtils.sendViaEmail(getContext(), number_document, "", 0, "", invoice_prefix, "", 0, "");
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                } else {
                                    BaseUtils.sendViaEmail(getContext(), number_document, "", 0, "", invoice_prefix, "", 1, "");
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                }
                                break;
                            case 2:
                                if (action == 0) {
                                    // The last argument tells sharePDF which document type to
                                    // share: 0 for the invoice, 1 for the WZ.
                                    BaseUtils.sharePDF(getContext(), number_document, 0);
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                } else {
                                    BaseUtils.sharePDF(getContext(), number_document, 1);
                                    EventBus.getDefault().post(new BusInvoiceFinish(1));
                                }
                                break;
                        }

                        return true;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventBus.getDefault().post(new BusInvoiceFinish(1));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventBus.getDefault().post(new BusInvoiceFinish(1));
                    }
                })
                .show();
    }




    /**
     * Returns the id of the last order header not yet marked finished, or -1 when every header is
     * finished.
     */
    public int getActualNumerTransakcji() {
        int actual_id = -1;
        dbase.open();
        Cursor get = dbase.rawQuery("SELECT _idOrderHeader FROM tabela_order_header WHERE order_koniec_header = 0");
        if (get.moveToLast())
            actual_id = get.getInt(0);
        get.close();
        dbase.close();

        return actual_id;
    }

    /**
     * Returns the id of the last WZ header not yet marked finished, or -1 when none is open.
     */
    public int getNumberWZ() {
        int number_wz = -1;
        dbase.open();
        Cursor get = dbase.rawQuery("SELECT _idWZHeader FROM tabela_wz_header WHERE wz_koniec_header = 0");
        if (get.moveToLast())
            number_wz = get.getInt(0);
        get.close();
        dbase.close();

        return number_wz;
    }


    /**
     * Returns the stored next KP number as text, with "1" when nothing is saved. dialogSaveInvocie
     * parses it as an int.
     */
    public String getPreferencesNumberKP() {
        return BaseUtils.loadPreferncjeNumerKp(getContext(), "numer_kp", "1");
    }

}
