/*
 * Robolectric tests of SettingsActivity, which saves its form into shared preferences that other
 * code reads through the BaseUtils loaders. It also refuses a blank number, mails the database
 * backup and starts the panel downloads. Tests fill views through small helpers and click
 * settings_save or another button. They then read what the readers see: the BaseUtils loaders, the
 * default preferences, the database and the started intents. Two tests go past the screen: a new
 * invoice takes the saved prefix and number, and the panel test points APIClient at a local server
 * and waits for the downloaded rows.
 */
package com.selvilix.handlowiec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Fajka.APIClient;
import com.selvilix.handlowiec.Invoice.SavedDocs;
import com.selvilix.handlowiec.InvoiceNew.NewInvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void type(SettingsActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The id must name a Checkable view, or the cast throws ClassCastException.
     */
    private static void check(SettingsActivity a, int id, boolean on) {
        ((Checkable) a.findViewById(id)).setChecked(on);
    }

    private static boolean checked(SettingsActivity a, int id) {
        return ((Checkable) a.findViewById(id)).isChecked();
    }

    private static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSettingIsWhatItsReaderSeesAndANewInvoiceTakesPrefixAndNumber() {
        SettingsActivity a = open();
        // Spinner position 1, chosen next, is saved as the model name the reader returns below.
        check(a, R.id.settings_printer_status, true);
        ((Spinner) a.findViewById(R.id.settings_model_printer)).setSelection(1);
        type(a, R.id.settings_printer_address, "00:11:22:AA:BB:CC");
        check(a, R.id.settings_disconnect_bt, true);
        type(a, R.id.settings_invoice_prefix, "FV");
        type(a, R.id.settings_invoice_number, "42");
        type(a, R.id.settings_numer_kp, "7");
        check(a, R.id.settings_rabat_faktura, false);
        check(a, R.id.settings_wz_price, false);
        type(a, R.id.settings_comments_invoice, "Płatne przelewem");
        type(a, R.id.settings_osoba_upowazniona, "Jan Kowalski");
        // Saving checks the numbers, writes every field and finishes the activity.
        a.findViewById(R.id.settings_save).performClick();

        assertEquals(app.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each value is read with the loader other code uses and a default opposite to the saved
        // value where the type allows, so only a real save passes.
        assertTrue(BaseUtils.loadPreferncjeBt(app, "printer_status", false));
        assertEquals("Mefa", BaseUtils.loadPreferncje(app, "model_printer", "0"));
        // The printer address and the disconnect flag live in the default preferences under DEVICE
        // and disconnectBluetoothOnExit.
        assertEquals("00:11:22:AA:BB:CC", prefs.getString("DEVICE", ""));
        assertTrue(prefs.getBoolean("disconnectBluetoothOnExit", false));
        assertEquals("FV", BaseUtils.loadPreferncje(app, "invoice_prefix", "FA"));
        assertEquals("42", BaseUtils.loadPreferncje(app, "invoice_number", "1"));
        assertEquals("7", BaseUtils.loadPreferncjeNumerKp(app, "numer_kp", "1"));
        assertFalse(BaseUtils.loadPreferncjeRabat(app, "rabat_faktura", true));
        assertFalse(BaseUtils.loadPreferncjeWzBezCen(app, "wz_price", true));
        assertEquals("Płatne przelewem", BaseUtils.loadPreferncje(app, "comments_invoice", ""));
        assertEquals("Jan Kowalski", BaseUtils.loadPreferncje(app, "osoba_upowazniona", ""));

        // End to end: the header that a new invoice opens carries the saved prefix and number.
        Robolectric.buildActivity(NewInvoice.class).setup();
        // Setting up NewInvoice above opened a draft header, order_koniec_header 0, with the saved
        // prefix and number.
        Dbase dbase = new Dbase(app);
        dbase.open();
        Cursor c = dbase.rawQuery("SELECT order_numer_prefix_faktury_header, order_numer_faktury_header FROM tabela_order_header WHERE order_koniec_header = 0");
        // moveToFirst fails the test if no draft header was written.
        assertTrue(c.moveToFirst());
        assertEquals("FV", c.getString(0));
        assertEquals("42", c.getString(1));
        c.close();
        dbase.close();
    }

    @Test
    public void aFreshFormShowsTheReadersDefaultsAndRefusesABlankNumber() {
        SettingsActivity a = open();
        // The fresh form shows the same defaults the loaders fall back to.
        assertEquals("FA", text(a, R.id.settings_invoice_prefix));
        assertEquals("1", text(a, R.id.settings_invoice_number));
        assertEquals("1", text(a, R.id.settings_numer_kp));
        assertTrue(checked(a, R.id.settings_rabat_faktura));
        assertTrue(checked(a, R.id.settings_wz_price));
        assertFalse(checked(a, R.id.settings_printer_status));

        // Both numbers are parsed with Integer.parseInt by their users: a blank one is not saved.
        type(a, R.id.settings_numer_kp, " ");
        a.findViewById(R.id.settings_save).performClick();
        // The refusal toasts empty_field and keeps the activity open.
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // invoice_prefix is still absent, so nothing at all was written before the refusal.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("invoice_prefix"));

        // Saved untouched, the defaults stay what the readers would have seen without a save.
        type(a, R.id.settings_numer_kp, "1");
        a.findViewById(R.id.settings_save).performClick();
        assertTrue(a.isFinishing());
        // Each reader now gets the opposite default, so only saved values can pass.
        assertTrue(BaseUtils.loadPreferncjeRabat(app, "rabat_faktura", false));
        assertTrue(BaseUtils.loadPreferncjeWzBezCen(app, "wz_price", false));
        assertFalse(BaseUtils.loadPreferncjeBt(app, "printer_status", true));
        assertEquals("FA", BaseUtils.loadPreferncje(app, "invoice_prefix", ""));
        assertEquals("1", BaseUtils.loadPreferncje(app, "invoice_number", ""));
    }

    @Test
    public void backupEmailCarriesTheBackupFile() throws Exception {
        Dbase dbase = new Dbase(app);
        dbase.open();
        // The company row supplies the recipient of the backup mail.
        dbase.execSQL("INSERT INTO tabela_firma (company_name, company_email) VALUES ('Firma', 'biuro@firma.pl')");
        dbase.close();
        // The backup as MainActivity's exit dialog leaves it.
        File backup = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/backup/handlowiec.db");
        // Creates the backup folder, then copies the live database file into it.
        backup.getParentFile().mkdirs();
        Files.copy(app.getDatabasePath("handlowiec.db").toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SavedDocs.forgetProviderRoots();   // each test has its own external storage

        open().findViewById(R.id.settings_backup_email).performClick();

        // The intent is started from the application context, so the application's shadow records
        // it.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient is the company email from tabela_firma.
        assertEquals("mailto:biuro@firma.pl", mail.getDataString());
        // A content URI of the app's provider, in the clip data too, which the mail app may read.
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.selvilix.handlowiec.provider/handlowiec/backup/handlowiec.db"), stream);
        assertEquals(stream, mail.getClipData().getItemAt(0).getUri());
        // Read permission on the URI is granted, so the receiving app can open the stream.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The attached copy is not empty.
        assertTrue(backup.length() > 0);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query returns no
     * rows.
     */
    private String first(String sql) {
        Dbase dbase = new Dbase(app);
        dbase.open();
        Cursor c = dbase.rawQuery(sql);
        String out = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        dbase.close();
        return out;
    }

    @Test
    public void panelDownloadsFillTheTablesOnlyWhenThePanelIsOn() throws Exception {
        // What the licence check leaves after an accepted key.
        BaseUtils.savePreferenceApiStatus(app, "api_handlowiec_status", true);
        BaseUtils.savePrefPreferencje(app, "fajka", "KLUCZ-TEST");
        // Port 0 lets the server pick a free port, which getPort() reports.
        PanelServer panel = PanelServer.start(0);
        String url = APIClient.BASE_URL;
        // Points the client at the local server; the previous URL is restored in finally so later
        // tests are unaffected.
        APIClient.BASE_URL = "http://localhost:" + panel.getPort() + "/";
        try {
            SettingsActivity a = open();
            assertTrue(a.findViewById(R.id.settings_api_company).isShown());
            // The three buttons start the company, client and product downloads.
            a.findViewById(R.id.settings_api_company).performClick();
            a.findViewById(R.id.settings_api_clients).performClick();
            a.findViewById(R.id.settings_api_products).performClick();
            String counts = null;
            // The downloads finish on other threads, so the loop sleeps 50 ms and idles the main
            // looper up to 200 times, about 10 seconds, until one company, two clients and three
            // products are stored.
            for (int i = 0; i < 200 && !"1 2 3".equals(counts); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                counts = first("SELECT (SELECT COUNT(*) FROM tabela_firma) || ' ' || (SELECT COUNT(*) FROM tabela_klient) || ' ' || (SELECT COUNT(*) FROM tabela_towary)");
            }
            // On a timeout, counts holds the last counts read, and the failure message shows them.
            assertEquals("1 2 3", counts);
        } finally {
            panel.stop();
            APIClient.BASE_URL = url;
        }
        assertEquals("Hurtownia Spożywcza \"Pod Dębem\" Sp. z o.o.|Kraków", first("SELECT company_name || '|' || company_adress1 FROM tabela_firma"));
        // The company download also sets the invoice prefix and number.
        assertEquals("FV", BaseUtils.loadPreferncje(app, "invoice_prefix", "FA"));
        assertEquals("15", BaseUtils.loadPreferncje(app, "invoice_number", "1"));
        // Each client carries its panel id in klient_id_api; the highest is 2.
        assertEquals("2|Delikatesy \"Świeżość\" Anna Wójcik", first("SELECT klient_id_api || '|' || klient_name FROM tabela_klient ORDER BY klient_id_api DESC"));
        // The product with panel id 1 keeps the price and VAT rate the panel sent.
        assertEquals("Masło extra 200 g|6.49|5", first("SELECT towar_nazwa || '|' || towar_cena_detal || '|' || towar_stawka_vat FROM tabela_towary WHERE towar_id_towar_api = 1"));

        // With the status off, the next opened screen hides the whole panel section.
        BaseUtils.savePreferenceApiStatus(app, "api_handlowiec_status", false);
        SettingsActivity off = open();
        assertEquals(View.GONE, off.findViewById(R.id.settings_api_panel).getVisibility());
        assertFalse(off.findViewById(R.id.settings_api_company).isShown());
    }
}
