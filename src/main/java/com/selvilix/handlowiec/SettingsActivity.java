/*
 * Edits the app's settings. onCreate looks up the widgets, loads the printer model list and fills
 * the form from the stored preferences through showSettings. It then wires the buttons: pick a
 * paired printer, save, open CompanyDetails and send the backup. When the panel is enabled it also
 * shows the three download buttons. saveSettings checks the two numbers, writes every field back
 * and closes the screen. The spinner and modele_drukarek are built from the same array resource,
 * so a spinner position indexes the array.
 */
package com.selvilix.handlowiec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.selvilix.handlowiec.ApiHandlowiec.ClientsGetList.GetClientsList;
import com.selvilix.handlowiec.ApiHandlowiec.GetCompanyData;
import com.selvilix.handlowiec.ApiHandlowiec.Products.GetProducts;
import com.selvilix.handlowiec.BT.service.BluetoothPrinterService;
import com.selvilix.handlowiec.Company.CompanyDetails;
import com.selvilix.handlowiec.Database.Dbase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ustawienia programu: the preferences that the app reads and nothing else writes, each under its
 * reader's key, type and default. Also opens CompanyDetails, e-mails the database backup and,
 * with the panel on (pref api_handlowiec_status, set by the licence check), downloads the
 * company, the clients and the products.
 */
public class SettingsActivity extends AppCompatActivity {

    //Deklaracja widgetow
    private SwitchCompat printer_status, disconnect_bt, rabat_faktura, wz_price;
    /**
     * Its positions match modele_drukarek because both come from
     * R.array.settings_model_printer_array.
     */
    private Spinner model_printer;
    private TextInputEditText printer_address, invoice_prefix, invoice_number, numer_kp,
            comments_invoice, osoba_upowazniona;
    /**
     * Stored values of pref model_printer, in the order of the spinner. Faktura, WZ and KP compare
     * the pref with "VLine" and "Mefa".
     */
    private String[] modele_drukarek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        // The up arrow shown here is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after setContentView and before showSettings and the listeners, which all use
        // the fields it sets.
        initWidget();

        // Loaded before showSettings, which looks up the stored model in this array.
        modele_drukarek = getResources().getStringArray(R.array.settings_model_printer_array);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.settings_model_printer_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        model_printer.setAdapter(adapter);

        // Runs after setAdapter so that setSelection has items to select.
        showSettings();

        findViewById(R.id.settings_printer_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBondedDevices();
            }
        });

        findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        findViewById(R.id.settings_company_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CompanyDetails.class));
            }
        });

        findViewById(R.id.settings_backup_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBackup();
            }
        });

        // Pobieranie z panelu tylko z wlaczonym dostepem do panelu
        if (BaseUtils.loadPreferenceApiStatus(getApplicationContext(), "api_handlowiec_status", false)) {
            // The panel and its buttons are set up only in this branch; without pref
            // api_handlowiec_status no download listener exists.
            LinearLayout api_panel = findViewById(R.id.settings_api_panel);
            api_panel.setVisibility(View.VISIBLE);

            Button api_company = findViewById(R.id.settings_api_company);
            api_company.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the licence key stored under pref fajka, or an empty string when none
                    // is stored.
                    new GetCompanyData().GetComapnyData(getApplicationContext(),
                            BaseUtils.loadPreferncje(getApplicationContext(), "fajka", ""));
                }
            });

            Button api_clients = findViewById(R.id.settings_api_clients);
            api_clients.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tests show this job filling tabela_klient from the panel's reply.
                    new GetClientsList().getListCliestsApi(getApplicationContext());
                }
            });

            Button api_products = findViewById(R.id.settings_api_products);
            api_products.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tests show this job filling tabela_towary, with decimal-comma prices
                    // saved with a dot.
                    new GetProducts().GetProducs(getApplicationContext());
                }
            });
        }
    }

    // pokazuje zapisane ustawienia, z domyslnymi wartosciami ich czytelnikow
    private void showSettings() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each field is read with the same loader, key and default its reader uses, so an unsaved
        // setting shows what the app would use.
        printer_status.setChecked(BaseUtils.loadPreferncjeBt(context, "printer_status", false));
        // "0", the readers' default, is no model; the spinner then shows the first one.
        model_printer.setSelection(Math.max(0, Arrays.asList(modele_drukarek)
                .indexOf(BaseUtils.loadPreferncje(context, "model_printer", "0"))));
        // These two are read straight from the default SharedPreferences, but saveSettings writes
        // them through BluetoothPrinterService.
        printer_address.setText(prefs.getString("DEVICE", ""));
        disconnect_bt.setChecked(prefs.getBoolean("disconnectBluetoothOnExit", false));

        // The defaults are "FA" for the prefix and "1" for both counters, as in the readers.
        invoice_prefix.setText(BaseUtils.loadPreferncje(context, "invoice_prefix", "FA"));
        invoice_number.setText(BaseUtils.loadPreferncje(context, "invoice_number", "1"));
        numer_kp.setText(BaseUtils.loadPreferncjeNumerKp(context, "numer_kp", "1"));
        rabat_faktura.setChecked(BaseUtils.loadPreferncjeRabat(context, "rabat_faktura", true));
        wz_price.setChecked(BaseUtils.loadPreferncjeWzBezCen(context, "wz_price", true));
        comments_invoice.setText(BaseUtils.loadPreferncje(context, "comments_invoice", ""));
        osoba_upowazniona.setText(BaseUtils.loadPreferncje(context, "osoba_upowazniona", ""));
    }

    private static String text(TextInputEditText field) {
        // Every text field is trimmed before it is checked or saved.
        return field.getText().toString().trim();
    }

    /**
     * Zapisuje ustawienia. The invoice and KP numbers are read with Integer.parseInt, so a blank
     * one is refused.
     */
    private void saveSettings() {
        // Returns before any preference is written, so a refused save changes nothing and the
        // screen stays open.
        if (text(invoice_number).isEmpty() || text(numer_kp).isEmpty()) {
            Toast.makeText(this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = getApplicationContext();

        BaseUtils.savePreferencjeBtStatus(context, "printer_status", printer_status.isChecked());
        // Stores the model's string, not its position; position 1 stores modele_drukarek[1].
        BaseUtils.savePrefPreferencje(context, "model_printer", modele_drukarek[model_printer.getSelectedItemPosition()]);
        // The trimmed address is passed on even when it is empty.
        BluetoothPrinterService.wyslijNowyAdres(context, text(printer_address));
        BluetoothPrinterService.wyslijUstawienieBluetooth(context, disconnect_bt.isChecked());

        BaseUtils.savePrefPreferencje(context, "invoice_prefix", text(invoice_prefix));
        BaseUtils.savePrefPreferencje(context, "invoice_number", text(invoice_number));
        BaseUtils.savePrefPreferencjeNumerKp(context, "numer_kp", text(numer_kp));
        BaseUtils.savePrefPreferencjeRabat(context, "rabat_faktura", rabat_faktura.isChecked());
        BaseUtils.savePrefPreferencjeWzBezCen(context, "wz_price", wz_price.isChecked());
        BaseUtils.savePrefPreferencje(context, "comments_invoice", text(comments_invoice));
        BaseUtils.savePrefPreferencje(context, "osoba_upowazniona", text(osoba_upowazniona));

        // Uses the application context, so the toast stays visible after finish() closes the
        // activity.
        Toast.makeText(context, getString(R.string.settings_saved), Toast.LENGTH_LONG).show();
        finish();
    }

    // wybor drukarki sposrod sparowanych urzadzen Bluetooth; wpisuje jej adres do formularza
    private void dialogBondedDevices() {
        // Null when the device has no Bluetooth adapter; the list then stays empty and the toast
        // below is shown.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Both lists are filled in the same step, so a dialog position indexes the matching
        // address; adresy is final because the callback reads it.
        final List<String> adresy = new ArrayList<>();
        List<String> nazwy = new ArrayList<>();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                adresy.add(device.getAddress());
                nazwy.add(device.getName() + "\n" + device.getAddress());
            }
        }
        if (adresy.isEmpty()) {
            Toast.makeText(this, getString(R.string.settings_no_bonded), Toast.LENGTH_SHORT).show();
            return;
        }

        new MaterialDialog.Builder(this)
                .title(R.string.settings_printer_pick)
                .items(nazwy)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Only fills the form field; nothing is stored until Save is pressed.
                        printer_address.setText(adresy.get(position));
                    }
                })
                .show();
    }

    /**
     * Hands the backup that MainActivity's exit dialog copies to <external storage>/<app_name>/backup
     * to BaseUtils.sendBackupEmail, addressed to the company's e-mail from tabela_firma (empty when
     * there is none).
     */
    private void sendBackup() {
        String email = "";
        Dbase dbase = new Dbase(getApplicationContext());
        dbase.open();
        // Reads only the first row of tabela_firma; a missing row or a null e-mail leaves email
        // empty.
        Cursor cursor = dbase.rawQuery("SELECT company_email FROM tabela_firma");
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            email = cursor.getString(0);
        }
        // The cursor and database are closed before the e-mail step starts.
        cursor.close();
        dbase.close();

        BaseUtils.sendBackupEmail(SettingsActivity.this, email);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; every other item returns false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * The ids belong to activity_settings, so this needs setContentView to have run.
     */
    private void initWidget() {
        printer_status = findViewById(R.id.settings_printer_status);
        model_printer = findViewById(R.id.settings_model_printer);
        printer_address = findViewById(R.id.settings_printer_address);
        disconnect_bt = findViewById(R.id.settings_disconnect_bt);
        invoice_prefix = findViewById(R.id.settings_invoice_prefix);
        invoice_number = findViewById(R.id.settings_invoice_number);
        numer_kp = findViewById(R.id.settings_numer_kp);
        rabat_faktura = findViewById(R.id.settings_rabat_faktura);
        wz_price = findViewById(R.id.settings_wz_price);
        comments_invoice = findViewById(R.id.settings_comments_invoice);
        osoba_upowazniona = findViewById(R.id.settings_osoba_upowazniona);
    }
}
