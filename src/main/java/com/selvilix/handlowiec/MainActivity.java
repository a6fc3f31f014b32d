/*
 * Main screen of the app. It builds the toolbar, a navigation drawer and a floating action menu,
 * each of which opens other screens. At startup it runs an access check (fajka) against a remote
 * API through Retrofit and stores the results in preferences. A 401 reply clears the stored key
 * and opens a password dialog; the key entered there goes to sendKeyImeiAndroid together with the
 * device id, and that method then runs fajka again. A failed check increments a stored counter and
 * may show a non-cancelable dialog that finishes the activity. When the "printer_status"
 * preference is on, controlReceiver follows broadcasts from the printer service and updates the
 * status text and progress bar. The back key asks for confirmation, and on exit the database file
 * is copied to external storage.
 */
package com.selvilix.handlowiec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ag.floatingactionmenu.OptionsFabLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.selvilix.handlowiec.BT.service.BluetoothPrinterService;
import com.selvilix.handlowiec.CSV.MainActivityCSV;
import com.selvilix.handlowiec.Customer.CustomerList;
import com.selvilix.handlowiec.Customer.CustomerNew;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Fajka.APIClient;
import com.selvilix.handlowiec.Fajka.APIInterface;
import com.selvilix.handlowiec.Fajka.POJO.AccessData;
import com.selvilix.handlowiec.Fajka.POJO.SendImei;
import com.selvilix.handlowiec.Invoice.InvoiceSaveList;
import com.selvilix.handlowiec.InvoiceNew.NewInvoice;
import com.selvilix.handlowiec.Products.ProductsList;
import com.selvilix.handlowiec.Products.ProductsNew;
import com.selvilix.handlowiec.RejestrDluznikow.RejestrDluznikow;
import com.selvilix.handlowiec.Reports.ActivityReportVat;
import com.selvilix.handlowiec.Reports.ReportQty.ActivityReportQty;
import com.selvilix.handlowiec.Wz.MainListWz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Passed to requestPermissions both on the first request and on the rationale retry, so both
     * answers reach onRequestPermissionsResult and pass its requestCode check.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Gates every Log.v call in controlReceiver.
     */
    public static final boolean V = true;
    public static final String  TAG  = "BluetoothPrint->";
    /**
     * Preference key for whether the printer is connected. controlReceiver writes true only on
     * BLUETOOTH_STATUS_POLACZONY, and false on a lost or failed connection.
     */
    public static final String STATUS_PRINTER_BT = "com.selvilix.handlowiec.bt_status";
    private CoordinatorLayout coordinatorLayout;
    private TextView textViewMail, txtVer, txtBtStatus;
    private ImageView imgLogo;
    private APIInterface apiInterface;
    private OptionsFabLayout fabWithOptions;
    private Dbase dbase;
    /**
     * Starts at 1. Each onFailure adds the stored "licznik" value to it and writes the sum back.
     * Because it is a field, the running total grows within one activity instance: with a stored
     * 1, the first failure gives 2 and stores 2, and the next failure reads 2 and gives 4.
     */
    private int ile = 1;
    /**
     * Read once in onCreate. It decides both whether controlReceiver is registered and whether
     * onDestroy unregisters it, which keeps the two calls paired.
     */
    private boolean drukarka_bt_statusu;
    /**
     * Static, so it outlives a single activity instance within the process. KOMENDA_URUCHOM sets
     * it and KOMENDA_WYJSCIE clears it; while it is false, controlReceiver drops every other
     * action.
     */
    private static boolean bluetoothPrinterServiceOn;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtBtStatus = findViewById(R.id.txtBtStatus);
        progressBar = findViewById(R.id.progressBarBT);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // Opened and closed at once, so this activity keeps no database handle; only the side
        // effects of open happen here at startup.
        dbase = new Dbase(getApplicationContext());
        dbase.open();
        dbase.close();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        txtVer = findViewById(R.id.textVer);
        txtVer.setText(BaseUtils.getApplicationVersionNumber(getApplicationContext()));

        initFabActionMenu();
        imgLogo = findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Printer support is opt-in through the "printer_status" preference, which defaults to
        // false. When it is off, no receiver is registered and the service is never started from
        // here.
        drukarka_bt_statusu = BaseUtils.loadPreferncjeBt(this, "printer_status", false);
        if (drukarka_bt_statusu) {
            // Lists the seven actions controlReceiver handles. The receiver is registered before
            // the service calls below, so broadcasts sent while the service starts are already
            // caught.
            IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selvilix.bluetooth_print.service.akcja.KOMUNIKAT");
        intentFilter.addAction("com.selvilix.bluetooth_print.service.akcja.KOMENDA_ODCZYT");
        intentFilter.addAction("com.selvilix.bluetooth_print.service.akcja.KOMENDA_ZAPIS");
        intentFilter.addAction("com.selvilix.bluetooth_print.service.akcja.KOMENDA_BLAD");
        intentFilter.addAction("com.selvilix.bluetooth_print.service.akcja.KOMENDA_URUCHOM");
        intentFilter.addAction("com.selvilix.bluetooth_print.service.akcja.KOMENDA_WYJSCIE");
        intentFilter.addAction("com.selvilix.bluetooth_print.service.akcja.BLUETOOTH");
        registerReceiver(controlReceiver, intentFilter);
            BluetoothPrinterService.sprawdzPaczke(getApplicationContext(), this);
            BluetoothPrinterService.wlaczSerwis(this);
        }


        new APIClient();
        // Must be assigned before fajka() below, which uses apiInterface straight away to build
        // its call.
        apiInterface = APIClient.getClient().create(APIInterface.class);

        // The check is asynchronous. Retrofit on Android delivers callbacks on the main thread, so
        // onResponse cannot run before onCreate returns, and textViewMail, assigned two lines
        // below, is set by the time it is used.
        fajka();
        View headerLayout = navigationView.getHeaderView(0);
        textViewMail = headerLayout.findViewById(R.id.textViewMail);

        // If storage permission is already granted, the directory is created now. Otherwise it is
        // created in onRequestPermissionsResult once the user grants permission.
        if (checkPermission(this)) {
            BaseUtils.createDir(this);
        } else {
            requestPermission();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressBar.setVisibility(View.INVISIBLE);
        // Unregisters only when onCreate registered the receiver. Unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (drukarka_bt_statusu) unregisterReceiver(controlReceiver);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, and only a second back press reaches the default
        // handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_customer) {
            Intent intent = new Intent(getApplicationContext(), CustomerList.class);
            startActivity(intent);
        } else if (id == R.id.nav_products) {
            Intent intent = new Intent(getApplicationContext(), ProductsList.class);
            startActivity(intent);

        } else if (id == R.id.nav_invoice) {
            Intent intent = new Intent(getApplicationContext(), InvoiceSaveList.class);
            startActivity(intent);
        } else if (id == R.id.nav_wz) {
            Intent intent = new Intent(getApplicationContext(), MainListWz.class);
            startActivity(intent);

        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_report_sales_vate) {
            Intent intent = new Intent(getApplicationContext(), ActivityReportVat.class);
            startActivity(intent);
        } else if (id == R.id.nav_rozliczenia) {
            Intent intent = new Intent(getApplicationContext(), RejestrDluznikow.class);
            startActivity(intent);

        } else if (id == R.id.nav_raport_qty) {
            Intent intent = new Intent(getApplicationContext(), ActivityReportQty.class);
            startActivity(intent);

        } else if (id == R.id.nav_generate_csv) {
            Intent intent = new Intent(getApplicationContext(), MainActivityCSV.class);
            startActivity(intent);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so this method adds no items to the
        // toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the floating action menu: the three mini fabs open the screens for creating a
     * customer, an invoice and a product.
     */
    private void initFabActionMenu() {

        fabWithOptions = findViewById(R.id.fab_l);
        // These are colour resource ids, not colour values; the layout class resolves them.
        fabWithOptions.setMiniFabsColors(
                R.color.blue_grey_800,
                R.color.blue_grey_700,
                R.color.blue_grey_600
        );


        fabWithOptions.setMainFabOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(MainActivity.this, "Main fab clicked!", Toast.LENGTH_SHORT)
                        .show();
            }
        });


        fabWithOptions.setMiniFabSelectedListener(new OptionsFabLayout.OnMiniFabSelectedListener() {
            @Override
            public void onMiniFabSelected(MenuItem fabItem) {
                // Ids not listed here fall through the switch and do nothing.
                switch (fabItem.getItemId()) {
                    case R.id.fab_link_customer: {

                        Intent intent = new Intent(getApplicationContext(), CustomerNew.class);
                        startActivity(intent);

                        break;
                    }
                    case R.id.fab_link_invoice: {

                        Intent intent = new Intent(getApplicationContext(), NewInvoice.class);
                        startActivity(intent);

                        break;
                    }
                    case R.id.fab_link_products: {

                        Intent intent = new Intent(getApplicationContext(), ProductsNew.class);
                        startActivity(intent);
                        break;
                    }

                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, back goes on to onBackPressed, which closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            // Returning true consumes the back key, so with the drawer closed the activity is
            // never finished straight from the key; leaving always goes through the confirmation
            // dialog.
            dialogExitEndApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only the positive button has a callback; cancel just dismisses the dialog and the app stays
     * open.
     */
    private void dialogExitEndApp() {

        Log.i("Handlowiec", "End app Handlowiec");
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.app_name_mobilny)
                .content(R.string.content_exit_app)
                .positiveText(R.string.potwierdz)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Runs before the backup whether or not "printer_status" started the
                        // service in onCreate.
                        BluetoothPrinterService.wyslijAkcjeRozlaczIWyjdz(getApplicationContext());
                        // Copy the database to external storage as a backup before exiting
                        try {
                            File sd = Environment.getExternalStorageDirectory();

                            // The backup runs only when external storage is writable. Otherwise it
                            // is skipped silently, with no toast, and the app still finishes.
                            if (sd.canWrite()) {

                                String currentDBPath = getDatabasePath("handlowiec.db").getPath();
                                String backupDBPath = getString(R.string.app_name) + "/backup/handlowiec.db";
                                File currentDB = new File(currentDBPath);
                                // The target is the backup subfolder of the app_name folder on
                                // external storage, and it is overwritten on every exit. If that
                                // folder is missing, FileOutputStream throws, the catch below logs
                                // the error, and finish still runs.
                                File backupDB = new File(sd, backupDBPath);
                                if (currentDB.exists()) {
                                    FileChannel src = new FileInputStream(currentDB).getChannel();
                                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                                    // Copies src.size() bytes, starting from position 0, into the
                                    // destination channel.
                                    dst.transferFrom(src, 0, src.size());
                                    src.close();
                                    dst.close();
                                }
                                // Shown whenever storage is writable and no exception occurred,
                                // including when no database file exists yet.
                                Toast.makeText(getApplication(), getString(R.string.backup_succesful), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        // Reached in every outcome: backup done, skipped or failed.
                        finish();
                    }
                }).show();
    }


    /**
     * Cannot be cancelled by back or by tapping outside, so the user must either enter a key or
     * press cancel, and cancel finishes the activity. The input is masked as a password.
     */
    private void dialogFajka() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.app_name_fajka)
                .content(R.string.content_fajka_desc)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(R.string.input_hint, R.string.input_null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        String text = input.toString().trim();
                        // The trimmed key is stored before it is checked. With no device id, the
                        // app finishes and the key stays stored for the next launch's fajka.
                        BaseUtils.savePrefPreferencje(getApplicationContext(), "fajka", text);
                        String android_id = BaseUtils.getnumberAndroid(MainActivity.this);
                        if (!TextUtils.isEmpty(android_id))
                            sendKeyImeiAndroid(text, android_id);
                        else
                            finish();
                    }
                })

                .positiveText(R.string.potwierdz)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }).show();
    }

    private void fajka() {
        // Sends the stored key, or "0" when none is stored, along with the device id. Only codes
        // 200 and 401 in the response body are acted on.
        String key = BaseUtils.loadPreferncje(this, "fajka", "0");
        String android_id = BaseUtils.getnumberAndroid(this);
        Call<AccessData> call = apiInterface.dogetAccess(key, android_id);
        call.enqueue(new Callback<AccessData>() {
            @Override
            public void onResponse(Call<AccessData> call, Response<AccessData> response) {
                AccessData data = response.body();
                try {
                    // response.body() is null for a non-2xx HTTP reply, so reading data.code
                    // throws, and the empty catch below turns that into doing nothing. Only codes
                    // carried inside a successful body reach this switch.
                    switch (data.code) {
                        case 200:
                            textViewMail.setText(data.company);
                            // A successful check resets the failure counter to 1 and marks access
                            // as granted. A later offline start can then get through onFailure as
                            // long as the counter stays within BaseUtils.testing().
                            BaseUtils.savePrefPreferencjeLicznik(MainActivity.this, "licznik", 1);
                            BaseUtils.savePreferencjeAccess(MainActivity.this, "access", true);
                            // A panel_access of 1 maps to true; any other value maps to false.
                            boolean status_api = (data.panel_access == 1) ? true : false;
                            BaseUtils.savePreferenceApiStatus(getApplicationContext(), "api_handlowiec_status", status_api);

                            // When the server flags info as 1, its note is shown in a snackbar
                            // centred on the screen.
                            if (data.info == 1) {
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, data.note, Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                CoordinatorLayout.LayoutParams params =
                                        (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
                                params.gravity = Gravity.CENTER;
                                sbView.setLayoutParams(params);
                                sbView.setBackgroundColor(Color.parseColor("#006064"));
                                TextView textView = sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                snackbar.show();

                            }
                            break;
                        case 401:
                            Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_SHORT).show();
                            // Clears the stored key and access before asking for a new key. While
                            // the dialog is open, an offline restart sees access false and is sent
                            // to the exit dialog.
                            BaseUtils.savePrefPreferencje(MainActivity.this, "fajka", "");
                            BaseUtils.savePreferencjeAccess(MainActivity.this, "access", false);
                            dialogFajka();
                            break;
                    }
                } catch (NullPointerException e) {

                }
            }

            @Override
            public void onFailure(Call<AccessData> call, Throwable t) {
                // A failed network call shows a "no internet" snackbar at the bottom, then runs
                // two separate exit checks.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                CoordinatorLayout.LayoutParams params =
                        (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                sbView.setLayoutParams(params);
                sbView.setBackgroundColor(Color.parseColor("#006064"));
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
                int count = BaseUtils.loadPreferncjeLicznik(getApplicationContext(), "licznik", 1);
                // Adds the stored count to the running field and saves the total; see the worked
                // example on the ile field.
                ile += count;
                BaseUtils.savePrefPreferencjeLicznik(MainActivity.this, "licznik", ile);
                // Once the saved total is above BaseUtils.testing(), the user must confirm a
                // dialog that finishes the activity.
                if (ile > BaseUtils.testing()) {
                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(MainActivity.this);
                    dialog.title(R.string.app_name_mobilny);
                    dialog.content(R.string.content_error_net);
                    dialog.positiveText(R.string.potwierdz);
                    dialog.cancelable(false);
                    dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).show();

                }
                // This check is independent of the one above, so both dialogs can show at once.
                // With no stored access the default false applies, so an offline start before any
                // 200 reply ends here.
                boolean access = BaseUtils.loadPreferncjeAccess(getApplicationContext(), "access", false);
                if (!access) {

                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(MainActivity.this);
                    dialog.title(R.string.app_name_mobilny);
                    dialog.content(R.string.content_error_net);
                    dialog.positiveText(R.string.potwierdz);
                    dialog.cancelable(false);
                    dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).show();

                }
            }
        });
    }

    /**
     * Registers the entered key with the device id. Both handled replies call fajka again, so the
     * result is confirmed by a fresh access check rather than read from this reply.
     */
    private void sendKeyImeiAndroid(final String text, String android_id) {
        Call<SendImei> call = apiInterface.sendIMEI(text, android_id);
        call.enqueue(new Callback<SendImei>() {
            @Override
            public void onResponse(Call<SendImei> call, Response<SendImei> response) {
                SendImei data = response.body();
                switch (data.code) {
                    case 200:
                        // Stores the key again, so a key from the dialog is kept even if another
                        // path changed the preference in between.
                        BaseUtils.savePrefPreferencje(getApplicationContext(), "fajka", text);
                        Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_SHORT).show();
                        fajka();
                        break;
                    case 401:
                        // Access is set to false and fajka runs again. If the server still answers
                        // 401 there, the key dialog reopens.
                        BaseUtils.savePreferencjeAccess(getApplicationContext(), "access", false);
                        fajka();
                        break;
                }
            }

            @Override
            public void onFailure(Call<SendImei> call, Throwable t) {
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.app_name_mobilny)
                        .content(R.string.content_error_net)
                        .positiveText(R.string.potwierdz)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Sets the counter to testing()+1 before finishing. On the next
                                // launch, a failed fajka computes ile = 1 + (testing()+1) =
                                // testing()+2, which is above testing(), so the exit dialog
                                // appears on the first failure.
                                BaseUtils.savePrefPreferencjeLicznik(getApplicationContext(), "licznik", (BaseUtils.testing()) + 1);
                                finish();
                            }
                        }).show();
                // Cancels the failed call after the dialog is shown; the dialog does not depend on
                // the call.
                call.cancel();
            }
        });

    }


    private boolean checkPermission(Context context) {
        // True only when WRITE_EXTERNAL_STORAGE is currently granted to this app.
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {

            // An empty result array means the request was interrupted; nothing is done and no
            // directory is created.
            if (grantResults.length > 0) {
                boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storageAccepted) {
                    BaseUtils.createDir(this);
                    // The snackbars are anchored to the fab's root view, which is the window
                    // content, so they appear whatever layout holds the fab.
                    Snackbar.make(fabWithOptions.getRootView(), "Permission Granted, Now you can access data phone.", Snackbar.LENGTH_LONG).show();
                } else {

                    Snackbar.make(fabWithOptions.getRootView(), "Permission Denied, You cannot access data phone.", Snackbar.LENGTH_LONG).show();

                    // The rationale dialog is offered only on API 23 and up, and only when the
                    // system says a rationale should be shown. Otherwise the app goes on without
                    // the directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            BaseUtils.showMessageOKCancel(MainActivity.this, "Program potrzebuje dostępu do karty SD telefonu ",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Uses the same request code, so the user's answer
                                            // comes back into this method and can lead to another
                                            // rationale.
                                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    PERMISSION_REQUEST_CODE);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining the rationale closes the activity.
                                            finish();
                                        }
                                    });
                        }
                    }

                }
            }
        }

    }

    /**
     * The first block tracks whether the printer service is running, from start and exit commands.
     * Every later branch runs only while it is running, and only the BLUETOOTH and KOMUNIKAT
     * actions change the UI; the others just log.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String akcja = intent.getAction();


            if (akcja.equals("com.selvilix.bluetooth_print.service.akcja.KOMENDA_URUCHOM")) {
                if (V) Log.v(TAG, "Receiver - komenda uruchom");
                bluetoothPrinterServiceOn = true;

                if (V) Log.v(TAG, "Receiver - Polaczenie utracone");


            } else if (akcja.equals("com.selvilix.bluetooth_print.service.akcja.KOMENDA_WYJSCIE")) {
                if (V) Log.v(TAG, "Receiver - komenda wyjście");

                if(V) Log.v(TAG, "Receiver - Polaczenie utracone");

                bluetoothPrinterServiceOn = false;
            }


            if (!bluetoothPrinterServiceOn) return;


            if (akcja.equals("com.selvilix.bluetooth_print.service.akcja.KOMENDA_ODCZYT")) {
                if (V) Log.v(TAG, "Receiver - komenda odczyt");

            } else if (akcja.equals("com.selvilix.bluetooth_print.service.akcja.KOMENDA_ZAPIS")) {
                if (V) Log.v(TAG, "Receiver - komenda zapis");

            } else if (akcja.equals("com.selvilix.bluetooth_print.service.akcja.KOMENDA_BLAD")) {
                if (V) Log.v(TAG, "Receiver - komenda błąd");

            } else if (akcja.equals("com.selvilix.bluetooth_print.service.akcja.BLUETOOTH")) {

                // A missing extra yields BLUETOOTH_NONE, which matches no case below, so nothing
                // happens.
                int status_kod = intent.getIntExtra("com.selvilix.bluetooth_print.service.extra.STATUS_BLUETOOTH", BluetoothPrinterService.BLUETOOTH_NONE);

                switch (status_kod) {
                    case BluetoothPrinterService.BLUETOOTH_WLACZANIE:
                        if (V) Log.v(TAG, "Receiver - bluetooth włączanie");
                        break;

                    case BluetoothPrinterService.BLUETOOTH_WLACZONY:
                        if (V) Log.v(TAG, "Receiver - bluetooth włączony");
                        break;

                    case BluetoothPrinterService.BLUETOOTH_STATUS_NASLUCHIWANIE:
                        if (V) Log.v(TAG, "Receiver - bluetooh nasłuchiwanie");
                        break;

                    case BluetoothPrinterService.BLUETOOTH_STATUS_LACZENIE:
                        if (V) Log.v(TAG, "Receiver - łączenie z drukarką");
                      // A connection attempt shows the progress bar. Only
                      // BLUETOOTH_STATUS_POLACZONY hides it again; a lost or failed connection
                      // leaves its visibility as it was.
                      txtBtStatus.setText(R.string.printer_connected);
                       progressBar.setVisibility(View.VISIBLE);
                        break;

                    case BluetoothPrinterService.BLUETOOTH_STATUS_POLACZONY:
                        if (V) Log.v(TAG, "Receiver - połączony z drukarką");
                        Toast.makeText(MainActivity.this, "Drukarka gotowa do pracy jest podłączona", Toast.LENGTH_SHORT).show();
                        txtBtStatus.setText(R.string.printer_bt_ready);
                      progressBar.setVisibility(View.INVISIBLE);
                       // The only place STATUS_PRINTER_BT is set to true. The two cases below
                       // reset it to false.
                       BaseUtils.savePreferencjeBtStatus(getApplicationContext(),STATUS_PRINTER_BT, true);
                        break;
                    case BluetoothPrinterService.BLUETOOTH_STATUS_POLACZENIE_UTRACONE:
                        if (V) Log.v(TAG, "Receiver - połączenie z drukarką utracone");
                        txtBtStatus.setText(R.string.printer_bt_lost);
                        BaseUtils.savePreferencjeBtStatus(getApplicationContext(),STATUS_PRINTER_BT, false);
                        break;

                    case BluetoothPrinterService.BLUETOOTH_STATUS_POLACZENIE_NIEUDANE:
                        if (V) Log.v(TAG, "Receiver - połączenie z drukarką nieudane");
                        BaseUtils.savePreferencjeBtStatus(getApplicationContext(),STATUS_PRINTER_BT, false);
                        break;


                }


            } else if (akcja.equals("com.selvilix.bluetooth_print.service.akcja.KOMUNIKAT")) {
                // A service message is shown as a toast only when the extra is present. Like the
                // other actions, it is ignored while bluetoothPrinterServiceOn is false.
                String msg = intent.getStringExtra("com.selvilix.bluetooth_print.service.extra.TRESC_KOMUNIKATU");
                if (msg != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

        }
    };


}
