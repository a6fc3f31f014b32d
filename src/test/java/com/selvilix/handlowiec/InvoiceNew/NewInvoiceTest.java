/*
 * Robolectric tests drive the NewInvoice activity the way a user would: they post EventBus events,
 * tap views and dialogs, then check the SQLite tables, shared preferences, files under external
 * storage, started intents and the bytes handed to the print service. setUp seeds one company row,
 * one customer and two products through Dbase, and each test opens its own editor with open().
 * After every post or tap the helpers idle the main looper, so main-thread subscribers and the
 * dialogs they show exist before an assertion runs. Work finished on other threads, such as
 * written PDFs or requests to the local panel server, is polled with waitFor.
 */
package com.selvilix.handlowiec.InvoiceNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Customer.CustomerList;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Fajka.APIClient;
import com.selvilix.handlowiec.Invoice.InvoiceAdapterList;
import com.selvilix.handlowiec.Invoice.SavedDocs;
import com.selvilix.handlowiec.Invoice.WzSavePreview;
import com.selvilix.handlowiec.PrintTemplates.KP;
import com.selvilix.handlowiec.Products.BusProductID;
import com.selvilix.handlowiec.Products.ProductsList;
import com.selvilix.handlowiec.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PanelServer;

/**
 * The invoice editor, run from NewInvoice the way a person uses it: the customer and products are
 * picked as CustomerList and ProductsList post them, the rest by taps on the pages and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class NewInvoiceTest {

    /**
     * The Robolectric application, used for shadows, shared preferences, resource strings and the
     * storage helpers.
     */
    private Application app;
    /**
     * Every controller built by open(), so tearDown can take each one through pause, stop and
     * destroy; a test that ends one itself removes it here first so it is not destroyed a second
     * time.
     */
    private final List<ActivityController<NewInvoice>> opened = new ArrayList<>();
    private NewInvoice a;
    /**
     * Row ids returned by insert for the seeded customer and products, used both as event payloads
     * and inside SQL.
     */
    private long bartek, kawa, herbata;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SavedDocs.forgetProviderRoots();   // each test has its own external storage
        // The grant is made on the shadow application so the app's storage permission checks pass;
        // the PDFs asserted later are read back from external storage through doc().
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseUtils.createDir(app);
        // The seller's own data that printed documents draw on; its row id is not needed.
        row("tabela_firma", "company_name", "Selvilix", "company_vat", "111", "company_adress1", "Kraków", "company_adress2",
                "Rynek 1", "company_adress3", "31-001", "company_phone", "12", "company_mobile", "600", "company_fax", "13",
                "company_email", "biuro@selvilix.example", "company_web", "selvilix.example", "company_bank", "PKO 1");
        // The id is later cast to int for BusCustomerID, which takes an int.
        bartek = row("tabela_klient", "klient_name", "Sklep Bartek", "klient_nip", "6760001122", "klient_city", "Kraków",
                "klient_zip", "30-001", "klient_street", "Długa 1", "klient_id_api", 0);
        // Kawa nets 10.00 at 23% VAT (12.30 gross) and Herbata 5.00 at 8% (5.40 gross); these two
        // gross figures are the 12.3 and 5.4 sums the save tests expect.
        kawa = product("Kawa", "10.00", 23);
        herbata = product("Herbata", "5.00", 8);
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        for (ActivityController<NewInvoice> c : opened) c.pause().stop().destroy();
    }

    // ---- fixture

    private static long row(String table, Object... kv) {
        // kv alternates column names and values, and each value is stored as its String.valueOf
        // text, so a long id goes in as its digits; an odd-length kv throws
        // ArrayIndexOutOfBoundsException at its last key. Each call opens and closes its own
        // Dbase.
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        Dbase dbase = new Dbase(RuntimeEnvironment.getApplication()).open();
        long id = dbase.insert(table, cv);
        dbase.close();
        return id;
    }

    /**
     * Only name, net price and VAT rate vary; the name also fills the code, short name and
     * description columns.
     */
    private static long product(String name, String price, int vat) {
        return row("tabela_towary", "towar_nazwa", name, "towar_kod", name, "towar_skrot", name, "towar_kod_ean", "590",
                "towar_stawka_vat_23", "", "towar_stawka_vat_8", "", "towar_stawka_vat_5", "", "towar_stawka_vat_0", "",
                "towar_pkwiu", "", "towar_grupa", 0, "towar_opis", name, "towar_foto", "", "towar_cena_detal", price,
                "towar_stawka_vat", vat);
    }

    /** A closed invoice of the customer for 123.00 with one line (product 99), its pay row and WZ number wz. */
    private long savedInvoice(int number, String left, int wz) {
        // The header is closed (order_koniec_header 1) and has no delivery address (-1). Its one
        // line is 4 × 25.00 = 100.00 net, which with 23% VAT gives the 123.00 total stored on both
        // header and pay row. Passing left as "0" makes the invoice count as paid, and "50.00"
        // makes it unpaid.
        long h = row("tabela_order_header", "order_numer_faktury_header", number, "order_numer_prefix_faktury_header", "FA",
                "order_koniec_header", 1, "order_data_time_header", "2024-05-01", "order_data_order_header", "2024-05-01",
                "order_suma_rachunek_header", "123.0", "order_sprzedaz_customer_db", bartek, "order_waluta_faktura", "PLN",
                "order_numer_wz", wz, "order_id_klient_api_header", 0, "order_db_klient_dostawa_header", -1);
        row("tabela_order", "order_numer_header", h, "order_nazwa_id", 99, "order_ilosc", 4, "order_nazwa", "Cukier",
                "order_kod", "C", "order_skrot", "C", "order_kod_ean", "590", "order_stawka_vat", 23, "order_kwota_vat", "23.00",
                "order_pkwiu", "", "order_grupa", 0, "order_opis", "", "order_foto", "", "order_cena_pozycja_bazowa", "25.00",
                "order_cena_pozycja_nowa", "25.00", "order_cena_pozycja_nowa_mnoznik", "100.00", "order_data_sprzedazy",
                "2024-05-01", "order_netto_po_rabacie", "25.00");
        row("tabela_order_header_pay", "order_pay_header_numer_zamowienia", h, "order_pay_header_kwota_bazowa", "123.00",
                "order_pay_header_forma_platnosci", 1, "order_pay_header_kwota_przelew", "123.00",
                "order_pay_header_kwota_pozostalo", left, "order_pay_numer_kp", 0);
        return h;
    }

    /**
     * setup() takes the activity through create, start and resume; a always points at the newest
     * editor, which is the one the view helpers read.
     */
    private NewInvoice open() {
        ActivityController<NewInvoice> c = Robolectric.buildActivity(NewInvoice.class).setup();
        opened.add(c);
        return a = c.get();
    }

    /**
     * Idling after the post lets subscribers that run on the main thread, and whatever they
     * schedule there, finish before the caller asserts.
     */
    private static void post(Object event) {
        EventBus.getDefault().post(event);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Indexes the fragment manager's fragment list by the same numbers show() passes to the pager:
     * 0 is the customer page, 1 the product lines and 2 the PDF, as the tests use them.
     */
    private <T extends View> T page(int page, int id) {
        return a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first column of the first row, or null when there are no rows; callers join
     * several columns with || so a single string compares them all.
     */
    private static String value(String sql) {
        Dbase dbase = new Dbase(RuntimeEnvironment.getApplication()).open();
        Cursor c = dbase.rawQuery(sql);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        dbase.close();
        return v;
    }

    /**
     * Returns null when the key was never saved.
     */
    private static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    private static MaterialDialog dialog() {
        // Idling first lets a dialog shown from a posted task appear; the cast fails with
        // ClassCastException when the latest dialog is a plain AlertDialog, which is why the WZ
        // picker is handled directly.
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item which of the latest dialog's list, then (for a single choice) its confirm button. */
    private static void choose(int which, boolean confirm) {
        RecyclerView items = dialog().getRecyclerView();
        // Scrolling first makes the RecyclerView bind a holder for which; an unbound off-screen
        // row would leave findViewHolderForAdapterPosition returning null.
        items.scrollToPosition(which);
        ShadowLooper.idleMainLooper();
        items.findViewHolderForAdapterPosition(which).itemView.performClick();
        // Lists where a tap only selects need the confirm button; lists that act on the tap pass
        // false.
        if (confirm) press(DialogAction.POSITIVE);
        ShadowLooper.idleMainLooper();
    }

    private static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tap(ListView list, int position, boolean longPress) {
        // Builds the row view from the adapter instead of looking up a laid-out child, and passes
        // position as the id too. A long press calls the listener directly, so it throws
        // NullPointerException if the list has no long-click listener.
        View v = list.getAdapter().getView(position, null, list);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, v, position, position);
        else list.performItemClick(v, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** A product picked as ProductsList does, its line dialog confirmed as offered. */
    private void addProduct(long id) {
        // BusProductID carries the id as a string; the dialog then pressed is the line dialog the
        // editor opens for the picked product.
        post(new BusProductID(String.valueOf(id)));
        press(DialogAction.POSITIVE);
    }

    private void show(int page) {
        ((ViewPager) a.findViewById(R.id.invoice_view_pager)).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
    }

    /** The PDF page, shown and waited on until the viewer has loaded the invoice PDF. */
    private void pdfPage() throws Exception {
        // The viewer loads the PDF asynchronously, so the page count stays 0 until the main thread
        // has run the load.
        show(2);
        PDFView pdf = page(2, R.id.pdfView);
        waitFor(() -> pdf.getPageCount() > 0);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 50 ms for up to 20 s, idling the main looper between polls so results posted
        // back from worker threads land. The condition is checked before the deadline, so one that
        // is already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static File doc(String name) {
        // Paths are relative to the app's Handlowiec folder, for example "invoice/Invoice_1.pdf"
        // or "wz/WZ_1.pdf".
        return new File(Environment.getExternalStorageDirectory(), "Handlowiec/" + name);
    }

    /** The text of the snackbar being shown, caught before the looper runs its whole life (it times out). */
    private String snackbar() {
        // Runs one main-looper task at a time, at most 20, so the text is read after the snackbar
        // is shown but before a full idle could also run its dismissal; returns null if it never
        // appears.
        for (int i = 0; i < 20; i++) {
            TextView t = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            if (t != null) return t.getText().toString();
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return null;
    }

    /** A printer connected, as PrintingTest connects one. */
    private void printer() {
        // Sets the printer model and a connected Bluetooth status in preferences, so a print goes
        // to the print service.
        BaseUtils.savePrefPreferencje(app, "model_printer", "VLine");
        BaseUtils.savePreferencjeBtStatus(app, "com.selvilix.handlowiec.bt_status", true);
    }

    /** What a print job handed to the printer service, decoded as the drivers encode it. */
    private String printed() throws Exception {
        // Takes the next started service intent; if no job was started this is null and the call
        // throws NullPointerException. windows-1250 is needed to read the Polish characters back.
        Intent job = shadowOf(app).getNextStartedService();
        return new String(job.getByteArrayExtra("com.selvilix.bluetooth_print.service.extra.DANE_WYDRUKU"), "windows-1250");
    }

    // ---- jobs

    @Test
    public void customerWithDeliveryAddressGoesOnTheHeadersAndHisInvoicesAreListedAndFiltered() {
        // sklep ends as the id of the last address inserted, "Sklep 2", which is item 1 in the
        // address dialog chosen below.
        long sklep = 0;
        for (String place : new String[]{"Magazyn", "Sklep 2"}) {
            sklep = row("tabela_klient_adres_dostaw", "klient_id_klinet", bartek, "klient_nazwa_adres_dostawa", place,
                    "klient_ulica_adres_dostaw", "Polna 2", "klient_miasto_adres_dostaw", "Wieliczka", "klient_kod_adres_dostaw",
                    "32-020", "klient_telefon_adres_dostaw", "1");
        }
        // Invoice 3 is paid (nothing left, WZ 4) and invoice 5 is unpaid (50.00 left, WZ 7); the
        // filters below tell them apart by this.
        savedInvoice(3, "0", 4);
        savedInvoice(5, "50.00", 7);
        open();
        // The saved invoices are closed, so the only header with order_koniec_header 0 is the one
        // the editor created on opening.
        String header = value("SELECT _idOrderHeader FROM tabela_order_header WHERE order_koniec_header = 0");

        post(new BusCustomerID((int) bartek));
        // A customer with delivery addresses gets a dialog listing them, two here; a tap on an
        // item acts on its own, so there is no confirm.
        assertEquals(2, dialog().getItems().size());
        choose(1, false);

        // Both the open invoice header and the open WZ header record the customer and the chosen
        // delivery address.
        assertEquals(bartek + " " + sklep, value("SELECT order_sprzedaz_customer_db || ' ' || order_db_klient_dostawa_header"
                + " FROM tabela_order_header WHERE _idOrderHeader = " + header));
        assertEquals(bartek + " " + sklep, value("SELECT wz_sprzedaz_customer_db || ' ' || wz_klient_id_dostawa"
                + " FROM tabela_wz_header WHERE wz_koniec_header = 0"));
        assertEquals("Sklep Bartek", text(R.id.invoice_bottom_customer));
        assertEquals("Sklep Bartek", ((TextView) page(0, R.id.invoice_customer_name)).getText().toString());

        ListView invoices = page(0, R.id.listViewInvoice);
        // Both of the customer's saved invoices are listed before any filter is applied.
        assertEquals(2, invoices.getAdapter().getCount());
        shadowOf(a).clickMenuItem(R.id.invoice_pdf_calendar);
        choose(1, true);                                   // unpaid
        assertEquals(1, invoices.getAdapter().getCount());
        // The unpaid filter keeps only invoice 5, whose pay row still has 50.00 left.
        assertEquals(5, ((InvoiceAdapterList) invoices.getAdapter()).getIdInvoiceNumber(0));
        shadowOf(a).clickMenuItem(R.id.invoice_pdf_calendar);
        choose(2, true);                                   // paid
        assertEquals(3, ((InvoiceAdapterList) invoices.getAdapter()).getIdInvoiceNumber(0));
        shadowOf(a).clickMenuItem(R.id.invoice_pdf_calendar);
        choose(0, true);                                   // all
        assertEquals(2, invoices.getAdapter().getCount());

        // The unpaid invoice's WZ goes by e-mail as WZ_<its WZ number>.pdf.
        tap(invoices, 0, true);
        // After the "all" filter, row 0 is invoice 5; its WZ number is 7, which gives the file
        // name WZ_7.pdf.
        choose(5, true);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("WZ_7.pdf", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void productLinesAreAddedEditedAndDeletedInOrderAndWzWithTheTotals() {
        savedInvoice(3, "0", 4);                           // its line has no WZ line: order ids run ahead of WZ ids
        open();
        a.findViewById(R.id.fab).performClick();           // the customer page's action: the list to pick from
        Intent pick = shadowOf(app).getNextStartedActivity();
        // Class and extra are joined so that a failure shows both; the extra asks the list to
        // return a pick instead of editing.
        assertEquals(CustomerList.class.getName() + " 1", pick.getComponent().getClassName() + " " + pick.getStringExtra("select_customer"));
        // On the products page the same action button opens the product list in pick mode.
        show(1);
        a.findViewById(R.id.fab).performClick();
        pick = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductsList.class.getName() + " 1", pick.getComponent().getClassName() + " " + pick.getStringExtra("product_list"));

        post(new BusCustomerID((int) bartek));
        addProduct(kawa);
        addProduct(herbata);
        // Count the lines belonging to the open headers, so the saved invoice's line in
        // tabela_order is left out.
        String order = "SELECT COUNT(*) FROM tabela_order WHERE order_numer_header = (SELECT _idOrderHeader FROM tabela_order_header WHERE order_koniec_header = 0)";
        String wz = "SELECT COUNT(*) FROM tabela_wz WHERE wz_numer_header = (SELECT _idWZHeader FROM tabela_wz_header WHERE wz_koniec_header = 0)";
        assertEquals("2", value(order));
        assertEquals("2", value(wz));
        // Net total is 10.00 + 5.00 = 15.00.
        assertEquals("15.00 zł", text(R.id.invoice_bottom_netto));

        // Kawa (listed last, newest first): 12.50 less 10% is 11.25, three of them 33.75 net, 7.76 VAT.
        ListView lines = page(1, R.id.listView);
        // Newest lines come first, so Kawa, added before Herbata, is item 1.
        assertEquals("Kawa", ((ModelProductInvoice) lines.getAdapter().getItem(1)).getProducts_name());
        tap(lines, 1, false);
        View form = dialog().getCustomView();
        ((EditText) form.findViewById(R.id.editTextInvoicePrice)).setText("12.50");
        ((EditText) form.findViewById(R.id.editTextInvoiceIlosc)).setText("3");
        ((EditText) form.findViewById(R.id.editTextInvoiceRabat)).setText("10");
        press(DialogAction.POSITIVE);
        // The order line stores net after discount 12.50 × 0.9 = 11.25 and line net 11.25 × 3 =
        // 33.75 in order_cena_pozycja_nowa_mnoznik, with VAT 33.75 × 0.23 = 7.7625 rounded to
        // 7.76; the WZ line receives the same quantity, net and VAT.
        assertEquals("12.5 3 10 11.25 33.75 7.76", value("SELECT order_cena_pozycja_nowa || ' ' || order_ilosc || ' ' || order_procent_rabat"
                + " || ' ' || order_netto_po_rabacie || ' ' || order_cena_pozycja_nowa_mnoznik || ' ' || order_kwota_vat FROM tabela_order WHERE order_nazwa = 'Kawa'"));
        assertEquals("3 33.75 7.76", value("SELECT wz_ilosc || ' ' || wz_cena_pozycja_nowa_mnoznik || ' ' || wz_kwota_vat FROM tabela_wz WHERE wz_nazwa = 'Kawa'"));
        // Totals now add Herbata: net 33.75 + 5.00 = 38.75, VAT 7.76 + 0.40 = 8.16, sum 46.91.
        assertEquals("38.75 zł", text(R.id.invoice_bottom_netto));
        assertEquals("8.16 zł", text(R.id.invoice_bottom_vat));
        assertEquals("46.91 zł", text(R.id.invoice_bottom_sum));

        tap(lines, 0, true);                               // Herbata
        // Confirming the long-press dialog deletes the line from both the order and the WZ.
        press(DialogAction.POSITIVE);
        assertEquals("1", value(order));
        assertEquals("1", value(wz));
        assertNull(value("SELECT _idWZ FROM tabela_wz WHERE wz_nazwa = 'Herbata'"));
        // Only Kawa remains: 33.75 + 7.76 = 41.51.
        assertEquals("41.51 zł", text(R.id.invoice_bottom_sum));
    }

    /**
     * Released once, by the first BusInvoiceAction with message 0; the test waits on it instead of
     * sleeping blindly.
     */
    private final CountDownLatch reported = new CountDownLatch(1);

    @Subscribe
    public void onReport(BusInvoiceAction event) {
        // EventBus's default thread mode delivers on the posting thread, so this can run on the
        // PDF worker while the test thread waits.
        if (event.getMessage() == 0) reported.countDown();
    }

    @Test
    public void pdfPageShowsTheInvoiceMadeByPdfVat() throws Exception {
        open();
        post(new BusCustomerID((int) bartek));
        addProduct(kawa);
        // Registered only for this test; tearDown unregisters it when it is still registered.
        EventBus.getDefault().register(this);
        ((ViewPager) a.findViewById(R.id.invoice_view_pager)).setCurrentItem(2);   // not idled: see below
        PDFView pdf = page(2, R.id.pdfView);
        // PDF_VAT reports from its worker thread; the viewer is loaded only when the main thread runs.
        assertTrue(reported.await(20, TimeUnit.SECONDS));
        // Gives the worker time to finish posting; the count still being 0 shows the viewer is
        // loaded by main-thread work, not by the worker.
        Thread.sleep(200);
        assertEquals(0, pdf.getPageCount());
        // Running the queued main-thread work loads the single-page invoice into the viewer.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pdf.getPageCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the progress dialog
        // Reads page 1 of the written invoice PDF, so the check covers the file itself and not
        // only the viewer.
        String page = new PdfTextExtractor(new PdfReader(doc("invoice/Invoice_1.pdf").getPath())).getTextFromPage(1);
        assertTrue(page, page.contains("Sklep Bartek") && page.contains("Kawa"));
    }

    @Test
    public void savedAsInvoicePaidInCashTodayClosesItAndMakesWzKpAndTellsThePanel() throws Exception {
        // The next invoice number is 5, the next KP number 3, and "fajka" is set so that saving
        // reports to the panel.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("invoice_number", "5")
                .putString("numer_kp", "3").putString("fajka", "KEY-1").commit();
        // Port 0 lets the server take any free port; BASE_URL is pointed at it and restored in
        // finally so later tests keep the original address.
        PanelServer panel = PanelServer.start(0);
        String url = APIClient.BASE_URL;
        APIClient.BASE_URL = "http://localhost:" + panel.getPort() + "/";
        try {
            open();
            post(new BusCustomerID((int) bartek));
            addProduct(kawa);
            pdfPage();
            // Read before saving, because afterwards the header is closed and no longer matches
            // order_koniec_header = 0.
            String header = value("SELECT _idOrderHeader FROM tabela_order_header WHERE order_koniec_header = 0");

            // On the PDF page the action button opens the save-type list: 0 invoice, 1 WZ only.
            a.findViewById(R.id.fab).performClick();
            choose(0, true);                               // invoice
            MaterialDialog form = dialog();
            assertEquals(BaseUtils.dataNow(), ((TextView) form.getCustomView().findViewById(R.id.dialog_invoice_pdf_date)).getText().toString());
            press(DialogAction.POSITIVE);                  // cash, today

            // Saving closes the header, with sum 12.3 = 10.00 × 1.23.
            assertEquals("1 12.3", value("SELECT order_koniec_header || ' ' || order_suma_rachunek_header FROM tabela_order_header WHERE _idOrderHeader = " + header));
            // Cash is payment form 0; adding 0 turns the cash amount into a number, so it compares
            // as 12.3. Nothing is left to pay, and the KP takes number 3 from the preference.
            assertEquals("0 12.3 0 3", value("SELECT order_pay_header_forma_platnosci || ' ' || (order_pay_header_kwota_gotowka + 0) || ' ' ||"
                    + " order_pay_header_kwota_pozostalo || ' ' || order_pay_numer_kp FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + header));
            // Both counters move up by one after use: invoice 5 to 6 and KP 3 to 4.
            assertEquals("6", pref("invoice_number"));
            assertEquals("4", pref("numer_kp"));
            assertTrue(doc("kp/KP_3.pdf").isFile());
            printer();
            new KP(app).printKp(Integer.parseInt(header), (int) bartek);   // as KpSavePreview prints it
            String kp = printed();
            // The KP shows the amount both in digits and spelled out in Polish words.
            assertTrue(kp, kp.contains("12.30 zł") && kp.contains("dwanaście złotych trzydzieści groszy"));
            // Saving as an invoice also closes WZ 1 and links it to invoice number 5.
            assertEquals("1 5", value("SELECT wz_koniec_header || ' ' || wz_numer_faktury_header FROM tabela_wz_header WHERE wz_numer = 1"));
            // The WZ PDF and the panel request are produced off the main thread, so both are
            // polled.
            waitFor(() -> doc("wz/WZ_1.pdf").length() > 0 && panel.getNumbers().size() > 0);
            assertEquals("[6]", panel.getNumbers().toString());

            // The dialog after saving offers sharing as item 2; it sends Invoice_5.pdf and then
            // finishes the editor.
            choose(2, true);                               // share
            Intent share = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Invoice_5.pdf", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
            assertTrue(a.isFinishing());
        } finally {
            APIClient.BASE_URL = url;
            panel.stop();
        }
    }

    @Test
    public void savedAsWzOnlyClosesTheWzAndTheNextEditorOpensTheNextWz() throws Exception {
        open();
        post(new BusCustomerID((int) bartek));
        addProduct(herbata);
        pdfPage();
        a.findViewById(R.id.fab).performClick();
        choose(1, true);                                   // WZ

        // WZ 1 is closed with no invoice (-1) and sum 5.4 = 5.00 × 1.08.
        assertEquals("1 1 -1 5.4", value("SELECT wz_numer || ' ' || wz_koniec_header || ' ' || wz_numer_faktury_header || ' ' ||"
                + " wz_suma_rachunek_header FROM tabela_wz_header"));
        // Saving as WZ only writes no invoice PDF.
        assertFalse(doc("invoice/Invoice_1.pdf").exists());
        waitFor(() -> doc("wz/WZ_1.pdf").length() > 0);
        choose(1, true);                                   // e-mail
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("WZ_1.pdf", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(a.isFinishing());
        opened.remove(0).pause().stop().destroy();       // as finish() ends it
        // The invoice header is left open; only the WZ was closed.
        assertEquals("0", value("SELECT order_koniec_header FROM tabela_order_header"));

        // The next editor starts empty, its invoice header paired by id with the new WZ header.
        open();
        // Still a single invoice header, so opening again does not add a second one next to the
        // old one.
        assertEquals("1", value("SELECT COUNT(*) FROM tabela_order_header"));
        // The new WZ is number 2 with id 2, the one invoice header has id 2 and points to WZ 2,
        // and it holds no lines.
        assertEquals("2 2 2 2 0", value("SELECT wz_numer || ' ' || _idWZHeader || ' ' || (SELECT order_numer_wz || ' ' || _idOrderHeader"
                + " FROM tabela_order_header) || ' ' || (SELECT COUNT(*) FROM tabela_order) FROM tabela_wz_header WHERE wz_koniec_header = 0"));
        post(new BusCustomerID((int) bartek));
        addProduct(kawa);
        pdfPage();
        a.findViewById(R.id.fab).performClick();
        choose(0, true);                                   // invoice
        press(DialogAction.POSITIVE);
        // WZ 2's sum covers Kawa alone, 12.3.
        assertEquals("12.3", value("SELECT wz_suma_rachunek_header FROM tabela_wz_header WHERE wz_numer = 2"));
        waitFor(() -> doc("wz/WZ_2.pdf").length() > 0);
        // WZ 2's PDF lists only its own line, not Herbata from WZ 1.
        String wz = new PdfTextExtractor(new PdfReader(doc("wz/WZ_2.pdf").getPath())).getTextFromPage(1);
        assertTrue(wz, wz.contains("Kawa") && !wz.contains("Herbata"));
    }

    @Test
    public void wzPreviewOfAnInvoiceOnTheCustomerPagePrints() throws Exception {
        // Invoice 5 refers to WZ 7, and the closed WZ header 7 refers back to invoice number 5.
        savedInvoice(5, "0", 7);
        row("tabela_wz_header", "wz_numer", 7, "wz_numer_faktury_header", 5, "wz_koniec_header", 1, "wz_data_time_header",
                "2024-05-01", "wz_suma_rachunek_header", "123.0", "wz_sprzedaz_customer_db", bartek, "wz_klient_id_dostawa", -1);
        open();
        post(new BusCustomerID((int) bartek));
        tap(page(0, R.id.listViewInvoice), 0, true);
        choose(4, true);                                   // the WZ preview
        Intent preview = shadowOf(app).getNextStartedActivity();
        // The first build only writes the WZ PDF; a second build is made after the printer is set
        // up, and its action button prints.
        Robolectric.buildActivity(WzSavePreview.class, preview).setup();   // makes the WZ's PDF
        waitFor(() -> doc("wz/WZ_7.pdf").length() > 0);
        printer();
        Robolectric.buildActivity(WzSavePreview.class, preview).setup().get().findViewById(R.id.fab).performClick();
        String wz = printed();
        // The printed WZ names the invoice it belongs to.
        assertTrue(wz, wz.contains("FA5/2024"));
    }

    @Test
    public void linesOfASavedInvoiceAreCopiedAndTheCustomersWzAttached() {
        // The saved invoice has one line, Cukier; the closed WZ 2 has one line, Sól, with API
        // product id 77 and no order line (wz_id_order 0).
        long saved = savedInvoice(3, "0", 4);
        long wzHeader = row("tabela_wz_header", "wz_numer", 2, "wz_koniec_header", 1, "wz_data_time_header", "2024-05-02",
                "wz_suma_rachunek_header", "6.15", "wz_sprzedaz_customer_db", bartek, "wz_klient_id_api", 0);
        row("tabela_wz", "wz_numer_header", wzHeader, "wz_nazwa_id", 98, "wz_id_order", 0, "wz_ilosc", 1, "wz_nazwa", "Sól",
                "wz_kod", "S", "wz_skrot", "S", "wz_kod_ean", "590", "wz_stawka_vat", 23, "wz_kwota_vat", "1.15",
                "wz_cena_pozycja_bazowa", "5.00", "wz_cena_pozycja_nowa", "5.00", "wz_cena_pozycja_nowa_mnoznik", "5.00",
                "wz_data_sprzedazy", "2024-05-02", "wz_numer_id_towaru_api", 77);
        open();
        post(new BusCustomerID((int) bartek));

        tap(page(0, R.id.listViewInvoice), 0, true);
        choose(0, true);                                   // copy the lines
        // After the copy, the editor shows the products page.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.invoice_view_pager)).getCurrentItem());
        // The copied line keeps its quantity 4 and line net 100.00.
        assertEquals("Cukier 4 100.00", value("SELECT order_nazwa || ' ' || order_ilosc || ' ' || order_cena_pozycja_nowa_mnoznik"
                + " FROM tabela_order WHERE order_numer_header != " + saved));
        // The copy adds a matching WZ line to the open WZ as well.
        assertEquals("Cukier", value("SELECT wz_nazwa FROM tabela_wz WHERE wz_numer_header != " + wzHeader));

        show(0);
        // This menu lists the customer's WZs in a plain AlertDialog, not a MaterialDialog, so
        // dialog() cannot be used.
        shadowOf(a).clickMenuItem(R.id.invoice_wz);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(pick.getListView()).performItemClick(0);  // not on the view: AlertDialog's list checks through its adapter
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The attached line keeps the WZ's date and API product id.
        assertEquals("Sól 1 2024-05-02 77", value("SELECT order_nazwa || ' ' || order_ilosc || ' ' || order_data_sprzedazy || ' ' ||"
                + " order_numer_id_towaru_api FROM tabela_order WHERE order_nazwa = 'Sól'"));
        assertEquals("2", value("SELECT COUNT(*) FROM tabela_wz WHERE wz_numer_header = (SELECT _idWZHeader FROM tabela_wz_header WHERE wz_koniec_header = 0)"));
        // 123.00 from Cukier plus Sól's 5.00 × 1.23 = 6.15 gives 129.15.
        assertEquals("129.15 zł", text(R.id.invoice_bottom_sum));
        // Each WZ line links to the order line made with it.
        assertEquals("2", value("SELECT COUNT(*) FROM tabela_wz, tabela_order WHERE wz_id_order = _idOrder AND wz_nazwa = order_nazwa"
                + " AND order_numer_header != " + saved));
    }

    @Test
    public void mistakesAreAnsweredAsTheCodeSays() {
        open();
        shadowOf(a).clickMenuItem(R.id.invoice_pdf_calendar);          // no customer yet
        // Without a customer, the filter menu only shows this toast.
        assertEquals(app.getString(R.string.wybrac), ShadowToast.getTextOfLatestToast());

        // Saving an empty invoice, then one with a line but no customer: a snackbar, no save dialog.
        show(2);
        a.findViewById(R.id.fab).performClick();
        // With no lines, saving shows a snackbar instead of the save dialog.
        assertEquals(app.getString(R.string.empty_invoice), snackbar());
        addProduct(kawa);
        // Counted before the second attempt so the equality below shows that no save dialog was
        // opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.empty_invoice), snackbar());
        ShadowLooper.idleMainLooper();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // A line with its price cleared is not saved; cancelling a listed line's dialog keeps the line,
        // cancelling a product just picked drops it.
        ListView lines = page(1, R.id.listView);
        tap(lines, 0, false);
        ((EditText) dialog().getCustomView().findViewById(R.id.editTextInvoicePrice)).setText("");
        press(DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.bledna_kwota), ShadowToast.getTextOfLatestToast());
        // The rejected edit leaves the price the product was added with, 10.0.
        assertEquals("10.0", value("SELECT order_cena_pozycja_nowa FROM tabela_order"));
        tap(lines, 0, false);
        // Cancelling an existing line's dialog keeps it in both the order and the WZ.
        press(DialogAction.NEGATIVE);
        String counts = "SELECT (SELECT COUNT(*) FROM tabela_order) || ' ' || (SELECT COUNT(*) FROM tabela_wz)";
        assertEquals("1 1", value(counts));
        post(new BusProductID(String.valueOf(herbata)));
        // Cancelling the line dialog of a product that was just picked removes it again, so the
        // counts do not change.
        press(DialogAction.NEGATIVE);
        assertEquals("1 1", value(counts));

        post(new BusCustomerID((int) bartek));                          // a customer with no WZ to attach
        show(0);
        shadowOf(a).clickMenuItem(R.id.invoice_wz);
        // Without any closed WZ for the customer, the menu only shows this toast.
        assertEquals(app.getString(R.string.brak_wz), ShadowToast.getTextOfLatestToast());

        // A WZ with no lines attaches nothing, and the products page is shown as after any attach.
        row("tabela_wz_header", "wz_numer", 9, "wz_koniec_header", 1, "wz_data_time_header", "2024-05-02",
                "wz_suma_rachunek_header", "0", "wz_sprzedaz_customer_db", bartek, "wz_klient_id_api", 0);
        shadowOf(a).clickMenuItem(R.id.invoice_wz);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(pick.getListView()).performItemClick(0);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The editor moves to the products page even though the WZ had no lines to add.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.invoice_view_pager)).getCurrentItem());
        assertEquals("1 1", value(counts));
    }

    @Test
    public void everyLineOfAListLongerThanOneCursorWindowIsShown() {
        // A window that holds about three lines stands in for a long order, whose list is read in several windows.
        ReflectionHelpers.setStaticField(CursorWindow.class, "sCursorWindowSize", 1024);
        try {
            // With small windows, the line list is read from the database in several window-sized
            // parts.
            open();
            post(new BusCustomerID((int) bartek));
            // Three of each product makes six lines, about two windows' worth.
            for (int i = 0; i < 3; i++) {
                addProduct(kawa);
                addProduct(herbata);
            }
            assertEquals(6, ((ListView) page(1, R.id.listView)).getAdapter().getCount());
            // 3 × 12.30 + 3 × 5.40 = 36.90 + 16.20 = 53.10.
            assertEquals("53.10 zł", text(R.id.invoice_bottom_sum));
        } finally {
            // Restored in finally so later tests are not left reading through 1024-byte windows.
            ReflectionHelpers.setStaticField(CursorWindow.class, "sCursorWindowSize", -1);
        }
    }
}
