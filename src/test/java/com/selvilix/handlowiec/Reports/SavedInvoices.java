/*
 * Test helpers that write customers and invoices straight into the app database, drive the date
 * picker and read the CSV output for the report tests. invoice() opens a header and its pay row
 * and adds one tabela_order row per line. When closed, it also fills the pay row for the payment
 * form and closes the header with the gross, summing the same line amounts it stored.
 * fourInvoices() is the fixed data the report tests total against. holdBackgroundWork() has to run
 * before any activity is built.
 */
package com.selvilix.handlowiec.Reports;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Saved invoices written into the app's tables as the invoice editor leaves them: NewInvoice opens
 * the header and its pay row, the product editor writes each line's quantity, rate, net and VAT,
 * and the PDF view's confirm closes the header (order_koniec_header = 1) with its gross and fills
 * the pay row for the chosen payment form.
 */
public final class SavedInvoices {

    /**
     * Runs AsyncTasks only when the test calls background.runAll(), and drops the roots that
     * FileProvider keeps in a static cache: each test has its own external storage folder.
     */
    public static void holdBackgroundWork(PausedExecutorService background) throws Exception {
        // From here on, AsyncTask work waits on the given executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The field is private, so it is reached by reflection; if the library renames it,
        // getDeclaredField throws NoSuchFieldException and the setup fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static SQLiteDatabase db() {
        // The Dbase open and close run the app's own open path on the file before it is opened
        // directly. Mode 0 is private mode. Callers must close the returned handle.
        new Dbase(RuntimeEnvironment.getApplication()).open().close();
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("handlowiec.db", 0, null);
    }

    /**
     * Inserts one tabela_klient row and returns its row id, or -1 if SQLite refused the insert.
     */
    public static long customer(String name, String nip, String zip, String city, String street) {
        ContentValues c = new ContentValues();
        c.put("klient_name", name);
        c.put("klient_nip", nip);
        c.put("klient_zip", zip);
        c.put("klient_city", city);
        c.put("klient_street", street);
        SQLiteDatabase db = db();
        long id = db.insert("tabela_klient", null, c);
        db.close();
        return id;
    }

    /** Lines are {name, quantity, VAT rate, unit net}; payForm 0 cash, 1 transfer, 2 card; closed false leaves a draft. */
    public static long invoice(long customer, int number, String date, int payForm, String payDate, boolean closed, Object[]... lines) {
        // Each call opens and closes its own handle.
        SQLiteDatabase db = db();
        ContentValues h = new ContentValues();
        h.put("order_numer_faktury_header", String.valueOf(number));
        h.put("order_numer_prefix_faktury_header", "FA");
        // The header starts open; the closed branch below sets it to 1.
        h.put("order_koniec_header", 0);
        h.put("order_data_time_header", date);
        h.put("order_data_order_header", date);
        h.put("order_waluta_faktura", "PLN");
        // The WZ number is set equal to the invoice number.
        h.put("order_numer_wz", number);
        h.put("order_sprzedaz_customer_db", customer);
        long id = db.insert("tabela_order_header", null, h);
        ContentValues p = new ContentValues();
        p.put("order_pay_header_numer_zamowienia", id);
        // The pay row starts with only the header id and is filled by the update below when the
        // invoice is closed.
        db.insert("tabela_order_header_pay", null, p);
        double net = 0, vat = 0;
        for (Object[] line : lines) {
            int qty = (Integer) line[1];
            // The rate is read as Integer and widened to double, so it is stored as "23.0";
            // lineNet is quantity times unit net, for example 3 × 100.0 = 300.0.
            double rate = (Integer) line[2], lineNet = qty * (Double) line[3];
            ContentValues o = new ContentValues();
            o.put("order_numer_header", id);
            o.put("order_nazwa_id", 1);
            o.put("order_ilosc", String.valueOf(qty));
            o.put("order_nazwa", (String) line[0]);
            for (String empty : new String[]{"order_kod", "order_skrot", "order_kod_ean", "order_pkwiu", "order_opis", "order_foto"})
                o.put(empty, "");
            o.put("order_grupa", 0);
            o.put("order_stawka_vat", String.valueOf(rate));
            // Line VAT is net × rate / 100 passed through kwota_do_bazy_do_obliczen, for example
            // 300.0 × 23 / 100 = 69.0.
            o.put("order_kwota_vat", String.valueOf(BaseUtils.kwota_do_bazy_do_obliczen(lineNet * rate / 100)));
            o.put("order_cena_pozycja_bazowa", String.valueOf(line[3]));
            o.put("order_cena_pozycja_nowa", String.valueOf(line[3]));
            // Stores the line's net total through the same conversion.
            o.put("order_cena_pozycja_nowa_mnoznik", String.valueOf(BaseUtils.kwota_do_bazy_do_obliczen(lineNet)));
            o.put("order_numer_raportu", 1);
            o.put("order_numer_id_towaru_api", -1);
            o.put("order_data_sprzedazy", date);
            db.insert("tabela_order", null, o);
            net += lineNet;
            // Adds the converted amount that was stored on the line, so the header total matches
            // the sum of its lines.
            vat += BaseUtils.kwota_do_bazy_do_obliczen(lineNet * rate / 100).doubleValue();
        }
        if (closed) {
            // For invoice 3 of fourInvoices: net 4 × 5.0 + 1 × 100.0 = 120.0, VAT 1.0 + 23.0 =
            // 24.0, gross 144.0.
            double brutto = net + vat;
            // payForm indexes this array, so only 0, 1 and 2 are valid; any other value throws
            // ArrayIndexOutOfBoundsException.
            String[] kind = {"gotowka", "przelew", "karta"};
            p.put("order_pay_header_kwota_bazowa", String.valueOf(BaseUtils.price_show(brutto)));
            p.put("order_pay_header_kwota_bazowa_netto", String.valueOf(BaseUtils.price_show(net)));
            p.put("order_pay_header_forma_platnosci", String.valueOf(payForm));
            p.put("order_pay_header_kwota_" + kind[payForm], String.valueOf(BaseUtils.price_show(brutto)));
            p.put("order_pay_header_data_zaplaty_" + kind[payForm], payDate);
            // A transfer leaves the whole gross still to pay; cash and card leave "0".
            p.put("order_pay_header_kwota_pozostalo", payForm == 1 ? String.valueOf(BaseUtils.price_show(brutto)) : "0");
            // p still holds order_pay_header_numer_zamowienia, so the update writes the same id
            // back along with the payment fields.
            db.update("tabela_order_header_pay", p, "order_pay_header_numer_zamowienia = ?", new String[]{String.valueOf(id)});
            ContentValues close = new ContentValues();
            close.put("order_koniec_header", 1);
            // The header keeps the unformatted double gross as its text.
            close.put("order_suma_rachunek_header", String.valueOf(brutto));
            close.put("order_id_klient_api_header", 0);
            db.update("tabela_order_header", close, "_idOrderHeader = ?", new String[]{String.valueOf(id)});
        }
        db.close();
        return id;
    }

    /**
     * Four invoices: two in March 2024 (23 %, 8 % and 5 % lines, the coffee on both), one on
     * 28 February and one on 2 April.
     */
    public static void fourInvoices() {
        long anna = customer("Sklep Anna", "5260250274", "00-001", "Warszawa", "Polna 1");
        long bartek = customer("Bartek Sp. z o.o.", "7740001454", "31-002", "Kraków", "Długa 7");
        // The first and last invoices lie outside the range the report tests pick first; invoice 3
        // is the only transfer, so it still has its gross to pay.
        invoice(anna, 1, "2024-02-28", 0, "2024-02-28", true, new Object[]{"Herbata", 1, 8, 50.0});
        invoice(anna, 2, "2024-03-05", 0, "2024-03-05", true, new Object[]{"Kawa", 3, 23, 100.0}, new Object[]{"Herbata", 2, 8, 50.0});
        invoice(bartek, 3, "2024-03-20", 1, "2024-04-03", true, new Object[]{"Chleb", 4, 5, 5.0}, new Object[]{"Kawa", 1, 23, 100.0});
        invoice(bartek, 4, "2024-04-02", 2, "2024-04-02", true, new Object[]{"Kawa", 10, 23, 100.0});
    }

    /** Sets the showing date picker to the day and confirms it, as a person would. */
    public static void pick(String ymd) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Expects year-month-day separated by "-".
        String[] d = ymd.split("-");
        // DatePicker months are zero-based, so "03" becomes 2.
        dialog.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm, so the next picker or the report result is in place
        // before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    public static List<String> csv(String name) throws Exception {
        // Reads from Handlowiec/csv under external storage; a missing file throws instead of
        // returning an empty list.
        return Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "Handlowiec/csv/" + name).toPath());
    }
}
