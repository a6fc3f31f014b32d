/*
 * Drives the WZ list screen over rows written with SavedDocs: two WZ without an invoice, plus an
 * invoice whose own WZ carries that invoice's number. It checks that only the two unlinked WZ are
 * listed, higher number first, and that search filters them by customer name. It checks that a
 * recycled row shows its invoice field again, and that a tap opens WzSavePreview with the right
 * extras. Long-press actions must mail, share and delete WZ 8, and delete removes the header, its
 * lines and its PDF.
 */
package com.selvilix.handlowiec.Wz;

import static com.selvilix.handlowiec.Invoice.SavedDocs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.selvilix.handlowiec.Invoice.WzSavePreview;
import com.selvilix.handlowiec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainListWzTest {

    @Test
    public void listsWzWithoutInvoiceSearchesPreviewsMailsSharesAndDeletes() throws Exception {
        start();
        long kowalski = customer("Jan Kowalski");
        long nowak = customer("Anna Nowak");
        long first = wz(7, kowalski, -1);
        long second = wz(8, nowak, -1);
        // invoice() also writes WZ 3 with wz_numer_faktury_header 12, which is why the list below
        // counts 2 rows, not 3.
        invoice(12, kowalski, 0, "123.00", 3, "23.00");   // its WZ 3 is on the invoice
        MainListWz screen = Robolectric.buildActivity(MainListWz.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewWz);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(8, ((AdappterListWz) list.getAdapter()).getNumberWz(0));

        search(screen).setQuery("kowal", false);
        // filtered only waits and never fails, so the assertion after it is the real check.
        filtered(list, 1);
        assertEquals(7, ((AdappterListWz) list.getAdapter()).getNumberWz(0));
        search(screen).setQuery("", false);
        filtered(list, 2);
        // A row drawn in the view that showed the no-match placeholder shows its invoice field again.
        search(screen).setQuery("zzz", false);
        // A query that matches nothing leaves one row in the adapter, the placeholder, not zero.
        filtered(list, 1);
        View recycled = list.getAdapter().getView(0, null, list);
        search(screen).setQuery("", false);
        filtered(list, 2);
        // The view drawn as the placeholder is reused for a real row, so getView has to restore
        // what the placeholder hid.
        list.getAdapter().getView(0, recycled, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.invoice_wz).getVisibility());

        tap(list, 0);
        Intent wz = next();
        assertEquals(WzSavePreview.class.getName(), wz.getComponent().getClassName());
        assertEquals(8, wz.getIntExtra("com.selvilix.handlowiec_number_wz", -1));
        assertEquals((int) second, wz.getIntExtra("com.selvilix.handlowiec_number_header_wz", -1));
        assertEquals(1, wz.getIntExtra("com.selvilix.handlowiec_number_wz_type", -1));
        // Building the preview writes the PDF on another thread; pages retries for about 15 s
        // until the file reads.
        Robolectric.buildActivity(WzSavePreview.class, wz).setup();   // makes the missing PDF of this WZ
        assertTrue(pages(doc("wz/WZ_8.pdf")) >= 1);

        // Dialog items are picked by position: 1 is mail, 2 is share and 0 is delete, as used
        // here.
        action(list, 0, 1);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("content://com.selvilix.handlowiec.provider/handlowiec/wz/WZ_8.pdf"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        action(list, 0, 2);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.selvilix.handlowiec.provider/handlowiec/wz/WZ_8.pdf"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        action(list, 0, 0);
        // Delete asks for confirmation, so nothing is removed until the positive button is
        // pressed.
        press(DialogAction.POSITIVE);
        assertEquals("0", value("SELECT COUNT(*) FROM tabela_wz_header WHERE _idWZHeader = " + second));
        assertEquals("0", value("SELECT COUNT(*) FROM tabela_wz WHERE wz_numer_header = " + second));
        // WZ 7 keeps its line, showing that delete touches only the chosen header's rows.
        assertEquals("1", value("SELECT COUNT(*) FROM tabela_wz WHERE wz_numer_header = " + first));
        assertFalse(doc("wz/WZ_8.pdf").exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(7, ((AdappterListWz) list.getAdapter()).getNumberWz(0));
    }
}
