/*
 * Robolectric tests of the VAT and quantity reports over the invoices that
 * SavedInvoices.fourInvoices() writes. Each test picks a date range through the calendar icon and
 * two date pickers, then reads totals or list rows from the views. The quantity report also writes
 * a CSV file in an AsyncTask. The paused executor holds that work until the test calls
 * background.runAll(), so the list is checked first and the file, toast and share dialog after.
 */
package com.selvilix.handlowiec.Reports;

import static com.selvilix.handlowiec.Reports.SavedInvoices.csv;
import static com.selvilix.handlowiec.Reports.SavedInvoices.fourInvoices;
import static com.selvilix.handlowiec.Reports.SavedInvoices.holdBackgroundWork;
import static com.selvilix.handlowiec.Reports.SavedInvoices.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvilix.handlowiec.R;
import com.selvilix.handlowiec.Reports.ReportQty.ActivityReportQty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Queues AsyncTask work from the reports until the test calls runAll().
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Formats expected amounts in the Polish currency format the screens use, so comparisons do
     * not depend on the grouping or decimal signs.
     */
    private final NumberFormat zl = NumberFormat.getCurrencyInstance(new Locale("pl", "PL"));
    /**
     * The CSV name carries the day it is written, in dd-MM-yyyy form.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

    @Before
    public void setUp() throws Exception {
        // Done before any activity is built, so every AsyncTask a report queues lands on the
        // paused executor.
        holdBackgroundWork(background);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the calendar icon and confirms the start and end pickers. */
    private static void range(Activity activity, String from, String to) {
        // The click opens the start picker, and confirming it brings up the end picker; pick()
        // sets and confirms whichever dialog is showing.
        activity.findViewById(R.id.imgCalendar).performClick();
        pick(from);
        pick(to);
    }

    /**
     * Joins the five total fields as net, 23 %, 8 %, 5 % and gross, so one assertEquals compares
     * them all and a failure shows every field.
     */
    private String vat(Activity a) {
        View v = a.getWindow().getDecorView();
        return text(v, R.id.txtKwotaNetto) + " | " + text(v, R.id.txtKwota23) + " | " + text(v, R.id.txtKwota8)
                + " | " + text(v, R.id.txtKwota5) + " | " + text(v, R.id.txtKwotaBrutto);
    }

    /**
     * Builds the expected line in the same order and format as vat(Activity).
     */
    private String vat(double net, double v23, double v8, double v5, double gross) {
        return zl.format(net) + " | " + zl.format(v23) + " | " + zl.format(v8) + " | " + zl.format(v5) + " | " + zl.format(gross);
    }

    @Test
    public void vatReportTotalsTheInvoicesOfTheRangeOnly() {
        fourInvoices();
        ActivityReportVat activity = Robolectric.buildActivity(ActivityReportVat.class).setup().get();
        range(activity, "2024-03-01", "2024-03-31");
        // 5 March: 300 + 69 and 100 + 8; 20 March: 20 + 1 and 100 + 23; 28 February and 2 April stay out.
        assertEquals(vat(520, 92, 8, 1, 621), vat(activity));
        // The gross above is 520 net plus 92 + 8 + 1 VAT, that is 621; the report also toasts the
        // chosen range.
        assertEquals("Data Od:2024-03-01 Data Do 2024-03-31", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vatReportRerunKeepsNoTotalFromTheEarlierRange() {
        fourInvoices();
        ActivityReportVat activity = Robolectric.buildActivity(ActivityReportVat.class).setup().get();
        range(activity, "2024-03-01", "2024-03-31");
        // April holds only a 23 % invoice: the 8 % and 5 % fields go back to zero.
        range(activity, "2024-04-01", "2024-04-30");
        // That April invoice of ten coffees at 100 gives 1000 net, 230 VAT and 1230 gross.
        assertEquals(vat(1000, 230, 0, 0, 1230), vat(activity));
        // A range without invoices: every sum is NULL and every field shows zero.
        range(activity, "2024-06-01", "2024-06-30");
        assertEquals(vat(0, 0, 0, 0, 0), vat(activity));
    }

    @Test
    public void quantityReportListsEachProductOnceAndSharesTheSameRowsAsCsv() throws Exception {
        fourInvoices();
        ActivityReportQty activity = Robolectric.buildActivity(ActivityReportQty.class).setup().get();
        range(activity, "2024-03-01", "2024-03-31");

        // One row per product, with its summed quantity, rate and sales value.
        ListView list = activity.findViewById(R.id.listViewQty);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            shown.add(text(row, R.id.products_name) + " " + text(row, R.id.products_price) + " "
                    + text(row, R.id.products_vat) + " " + text(row, R.id.suma_sprzedazy));
        }
        // Sorted because only the set of rows is checked, not their order.
        Collections.sort(shown);
        // Coffee is on both invoices of the range: 3 + 1 units and 300 + 100 net give "4szt" and
        // 400.
        assertEquals(Arrays.asList("Chleb 4szt 5% " + zl.format(20), "Herbata 2szt 8% " + zl.format(100),
                "Kawa 4szt 23% " + zl.format(400)), shown);

        // The CSV is written only now; idleMainLooper then runs the task's main-thread completion,
        // which shows the dialog confirmed below.
        background.runAll();
        ShadowLooper.idleMainLooper();
        List<String> lines = csv("sale_quantity_" + today + ".csv");
        assertEquals("\"LP\",\"Towar\",\"Ilość\",\"VAT\",\"Suma\"", lines.get(0));
        List<String> rows = new ArrayList<>();
        // Drops the LP column, everything up to the first comma, so the rows compare without their
        // numbering.
        for (String line : lines.subList(1, lines.size())) rows.add(line.substring(line.indexOf(',') + 1));
        // The CSV holds the same quantities and sums as the list, without the "szt" and currency
        // signs.
        Collections.sort(rows);
        assertEquals(Arrays.asList("\"Chleb\",\"4\",\"5\",\"20\"", "\"Herbata\",\"2\",\"8\",\"100\"",
                "\"Kawa\",\"4\",\"23\",\"400\""), rows);

        // The confirm of "Raport" shares the file.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The file is shared with ACTION_SEND as a content URI of the app's provider under csv/.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.selvilix.handlowiec.provider/handlowiec/csv/sale_quantity_" + today + ".csv", uri.toString());
        assertEquals("Plik CSV został wygenerowany prawidłowo ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quantityReportOfAnEmptyRangeSaysThereIsNoDataAndSharesNothing() throws Exception {
        fourInvoices();
        ActivityReportQty activity = Robolectric.buildActivity(ActivityReportQty.class).setup().get();
        range(activity, "2024-06-01", "2024-06-30");
        // With no invoice in the range, the list stays empty and a snackbar says empty_list.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewQty)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.empty_list), text(activity.getWindow().getDecorView(), R.id.snackbar_text));

        background.runAll();
        ShadowLooper.idleMainLooper();
        // The background task finds no rows and toasts that there is no data.
        assertEquals("Brak danych do generacji ... ", ShadowToast.getTextOfLatestToast());
        // The file is still written, with its header line only.
        assertEquals(1, csv("sale_quantity_" + today + ".csv").size());
        // No share intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
