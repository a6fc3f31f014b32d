/*
 * Shows a saved invoice PDF for the numbers passed in the launching intent, or, if the file is
 * missing, starts rebuilding it and closes. onCreate reads the extras, then showOrGeneratePDF
 * opens a blocking progress dialog kept in buildDialog, and loadComplete dismisses it once the
 * viewer has loaded the file. The floating button prints the invoice through Faktura with the
 * header and customer numbers saved from the extras.
 */
package com.selvilix.handlowiec.Invoice;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvilix.handlowiec.PDF.PDF_VAT;
import com.selvilix.handlowiec.PrintTemplates.Faktura;
import com.selvilix.handlowiec.R;

import java.io.File;

public class InvoiceSavePreview extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {

    private PDFView pdfView;
    private PDF_VAT getPdf_vat;
    /**
     * Set from the intent extras in onCreate and read again by the print button's listener.
     */
    private int number_header, number_customer;
    /**
     * Dialog from the latest progressDialog call; loadComplete and the rebuild path dismiss it
     * through this field.
     */
    private MaterialDialog buildDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_save_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getPdf_vat = new PDF_VAT(getApplicationContext());

        pdfView = (PDFView) findViewById(R.id.pdfView);

        // Without extras no PDF is loaded, and number_header and number_customer stay 0, which the
        // print button then passes on.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // tworzenie faktury PDF
            number_header = extra.getInt("com.selvilix.handlowiec_number_header");
            // Bundle getters return 0 or null for a key the sender did not set, so these keys must
            // match the sender's spelling exactly.
            int number_invoice = extra.getInt("com.selvilix.handlowiec_number_invocie");
            number_customer = extra.getInt("com.selvilix.handlowiec_number_customer");
            double total_sum = extra.getDouble("com.selvilix.handlowiec_total_sum");
            double total_sum_vat = extra.getDouble("com.selvilix.handlowiec_total_sum_vat");
            String prefix_invoice = extra.getString("com.selvilix.handlowiec_prefix_invocie");

            this.showOrGeneratePDF(number_header, number_invoice, number_customer, total_sum, total_sum_vat, prefix_invoice);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Faktura faktura = new Faktura(getApplicationContext());
                try {
                    faktura.printInvoice(number_header, number_customer);
                } catch (NullPointerException e) {
                }
            }
        });

    }


    private void showOrGeneratePDF(int id_header, int number_invoice, int number_customer,
                                   double total_sum, double total_sum_vat, String prefix_invoice) {

        // Only number_invoice names the file: invoice 17 is looked for as Invoice_17.pdf in the
        // app-named "invoice" folder on external storage, whatever its prefix.
        String dir = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/invoice";
        File dirFile = new File(dir, "Invoice_" + number_invoice + ".pdf");

        // The dialog is shown before the branch because both paths use buildDialog; when the file
        // exists it stays open until loadComplete runs.
        progressDialog();
        if (dirFile.exists()) {
            // Wyświetlanie faktury PDF
            pdfView.setMaxZoom(100);
            pdfView.fromFile(dirFile).defaultPage(0)
                    .enableAnnotationRendering(true).onLoad(this)
                    .enableDoubletap(true).enableAntialiasing(true).onPageChange(this).load();

        } else {
            // (Regeneracja) tworzenie nowej faktury PDF
            Toast.makeText(this, "Regeneracja Faktury PDF", Toast.LENGTH_SHORT).show();
            // createInvoicePDF runs on its own thread, and the activity does not wait for it: it
            // dismisses the dialog and finishes at once, so this path shows no preview.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getPdf_vat.createInvoicePDF(id_header, number_customer, number_invoice,
                            prefix_invoice);
                }
            }).start();

            buildDialog.dismiss();
            finish();
        }
    }


    /**
     * Builds a new non-cancelable dialog with a spinner on each call and shows it, so back presses
     * and outside taps cannot close it; only buildDialog.dismiss() does.
     */
    private void progressDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(InvoiceSavePreview.this);
        builder.title(R.string.app_name);
        builder.content(R.string.generate_view);
        builder.iconRes(R.drawable.ic_action_add);
        builder.progress(true, 0);
        builder.progressIndeterminateStyle(false);
        builder.cancelable(false);
        buildDialog = builder.build();
        if (!buildDialog.isShowing()) {
            buildDialog.show();
        }

    }

    /**
     * Left empty; OnPageChangeListener requires it, and the viewer calls it on each page change.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    /**
     * The viewer calls this once the file has loaded; the isShowing check avoids dismissing a
     * dialog that is already closed.
     */
    @Override
    public void loadComplete(int nbPages) {
        if (buildDialog.isShowing()) {
            buildDialog.dismiss();
        }

    }

}
