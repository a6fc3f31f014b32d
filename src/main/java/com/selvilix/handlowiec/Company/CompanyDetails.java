/*
 * Edits the single company record kept in tabela_firma. On creation the eleven text fields are
 * bound and then filled from the first stored row, if any. The save menu action requires a
 * non-empty name, then replaces everything in the table with the current field values and closes
 * the screen. dbase is opened and closed around each separate database step.
 */
package com.selvilix.handlowiec.Company;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

public class CompanyDetails extends AppCompatActivity {

    private TextInputEditText editName;
    private TextInputEditText editVat;
    /**
     * Despite its name, this field is loaded from and saved to company_adress1.
     */
    private TextInputEditText editCity;
    private TextInputEditText editAdress2;
    private TextInputEditText editAdress3;
    private TextInputEditText editPhone;
    private TextInputEditText editMobile;
    private TextInputEditText editFax;
    private TextInputEditText editEmail;
    private TextInputEditText editWebsite;
    private TextInputEditText editBank;

    private Dbase dbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);
        setTitle(R.string.company_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //region baza danych
        dbase = new Dbase(getApplicationContext());
        //endregion

        viewsEdit();
        // viewsEdit must run first, because showCompany writes straight into the bound fields.
        showCompany();
    }
//region insert select

    private void insertCompany() {
        // Every existing row is deleted before the insert, so after a save the table holds exactly
        // the one row written here; the delete runs in its own open and close before the insert.
        dbase.open();
        dbase.execSQL("DELETE FROM tabela_firma");
        dbase.close();
        // Values are trimmed; a blank field is stored as an empty string rather than NULL.
        String nazwa = editName.getText().toString().trim();
        String nip = editVat.getText().toString().trim();
        String adres1 = editCity.getText().toString().trim();
        String adres2 = editAdress2.getText().toString().trim();
        String adres3 = editAdress3.getText().toString().trim();
        String telefon = editPhone.getText().toString().trim();
        String telefonKomorkowy = editMobile.getText().toString().trim();
        String fax = editFax.getText().toString().trim();
        String email = editEmail.getText().toString().trim();
        String web = editWebsite.getText().toString().trim();
        String bank = editBank.getText().toString().trim();

        dbase.open();
        // sqlEscapeString wraps each value in single quotes and doubles any quote inside it, so
        // it's is written as 'it''s'. The eleven values follow the same order as the column list.
        dbase.execSQL("INSERT INTO tabela_firma (" +
                "company_name ," +
                "company_vat , " +
                "company_adress1 , " +
                "company_adress2 , " +
                "company_adress3 , " +
                "company_phone , " +
                "company_mobile , " +
                "company_fax , " +
                "company_email , " +
                "company_web , " +
                "company_bank)" +
                "VALUES (" +
                DatabaseUtils.sqlEscapeString(nazwa) + " , " +
                DatabaseUtils.sqlEscapeString(nip) + " , " +
                DatabaseUtils.sqlEscapeString(adres1) + " , " +
                DatabaseUtils.sqlEscapeString(adres2) + " , " +
                DatabaseUtils.sqlEscapeString(adres3) + " , " +
                DatabaseUtils.sqlEscapeString(telefon) + " , " +
                DatabaseUtils.sqlEscapeString(telefonKomorkowy) + " , " +
                DatabaseUtils.sqlEscapeString(fax) + " , " +
                DatabaseUtils.sqlEscapeString(email) + " , " +
                DatabaseUtils.sqlEscapeString(web) + " , " +
                DatabaseUtils.sqlEscapeString(bank) + ")");
        dbase.close();
        Toast.makeText(getApplicationContext(), getString(R.string.company_save), Toast.LENGTH_LONG).show();
    }

    private void showCompany() {
        // A SQLiteException is only printed; the fields then keep the content from the layout.
        try {
            dbase.open();
            String sqlSelect = "SELECT company_name ,company_vat , company_adress1 , company_adress2 , company_adress3 , company_phone , company_mobile , company_fax , company_email , company_web , company_bank FROM tabela_firma";
            Cursor cursor = dbase.rawQuery(sqlSelect);
            // Only the first row is read; an empty table leaves every field as laid out.
            if (cursor.moveToFirst()) {
                editName.setText(cursor.getString(0));
                editVat.setText(cursor.getString(1));
                editCity.setText(cursor.getString(2));
                editAdress2.setText(cursor.getString(3));
                editAdress3.setText(cursor.getString(4));
                editPhone.setText(cursor.getString(5));
                editMobile.setText(cursor.getString(6));
                editFax.setText(cursor.getString(7));
                editEmail.setText(cursor.getString(8));
                editWebsite.setText(cursor.getString(9));
                editBank.setText(cursor.getString(10));
            }
            cursor.close();
            dbase.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_company, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.save_company: {
                // The name is the only required field; whitespace alone counts as empty because of
                // the trim.
                if (editName.getText().toString().trim().isEmpty()) {
                    BaseUtils.hideKeyboard(getApplicationContext());
                    Snackbar snackbar = Snackbar.make(editName.getRootView(), getString(R.string.empty_field), Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    // The warning shows as white text on a red bar.
                    snackbarView.setBackgroundColor(Color.RED);
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    // Saving closes the screen immediately after the confirmation toast.
                    insertCompany();
                    finish();
                }
                return true;
            }
            // There is no break or return here, so Up closes the screen and then falls through to
            // return false.
            case android.R.id.home: {
                finish();
            }

        }
        return false;
    }


// Pola wyświetlane

    private void viewsEdit() {
        // The view ids differ from the field names in places: company_nip binds editVat and
        // company_city binds editCity.
        this.editName = findViewById(R.id.company_name);
        this.editVat = findViewById(R.id.company_nip);
        this.editCity = findViewById(R.id.company_city);
        this.editAdress2 = findViewById(R.id.company_adress_2);
        this.editAdress3 = findViewById(R.id.company_adress_3);
        this.editPhone = findViewById(R.id.company_phone);
        this.editMobile = findViewById(R.id.company_mobile);
        this.editFax = findViewById(R.id.company_fax);
        this.editEmail = findViewById(R.id.company_email);
        this.editWebsite = findViewById(R.id.company_web);
        this.editBank = findViewById(R.id.company_bank);
    }

}
