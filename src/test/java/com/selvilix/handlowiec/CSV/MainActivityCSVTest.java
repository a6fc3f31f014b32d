/*
 * Tests the CSV invoice export screen end to end under Robolectric. Invoices are seeded through
 * the SavedInvoices helpers, the screen is opened and both date pickers are confirmed. The paused
 * executor is then drained and the main looper idled, after which the written file, the share
 * intent and the toast are checked. Both tests read the same file, whose name comes from the
 * current date.
 */
package com.selvilix.handlowiec.CSV;

import static com.selvilix.handlowiec.Reports.SavedInvoices.csv;
import static com.selvilix.handlowiec.Reports.SavedInvoices.customer;
import static com.selvilix.handlowiec.Reports.SavedInvoices.db;
import static com.selvilix.handlowiec.Reports.SavedInvoices.fourInvoices;
import static com.selvilix.handlowiec.Reports.SavedInvoices.holdBackgroundWork;
import static com.selvilix.handlowiec.Reports.SavedInvoices.invoice;
import static com.selvilix.handlowiec.Reports.SavedInvoices.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCSVTest {

    /**
     * Export work queued here waits until runAll, so the test decides when the file gets written.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The export names its file after today's date in dd-MM-yyyy form, so the expected name is
     * rebuilt the same way instead of being fixed.
     */
    private final String file = "invoice_" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + ".csv";

    @Before
    public void setUp() throws Exception {
        // Done before each test so that background.runAll inside export is what releases the
        // queued work.
        holdBackgroundWork(background);
    }

    /** Opens the screen, whose start and end pickers show at once, confirms both and lets the export finish. */
    private MainActivityCSV export(String from, String to) {
        MainActivityCSV activity = Robolectric.buildActivity(MainActivityCSV.class).setup().get();
        pick(from);
        pick(to);
        // runAll writes the file off the main thread. Idling the main looper then delivers what
        // the export posts back: the toast and the share intent read below.
        background.runAll();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void exportWritesOneRowPerInvoiceOfTheRangeAndSharesTheFile() throws Exception {
        fourInvoices();
        MainActivityCSV activity = export("2024-03-01", "2024-03-31");

        List<String> lines = csv(file);
        // Three lines: the header plus the two seeded invoices dated in March.
        assertEquals(3, lines.size());
        // Gross 477 is net 400.00 plus VAT 77.0. This cash invoice carries its issue date as the
        // payment term, while the transfer invoice below falls due fourteen days after issue.
        assertEquals("\"1\",\"Sklep Anna\",\"00-001 Warszawa Polna 1\",\"5260250274\",\"FA2/2024\",\"2024-03-05\",\"2024-03-05\","
                + "\"477\",\"400.00\",\"77.0\",\"2024-03-05\",\"Gotówka\"", lines.get(1));
        assertEquals("\"2\",\"Bartek Sp. z o.o.\",\"31-002 Kraków Długa 7\",\"7740001454\",\"FA3/2024\",\"2024-03-20\",\"2024-03-20\","
                + "\"144\",\"120.00\",\"24.0\",\"2024-04-03\",\"Przelew\"", lines.get(2));

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri is the provider's content address for the csv folder plus the dated name,
        // not a file path.
        assertEquals("content://com.selvilix.handlowiec.provider/handlowiec/csv/" + file, uri.toString());
        assertEquals("Plik CSV został wygenerowany prawidłowo ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportKeepsThePaymentOfAnOldInvoiceAndTakesADraftWithoutLines() throws Exception {
        long anna = customer("Sklep Anna", "5260250274", "00-001", "Warszawa", "Polna 1");
        // One line, quantity 1 at 100.0 with VAT 23, gives the expected gross 123, net 100.00 and
        // VAT 23.0. In the output this invoice is paid by Przelew with a due date, and the draft
        // below by Gotówka.
        long old = invoice(anna, 7, "2024-05-03", 1, "2024-05-17", true, new Object[]{"Kawa", 1, 23, 100.0});
        // Invoices saved before order_data_order_header existed hold the '0' that Dbase.onOpen backfills.
        SQLiteDatabase db = db();
        // The delivery date column comes from this column, so the expected row shows "0" there
        // instead of the issue date.
        db.execSQL("UPDATE tabela_order_header SET order_data_order_header = '0' WHERE _idOrderHeader = ?", new Object[]{old});
        db.close();
        // The header NewInvoice opens holds no lines until a product is added.
        invoice(anna, 8, "2024-05-06", 0, null, false);
        export("2024-05-01", "2024-05-31");

        // The draft without lines still gets row 2, with zero amounts and "0" as its payment term.
        assertEquals(Arrays.asList(
                "\"LP\",\"Nazwa odbiorcy\",\"Adres\",\"NIP\",\"Numer faktury\",\"Data wystawienia\","
                        + "\"Data dokonania/zakończenia dostawy/wykonania usługi\",\"Kwota faktury\",\"Kwota netto\",\"Kwota VAT\","
                        + "\"Termin płatności\",\"Forma płatności\"",
                "\"1\",\"Sklep Anna\",\"00-001 Warszawa Polna 1\",\"5260250274\",\"FA7/2024\",\"2024-05-03\",\"0\","
                        + "\"123\",\"100.00\",\"23.0\",\"2024-05-17\",\"Przelew\"",
                "\"2\",\"Sklep Anna\",\"00-001 Warszawa Polna 1\",\"5260250274\",\"FA8/2024\",\"2024-05-06\",\"2024-05-06\","
                        + "\"0\",\"0\",\"0.0\",\"0\",\"Gotówka\""), csv(file));
    }
}
