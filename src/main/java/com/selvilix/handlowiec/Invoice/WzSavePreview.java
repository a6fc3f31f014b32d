/*
 * Shows WZ_<wz number>.pdf from the "wz" folder under an app-named directory on external storage,
 * using numbers passed in the Intent. It loads the file into PDFView behind a progress dialog that
 * loadComplete dismisses. When the file is missing, it shows a toast and starts a worker thread
 * that calls PDF_WZ.createWZPDF. It then dismisses the dialog and finishes at once, so the newly
 * built file is not shown by this instance. Header, customer, total, prefix and date are kept in
 * fields for the floating button, which passes them to printWZ.
 */
package com.selvilix.handlowiec.Invoice;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.PDF.PDF_WZ;
import com.selvilix.handlowiec.PrintTemplates.WZ;
import com.selvilix.handlowiec.R;

import java.io.File;

public class WzSavePreview extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private PDFView pdfView;
    private PDF_WZ getPdf_wz;
    private MaterialDialog buildDialog;
    private int number_header_wz;
    private int number_customer;
    private String prefix_wz_invoice;
    private String date_wz_invoice;
    /**
     * total_wz is a double here, read with getDouble, so a missing extra becomes 0.0.
     */
    private double total_wz;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wz_save_preview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed as the action bar before the PDF view is looked up.
        setSupportActionBar(toolbar);


        pdfView = findViewById(R.id.pdfView);

        // These three values are needed only for the file name and for generation, so they are
        // locals rather than fields.
        int number_wz, number_invoice, number_type_wz;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            number_wz = extras.getInt("com.selvilix.handlowiec_number_wz");
            number_header_wz = extras.getInt("com.selvilix.handlowiec_number_header_wz");
            number_customer = extras.getInt("com.selvilix.handlowiec_number_customer_wz");
            total_wz = extras.getDouble("com.selvilix.handlowiec_total_sum_wz");
            number_invoice = extras.getInt("com.selvilix.handlowiec_number_invocie_wz");
            number_type_wz = extras.getInt("com.selvilix.handlowiec_number_wz_type");
            // getString returns null for a missing key, so the prefix and date reach printWZ as
            // null when absent.
            prefix_wz_invoice = extras.getString("com.selvilix.handlowiec_prefix_wz_invoice");
            date_wz_invoice = extras.getString("com.selvilix.handlowiec_date_wz_invoice");
            showOrGeneratePDF(number_header_wz, number_wz, number_customer, total_wz, number_invoice, number_type_wz);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            // The WZ object is built outside the try, so only a NullPointerException thrown by
            // printWZ itself is caught and logged.
            WZ print_wz = new WZ(getApplicationContext());
            try {
                print_wz.printWZ(number_header_wz, number_customer, total_wz, prefix_wz_invoice, date_wz_invoice);
            } catch (NullPointerException e) {
                Log.i("Error", " : " + e);
            }
        });

    }

    /**
     * Metoda w zależności czy plik PDF istnieje to go pokazuje jeśli nie to na nowo go generuje
     */
    private void showOrGeneratePDF(final int number_header_wz, final int number_wz, final int number_customer, final double total_sum_wz, final int number_invoice, final int type_wz) {
        String APP_NAME = getString(R.string.app_name);
        String DIR_PDF = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/wz";
        // For wz number 12 the file checked is <external storage>/<app name>/wz/WZ_12.pdf.
        File file = new File(DIR_PDF, "WZ_" + number_wz + ".pdf");
        progressDialog();
        if (file.exists()) {
            /*wygenerowano*/
            pdfView.setMaxZoom(100f);
            pdfView.fromFile(file)
                   .defaultPage(0)
                   .enableAnnotationRendering(true)
                   .onLoad(WzSavePreview.this)
                   .enableDoubletap(true)
                   .enableAntialiasing(true)
                   .onPageChange(WzSavePreview.this)
                   .load();
        } else {
            // The toast is the only feedback on this path, because the activity closes before
            // anything is shown.
            Toast.makeText(this, "Regeneracja WZ PDF", Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                boolean drukarka_bt_statusu = BaseUtils.loadPreferncjeBt(WzSavePreview.this, "printer_status", false);

                @Override
                public void run() {
                    getPdf_wz = new PDF_WZ(getApplicationContext());
                    getPdf_wz.createWZPDF(number_header_wz, number_customer, number_invoice, total_sum_wz, number_wz, type_wz);
                }
            }).start();
            // The dialog is dismissed here because loadComplete never runs on this branch, since
            // nothing is loaded.
            buildDialog.dismiss();
            this.finish();
        }
    }

    /**
     * Required by OnPageChangeListener; no page handling is done.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /*Dialog na czas sporządzania podglądu PDF WZ*/
    private void progressDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.app_name);
        builder.content(R.string.generate_view_wz);
        builder.iconRes(R.drawable.ic_action_add);
        builder.progress(true, 0);
        builder.progressIndeterminateStyle(false);
        builder.cancelable(false);
        buildDialog = builder.build();
        if (!buildDialog.isShowing()) {
            buildDialog.show();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        // The isShowing check avoids dismissing a dialog that is already closed if the load
        // callback fires more than once.
        if (buildDialog.isShowing()) {
            buildDialog.dismiss();
        }
    }

}
