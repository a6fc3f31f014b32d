/*
 * Lets the user pick a start date and then an end date in two chained date pickers, then exports
 * every order header whose timestamp falls between them to a CSV file on external storage in the
 * background. Control passes from onCreate to showCalendarOd, whose dismissal opens
 * showCalendarDo, whose dismissal starts ExportDatabaseCSVTask with the two yyyy-MM-dd strings.
 * The task writes the file off the main thread, then reports the result, offers the file for
 * sharing when rows were written, and closes the activity in every case. The activity's dbase is
 * shared with the task, which opens and closes it.
 */
package com.selvilix.handlowiec.CSV;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivityCSV extends AppCompatActivity {

    /**
     * Created in onCreate and used by the inner export task, which reaches it through the
     * enclosing instance.
     */
    private Dbase dbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_csv);
        dbase = new Dbase(getApplicationContext());

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.generate_csv);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Generacja pliku CSV ", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Date selection starts as soon as the screen opens; the export runs only after both
        // pickers have been dismissed.
        showCalendarOd();

    }


    //region  Zakres
    private void showCalendarOd() {

        // A one-element array lets the anonymous date listener store a value that the dismissal
        // listener reads later, since local variables captured by anonymous classes must be
        // effectively final.
        final String strDate[] = new String[1];
        // The picker opens on today's year, month and day.
        Calendar newCalendar = Calendar.getInstance();
        int mYear = newCalendar.get(Calendar.YEAR);
        int mMonth = newCalendar.get(Calendar.MONTH);
        int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newCalendar = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it passes straight through;
                // the MM pattern prints it one-based, so index 0 prints 01. The time of day stays
                // at the current time but the pattern drops it.
                newCalendar.set(Calendar.YEAR, year);
                newCalendar.set(Calendar.MONTH, monthOfYear);
                newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date data = newCalendar.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                strDate[0] = dateFormat.format(data);
            }
        }, mYear, mMonth, mDay);
        // The end-date picker is chained on dismissal rather than on date set and receives
        // whatever strDate[0] holds at that moment.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showCalendarDo(strDate[0]);
            }
        });
        datePickerDialog.show();
    }

    /**
     * Mirrors showCalendarOd for the end date and carries the start date along so both bounds
     * reach the export together.
     */
    private void showCalendarDo(final String strDateOd) {
        final String strDateDo[] = new String[1];
        Calendar newCalendar = Calendar.getInstance();
        int mYear = newCalendar.get(Calendar.YEAR);
        int mMonth = newCalendar.get(Calendar.MONTH);
        int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.set(Calendar.YEAR, year);
                newCalendar.set(Calendar.MONTH, monthOfYear);
                newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date data = newCalendar.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                strDateDo[0] = dateFormat.format(data);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Order matters: params[0] becomes the lower and params[1] the upper bound of the
                // BETWEEN filter.
                String[] strDate = {strDateOd, strDateDo[0]};
                // executeOnExecutor exists only from Honeycomb on and runs the task on the shared
                // thread pool; older systems fall back to execute.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new ExportDatabaseCSVTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strDate);
                } else {
                    new ExportDatabaseCSVTask().execute(strDate);
                }
            }
        });
        datePickerDialog.show();
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled, by closing the screen; false is returned for every item,
        // the handled one included.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    /**
     * Non-static inner task, so it can use the activity's dbase, resources and context for the
     * dialog and toasts. Two results are kept apart: status_generate says whether the query
     * returned any row, and the returned Boolean says whether writing the file finished without an
     * IOException.
     */
    public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = new ProgressDialog(MainActivityCSV.this);
        private Boolean status_generate = false;
        /**
         * Fixed when the task is constructed; it names the output file and is passed to
         * BaseUtils.shareCSV.
         */
        private String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Generating csv ...");
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            // Target folder is <external storage root>/<app name>/csv; mkdirs also creates any
            // missing parent folders.
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/csv");
            if (!exportDir.exists()) exportDir.mkdirs();
            // One file name per calendar day, so a second export on the same day reuses the name;
            // createNewFile leaves an existing file in place and FileWriter without append
            // truncates it, so the old content is replaced.
            File file = new File(exportDir, "invoice_" + currentDate + ".csv");
            try {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                // Twelve header columns; each data row below supplies twelve values in the same
                // order.
                String arrStr[] = {"LP", "Nazwa odbiorcy", "Adres", "NIP", "Numer faktury", "Data wystawienia", "Data dokonania/zakończenia dostawy/wykonania usługi", "Kwota faktury", "Kwota netto", "Kwota VAT", "Termin płatności", "Forma płatności"};
                csvWrite.writeNext(arrStr);
                dbase.open();
                // Each header row is LEFT JOINed to its customer (t2) and its payment record (t3),
                // so headers lacking either still appear with NULLs in those columns. The column
                // indices 0 to 17 read below follow this SELECT list order.
                String stringSQL = "SELECT t1._idOrderHeader ," +
                        "t1.order_numer_faktury_header ," +
                        "t1.order_numer_prefix_faktury_header ," +
                        "t1.order_numer_surfix_faktury_header ," +
                        "t1.order_sprzedaz_customer_db ," +
                        "t1.order_suma_rachunek_header ," +
                        "t1.order_data_time_header ," +
                        "t2.klient_name ," +
                        "t3.order_pay_header_forma_platnosci ," +
                        "t3.order_pay_header_data_zaplaty_gotowka ," +
                        "t3.order_pay_header_data_zaplaty_przelew ," +
                        "t3.order_pay_header_data_zaplaty_karta ," +
                        "t2.klient_nip ," +
                        "t2.klient_zip ," +
                        "t2.klient_city ," +
                        "t2.klient_street ," +
                        "t1.order_data_order_header ," +
                        "t3.order_pay_header_kwota_bazowa_netto " +
                        "FROM tabela_order_header AS t1  " +
                        "LEFT JOIN tabela_klient AS t2 on t1.order_sprzedaz_customer_db =  t2.klient_id " +
                        "LEFT JOIN tabela_order_header_pay AS t3 on t3.order_pay_header_numer_zamowienia = t1._idOrderHeader " +
                        "WHERE order_data_time_header BETWEEN '" + params[0] + "' AND '" + params[1] + "'";

                // j is the running LP number written in the first column, starting at 1.
                int j = 1;
                String dataPlatnosci = "";
                String platnosc = "";
                double wartosVatOrder = 0;
                Cursor cursor = dbase.rawQuery(stringSQL);
                if (cursor.moveToFirst()) {
                    status_generate = true;
                    while (!cursor.isAfterLast()) {

                        // Column 8 holds the payment form code; it picks both the label and which
                        // of columns 9, 10 or 11 supplies the payment date. Any code other than 1
                        // or 2 is treated as cash.
                        switch (cursor.getInt(8)) {
                            case 0:
                            default: {
                                platnosc = "Gotówka";
                                dataPlatnosci = cursor.getString(9);
                                break;
                            }
                            case 1: {
                                platnosc = "Przelew";
                                dataPlatnosci = cursor.getString(10);
                                break;
                            }
                            case 2: {
                                platnosc = "Karta";
                                dataPlatnosci = cursor.getString(11);
                                break;
                            }
                        }
                        // VAT is not stored on the header, so it is summed from the order lines
                        // that point to this header id. A header with no lines sums to NULL and
                        // takes the 0 branch.
                        String wartoscVatCursorSQL = "SELECT SUM(order_kwota_vat) FROM tabela_order where order_numer_header = "
                                + cursor.getInt(0);
                        Cursor wartoscVatCursor = dbase.rawQuery(wartoscVatCursorSQL);
                        if (wartoscVatCursor.moveToFirst() && !wartoscVatCursor.isNull(0)) {
                            // The SUM is read as a string and parsed, so a total such as 23.5
                            // becomes the double 23.5 and is later written as "23.5".
                            wartosVatOrder = Double.parseDouble(wartoscVatCursor.getString(0));
                        } else {
                            wartosVatOrder = 0;
                        }
                        // The per-row cursor is closed inside the loop so no cursor stays open
                        // across iterations.
                        wartoscVatCursor.close();

                        // Address is zip, city and street joined by single spaces. The invoice
                        // number is prefix + number + "/" + the first four characters of the
                        // header timestamp, so prefix "FV", number "12" and a timestamp beginning
                        // "YYYY" give "FV12/YYYY". Columns 5 and 17 give the gross total and the
                        // net base from the payment row.
                        String csvRow[] = {String.valueOf(j),
                                cursor.getString(7),
                                cursor.getString(13) +
                                        " " + cursor.getString(14) +
                                        " " + cursor.getString(15),
                                cursor.getString(12),
                                cursor.getString(2) + cursor.getString(1) + "/" + cursor.getString(6).substring(0, 4),
                                cursor.getString(6),
                                cursor.getString(16),
                                cursor.getString(5),
                                cursor.getString(17),
                                String.valueOf(wartosVatOrder),
                                dataPlatnosci,
                                platnosc};
                        csvWrite.writeNext(csvRow);
                        // The cursor advances before j is incremented, keeping LP aligned with the
                        // row just written.
                        cursor.moveToNext();
                        j++;
                    }
                } else {
                    status_generate = false;
                }
                // Closing the writer flushes buffered rows into the file.
                csvWrite.close();
                cursor.close();
                dbase.close();
                // Returns true whenever no IOException occurred, even with zero rows; the empty
                // case is reported through status_generate instead.
                return true;
            } catch (IOException e) {
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // No rows gives the "no data" message whatever success is; rows plus success share the
            // file and confirm; rows plus failure report "Export failed".
            if (status_generate) {
                if (success) {
                    BaseUtils.shareCSV(MainActivityCSV.this, currentDate, 0);
                    Toast.makeText(MainActivityCSV.this, "Plik CSV został wygenerowany prawidłowo ", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivityCSV.this, "Export failed", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(MainActivityCSV.this, "Brak danych do generacji ... ", Toast.LENGTH_LONG).show();
            }
            // The screen closes after every outcome.
            MainActivityCSV.this.finish();
        }
    }
}
