/*
 * Lists the quantity sold per product for a date range and, when the range comes from the pickers,
 * also writes the same rows to a CSV file in the background. onCreate wires the adapter and the
 * calendar icon, then calls report() with flag 0, which queries with BaseUtils.dataNow() for both
 * bounds. The calendar icon opens a 'from' picker and then a 'to' picker, and dismissing the
 * second calls report() with flag 1. report() clears and refills BaseAdapterQty on the main
 * thread, while ReportTaskManager reruns the same grouped query into a CSV file and then offers to
 * share it.
 */
package com.selvilix.handlowiec.Reports.ReportQty;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.CSV.CSVWriter;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityReportQty extends AppCompatActivity {
    private ListView listView;
    private NumberFormat numberFormatDutch;
    private Dbase dbase;
    private BaseAdapterQty baseAdapterQty;
    private TextView txtDataOd,txtDataDo;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_qty);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //list view adapter
        listView = (ListView) findViewById(R.id.listViewQty);
        // The adapter receives the application context, which it uses for its inflater and its
        // currency locale.
        baseAdapterQty = new BaseAdapterQty(getApplicationContext());
        listView.setAdapter(baseAdapterQty);

        //currency format for the invoice locale
        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(this, "pl_PL"));
        dbase = new Dbase(this);

        component();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendarOd();
            }
        });


        txtDataOd.setText(BaseUtils.dataNowReport());
        txtDataDo.setText(BaseUtils.dataNowReport());

        // Flag 0 ignores these arguments and starts no CSV export; only reloads driven by the
        // pickers export.
        report(BaseUtils.dataNowReport(),BaseUtils.dataNowReport(),0);
    }

    /**
     * Uses the same chained picker flow as the VAT report: a chosen date goes to txtDataOd, and
     * dismissal, whether after a set or a cancel, opens the 'to' picker.
     */
    private void showCalendarOd(){

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityReportQty.this, new DatePickerDialog
                .OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newCal = Calendar.getInstance();
                newCal.set(Calendar.YEAR,year);
                newCal.set(Calendar.MONTH,month);
                // Months are 0-based in both Calendar and DatePicker, so they pass through
                // unchanged to the yyyy-MM-dd text.
                newCal.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                Date date = newCal.getTime();
                String simpleDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                txtDataOd.setText(simpleDate);

            }
        }, year,month,day);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showCalendarDo();
            }
        });
        datePickerDialog.show();

    }
    private void showCalendarDo(){

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityReportQty.this, new DatePickerDialog
                .OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newCal = Calendar.getInstance();
                newCal.set(Calendar.YEAR,year);
                newCal.set(Calendar.MONTH,month);
                newCal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                Date date = newCal.getTime();
                String simpleDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                txtDataDo.setText(simpleDate);

            }
        }, year,month,day);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // This runs on both set and cancel; the labels still hold the last chosen or
                // initial dates, and report() with flag 1 both reloads the list and starts a CSV
                // export.
                String od = txtDataOd.getText().toString();
                String doo = txtDataDo.getText().toString();
                report(od,doo,1);
                Toast.makeText(ActivityReportQty.this, "Data Od:"+od+" Data Do "+doo, Toast.LENGTH_SHORT).show();

            }
        });
        datePickerDialog.show();

    }
    private void report(String od, String doo,int flag_)
    {
        // Clearing first keeps rows from a previous range out of the list, because addData only
        // appends.
        baseAdapterQty.clearList();
        String dataOd = null,dataDo = null;
        switch (flag_)
        {

            default:
                dataOd = BaseUtils.dataNow();
                dataDo = BaseUtils.dataNow();
                break;
            case 1:

                //export the selected range to a CSV file in the background
                dataOd = od;
                dataDo = doo;
                // The range goes to the task as varargs: PASS[0] is the start bound and PASS[1]
                // the end bound.
                String[] PASS={dataOd,dataDo};
                // Uses the thread-pool executor where the API provides executeOnExecutor, which
                // arrived with Honeycomb; older devices use execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new ReportTaskManager().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,PASS);
                else
                    new ReportTaskManager().execute(PASS);
                break;
        }


        dbase.open();
        // Groups by product name and keeps only groups whose quantity sum is above zero; SQLite
        // fills the bare _idOrder column from one row of each group, and that value sets the list
        // order.
        Cursor cursor = dbase.rawQuery("SELECT _idOrder ,order_nazwa ,order_stawka_vat , SUM(order_ilosc) , SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order WHERE order_data_sprzedazy BETWEEN '"+dataOd+"' AND '"+dataDo+"' GROUP BY order_nazwa HAVING SUM(order_ilosc) > 0 ORDER BY _idOrder ASC");
        if(!cursor.moveToFirst())
        {
            // An empty range shows a snackbar instead of rows, and the adapter stays empty after
            // clearList().
            BaseUtils.snackTypeOK(listView,getString(R.string.empty_list));

        }
        else
            do {


                double suma = Double.parseDouble(cursor.getString(4));
                // Maps query columns into the model: the quantity sum, truncated by getInt to a
                // whole number, goes in the products_price slot; the VAT rate goes in
                // products_vat; the net sum string goes in price_suma_total; and _idOrder fills
                // both ids. The description is empty, and both numeric id slots get -1.
                baseAdapterQty.addData(cursor.getInt(0), cursor.getString(1), "", -1, String.valueOf(cursor.getInt(3)), false, -1, cursor.getString(2), cursor.getString(4), cursor.getInt(0));

            } while (cursor.moveToNext());

        cursor.close();
        dbase.close();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // No break follows, so the superclass handler still runs after finish().
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void component()
    {
        imageView = (ImageView)findViewById(R.id.imgCalendar);
        txtDataOd = (TextView)findViewById(R.id.txtDataOd);
        txtDataDo = (TextView)findViewById(R.id.txtDataDo);

    }

    /**
     * Writes the range's grouped rows to a CSV file under external storage, then reports the
     * outcome on the main thread. status_generate records whether the query found rows, separately
     * from the returned success flag.
     */
    public class ReportTaskManager extends AsyncTask<String,Void,Boolean> {
        private ProgressDialog dialog = new ProgressDialog(ActivityReportQty.this);
        private Boolean status_generate = false;
        /**
         * Captured once per task, and the same string is used both for the file name and as the
         * argument to shareCSV.
         */
        private String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());


        @Override
        protected void onPreExecute() {
            dialog.setMessage("Generating csv ...");
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... PASS) {
            // Its own Dbase: report() uses the screen's one on the main thread at the same time.
            Dbase dbase = new Dbase(ActivityReportQty.this);


            // Files go to the external storage root, then the app name, then csv; mkdirs creates
            // any missing parent directories.
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)+"/csv");
            if (!exportDir.exists())
                exportDir.mkdirs();
            // The file name changes only by day: a second export on the same day reuses the name,
            // and FileWriter truncates the file, so the earlier export is replaced.
            File file = new File(exportDir, "sale_quantity_"+currentDate+".csv");
            try {
                file.createNewFile();
                CSVWriter csvWriter = new CSVWriter(new FileWriter(file));
                // Header columns are row number, product, quantity, VAT rate and net sum.
                csvWriter.writeNext(new String[]{"LP","Towar","Ilość","VAT","Suma"});

                //write one csv row per product
                    dbase.open();
                    Cursor cursor = dbase.rawQuery("SELECT _idOrder ,order_nazwa ,order_stawka_vat , SUM(order_ilosc) , SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order WHERE order_data_sprzedazy BETWEEN '"+PASS[0]+"' AND '"+PASS[1]+"' GROUP BY order_nazwa HAVING SUM(order_ilosc) > 0 ORDER BY _idOrder ASC");
                    // Row numbers in the LP column start at 1 and follow the query's _idOrder
                    // order.
                    int index = 1;
                   if(!cursor.moveToFirst())
                   {
                       status_generate = false;
                   }
                    else
                   {
                       status_generate = true;


                       do {
                           // Column order differs from the SELECT: the quantity (index 3) is
                           // written before the VAT rate (index 2).
                           csvWriter.writeNext(new String[]{String.valueOf(index), cursor.getString(1),cursor.getString(3),cursor.getString(2),cursor.getString(4)});
                           index ++;

                       } while (cursor.moveToNext());

                   }
                    cursor.close();
                    dbase.close();

                    csvWriter.close();
                    // Returns true even when no rows matched; onPostExecute tells that case apart
                    // through status_generate.
                    return true;
                } catch (IOException e) {
                    // An IOException raised before the query runs leaves status_generate false, so
                    // onPostExecute shows the no-data toast rather than the failure toast.
                    return false;
                }




        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The progress dialog is closed before any result message appears.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

                // status_generate is checked first: with no rows, the outcome is the no-data toast
                // regardless of success.
                if(status_generate)
                {
                    if (success) {

                        new MaterialDialog.Builder(ActivityReportQty.this)
                                .title(R.string.report_generate)
                                .content(R.string.generate_report)
                                .positiveText(R.string.potwierdz)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Shares the file identified by this task's date string;
                                        // the toast appears only after the user confirms.
                                        BaseUtils.shareCSV(ActivityReportQty.this,currentDate,1);
                                        Toast.makeText(ActivityReportQty.this,"Plik CSV został wygenerowany prawidłowo ", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    } else {
                        Toast.makeText(ActivityReportQty.this, "Export failed", Toast.LENGTH_SHORT).show();
                    }

                }
            else
                {
                    Toast.makeText(ActivityReportQty.this,"Brak danych do generacji ... ",Toast.LENGTH_LONG).show();
                }

        }

    }

}
