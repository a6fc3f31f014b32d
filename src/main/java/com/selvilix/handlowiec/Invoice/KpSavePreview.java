/*
 * Shows a PDF for the numbers passed in the launching Intent. If KP_<kp number>.pdf already exists
 * in the "kp" folder under an app-named directory on external storage, it is loaded into the
 * PDFView straight away. Otherwise a worker thread builds it with PDF_KP.createKP and the UI
 * thread then loads it. A non-cancelable progress dialog opens before either path and closes only
 * in loadComplete, which PDFView calls because the activity registers itself as the load listener.
 * The header invoice and customer numbers stay in fields so the floating button can pass them to
 * printKp later.
 */
package com.selvilix.handlowiec.Invoice;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvilix.handlowiec.PDF.PDF_KP;
import com.selvilix.handlowiec.PrintTemplates.KP;
import com.selvilix.handlowiec.R;

import java.io.File;

public class KpSavePreview extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {

    private PDFView pdfView;
    private PDF_KP pdf_kp;
    private MaterialDialog buildDialog;
    /**
     * Kept as fields rather than locals because the button's lambda reads them after onCreate
     * returns; they stay 0 when the Intent carries no extras.
     */
    private int numer_header_invoice;
    private int numer_customer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kp_save_preview);

        pdfView = findViewById(R.id.pdfView);

        // These two numbers are only needed for building the file name and generating the PDF, so
        // they stay local.
        int kp_numer_invoice, kp_numer_kp;
        Bundle extras = getIntent().getExtras();
        // With no extras, no dialog is shown and no PDF is loaded, but the button is still wired
        // and prints with both numbers at 0.
        if (extras != null) {

            // Bundle.getInt returns 0 for a missing key, so a missing kp number gives the file
            // name KP_0.pdf.
            numer_header_invoice = extras.getInt("com.selvilix.handlowiec_number_kp_header_invoice");
            numer_customer = extras.getInt("com.selvilix.handlowiec_number_kp_customer");
            kp_numer_invoice = extras.getInt("com.selvilix.handlowiec_number_kp_invoice");
            kp_numer_kp = extras.getInt("com.selvilix.handlowiec_number_kp");
            showOrGeneratePDF(numer_header_invoice, numer_customer, kp_numer_invoice, kp_numer_kp);

        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            try {
                KP print_kp = new KP(getApplicationContext());
                // A NullPointerException from printing is caught and only logged under the tag
                // "Error", so the activity keeps running.
                print_kp.printKp(numer_header_invoice, numer_customer);
            } catch (NullPointerException e) {
                Log.i("Error", " : " + e);
            }
        });

    }

    /**
     * Metoda w zależności czy plik PDF istnieje to go pokazuje jeśli nie to na nowo go generuje
     */
    private void showOrGeneratePDF(final int kp_numer_header_invoice, final int kp_numer_customer, final int kp_numer_invoice, final int kp_numer_kp) {

        String APP_NAME = getString(R.string.app_name);
        // For an app name "App" and kp number 5, the path becomes <external
        // storage>/App/kp/KP_5.pdf.
        String DIR_PDF = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/kp";

        File file = new File(DIR_PDF, "KP_" + kp_numer_kp + ".pdf");

        // The dialog opens before the branch so it covers both the direct load and the slower
        // generation path.
        progressDialog();
        if (file.exists()) {
            /*wygenerowano*/
            pdfView.setMaxZoom(100f);
            // Passing this as onLoad is what lets loadComplete close the progress dialog once
            // rendering has started.
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .enableDoubletap(true)
                    .enableAntialiasing(true)
                    .onPageChange(this)
                    .load();
        } else {
            // Generation runs off the UI thread, but PDFView may only be touched on the UI thread,
            // hence the runOnUiThread hop below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pdf_kp = new PDF_KP(getApplicationContext());
                    pdf_kp.createKP(kp_numer_header_invoice, kp_numer_customer, kp_numer_invoice, kp_numer_kp);

                    // Once the file is built, however long that takes, it is checked again on the
                    // UI thread and loaded if it exists; otherwise nothing is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String APP_NAME = getString(R.string.app_name);
                            // The path is rebuilt exactly as in the outer method, so the same name
                            // is checked that PDF_KP was asked to produce.
                            String DIR_PDF = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/kp";
/* Poniżej ponowne sprawdzenie istnienia pliku PDF po jego wygenerowaniu */
                            File new_file = new File(DIR_PDF, "KP_" + kp_numer_kp + ".pdf");
                            // If the file is still absent, load is never called, so loadComplete
                            // does not run and the non-cancelable dialog stays open.
                            if (new_file.exists()) {
                                pdfView.setMaxZoom(100f);
                                pdfView.fromFile(new_file)
                                        .defaultPage(0)
                                        .enableAnnotationRendering(true)
                                        .onLoad(KpSavePreview.this)
                                        .enableDoubletap(true)
                                        .enableAntialiasing(true)
                                        .onPageChange(KpSavePreview.this)
                                        .load();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Required by OnPageChangeListener; page changes need no handling here.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /*Dialog na czas sporządzania podglądu PDF KP*/
    private void progressDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.app_name);
        builder.content(R.string.generate_view_kp);
        builder.iconRes(R.drawable.ic_action_add);
        // true with 0 gives an indeterminate progress indicator, since generation reports no
        // percentage.
        builder.progress(true, 0);
        builder.progressIndeterminateStyle(false);
        builder.cancelable(false);
        // Each call builds a fresh dialog and overwrites buildDialog, so loadComplete always
        // dismisses the most recent one.
        buildDialog = builder.build();
        if (!buildDialog.isShowing()) {
            buildDialog.show();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        // The isShowing guard keeps a repeated load callback from dismissing a dialog that is
        // already closed.
        if (buildDialog.isShowing()) {
            buildDialog.dismiss();
        }
    }


}
