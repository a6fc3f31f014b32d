/*
 * Runs MainActivity under Robolectric and checks its jobs through what it leaves behind: toasts,
 * dialogs, saved preferences, started activities and services, and files. Each test gets a fresh
 * PanelServer on a free port, and APIClient.BASE_URL, a static shared by all tests, is pointed at
 * it and restored afterwards, so the licence check at start talks to that server or, in one test,
 * to a closed port. Replies and broadcasts arrive on the main looper, so the tests idle it before
 * reading results.
 */
package com.selvilix.handlowiec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.selvilix.handlowiec.BT.service.BluetoothPrinterService;
import com.selvilix.handlowiec.CSV.MainActivityCSV;
import com.selvilix.handlowiec.Customer.CustomerList;
import com.selvilix.handlowiec.Customer.CustomerNew;
import com.selvilix.handlowiec.Fajka.APIClient;
import com.selvilix.handlowiec.Invoice.InvoiceSaveList;
import com.selvilix.handlowiec.InvoiceNew.NewInvoice;
import com.selvilix.handlowiec.Products.ProductsList;
import com.selvilix.handlowiec.Products.ProductsNew;
import com.selvilix.handlowiec.RejestrDluznikow.RejestrDluznikow;
import com.selvilix.handlowiec.Reports.ActivityReportVat;
import com.selvilix.handlowiec.Reports.ReportQty.ActivityReportQty;
import com.selvilix.handlowiec.Wz.MainListWz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.PanelServer;

/**
 * MainActivity's jobs; the start itself (screen, tables, version, folders) is StartApp. The licence
 * check runs at every start against the stand-in server (stubs/), which refuses every key.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of the broadcast and service action names; the tests append the command name, as in
     * ROZLACZ_I_WYJDZ or BLUETOOTH.
     */
    private static final String AKCJA = "com.selvilix.bluetooth_print.service.akcja.";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private PanelServer panel;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, read back with getPort, so runs do not clash
        // over a fixed port.
        panel = PanelServer.start(0);
        // The old value is kept so tearDown can put the static field back for the tests that
        // follow.
        baseUrl = APIClient.BASE_URL;
        APIClient.BASE_URL = "http://localhost:" + panel.getPort() + "/";
        // Storage is granted by default so start-up passes without a permission request; the
        // permission test denies it again.
        shadowOf(app).grantPermissions(STORAGE);
    }

    @After
    public void tearDown() {
        APIClient.BASE_URL = baseUrl;
        panel.stop();
    }

    /**
     * setup() runs create, start and resume, so whatever MainActivity starts in those steps has
     * begun when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper, where Retrofit's replies land, until done (bounded: a busy machine). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A twenty-second bound: the loop polls every 50 ms, idling the looper between sleeps, and
        // the final assert fails the test if done never turns true.
        long end = System.currentTimeMillis() + 20000;
        // Idling once before the first check delivers anything already posted, so an answer that
        // is ready returns without sleeping.
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int stringId) {
        return app.getString(stringId);
    }

    @Test
    public void refusedLicenceAsksForTheKeyAndATypedKeyIsRefusedAgain() throws Exception {
        // A fixed device id and a key already stored under fajka, so the refusal at start has a
        // stored key to clear.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        BaseUtils.savePrefPreferencje(app, "fajka", "stary-klucz");
        MainActivity a = start();
        // Exactly one toast marks the answer at start; the count reaches two only after the typed
        // key is sent.
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        assertEquals("Klucz licencji nie został przyjęty", ShadowToast.getTextOfLatestToast());
        // The default passed here is 0, so reading back the empty string shows the stored key was
        // overwritten.
        assertEquals("", BaseUtils.loadPreferncje(app, "fajka", "0"));
        // The default is true, so false here means the refusal stored false for access.
        assertFalse(BaseUtils.loadPreferncjeAccess(app, "access", true));
        MaterialDialog key = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(key.isShowing());
        assertEquals(text(R.string.app_name_fajka), key.getTitleView().getText().toString());
        assertEquals("", key.getInputEditText().getText().toString());

        // The typed key keeps its surrounding spaces; the test checks only that it is refused
        // again and that a new key dialog follows.
        key.getInputEditText().setText(" KLUCZ-2024 ");
        key.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);

        assertEquals("Klucz licencji nie został przyjęty", ShadowToast.getTextOfLatestToast());
        assertFalse(BaseUtils.loadPreferncjeAccess(app, "access", true));
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(key, again);
        assertFalse(a.isFinishing());
        // The activity finishes only after NEGATIVE on the key dialog, not after the refusal
        // itself.
        again.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withNoServerEachStartIsCountedAndTheAppBlocksWithoutAccessOrPastTheLimit() throws Exception {
        // Binding port 0 and closing the socket leaves a port with nothing listening, so every
        // call to the API fails to connect.
        ServerSocket closed = new ServerSocket(0);
        APIClient.BASE_URL = "http://localhost:" + closed.getLocalPort() + "/";
        closed.close();

        // Never licensed: blocked at the first failure.
        MainActivity a = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog blocked = ShadowDialog.getLatestDialog();
        // Read with a default of 1, the counter is 2 after one failing start; the later steps show
        // each failure adds one.
        assertEquals(2, (int) BaseUtils.loadPreferncjeLicznik(app, "licznik", 1));
        assertEquals(text(R.string.content_error_net), ((MaterialDialog) blocked).getContentView().getText().toString());
        // Not cancelable, so back does not dismiss it; the positive button finishes the activity.
        assertFalse(shadowOf(blocked).isCancelable());
        ((MaterialDialog) blocked).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());

        // Licensed before (the prefs a passed check leaves), one failure short of the limit: let in.
        BaseUtils.savePreferencjeAccess(app, "access", true);
        // One below BaseUtils.testing(), so this failing start lifts the counter to exactly that
        // value without blocking.
        BaseUtils.savePrefPreferencjeLicznik(app, "licznik", BaseUtils.testing() - 1);
        a = start();
        waitFor(() -> BaseUtils.loadPreferncjeLicznik(app, "licznik", 1) == BaseUtils.testing());
        // The extra idle lets any dialog the failure might post appear before checking that the
        // latest is still the old one.
        ShadowLooper.idleMainLooper();
        assertEquals(blocked, ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());

        // The next failing start passes the limit.
        a = start();
        // blocked is captured by the lambda, so the wait ends only when a different dialog
        // appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != blocked);
        // testing() + 1 is reached on this start and now blocks even with access stored.
        assertEquals(BaseUtils.testing() + 1, (int) BaseUtils.loadPreferncjeLicznik(app, "licznik", 1));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachDrawerItemAndEachMiniButtonOpensItsScreen() {
        MainActivity a = start();
        ShadowActivity shadow = shadowOf(a);
        Menu drawer = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays: the item at index i must open the activity at
        // index i.
        int[] items = {R.id.nav_customer, R.id.nav_products, R.id.nav_invoice, R.id.nav_wz, R.id.nav_settings,
                R.id.nav_report_sales_vate, R.id.nav_rozliczenia, R.id.nav_raport_qty, R.id.nav_generate_csv};
        Class<?>[] screens = {CustomerList.class, ProductsList.class, InvoiceSaveList.class, MainListWz.class,
                SettingsActivity.class, ActivityReportVat.class, RejestrDluznikow.class, ActivityReportQty.class,
                MainActivityCSV.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(drawer.performIdentifierAction(items[i], 0));
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // activity started by its own item.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        ViewGroup fab = a.findViewById(R.id.fab_l);
        int[] minis = {R.id.fab_link_customer, R.id.fab_link_invoice, R.id.fab_link_products};
        Class<?>[] newScreens = {CustomerNew.class, NewInvoice.class, ProductsNew.class};
        for (int i = 0; i < minis.length; i++) {
            // The last child of fab_l is clicked before each mini button, which must then be
            // visible, so the group is opened again on every pass.
            fab.getChildAt(fab.getChildCount() - 1).performClick();
            View mini = a.findViewById(minis[i]);
            assertEquals(View.VISIBLE, mini.getVisibility());
            mini.performClick();
            assertEquals(newScreens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void confirmedExitCopiesTheDatabaseToTheBackupFolderAndFinishes() throws Exception {
        MainActivity a = start();
        // Only the ACTION_DOWN of the back key is sent; that alone brings up the exit question.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.content_exit_app), exit.getContentView().getText().toString());
        exit.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(text(R.string.backup_succesful), ShadowToast.getTextOfLatestToast());
        File backup = new File(Environment.getExternalStorageDirectory(), "Handlowiec/backup/handlowiec.db");
        assertTrue(backup.exists());
        // Byte-for-byte equality with the live database file shows a full copy, not only a created
        // file.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("handlowiec.db").toPath()), Files.readAllBytes(backup.toPath()));
        // Confirming exit also starts the printer service with the ROZLACZ_I_WYJDZ action.
        assertEquals(AKCJA + "ROZLACZ_I_WYJDZ", shadowOf(app).getNextStartedService().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void storageRefusedMakesNoFoldersGrantedMakesThemAndRefusedAgainEndsTheApp() {
        // Denied with a rationale to show, so a refusal is followed by the app's explanation
        // dialog.
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity a = start();
        // Without the permission start-up makes no Handlowiec folder and asks for storage instead.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Handlowiec").exists());
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);

        refuse(a, request, DialogInterface.BUTTON_POSITIVE);
        // The positive button of the explanation asks again, which records a new request object,
        // and the app stays open.
        assertNotSame(request, shadowOf(a).getLastRequestedPermission());
        assertFalse(a.isFinishing());

        // Granted on the second request: the folders are made then, not only at the next start.
        shadowOf(app).grantPermissions(STORAGE);
        // The answer reuses the first request's code and permission list; granting here makes the
        // folders at once, Handlowiec/invoice among them.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Handlowiec/invoice").isDirectory());

        // A second refusal answered with the negative button ends the app.
        refuse(a, request, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    /** The system's answer: refused; then the button pressed in the app's "why" dialog. */
    private static void refuse(MainActivity a, ShadowActivity.PermissionsRequest request, int button) {
        // The system result comes first; only then does the explanation dialog exist to be
        // clicked.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs work posted by the click before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void printerServiceBroadcastsShowThePrinterStatus() {
        BaseUtils.savePreferencjeBtStatus(app, "printer_status", true);
        MainActivity a = start();
        assertEquals(BluetoothPrinterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TextView status = a.findViewById(R.id.txtBtStatus);
        View bar = a.findViewById(R.id.progressBarBT);

        // A command broadcast decides whether status broadcasts are shown: after KOMENDA_WYJSCIE a
        // connecting status leaves the text empty, after KOMENDA_URUCHOM the same status shows
        // printer_connected with the progress bar visible.
        send("KOMENDA_WYJSCIE", null);
        send("BLUETOOTH", BluetoothPrinterService.BLUETOOTH_STATUS_LACZENIE);
        assertEquals("", status.getText().toString());

        send("KOMENDA_URUCHOM", null);
        send("BLUETOOTH", BluetoothPrinterService.BLUETOOTH_STATUS_LACZENIE);
        assertEquals(text(R.string.printer_connected), status.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // POLACZONY hides the bar, shows a toast and stores true under STATUS_PRINTER_BT;
        // POLACZENIE_UTRACONE then stores false, checked against a default of true.
        send("BLUETOOTH", BluetoothPrinterService.BLUETOOTH_STATUS_POLACZONY);
        assertEquals(text(R.string.printer_bt_ready), status.getText().toString());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(ShadowToast.showedToast("Drukarka gotowa do pracy jest podłączona"));
        assertTrue(BaseUtils.loadPreferncBtStatus(app, MainActivity.STATUS_PRINTER_BT, false));

        send("BLUETOOTH", BluetoothPrinterService.BLUETOOTH_STATUS_POLACZENIE_UTRACONE);
        assertEquals(text(R.string.printer_bt_lost), status.getText().toString());
        assertFalse(BaseUtils.loadPreferncBtStatus(app, MainActivity.STATUS_PRINTER_BT, true));
    }

    /** A broadcast as BluetoothPrinterService sends it (wyslijSygnalBluetooth, wyslijSygnalKomendy). */
    private void send(String akcja, Integer status) {
        // setPackage keeps the broadcast within the app, and AKCJA plus the name gives the action
        // the service's own broadcasts carry.
        Intent intent = new Intent(AKCJA + akcja).setPackage(app.getPackageName());
        if (status != null) intent.putExtra(BluetoothPrinterService.EXTRA_STATUS_BLUETOOTH, status);
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts through the main looper, so idling runs the receiver
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
