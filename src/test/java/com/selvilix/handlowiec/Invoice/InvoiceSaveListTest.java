/*
 * Drives the saved-invoice list screen under Robolectric against rows that SavedDocs inserts the
 * way the invoice editor stores them. The tests cover search, the paid/unpaid filter, taps that
 * open previews, deletion, full and part payment with cash receipts (KP), mail and share intents,
 * and previews that make missing PDFs. Each test inserts its invoices before calling open, because
 * the screen reads the database when it is built. Started activities are taken one at a time with
 * next, and dialogs are driven through choose, press, action and payPart.
 */
package com.selvilix.handlowiec.Invoice;

import static com.selvilix.handlowiec.Invoice.SavedDocs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.DialogAction;
import com.github.barteksc.pdfviewer.PDFView;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvoiceSaveListTest {

    /**
     * Row ids of the two customers setUp inserts; invoices refer to them by id, and screen and
     * list are replaced on every open call.
     */
    private long kowalski, nowak;
    private InvoiceSaveList screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // start makes the tables, folders, printer model and company row that the customers and
        // invoices rely on.
        start();
        kowalski = customer("Jan Kowalski");
        nowak = customer("Anna Nowak");
    }

    /**
     * Builds the screen through its whole lifecycle, then takes one started intent off the queue
     * so later next calls see only what the test's own actions start.
     */
    private void open() {
        screen = Robolectric.buildActivity(InvoiceSaveList.class).setup().get();
        list = screen.findViewById(R.id.listViewInvoiceArchiwum);
        next();
    }

    @Test
    public void listSearchSortAndTapOpenThePreview() throws Exception {
        // The invoice arguments are number, customer, payment form (0 cash, 1 transfer, 2 card),
        // amount left, WZ number and one VAT amount per line; this cash invoice has two lines,
        // 10.00 and 13.00.
        long cash = invoice(12, kowalski, 0, "123.00", 3, "10.00", "13.00");
        invoice(13, nowak, 1, "123.00", 4, "23.00");
        long card = invoice(14, kowalski, 2, "0", 5);   // a header with no lines
        open();
        assertEquals(3, list.getAdapter().getCount());
        // The card invoice, inserted last, sits at position 0.
        assertEquals((int) card, ((InvoiceAdapterList) list.getAdapter()).getIdHeaderDB(0));

        SearchView search = search(screen);
        search.setQuery("nowak", false);
        // filtered polls because the adapter filters on another thread; it gives up after 200
        // tries without failing, so the assertion that follows is what catches a wrong count.
        filtered(list, 1);
        assertEquals("Anna Nowak", ((InvoiceAdapterList) list.getAdapter()).getCustomer(0));
        search.setQuery("", false);
        filtered(list, 3);

        shadowOf(screen).clickMenuItem(R.id.select_invoice_pay);
        // The amounts left are 123.00, 123.00 and 0, so the unpaid choice keeps two rows and the
        // paid choice keeps one.
        choose(1);   // unpaid
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(screen).clickMenuItem(R.id.select_invoice_pay);
        choose(2);   // paid
        assertEquals(1, list.getAdapter().getCount());

        // Tapping the header with no lines passes a VAT sum of 0 rather than failing on a NULL sum.
        tap(list, 0);
        // With the paid filter on, position 0 is the card invoice, the only one with nothing left.
        Intent preview = next();
        assertEquals(InvoiceSavePreview.class.getName(), preview.getComponent().getClassName());
        assertEquals((int) card, preview.getIntExtra(InvoiceSaveList.NUMBER_HEADER, -1));
        assertEquals(0.0, preview.getDoubleExtra(InvoiceSaveList.TOTAL_SUM_VAT, -1), 0);

        shadowOf(screen).clickMenuItem(R.id.select_invoice_pay);
        // Choice 0 shows every row again, so position 2 is the cash invoice, which was inserted
        // first.
        choose(0);
        tap(list, 2);
        preview = next();
        assertEquals((int) cash, preview.getIntExtra(InvoiceSaveList.NUMBER_HEADER, -1));
        assertEquals(12, preview.getIntExtra(InvoiceSaveList.NUMBER_INVOICE, -1));
        // The VAT sum is the two lines' amounts, 10.00 + 13.00 = 23.0.
        assertEquals(23.0, preview.getDoubleExtra(InvoiceSaveList.TOTAL_SUM_VAT, -1), 0.001);

        // A row with an empty total shows none, also in a view that held another row's total.
        exec("UPDATE tabela_order_header SET order_suma_rachunek_header = '' WHERE order_numer_faktury_header = 13");
        // A new screen is needed so that the list reads the emptied total.
        open();
        View row = list.getAdapter().getView(0, null, list);
        // Row 0's view is handed back for position 1, invoice 13, so the adapter must clear the
        // total the recycled view still shows.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.txtSaveInvoiceTotal)).getText().toString());
    }

    @Test
    public void previewMakesAMissingPdfThenShowsItAndPrints() throws Exception {
        invoice(12, kowalski, 0, "123.00", 3, "23.00");
        open();
        tap(list, 0);
        Intent intent = next();

        // The first preview finds no Invoice_12.pdf, shows the regeneration toast, starts making
        // the file and finishes itself.
        InvoiceSavePreview first = Robolectric.buildActivity(InvoiceSavePreview.class, intent).setup().get();
        assertEquals("Regeneracja Faktury PDF", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        // pages polls until the file reads as a PDF, since another thread writes it.
        assertTrue(pages(doc("invoice/Invoice_12.pdf")) >= 1);

        // A second preview from the same intent finds the file and loads it into the PDFView.
        InvoiceSavePreview shown = Robolectric.buildActivity(InvoiceSavePreview.class, intent).setup().get();
        assertTrue(((PDFView) shown.findViewById(R.id.pdfView)).getPageCount() >= 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // loadComplete closed the progress dialog
        shown.findViewById(R.id.fab).performClick();
        // No printer is connected in the test, so the print button ends in this toast.
        assertEquals("Brak podłączonej drukarki", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheInvoiceItsWzAndBothPdfs() throws Exception {
        long h = invoice(12, kowalski, 0, "123.00", 3, "23.00");
        // A second invoice with its own WZ 4 shows that deleting touches only the chosen invoice's
        // rows and files.
        long other = invoice(13, nowak, 0, "123.00", 4, "23.00");
        assertTrue(doc("invoice/Invoice_12.pdf").createNewFile());
        assertTrue(doc("wz/WZ_3.pdf").createNewFile());
        assertTrue(doc("wz/WZ_4.pdf").createNewFile());
        open();
        // Position 1 is invoice 12, since rows inserted later come first; action 0 is delete, and
        // POSITIVE confirms it.
        action(list, 1, 0);
        press(DialogAction.POSITIVE);
        // Each table is counted by its key column for both headers: none may remain for h and one
        // must remain for other.
        for (String t : new String[]{"tabela_order_header WHERE _idOrderHeader", "tabela_order WHERE order_numer_header",
                "tabela_order_header_pay WHERE order_pay_header_numer_zamowienia"}) {
            assertEquals("0", value("SELECT COUNT(*) FROM " + t + " = " + h));
            assertEquals("1", value("SELECT COUNT(*) FROM " + t + " = " + other));
        }
        // One WZ header and one WZ line remain, those of WZ 4.
        assertEquals("1", value("SELECT COUNT(*) FROM tabela_wz_header"));
        assertEquals("1", value("SELECT COUNT(*) FROM tabela_wz"));
        assertFalse(doc("invoice/Invoice_12.pdf").exists());
        assertFalse(doc("wz/WZ_3.pdf").exists());
        assertTrue(doc("wz/WZ_4.pdf").exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.invoice_delete), snackbar(screen));
    }

    @Test
    public void payInFullMakesTheKpUnderTheStoredNumberAndOpensIt() throws Exception {
        invoice(12, kowalski, 0, "123.00", 3, "23.00");
        // The stored next KP number is 5; paying uses it and stores 6.
        BaseUtils.savePrefPreferencjeNumerKp(app(), "numer_kp", "5");
        open();
        // Action 1 is pay; POSITIVE pays the whole amount, while payPart takes NEGATIVE to pay a
        // part.
        action(list, 0, 1);
        press(DialogAction.POSITIVE);   // pay all
        // The amounts read back without decimals: nothing left and 123 paid.
        assertEquals("0", pay("kwota_pozostalo"));
        assertEquals("123", pay("kwota_zaplaty"));
        assertEquals("5", pay("numer_kp"));
        assertEquals("6", BaseUtils.loadPreferncjeNumerKp(app(), "numer_kp", "1"));
        assertTrue(text(doc("kp/KP_5.pdf")).contains("123.00"));
        // Only the number that was used gets a file; 6 is just the next number to hand out.
        assertFalse(doc("kp/KP_6.pdf").exists());
        Intent kp = next();
        assertEquals(KpSavePreview.class.getName(), kp.getComponent().getClassName());
        assertEquals(5, kp.getIntExtra(InvoiceSaveList.NUMBER_KP, -1));

        KpSavePreview preview = Robolectric.buildActivity(KpSavePreview.class, kp).setup().get();
        assertTrue(((PDFView) preview.findViewById(R.id.pdfView)).getPageCount() >= 1);
        preview.findViewById(R.id.fab).performClick();
        assertEquals("Brak podłączonej drukarki", ShadowToast.getTextOfLatestToast());

        // The row now shows paid; paying it again only tells so.
        action(list, 0, 1);
        // The row is now paid, so pay only shows a snackbar and starts nothing.
        assertEquals(screen.getString(R.string.invoice_dont_pay_again), snackbar(screen));
        assertNull(next());
    }

    @Test
    public void payAPartMakesAKpOfThatPartRefusesMoreThanIsLeftAndATransferGetsNoKp() throws Exception {
        invoice(12, kowalski, 0, "123.00", 3, "23.00");
        long transfer = invoice(13, nowak, 1, "123.00", 4, "23.00");
        BaseUtils.savePrefPreferencjeNumerKp(app(), "numer_kp", "7");
        open();
        // "." is not a number, so the amount left stays 123 and no KP preview starts.
        payPart(list, 1, ".");   // no number: nothing is paid
        assertEquals("123", pay("kwota_pozostalo"));
        assertNull(next());
        // Position 1 is invoice 12, paid in cash: paying 40 of its 123 leaves 83, and KP 7 prints
        // both amounts.
        payPart(list, 1, "40");
        String kp = text(doc("kp/KP_7.pdf"));
        assertTrue(kp, kp.contains("40.00") && kp.contains("83.00"));
        assertEquals("83", pay("kwota_pozostalo"));
        assertEquals("40", pay("kwota_zaplaty"));
        assertEquals("7", pay("numer_kp"));
        assertEquals(7, next().getIntExtra(InvoiceSaveList.NUMBER_KP, -1));

        // 100 is more than the 83 left, so nothing changes, no preview starts, and the counter
        // stays at 8 after KP 7.
        payPart(list, 1, "100");
        assertEquals("Kwota wpłaty jest większa niż kwota do spłaty", ShadowToast.getTextOfLatestToast());
        assertEquals("83", pay("kwota_pozostalo"));
        assertNull(next());
        assertEquals("8", BaseUtils.loadPreferncjeNumerKp(app(), "numer_kp", "1"));

        // The rest, paid on the same screen: its KP numbers its one row 1 too.
        payPart(list, 1, "83");
        // Paying the remaining 83 takes number 8, and the new KP lists the invoice as its row 1
        // with 83.00.
        assertEquals(8, next().getIntExtra(InvoiceSaveList.NUMBER_KP, -1));
        String rest = text(doc("kp/KP_8.pdf"));
        assertTrue(rest, rest.contains("\n1 FA12/2024 83.00"));

        // Reads the transfer invoice's amount left and KP number joined by a slash, as in 100/0.
        String left = "SELECT order_pay_header_kwota_pozostalo || '/' || order_pay_numer_kp FROM tabela_order_header_pay"
                + " WHERE order_pay_header_numer_zamowienia = " + transfer;
        // Position 0 is invoice 13, paid by transfer: paying 23 of 123 leaves 100, while its KP
        // number stays 0.
        payPart(list, 0, "23");
        assertEquals("100/0", value(left));
        // Paying the rest in full leaves 0/0, and again no KP preview starts.
        action(list, 0, 1);
        press(DialogAction.POSITIVE);
        assertEquals("0/0", value(left));
        assertNull(next());
        // Only KP_7 and KP_8 were made; the transfer payments added no file.
        assertEquals(2, doc("kp").list().length);
    }

    @Test
    public void mailAndShareCarryTheInvoiceWzAndKpFiles() throws Exception {
        invoice(12, kowalski, 0, "123.00", 3, "23.00");
        open();
        // Action 8 mails the KP; with none made yet it shows a snackbar instead.
        action(list, 0, 8);   // no KP yet
        assertEquals(screen.getString(R.string.kp_empty), snackbar(screen));
        assertNull(next());
        BaseUtils.savePrefPreferencjeNumerKp(app(), "numer_kp", "5");
        action(list, 0, 1);
        press(DialogAction.POSITIVE);
        next();

        // Actions 2 and 3 mail and share the invoice, 5 and 6 the WZ, 8 and 9 the KP, and each
        // intent carries its file as a content URI of the app's FileProvider.
        String[] files = {"invoice/Invoice_12.pdf", "wz/WZ_3.pdf", "kp/KP_5.pdf"};
        for (int doc = 0; doc < 3; doc++) {
            action(list, 0, new int[]{2, 5, 8}[doc]);
            Intent mail = next();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(Uri.parse("content://com.selvilix.handlowiec.provider/handlowiec/" + files[doc]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
            // The invoice mail text names the invoice by prefix, number and year.
            if (doc == 0) assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("FA12/2024\n"));

            action(list, 0, new int[]{3, 6, 9}[doc]);
            Intent share = next();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(Uri.parse("content://com.selvilix.handlowiec.provider/handlowiec/" + files[doc]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void wzAndKpPreviewsOfAnInvoiceMakeTheirMissingPdfs() throws Exception {
        // The amount left is 0 and no PDF files exist yet.
        invoice(12, kowalski, 0, "0", 3, "23.00");
        open();
        // Action 4 previews the WZ, and the intent carries WZ number 3.
        action(list, 0, 4);
        Intent wz = next();
        assertEquals(WzSavePreview.class.getName(), wz.getComponent().getClassName());
        assertEquals(3, wz.getIntExtra(InvoiceSaveList.NUMBER_WZ, -1));
        // As with the invoice, the first WZ preview makes the missing PDF and finishes, and the
        // second one shows it.
        WzSavePreview first = Robolectric.buildActivity(WzSavePreview.class, wz).setup().get();
        assertEquals("Regeneracja WZ PDF", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        assertTrue(pages(doc("wz/WZ_3.pdf")) >= 1);
        WzSavePreview shown = Robolectric.buildActivity(WzSavePreview.class, wz).setup().get();
        assertTrue(((PDFView) shown.findViewById(R.id.pdfView)).getPageCount() >= 1);
        shown.findViewById(R.id.fab).performClick();
        assertEquals("Brak podłączonej drukarki", ShadowToast.getTextOfLatestToast());

        // A KP number recorded on the invoice whose PDF is gone is made again and then shown.
        exec("UPDATE tabela_order_header_pay SET order_pay_numer_kp = 9");
        // A new screen is needed so that the list reads KP number 9, now on the pay row.
        open();
        // Action 7 previews the KP of the invoice.
        action(list, 0, 7);
        Intent kp = next();
        assertEquals(9, kp.getIntExtra(InvoiceSaveList.NUMBER_KP, -1));
        // Unlike the invoice and WZ previews, this KP preview makes KP_9 and then shows it in the
        // same activity.
        KpSavePreview preview = Robolectric.buildActivity(KpSavePreview.class, kp).setup().get();
        assertTrue(pages(doc("kp/KP_9.pdf")) >= 1);
        assertTrue(shownPages(preview.findViewById(R.id.pdfView)) >= 1);

        // Made again, this time a second passes before the KP is ready: it is shown once made.
        assertTrue(doc("kp/KP_9.pdf").delete());
        // After the file is deleted, the next preview has to make it again.
        preview = Robolectric.buildActivity(KpSavePreview.class, kp).setup().get();
        // The main looper's clock moves on one second before polling for the shown PDF.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shownPages(preview.findViewById(R.id.pdfView)) >= 1);
        // Once the PDF is shown, the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the preview's background thread has handed it the PDF. */
    private static int shownPages(PDFView view) throws InterruptedException {
        // Gives up after 300 rounds of 20 ms, about six seconds, and returns whatever page count
        // the view has by then.
        for (int i = 0; i < 300 && view.getPageCount() < 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return view.getPageCount();
    }
}
