/*
 * Seeds the app's SQLite database with one seller, one customer with a delivery address and one
 * order, then drives the invoice, WZ and KP writers through their preview screens or by calling
 * PDF_VAT, PDF_KP and PDF_WZ directly. It checks both the text of the PDFs on external storage and
 * the amounts the writers book back into the pay and header tables. Writing may finish off the
 * test thread, so text polls for the file's end marker, while the Events subscriber records the
 * codes posted as BusInvoiceAction: 0 when a document ends and 2 when its folder is missing.
 */
package com.selvilix.handlowiec.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Invoice.InvoiceSavePreview;
import com.selvilix.handlowiec.Invoice.KpSavePreview;
import com.selvilix.handlowiec.Invoice.WzSavePreview;
import com.selvilix.handlowiec.InvoiceNew.BusInvoiceAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PdfDocumentsTest {

    /**
     * Collects every code posted on the default EventBus; the list is copy-on-write because posts
     * may come from the writer's thread, and the latch of one opens at the first 0.
     */
    public static class Events {
        final List<Integer> got = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Subscribe
        public void on(BusInvoiceAction event) {
            got.add(event.getMessage());
            if (event.getMessage() == 0) done.countDown();
        }
    }

    /**
     * Prefix of every intent extra key the preview screens read; start adds it to each name.
     */
    private static final String P = "com.selvilix.handlowiec_";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String year = BaseUtils.invoiceYear();
    private final Events events = new Events();
    private SQLiteDatabase db;
    private long klient, dostawa, order;

    /**
     * kv holds name, value pairs; every value is stored as its String.valueOf text, and the row id
     * from insert is returned for use as a link in later rows.
     */
    private static long row(SQLiteDatabase db, String table, Object... kv) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) values.put((String) kv[i], String.valueOf(kv[i + 1]));
        return db.insert(table, null, values);
    }

    /**
     * netto and kwotaVat are the line's totals, while the unit price is always 10.00 and the
     * rebate 0; the expected per-rate figures in the tests are these two strings.
     */
    private void line(long header, String name, int qty, int vat, String netto, String kwotaVat) {
        row(db, "tabela_order", "order_numer_header", header, "order_nazwa_id", 1, "order_ilosc", qty, "order_nazwa", name,
                "order_kod", "K", "order_skrot", "S", "order_kod_ean", "590", "order_stawka_vat", vat, "order_kwota_vat", kwotaVat,
                "order_pkwiu", "", "order_grupa", 1, "order_opis", "", "order_foto", "", "order_cena_pozycja_nowa", "10.00",
                "order_cena_pozycja_nowa_mnoznik", netto, "order_procent_rabat", 0);
    }

    /** One order with a delivery address, lines at 23%, 8% and 0%, net 180.75, VAT 27.04, paid by transfer. */
    @Before
    public void seed() {
        // Opening and closing through Dbase creates the tables, after which the same file is
        // opened directly by name for plain inserts.
        new Dbase(app).open().close();
        db = app.openOrCreateDatabase("handlowiec.db", 0, null);
        row(db, "tabela_firma", "company_name", "Hurtownia Żuraw", "company_vat", "521-000-11-22", "company_adress1", "Kraków",
                "company_adress2", "ul. Długa 5", "company_adress3", "30-001", "company_phone", "12 345 67 89",
                "company_email", "biuro@zuraw.pl", "company_bank", "PKO 12 3456");
        klient = row(db, "tabela_klient", "klient_name", "Sklep Łąka", "klient_nip", "677-111-22-33",
                "klient_street", "ul. Polna 3", "klient_city", "Wieliczka", "klient_zip", "32-020");
        // The delivery address points at the customer through klient_id_klinet; header links it
        // only for payment form 1.
        dostawa = row(db, "tabela_klient_adres_dostaw", "klient_id_klinet", klient, "klient_nazwa_adres_dostawa", "Magazyn Źródło",
                "klient_ulica_adres_dostaw", "ul. Leśna 9", "klient_miasto_adres_dostaw", "Bochnia", "klient_kod_adres_dostaw", "32-700",
                "klient_telefon_adres_dostaw", "600");
        // Gross for this order is 180.75 + 27.04 = 207.79, the figure the invoice, WZ and KP
        // checks expect.
        order = header(1, "2025-04-30", "180.75", 7);
        line(order, "Mąka pszenna", 10, 23, "100.00", "23.00");
        line(order, "Chleb żytni", 5, 8, "50.50", "4.04");
        line(order, "Książka", 1, 0, "30.25", "0.00");
        BaseUtils.createDir(app); // MainActivity makes the folders at start
        // Registered after the seed and removed in tearDown because the default bus outlives each
        // test.
        EventBus.getDefault().register(events);
    }

    /**
     * forma is stored as the payment form and also decides the delivery link: only 1 gets the
     * seeded address, any other value stores -1. The same termin fills the cash, transfer and card
     * due dates, so whichever one the writer prints, it is termin.
     */
    private long header(int forma, String termin, String netto, int numer) {
        long id = row(db, "tabela_order_header", "order_numer_faktury_header", numer, "order_koniec_header", 1,
                "order_data_time_header", BaseUtils.dataNow(), "order_data_order_header", BaseUtils.dataNow(),
                "order_waluta_faktura", "PLN", "order_numer_wz", 3, "order_sprzedaz_customer_db", klient,
                "order_db_klient_dostawa_header", forma == 1 ? dostawa : -1);
        row(db, "tabela_order_header_pay", "order_pay_header_numer_zamowienia", id, "order_pay_header_forma_platnosci", forma,
                "order_pay_header_data_zaplaty_gotowka", termin, "order_pay_header_data_zaplaty_przelew", termin,
                "order_pay_header_data_zaplaty_karta", termin, "order_pay_header_kwota_bazowa_netto", netto);
        return id;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        db.close();
    }

    /**
     * Returns the first column of the first row as text; each query here matches one row, and the
     * caller parses or compares it.
     */
    private String query(String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private static File file(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), "Handlowiec/" + folder + "/" + name);
    }

    /** Waits for the worker thread to close the document, then reads its text back, spaces collapsed. */
    private static String text(File pdf) throws Exception {
        // Up to 600 waits of 50 ms, about thirty seconds, for the end marker; the assert then
        // fails with the path if it never came.
        for (int i = 0; i < 600 && !finished(pdf); i++) Thread.sleep(50);
        assertTrue(pdf + " written", finished(pdf));
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder sb = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) sb.append(new PdfTextExtractor(reader).getTextFromPage(p)).append('\n');
        reader.close();
        // Runs of whitespace, no-break space and narrow no-break space become one plain space, so
        // expected strings can use single spaces whatever the layout produced.
        return sb.toString().replaceAll("[\\s\\u00a0\\u202f]+", " ");
    }

    private static boolean finished(File pdf) throws Exception {
        // Eight bytes must exist before seeking eight back from the end; a shorter or missing file
        // counts as not finished.
        if (!pdf.exists() || pdf.length() < 8) return false;
        try (RandomAccessFile f = new RandomAccessFile(pdf, "r")) {
            byte[] tail = new byte[8];
            f.seek(f.length() - 8);
            f.readFully(tail);
            return new String(tail, "ISO-8859-1").contains("%%EOF");
        }
    }

    /**
     * extras are name, value pairs; Integer and Double become int and double extras, anything else
     * is cast to String.
     */
    private static void start(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) intent.putExtra(P + extras[i], (int) (Integer) v);
            else if (v instanceof Double) intent.putExtra(P + extras[i], (double) (Double) v);
            else intent.putExtra(P + extras[i], (String) v);
        }
        // Running the screen through setup() is enough for the preview to start writing its
        // document.
        Robolectric.buildActivity(screen, intent).setup();
    }

    /** InvoiceSavePreview regenerates a missing invoice in a worker thread, which ends with BusInvoiceAction(0). */
    private String invoice(long header, int number) throws Exception {
        start(InvoiceSavePreview.class, "number_header", (int) header, "number_invocie", number,
                "number_customer", (int) klient, "prefix_invocie", "FA");
        // The latch opens only once per test, so a second call in the same test would not wait for
        // its own 0.
        assertTrue(events.done.await(30, TimeUnit.SECONDS));
        return text(file("invoice", "Invoice_" + number + ".pdf"));
    }

    @Test
    public void invoicePdfHoldsCustomerLinesRateTotalsAndWordsAndBooksTheGrossAsTransfer() throws Exception {
        String pdf = invoice(order, 7);

        assertTrue(pdf, pdf.contains("FA7/" + year));
        assertTrue(pdf, pdf.contains("Hurtownia Żuraw") && pdf.contains("Sklep Łąka") && pdf.contains("32-020 Wieliczka ul. Polna 3"));
        assertTrue(pdf, pdf.contains("Miejsce dostawy: Magazyn Źródło 32-700 Bochnia ul. Leśna 9"));
        assertTrue(pdf, pdf.contains("Forma płatności: Przelew") && pdf.contains("Termin płatności: 2025-04-30"));
        assertTrue(pdf, pdf.contains("Mąka pszenna") && pdf.contains("Chleb żytni") && pdf.contains("Książka"));
        // one summary row per rate: rate, net, VAT, gross
        assertTrue(pdf, pdf.contains("23 100.00 23.00 123.00"));
        assertTrue(pdf, pdf.contains("8 50.50 4.04 54.54"));
        assertTrue(pdf, pdf.contains("0 30.25 0.00 30.25"));
        assertTrue(pdf, pdf.contains("Razem netto: 180,75 zł") && pdf.contains("Razem VAT: 27,04 zł"));
        assertTrue(pdf, pdf.contains("Razem należność: 207,79 zł"));
        assertTrue(pdf, pdf.contains("dwieście siedem złotych siedemdziesiąt dziewięć groszy"));

        // The gross 207.79 is written back as the base, as the transfer amount and as the order
        // total, while the cash amount is left as the text 0.
        assertEquals(207.79, Double.parseDouble(query("SELECT order_pay_header_kwota_bazowa FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + order)), 1e-9);
        assertEquals(207.79, Double.parseDouble(query("SELECT order_pay_header_kwota_przelew FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + order)), 1e-9);
        assertEquals("0", query("SELECT order_pay_header_kwota_gotowka FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + order));
        assertEquals(207.79, Double.parseDouble(query("SELECT order_suma_rachunek_header FROM tabela_order_header WHERE _idOrderHeader = " + order)), 1e-9);
        assertEquals("[0]", events.got.toString());
    }

    @Test
    public void invoiceBooksCashWithoutDeliveryAddressAndReportsAMissingFolder() throws Exception {
        // Form 0 prints cash, and any form but 1 leaves the delivery link at -1, so no delivery
        // line appears.
        long cash = header(0, "2025-05-02", "100.00", 8);
        line(cash, "Mąka pszenna", 10, 23, "100.00", "23.00");
        String pdf = invoice(cash, 8);
        assertTrue(pdf, pdf.contains("Forma płatności: Gotówka") && pdf.contains("Sklep Łąka"));
        assertFalse(pdf, pdf.contains("Miejsce dostawy"));
        // 100.00 net plus 23.00 VAT gives 123.00, spelled out and booked as cash while transfer
        // stays 0.
        assertTrue(pdf, pdf.contains("sto dwadzieścia trzy złote zero groszy"));
        assertEquals(123.0, Double.parseDouble(query("SELECT order_pay_header_kwota_gotowka FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + cash)), 1e-9);
        assertEquals("0", query("SELECT order_pay_header_kwota_przelew FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + cash));

        // Without the invoice folder the writer fails: event 2 (the fragment offers the settings), then 0.
        new File(Environment.getExternalStorageDirectory(), "Handlowiec/invoice/Invoice_8.pdf").delete();
        new File(Environment.getExternalStorageDirectory(), "Handlowiec/invoice").delete();
        events.got.clear();
        // Called directly rather than through the screen; events are checked right after it
        // returns, so both codes are posted by then.
        new PDF_VAT(app).createInvoicePDF((int) cash, (int) klient, 8, "FA");
        assertEquals("[2, 0]", events.got.toString());
    }

    @Test
    public void wzPdfFromTheOrderAndFromTheWzTables() throws Exception {
        // Type 0 takes the lines from the order tables for header order and names invoice 7; no
        // latch is awaited here, text alone waits for the file.
        start(WzSavePreview.class, "number_wz", 3, "number_header_wz", (int) order, "number_customer_wz", (int) klient,
                "total_sum_wz", 207.79, "number_invocie_wz", 7, "number_wz_type", 0);
        String pdf = text(file("wz", "WZ_3.pdf"));
        assertTrue(pdf, pdf.contains("WZ nr 3/" + year) && pdf.contains("Do faktury: FA7/" + year));
        assertTrue(pdf, pdf.contains("Sklep Łąka") && pdf.contains("Miejsce dostawy: Magazyn"));
        assertTrue(pdf, pdf.contains("Magazyn Źródło 32-700 Bochnia ul. Leśna 9"));
        assertTrue(pdf, pdf.contains("Książka") && pdf.contains("50.50 8% 4.04 54.54"));
        assertTrue(pdf, pdf.contains("Razem netto: 180,75 zł") && pdf.contains("Razem należność: 207,79 zł"));
        assertTrue(pdf, pdf.contains("dwieście siedem złotych siedemdziesiąt dziewięć groszy"));

        // A WZ of its own: one 23% line of 10 at 5.00, net 50.00, VAT 11.50, gross 61.50, with
        // delivery -1.
        long wz = row(db, "tabela_wz_header", "wz_numer", 4, "wz_koniec_header", 1, "wz_data_time_header", BaseUtils.dataNow(),
                "wz_suma_rachunek_header", "61.50", "wz_sprzedaz_customer_db", klient, "wz_klient_id_dostawa", -1);
        row(db, "tabela_wz", "wz_numer_header", wz, "wz_nazwa_id", 1, "wz_id_order", 1, "wz_ilosc", 10, "wz_nazwa", "Woda źródlana",
                "wz_kod", "K", "wz_skrot", "S", "wz_kod_ean", "590", "wz_stawka_vat", 23, "wz_kwota_vat", "11.50",
                "wz_cena_pozycja_nowa", "5.00", "wz_cena_pozycja_nowa_mnoznik", "50.00");
        // Type 1 reads the WZ tables; invoice -1 and delivery -1 leave out the invoice reference
        // and the delivery line.
        start(WzSavePreview.class, "number_wz", 4, "number_header_wz", (int) wz, "number_customer_wz", (int) klient,
                "total_sum_wz", 61.5, "number_invocie_wz", -1, "number_wz_type", 1);
        pdf = text(file("wz", "WZ_4.pdf"));
        assertTrue(pdf, pdf.contains("WZ nr 4/" + year) && pdf.contains("Sklep Łąka"));
        assertFalse(pdf, pdf.contains("Do faktury") || pdf.contains("Miejsce dostawy"));
        assertTrue(pdf, pdf.contains("Woda źródlana") && pdf.contains("50.00 23% 11.50 61.50"));
        assertTrue(pdf, pdf.contains("Razem należność: 61,50 zł") && pdf.contains("sześćdziesiąt jeden złotych pięćdziesiąt groszy"));
    }

    @Test
    public void kpPdfForAPaymentFallsBackToTheBaseWhenNothingWasPaid() throws Exception {
        // Of the gross 207.79, 50 was paid and 157.79 remains; the KP row shows the invoice with
        // the paid and remaining amounts.
        ContentValues paid = new ContentValues();
        paid.put("order_pay_header_kwota_bazowa", "207.79");
        paid.put("order_pay_header_kwota_zaplaty", "50");
        paid.put("order_pay_header_kwota_pozostalo", "157.79");
        db.update("tabela_order_header_pay", paid, "order_pay_header_numer_zamowienia = ?", new String[]{String.valueOf(order)});
        start(KpSavePreview.class, "number_kp_header_invoice", (int) order, "number_kp_customer", (int) klient,
                "number_kp_invoice", 7, "number_kp", 12);
        String pdf = text(file("kp", "KP_12.pdf"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen loads it once it is made
        assertTrue(pdf, pdf.contains("KP nr 12/" + year) && pdf.contains("Sklep Łąka") && pdf.contains("Hurtownia Żuraw"));
        assertTrue(pdf, pdf.contains("FA7/" + year + " 50.00 157.79"));
        assertTrue(pdf, pdf.contains("Razem: 50.00") && pdf.contains("pięćdziesiąt złotych zero groszy"));
        assertTrue(pdf, pdf.contains("Kwotę powyższą otrzymałem") && pdf.contains("Podpis kasjera"));

        // A paid amount of 0 makes the next KP show the full base, 207.79, in figures and in
        // words.
        paid.put("order_pay_header_kwota_zaplaty", "0");
        db.update("tabela_order_header_pay", paid, "order_pay_header_numer_zamowienia = ?", new String[]{String.valueOf(order)});
        // A new number, 13, so the wait in text cannot be satisfied by the KP_12 file already on
        // disk.
        new PDF_KP(app).createKP((int) order, (int) klient, 7, 13);
        pdf = text(file("kp", "KP_13.pdf"));
        assertTrue(pdf, pdf.contains("Razem: 207.79") && pdf.contains("dwieście siedem złotych siedemdziesiąt dziewięć groszy"));
    }

    @Test
    public void anOtherPayCodeBooksCashAndASecondInvoiceNumbersItsLinesFromOne() throws Exception {
        // Payment code 3 is neither 0 nor 1, yet it is booked as cash: 123.00 lands in the cash
        // amount and the order total.
        long other = header(3, "2025-05-02", "100.00", 9);
        line(other, "Mąka pszenna", 10, 23, "100.00", "23.00");
        PDF_VAT vat = new PDF_VAT(app);
        // The booking is checked as soon as the call returns, so it is written before
        // createInvoicePDF returns.
        vat.createInvoicePDF((int) other, (int) klient, 9, "FA");
        assertEquals(123.0, Double.parseDouble(query("SELECT order_pay_header_kwota_gotowka FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + other)), 1e-9);
        assertEquals(123.0, Double.parseDouble(query("SELECT order_suma_rachunek_header FROM tabela_order_header WHERE _idOrderHeader = " + other)), 1e-9);

        // A second document from the same PDF_VAT instance and header; its first line must be
        // numbered 1 again, not continue from the previous invoice.
        vat.createInvoicePDF((int) other, (int) klient, 10, "FA");
        String pdf = text(file("invoice", "Invoice_10.pdf"));
        assertTrue(pdf, pdf.contains(" 1 Mąka pszenna"));
        assertEquals("[0, 0]", events.got.toString());
    }

    @Test
    public void kpAndWzReportAMissingFolder() throws Exception {
        // delete succeeds only on an existing empty folder, so the assert shows both folders were
        // there and empty.
        for (String folder : new String[]{"kp", "wz"}) assertTrue(new File(Environment.getExternalStorageDirectory(), "Handlowiec/" + folder).delete());
        new PDF_KP(app).createKP((int) order, (int) klient, 7, 14);
        // Unlike the invoice writer, KP and WZ post only 2 for a missing folder: no 0 is in the
        // list at either check.
        assertEquals("[2]", events.got.toString());
        new PDF_WZ(app).createWZPDF((int) order, (int) klient, 7, 207.79, 5, 0);
        assertEquals("[2, 2]", events.got.toString());
    }
}
