package com.selvilix.handlowiec.Invoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Fixture of the saved-document tests: invoices as the invoice editor stores them, and a person's taps. */
public final class SavedDocs {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * FileProvider keeps the roots it has read in a static map, while Robolectric gives each test
     * a new external storage folder: this forgets them.
     */
    public static void forgetProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Tables, the app's folders (MainActivity makes them), a company and a printer model. */
    public static void start() throws Exception {
        forgetProviderRoots();
        new Dbase(app()).open().close();
        BaseUtils.createDir(app());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("model_printer", "VLine").commit();
        row("tabela_firma", "company_name", "Selvilix", "company_vat", "111", "company_adress1", "Kraków", "company_adress2",
                "Rynek 1", "company_adress3", "31-001", "company_phone", "12", "company_mobile", "600", "company_fax", "13",
                "company_email", "biuro@selvilix.example", "company_web", "selvilix.example", "company_bank", "PKO 1");
    }

    public static long row(String table, Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        SQLiteDatabase db = app().openOrCreateDatabase("handlowiec.db", 0, null);
        long id = db.insertOrThrow(table, null, cv);
        db.close();
        return id;
    }

    public static String value(String sql) {
        Dbase dbase = new Dbase(app()).open();
        Cursor c = dbase.rawQuery(sql);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        dbase.close();
        return v;
    }

    /** A column of the first invoice's pay row, as "kwota_pozostalo" or "numer_kp". */
    public static String pay(String column) {
        return value("SELECT order_pay" + (column.startsWith("kwota") ? "_header_" : "_") + column + " FROM tabela_order_header_pay");
    }

    public static void exec(String sql) {
        Dbase dbase = new Dbase(app()).open();
        dbase.execSQL(sql);
        dbase.close();
    }

    public static long customer(String name) {
        return row("tabela_klient", "klient_name", name, "klient_nip", "222", "klient_city", "Kraków",
                "klient_zip", "30-001", "klient_street", "Długa 1", "klient_id_api", 0);
    }

    /** A closed WZ header with one line; invoice -1 is a WZ with no invoice. */
    public static long wz(int number, long customer, int invoice) {
        long h = row("tabela_wz_header", "wz_numer", number, "wz_numer_faktury_header", invoice, "wz_koniec_header", 1,
                "wz_data_time_header", "2024-05-01", "wz_suma_rachunek_header", "123.0",
                "wz_sprzedaz_customer_db", customer, "wz_klient_id_api", 0, "wz_klient_id_dostawa", -1);
        row("tabela_wz", "wz_numer_header", h, "wz_nazwa_id", 1, "wz_id_order", 1, "wz_ilosc", 1, "wz_nazwa", "Kawa",
                "wz_kod", "K1", "wz_skrot", "K", "wz_kod_ean", "590", "wz_stawka_vat", 23, "wz_kwota_vat", "23.00",
                "wz_cena_pozycja_nowa", "100.00", "wz_cena_pozycja_nowa_mnoznik", "100.00");
        return h;
    }

    /**
     * An invoice for 123.00 as InvoiceFragmentPDFView saves it: the closed header, its lines (one per
     * VAT amount given), the pay row (form 0 cash, 1 transfer, 2 card; left is still to pay) and the
     * WZ numbered wzNumber. Returns the header id.
     */
    public static long invoice(int number, long customer, int form, String left, int wzNumber, String... vat) {
        long h = row("tabela_order_header", "order_numer_faktury_header", number, "order_numer_prefix_faktury_header", "FA",
                "order_koniec_header", 1, "order_data_time_header", "2024-05-01", "order_data_order_header", "2024-05-01",
                "order_suma_rachunek_header", "123.0", "order_sprzedaz_customer_db", customer, "order_waluta_faktura", "PLN",
                "order_numer_wz", wzNumber, "order_id_klient_api_header", 0, "order_db_klient_dostawa_header", -1);
        for (String v : vat) {
            row("tabela_order", "order_numer_header", h, "order_nazwa_id", 1, "order_ilosc", 1, "order_nazwa", "Kawa",
                    "order_kod", "K1", "order_skrot", "K", "order_kod_ean", "590", "order_stawka_vat", 23, "order_kwota_vat", v,
                    "order_pkwiu", "", "order_grupa", 1, "order_opis", "", "order_foto", "",
                    "order_cena_pozycja_nowa", "100.00", "order_cena_pozycja_nowa_mnoznik", "100.00", "order_netto_po_rabacie", "100.00");
        }
        String[] kind = {"gotowka", "przelew", "karta"};
        row("tabela_order_header_pay", "order_pay_header_numer_zamowienia", h, "order_pay_header_kwota_bazowa", "123.00",
                "order_pay_header_kwota_bazowa_netto", "100.00", "order_pay_header_forma_platnosci", form,
                "order_pay_header_kwota_" + kind[form], "123.00", "order_pay_header_data_zaplaty_" + kind[form], "2024-05-01",
                "order_pay_header_kwota_pozostalo", left, "order_pay_numer_kp", 0);
        wz(wzNumber, customer, number);
        return h;
    }

    public static File doc(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Handlowiec/" + name);
    }

    /** Page count of a PDF, waiting for a file another thread is still writing. */
    public static int pages(File f) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new PdfReader(f.getPath()).getNumberOfPages();
            } catch (IOException e) {
                if (i > 300) throw e;
                Thread.sleep(50);
            }
        }
    }

    public static String text(File f) throws Exception {
        pages(f);
        return new PdfTextExtractor(new PdfReader(f.getPath())).getTextFromPage(1);
    }

    public static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    public static MaterialDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the list item of the latest dialog, then its confirm button. */
    public static void choose(int which) {
        MaterialDialog d = dialog();
        RecyclerView items = d.getRecyclerView();
        items.scrollToPosition(which);
        ShadowLooper.idleMainLooper();
        items.findViewHolderForAdapterPosition(which).itemView.performClick();
        press(DialogAction.POSITIVE);
    }

    public static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a row and picks an action of its dialog. */
    public static void action(ListView list, int position, int which) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        choose(which);
    }

    /** Chooses pay on a row, then a part, and confirms the amount typed. */
    public static void payPart(ListView list, int position, String amount) {
        action(list, position, 1);
        press(DialogAction.NEGATIVE);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editTextPayInvoice)).setText(amount);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The search field of the screen's options menu. */
    public static SearchView search(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (SearchView) menu.findItem(R.id.search).getActionView();
    }

    public static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        TextView t = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** Waits for the adapter's Filter, which works on its own thread. */
    public static void filtered(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
