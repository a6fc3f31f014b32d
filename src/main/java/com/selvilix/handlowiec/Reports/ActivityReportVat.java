/*
 * Shows a sales-tax summary for a date range: the gross total from order headers, the net total
 * from order lines, and VAT amounts split into the 23, 8 and 5 percent rates. onCreate binds the
 * views, sets both date labels to BaseUtils.dataNowReport() and runs report() with flag 0, which
 * ignores its date arguments and uses BaseUtils.dataNow() for both bounds. Tapping the calendar
 * icon opens a 'from' date picker and then a 'to' picker, and dismissing the second re-runs
 * report() with flag 1 on the dates read back from the labels. Each query opens and closes the
 * shared Dbase around its own cursor.
 */
package com.selvilix.handlowiec.Reports;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityReportVat extends AppCompatActivity {
   /**
    * Output labels filled by report(); txtDataOd and txtDataDo also hold the selected range as
    * yyyy-MM-dd text, which the second picker reads back.
    */
   private TextView txtSumNetto,txtSum23,txtSum8,
                    txtSum5,txtSumBrutto,
                       txtDataOd,txtDataDo;
   /**
    * Currency formatter for the invoice locale, with pl_PL passed as the second argument to
    * BaseUtils.localeWalutaFaktura; every amount shown on this screen goes through it.
    */
   private NumberFormat numberFormatDutch;
   private Dbase dbase;
   private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_vat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //currency format for the invoice locale
        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(this, "pl_PL"));
        dbase = new Dbase(this);

        // component() must run before the listener and setText calls below, because it assigns the
        // view fields they use.
        component();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendarOd();
            }
        });


        txtDataOd.setText(BaseUtils.dataNowReport());
        txtDataDo.setText(BaseUtils.dataNowReport());

        // Flag 0 takes the default branch in report(), so the two dataNowReport() arguments are
        // not used for the query.
        report(BaseUtils.dataNowReport(),BaseUtils.dataNowReport(),0);
    }

    /**
     * Opens the 'from' picker preset to today; a chosen date is written to txtDataOd, and the
     * dismiss listener then opens the 'to' picker.
     */
    private void showCalendarOd(){

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityReportVat.this, new DatePickerDialog
                .OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newCal = Calendar.getInstance();
                newCal.set(Calendar.YEAR,year);
                newCal.set(Calendar.MONTH,month);
                // Calendar and DatePicker both count months from 0, so month is passed through
                // unchanged; for example, month 0 is formatted as 01.
                newCal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                Date date = newCal.getTime();
                String simpleDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                txtDataOd.setText(simpleDate);

            }
        }, year,month,day);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismiss fires after a date is set and also on cancel, so the 'to' picker opens
                // either way; on cancel the label keeps its earlier value.
                showCalendarDo();
            }
        });
        datePickerDialog.show();

    }
    /**
     * Opens the 'to' picker; its dismiss handler runs on both set and cancel, reads both labels
     * and reloads the report with flag 1.
     */
    private void showCalendarDo(){

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityReportVat.this, new DatePickerDialog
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

                String od = txtDataOd.getText().toString();
                String doo = txtDataDo.getText().toString();
                // Flag 1 makes report() use exactly these label strings as the BETWEEN bounds.
                report(od,doo,1);
                Toast.makeText(ActivityReportVat.this, "Data Od:"+od+" Data Do "+doo, Toast.LENGTH_SHORT).show();

            }
        });
        datePickerDialog.show();

    }
    /**
     * Fills the five amount labels for a range; flag 1 uses od and doo, and any other value
     * replaces both bounds with BaseUtils.dataNow().
     */
    private void report(String od, String doo,int flag_)
    {
        String dataOd = null, dataDo = null;
        switch (flag_)
        {

            default:
                 dataOd = BaseUtils.dataNow();
                 dataDo = BaseUtils.dataNow();
                break;

            case 1:
                dataOd = od;
                dataDo = doo;
                break;
        }

        dbase.open();
        // SUM without GROUP BY yields one row, which holds NULL when no header falls in the range,
        // so the loop runs once and the null branch shows zero. BETWEEN includes both bounds.
        Cursor sumTotal = dbase.rawQuery("SELECT  SUM(order_suma_rachunek_header )  FROM tabela_order_header WHERE order_data_time_header BETWEEN '"+dataOd+"' AND '"+dataDo+"'");
        if(sumTotal.moveToFirst())
            do {
                if (sumTotal.getString(0) != null) {
                    double total_sum = Double.parseDouble(sumTotal.getString(0));
                    txtSumBrutto.setText(numberFormatDutch.format(total_sum));
                } else {
                    txtSumBrutto.setText(numberFormatDutch.format(0.00));

                }

            } while (sumTotal.moveToNext());

        sumTotal.close();
        dbase.close();

        dbase.open();

        // The net total is summed over order lines by order_data_sprzedazy, which is a different
        // table and date column from the gross total above.
        Cursor sumTotalNetto = dbase.rawQuery("SELECT  SUM(order_cena_pozycja_nowa_mnoznik )  FROM tabela_order WHERE order_data_sprzedazy BETWEEN '"+dataOd+"' AND '"+dataDo+"'");
        if(sumTotalNetto.moveToFirst())
            do {
                if (sumTotalNetto.getString(0) != null) {
                    double total_sum = Double.parseDouble(sumTotalNetto.getString(0));
                    txtSumNetto.setText(numberFormatDutch.format(total_sum));
                } else {
                    txtSumNetto.setText(numberFormatDutch.format(0.00));

                }

            } while (sumTotalNetto.moveToNext());

        sumTotalNetto.close();
        dbase.close();

        double kwota23 = 0.00;
        double kwota8 = 0.00;
        double kwota5 = 0.00;

        dbase.open();

        // Reads each line's VAT rate and amount; rates are matched as the strings 23, 8 and 5 and
        // added up in the loop below.
        Cursor cursor = dbase.rawQuery("SELECT order_stawka_vat , order_kwota_vat FROM tabela_order WHERE order_data_sprzedazy BETWEEN '"+dataOd+"' AND '"+dataDo+"'");
        if(!cursor.moveToFirst())
        {
            txtSum23.setText(numberFormatDutch.format(0.00));
            txtSum8.setText(numberFormatDutch.format(0.00));
            txtSum5.setText(numberFormatDutch.format(0.00));

        }
        else
        {
            // rates with no rows in this range must not keep totals from an earlier range
            txtSum23.setText(numberFormatDutch.format(0.00));
            txtSum8.setText(numberFormatDutch.format(0.00));
            txtSum5.setText(numberFormatDutch.format(0.00));
        do {
            // Rows with any other rate string fail all three checks and are left out of every
            // label. Example: rows (23, 2.30) and (23, 4.60) leave kwota23 at 6.90.
            if(cursor.getString(0).equals("23"))
            {
                kwota23 += Double.parseDouble(cursor.getString(1));
                txtSum23.setText(numberFormatDutch.format(kwota23));
            }

            else if(cursor.getString(0).equals("8"))
            {
                kwota8 += Double.parseDouble(cursor.getString(1));
                txtSum8.setText(numberFormatDutch.format(kwota8));
            }

            else if(cursor.getString(0).equals("5"))
            {
                kwota5 += Double.parseDouble(cursor.getString(1));
                txtSum5.setText(numberFormatDutch.format(kwota5));
            }

        } while (cursor.moveToNext());
        }

           cursor.close();
        dbase.close();


    }
    /**
     * Returns true without inflating anything, so the action bar shows no extra items.
     */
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

                // The up arrow closes the screen; no break follows, so the call still falls
                // through to the superclass.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the view fields; it must run after setContentView, which supplies these ids.
     */
    private void component()
    {
        txtSumNetto = (TextView)findViewById(R.id.txtKwotaNetto);
        txtSum23 = (TextView)findViewById(R.id.txtKwota23);
        txtSum8 = (TextView)findViewById(R.id.txtKwota8);
        txtSum5 = (TextView)findViewById(R.id.txtKwota5);
        txtSumBrutto = (TextView)findViewById(R.id.txtKwotaBrutto);
        imageView = (ImageView)findViewById(R.id.imgCalendar);
        txtDataOd = (TextView)findViewById(R.id.txtDataOd);
        txtDataDo = (TextView)findViewById(R.id.txtDataDo);
    }

}
