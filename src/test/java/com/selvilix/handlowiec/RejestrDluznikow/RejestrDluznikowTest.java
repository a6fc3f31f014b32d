/*
 * Robolectric tests of RejestrDluznikow, the screen that lists saved invoices still carrying an
 * amount to pay. The SavedDocs helpers insert customers and invoices, open the screen's actions
 * and dialogs, read the pay row's columns and inspect generated documents and started intents.
 * Each test inserts its invoices first, then calls open() so the list is built from them, acts on
 * list rows and checks the list, the payment fields, the KP PDFs and the intents that follow.
 */
package com.selvilix.handlowiec.RejestrDluznikow;

import static com.selvilix.handlowiec.Invoice.SavedDocs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Invoice.InvoiceAdapterList;
import com.selvilix.handlowiec.Invoice.InvoiceSavePreview;
import com.selvilix.handlowiec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RejestrDluznikowTest {

    /**
     * Row ids of the two customers inserted in setUp, passed on to invoice().
     */
    private long kowalski, nowak;
    private RejestrDluznikow screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // start() runs before any insert, and the customers come before the invoices each test
        // adds.
        start();
        kowalski = customer("Jan Kowalski");
        nowak = customer("Anna Nowak");
    }

    /**
     * Must be called after the invoices are inserted, since the list is filled when the activity
     * is set up; list is the ListView every helper acts on.
     */
    private void open() {
        screen = Robolectric.buildActivity(RejestrDluznikow.class).setup().get();
        list = screen.findViewById(R.id.listViewInvoiceArchiwum);
    }

    @Test
    public void listsOnlyWhatIsLeftToPaySearchesAndOpensThePreview() throws Exception {
        invoice(12, kowalski, 0, "123.00", 3, "23.00");
        long transfer = invoice(13, nowak, 1, "123.00", 4);   // a header with no lines
        invoice(14, kowalski, 2, "0", 5, "23.00");
        open();
        // Two of the three invoices are listed.
        assertEquals(2, list.getAdapter().getCount());
        search(screen).setQuery("nowak", false);
        filtered(list, 1);
        // After the search, the remaining row is the transfer invoice, whose header id is the one
        // invoice() returned.
        assertEquals((int) transfer, ((InvoiceAdapterList) list.getAdapter()).getIdHeaderDB(0));
        tap(list, 0);
        Intent preview = next();
        assertEquals(InvoiceSavePreview.class.getName(), preview.getComponent().getClassName());
        // The preview receives invoice number 13 and a VAT total of 0.0, since this header has no
        // lines.
        assertEquals(13, preview.getIntExtra("com.selvilix.handlowiec_number_invocie", -1));
        assertEquals(0.0, preview.getDoubleExtra("com.selvilix.handlowiec_total_sum_vat", -1), 0);
    }

    @Test
    public void paymentsMakeTheirKpEvenAfterATransferInvoiceWasOpened() throws Exception {
        invoice(12, kowalski, 0, "123.00", 3, "23.00");
        invoice(13, nowak, 1, "123.00", 4, "23.00");
        // The next KP number is 3, so the first payment writes KP_3.pdf and the full payment later
        // uses 4.
        BaseUtils.savePrefPreferencjeNumerKp(app(), "numer_kp", "3");
        open();
        action(list, 0, 1);   // the transfer invoice: pay, then cancel
        press(DialogAction.NEUTRAL);

        payPart(list, 1, ".");   // no number: nothing is paid
        // A text with no digits pays nothing, and the remaining amount read from the pay row stays
        // "123".
        assertEquals("123", pay("kwota_pozostalo"));
        payPart(list, 1, "23");
        String kp = text(doc("kp/KP_3.pdf"));
        // The KP shows both the 23.00 paid and the 100.00 still left.
        assertTrue(kp, kp.contains("23.00") && kp.contains("100.00"));
        assertEquals("100", pay("kwota_pozostalo"));
        assertEquals("3", pay("numer_kp"));
        // The intent started after the payment carries the KP number that was used.
        assertEquals(3, next().getIntExtra(RejestrDluznikow.NUMBER_KP, -1));
        assertEquals(screen.getString(R.string.invoice_check_payu), snackbar(screen));

        // One cent more than the 100 left is refused with a toast, and nothing is paid.
        payPart(list, 1, "100.01");
        assertEquals("Kwota wpłaty jest większa niż kwota do spłaty", ShadowToast.getTextOfLatestToast());
        assertEquals("100", pay("kwota_pozostalo"));

        action(list, 1, 1);
        press(DialogAction.POSITIVE);   // pay the rest
        assertEquals("0", pay("kwota_pozostalo"));
        assertEquals("4", pay("numer_kp"));
        assertEquals(4, next().getIntExtra(RejestrDluznikow.NUMBER_KP, -1));
        assertTrue(pages(doc("kp/KP_4.pdf")) >= 1);
        // Fully paid, the invoice drops out of the list, leaving one row.
        assertEquals(1, list.getAdapter().getCount());   // paid, so no longer a debtor
    }

    @Test
    public void mailShareAndDeleteWorkOnTheDebtorsInvoice() throws Exception {
        long h = invoice(12, kowalski, 0, "123.00", 3, "23.00");
        // An empty file under invoice/ is enough for the mail action to attach.
        assertTrue(doc("invoice/Invoice_12.pdf").createNewFile());
        open();
        // Action 2 mails the invoice PDF as a content URI of the app's provider; the mail text
        // carries the full invoice number on its own line.
        action(list, 0, 2);
        Intent mail = next();
        assertEquals(Uri.parse("content://com.selvilix.handlowiec.provider/handlowiec/invoice/Invoice_12.pdf"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("FA12/2024\n"));
        // Action 6 shares the WZ_3.pdf document through the same provider.
        action(list, 0, 6);
        assertEquals(Uri.parse("content://com.selvilix.handlowiec.provider/handlowiec/wz/WZ_3.pdf"),
                next().getParcelableExtra(Intent.EXTRA_STREAM));

        // Action 0 deletes after confirmation: the header, its lines, its pay row and both WZ
        // tables end up empty, and the PDF file is removed.
        action(list, 0, 0);
        press(DialogAction.POSITIVE);
        assertEquals("0", value("SELECT (SELECT COUNT(*) FROM tabela_order_header) + (SELECT COUNT(*) FROM tabela_order)"
                + " + (SELECT COUNT(*) FROM tabela_order_header_pay) + (SELECT COUNT(*) FROM tabela_wz_header) + (SELECT COUNT(*) FROM tabela_wz)"));
        assertFalse(doc("invoice/Invoice_12.pdf").exists());
        // The emptied list shows one placeholder row whose customer text is empty_list.
        assertEquals(screen.getString(R.string.empty_list), ((InvoiceAdapterList) list.getAdapter()).getCustomer(0));
    }
}
