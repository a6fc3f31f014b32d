/*
 * Tests the company details screen as the settings screen launches it. A helper seeds one old
 * company row, clicks the settings button and builds CompanyDetails from the intent that click
 * started. The tests then type into the form and press the save menu item. Finally they read
 * tabela_firma back through rows(), which flattens every row into eleven values, to see whether
 * the single row was replaced or left alone.
 */
package com.selvilix.handlowiec.Company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;
import com.selvilix.handlowiec.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsTest {

    /**
     * The order matches the columns selected in rows(), because the save test compares them
     * position by position. company_city lands in the company_adress1 column.
     */
    private static final int[] FIELDS = {R.id.company_name, R.id.company_nip, R.id.company_city,
            R.id.company_adress_2, R.id.company_adress_3, R.id.company_phone, R.id.company_mobile,
            R.id.company_fax, R.id.company_email, R.id.company_web, R.id.company_bank};

    private final Application app = RuntimeEnvironment.getApplication();

    /** An old company row, then CompanyDetails as the settings screen's button starts it. */
    private CompanyDetails openFromSettings() {
        Dbase dbase = new Dbase(app);
        dbase.open();
        dbase.execSQL("INSERT INTO tabela_firma (company_name, company_vat, company_adress1) VALUES ('Stara firma', '111', 'Radom')");
        dbase.close();
        Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.settings_company_details).performClick();
        // This also proves the settings button targets CompanyDetails before its intent is reused
        // to build the screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CompanyDetails.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CompanyDetails.class, started).setup().get();
    }

    private static String[] rows() {
        Dbase dbase = new Dbase(RuntimeEnvironment.getApplication());
        dbase.open();
        Cursor c = dbase.rawQuery("SELECT company_name, company_vat, company_adress1, company_adress2, company_adress3, company_phone, company_mobile, company_fax, company_email, company_web, company_bank FROM tabela_firma");
        // Eleven slots per row, so one stored company gives length 11 and two would give 22.
        String[] out = new String[c.getCount() * 11];
        // r advances once per cursor row, so row r fills slots r*11 to r*11+10.
        for (int r = 0; c.moveToNext(); r++) for (int i = 0; i < 11; i++) out[r * 11 + i] = c.getString(i);
        c.close();
        dbase.close();
        return out;
    }

    @Test
    public void savingReplacesTheCompanyRow() {
        CompanyDetails a = openFromSettings();
        assertEquals("Stara firma", ((TextView) a.findViewById(R.id.company_name)).getText().toString());
        assertEquals("Radom", ((TextView) a.findViewById(R.id.company_city)).getText().toString());

        // The apostrophe in the name has to come back unchanged from the database.
        String[] typed = {"Hurtownia O'Brien", "5250001009", "Warszawa", "00-950", "Marszałkowska 1",
                "22 111 22 33", "600 100 200", "22 111 22 34", "biuro@obrien.pl", "www.obrien.pl",
                "PL61109010140000071219812874"};
        for (int i = 0; i < FIELDS.length; i++) ((TextView) a.findViewById(FIELDS[i])).setText(typed[i]);
        shadowOf(a).clickMenuItem(R.id.save_company);

        // Matching exactly eleven typed values means one row remains: the save replaced the old
        // row instead of adding a second.
        assertEquals(java.util.Arrays.asList(typed), java.util.Arrays.asList(rows()));
        assertEquals(app.getString(R.string.company_save), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aBlankNameSavesNothingAndShowsTheSnackbar() {
        CompanyDetails a = openFromSettings();
        ((TextView) a.findViewById(R.id.company_name)).setText("  ");
        ((TextView) a.findViewById(R.id.company_city)).setText("Kraków");
        // A name of two spaces counts as empty, so the save is refused.
        shadowOf(a).clickMenuItem(R.id.save_company);
        // The snackbar appears through the main looper, so the looper is idled before the view is
        // looked up.
        ShadowLooper.idleMainLooper();

        TextView snack = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.empty_field), snack.getText().toString());
        assertFalse(a.isFinishing());
        String[] row = rows();
        // There is still one row, with the old name and city, so the typed city was not written
        // either.
        assertEquals(11, row.length);
        assertEquals("Stara firma", row[0]);
        assertEquals("Radom", row[2]);
    }
}
