/*
 * Tests the customer screens under Robolectric against the app's own database. Covered are the
 * list with its newest-first order, search and placeholder row, and the form for creating and
 * editing a customer with delivery addresses. Also covered are long-press deletion, the pick mode
 * that posts the tapped id on the EventBus, and the NIP lookup and panel upload against a local
 * PanelServer. Helpers insert rows straight through Dbase and read them back joined with '|'.
 * Because filtering and Retrofit calls answer from other threads, settle and until alternate real
 * sleeps with main looper idling. The default EventBus and APIClient.BASE_URL are shared static
 * state, restored in finally blocks.
 */
package com.selvilix.handlowiec.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Fajka.APIClient;
import com.selvilix.handlowiec.InvoiceNew.BusCustomerID;
import com.selvilix.handlowiec.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // A customer row as the panel download or the form leaves it, with one delivery address.
    private int customer(String name, String nip, String city) {
        Dbase dbase = new Dbase(app);
        dbase.open();
        ContentValues values = new ContentValues();
        values.put("klient_name", name);
        values.put("klient_nip", nip);
        values.put("klient_city", city);
        // A klient_id_api of 0 marks a customer with no panel id; the lookup test waits for a
        // nonzero value in this column.
        values.put("klient_id_api", 0);
        // insert returns the new row id as a long. It is narrowed to int and used as the address's
        // klient_id_klinet link.
        int id = (int) dbase.insert("tabela_klient", values);
        ContentValues adres = new ContentValues();
        adres.put("klient_id_klinet", id);
        adres.put("klient_nazwa_adres_dostawa", "Magazyn " + name);
        adres.put("klient_ulica_adres_dostaw", "Portowa 1");
        adres.put("klient_miasto_adres_dostaw", city);
        adres.put("klient_kod_adres_dostaw", "80-001");
        adres.put("klient_telefon_adres_dostaw", "500");
        dbase.insert("tabela_klient_adres_dostaw", adres);
        dbase.close();
        return id;
    }

    // The rows of a query, each row's columns joined with '|'.
    private List<String> rows(String sql, String... args) {
        Dbase dbase = new Dbase(app);
        dbase.open();
        Cursor cursor = dbase.rawQuery(sql, args);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // A NULL column gives getString null, which StringBuilder appends as the text null.
            // Columns "1" and "Gdańsk" give the row 1|Gdańsk.
            for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            rows.add(row.toString());
        }
        cursor.close();
        dbase.close();
        return rows;
    }

    // Filters and Retrofit answer from their own threads through the main looper.
    public static void settle() {
        // Ten rounds, each sleeping 30 ms of real time so other threads can post their answers,
        // then running the main looper 50 ms ahead to deliver them. That is about 300 ms of wall
        // time per call.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    // Idles until the condition holds, for at most five seconds.
    private static void until(BooleanSupplier condition) {
        // The condition is checked before each settle, so this returns at once if it already
        // holds. It never fails by itself, leaving the caller's assertion to report a timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) settle();
    }

    static List<String> shown(ListView listView) {
        List<String> names = new ArrayList<>();
        // Every adapter item is read as a CustomerModel, the placeholder row included, whose name
        // is the empty_list string.
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            names.add(((CustomerModel) listView.getAdapter().getItem(i)).getCustomer_name());
        return names;
    }

    // The SearchView of menu_search, as the screen's onCreateOptionsMenu sets it up.
    public static SearchView searchView(androidx.appcompat.app.AppCompatActivity activity) {
        // A bare MenuBuilder takes the place of the screen's menu. onCreateOptionsMenu fills it
        // and sets up the SearchView, so setQuery on the returned view drives the screen's filter.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (SearchView) menu.findItem(R.id.search).getActionView();
    }

    private CustomerList list(String selectCustomer) {
        Intent intent = new Intent(app, CustomerList.class);
        // Only a non-null value adds the select_customer extra, which puts the list into pick
        // mode.
        if (selectCustomer != null) intent.putExtra("select_customer", selectCustomer);
        return Robolectric.buildActivity(CustomerList.class, intent).setup().get();
    }

    @Test
    public void listShowsNewestFirstSearchesByNameCityOrNipAndShowsTheEmptyRow() {
        CustomerList empty = list(null);
        ListView emptyView = empty.findViewById(R.id.listView);
        // With no customers the adapter still holds one item, the placeholder text.
        assertEquals(List.of(app.getString(R.string.empty_list)), shown(emptyView));
        // The empty row offers no delete.
        emptyView.getOnItemLongClickListener().onItemLongClick(emptyView, null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());

        customer("Hurtownia Nowak", "5840000001", "Gdańsk");
        customer("Sklep Kowalski", "9570000002", "Sopot");
        customer("Bar Mleczny", "1110000003", "Gdynia");
        CustomerList activity = list(null);
        ListView listView = activity.findViewById(R.id.listView);
        // Three customers are inserted and listed in reverse order of insertion, newest first.
        assertEquals(List.of("Bar Mleczny", "Sklep Kowalski", "Hurtownia Nowak"), shown(listView));
        // Building the view for position 1 checks the NIP label exactly as the adapter renders it.
        LinearLayout row = (LinearLayout) listView.getAdapter().getView(1, null, listView);
        assertEquals("Nip : 9570000002", ((TextView) row.findViewById(R.id.customer_text_nip)).getText().toString());

        SearchView searchView = searchView(activity);
        // Each query must leave exactly one entry. It matches by name regardless of case, by a
        // lowercase part of the city, or by a run of NIP digits. A query matching nothing leaves
        // the placeholder.
        String[][] cases = {{"SKLEP", "Sklep Kowalski"}, {"gdań", "Hurtownia Nowak"}, {"111000", "Bar Mleczny"},
                {"nic takiego", app.getString(R.string.empty_list)}};
        for (String[] c : cases) {
            searchView.setQuery(c[0], false);
            // The filter publishes its result through the main looper from another thread, so it
            // is awaited before the adapter is read.
            settle();
            assertEquals(c[0], List.of(c[1]), shown(listView));
        }
        // The empty row of a search is no customer either.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        searchView.setQuery("", false);
        settle();
        // Clearing the query brings back all three customers.
        assertEquals(3, listView.getAdapter().getCount());
    }

    /** The form's delivery address dialog, filled in and confirmed. */
    private static void addDelivery(CustomerNew form) {
        form.findViewById(R.id.customer_add_delivery).performClick();
        // The dialog is found as the latest one shown, so this must run right after the click.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.delivery_name)).setText("Magazyn Oliwa");
        ((TextView) dialog.getCustomView().findViewById(R.id.delivery_street)).setText("Polanki 10");
        ((TextView) dialog.getCustomView().findViewById(R.id.delivery_zip)).setText("80-308");
        ((TextView) dialog.getCustomView().findViewById(R.id.delivery_city)).setText("Gdańsk");
        ((TextView) dialog.getCustomView().findViewById(R.id.delivery_phone)).setText("58 555");
        // Confirming adds the address to the form's list; the database sees it only when the
        // customer is saved.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void newCustomerWithDeliveryAddressThenEditItFromTheList() {
        CustomerNew form = Robolectric.buildActivity(CustomerNew.class).setup().get();
        String[] fields = {"Hurtownia Nowak", "5840000001", "80-180", "Gdańsk", "Długa 5", "601200300",
                "biuro@nowak.pl", "Jan Nowak"};
        int[] ids = {R.id.customer_name, R.id.customer_nip, R.id.customer_zip, R.id.customer_city,
                R.id.customer_street, R.id.customer_phone, R.id.customer_mail, R.id.customer_kontakt};
        for (int i = 0; i < ids.length; i++) ((TextView) form.findViewById(ids[i])).setText(fields[i]);

        addDelivery(form);
        LinearLayout delivery = form.findViewById(R.id.customer_delivery_list);
        // An address is shown as its name, a line break, then zip, city and street.
        assertEquals("Magazyn Oliwa\n80-308 Gdańsk Polanki 10", ((TextView) delivery.getChildAt(0)).getText().toString());

        shadowOf(form).clickMenuItem(R.id.save_customer);
        // The new customer gets id 1. With no panel settings stored, all three panel columns stay
        // 0.
        assertEquals(List.of("1|Hurtownia Nowak|5840000001|80-180|Gdańsk|Długa 5|601200300|biuro@nowak.pl|Jan Nowak|0|0|0"),
                rows("SELECT klient_id, klient_name, klient_nip, klient_zip, klient_city, klient_street, klient_phone_mobile, "
                        + "klient_mail, klient_kontakt, klient_id_api, klient_id_android, klient_id_api_update FROM tabela_klient"));
        // The address links to id 1, the customer just saved, and has no panel id.
        assertEquals(List.of("1|Magazyn Oliwa|Polanki 10|Gdańsk|80-308|58 555|0"), rows("SELECT klient_id_klinet, "
                + "klient_nazwa_adres_dostawa, klient_ulica_adres_dostaw, klient_miasto_adres_dostaw, klient_kod_adres_dostaw, "
                + "klient_telefon_adres_dostaw, klient_id_api_dostaw FROM tabela_klient_adres_dostaw"));
        assertEquals(app.getString(R.string.position_save), ShadowToast.getTextOfLatestToast());
        // Saving starts the list screen and closes the form.
        assertEquals(CustomerList.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        // A tap on the row opens the form for that customer, filled from the database.
        CustomerList activity = list(null);
        ListView listView = activity.findViewById(R.id.listView);
        // Outside pick mode the tap starts the form with the customer's id as a string extra.
        listView.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", edit.getStringExtra(CustomerList.CUSTOMER_ID));
        CustomerNew editForm = Robolectric.buildActivity(CustomerNew.class, edit).setup().get();
        assertEquals("Jan Nowak", ((TextView) editForm.findViewById(R.id.customer_kontakt)).getText().toString());
        LinearLayout editDelivery = editForm.findViewById(R.id.customer_delivery_list);
        assertEquals(1, editDelivery.getChildCount());

        // A blank name is refused with the empty_field toast and nothing changes.
        ((TextView) editForm.findViewById(R.id.customer_name)).setText("  ");
        shadowOf(editForm).clickMenuItem(R.id.save_customer);
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        // The form stays open and the stored name is unchanged.
        assertFalse(editForm.isFinishing());
        assertEquals(List.of("Hurtownia Nowak"), rows("SELECT klient_name FROM tabela_klient"));

        ((TextView) editForm.findViewById(R.id.customer_name)).setText("Hurtownia Nowak i Syn");
        ((TextView) editForm.findViewById(R.id.customer_city)).setText("Sopot");
        shadowOf(editForm).clickMenuItem(R.id.save_customer);
        // An edit sets klient_id_api_update to 1, where a fresh insert left 0. The address row
        // count stays at 1.
        assertEquals(List.of("Hurtownia Nowak i Syn|Sopot|1"),
                rows("SELECT klient_name, klient_city, klient_id_api_update FROM tabela_klient"));
        // The address shown from the database is not written a second time.
        assertEquals(1, rows("SELECT * FROM tabela_klient_adres_dostaw").size());
        assertEquals(app.getString(R.string.position_update), ShadowToast.getTextOfLatestToast());
        assertTrue(editForm.isFinishing());
    }

    @Test
    public void longPressAndConfirmDeletesTheCustomerAndOnlyItsAddresses() {
        // gone is inserted last, so as the newest it sits at position 0, the row long-pressed
        // below.
        int kept = customer("Sklep Kowalski", "9570000002", "Sopot");
        int gone = customer("Hurtownia Nowak", "5840000001", "Gdańsk");
        CustomerList activity = list(null);
        ListView listView = activity.findViewById(R.id.listView);
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete; settle lets the list refresh before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(List.of(String.valueOf(kept)), rows("SELECT klient_id FROM tabela_klient"));
        // Addresses are removed by their klient_id_klinet link, so the kept customer's address
        // survives.
        assertEquals(List.of(String.valueOf(kept)), rows("SELECT klient_id_klinet FROM tabela_klient_adres_dostaw"));
        assertTrue(rows("SELECT * FROM tabela_klient_adres_dostaw WHERE klient_id_klinet = ?", String.valueOf(gone)).isEmpty());
        assertEquals(List.of("Sklep Kowalski"), shown(listView));
    }

    public static class Picked {
        /**
         * Collects each BusCustomerID message in arrival order.
         */
        public final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onCustomer(BusCustomerID event) {
            got.add(event.getMessage());
        }
    }

    @Test
    public void pickModePostsTheTappedCustomerIdAndCloses() {
        int first = customer("Hurtownia Nowak", "5840000001", "Gdańsk");
        customer("Sklep Kowalski", "9570000002", "Sopot");
        Picked picked = new Picked();
        // The default EventBus outlives the test, so the subscriber is unregistered in finally
        // even when an assertion fails.
        EventBus.getDefault().register(picked);
        try {
            CustomerList activity = list("1");
            ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 1, 1);
            assertEquals(List.of(first), picked.got);
            assertTrue(activity.isFinishing());
            // Pick mode only posts and finishes; it starts no other screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            EventBus.getDefault().unregister(picked);
        }
    }

    @Test
    public void nipLookupFillsTheFormAndTheSavedCustomerGoesToThePanel() throws Exception {
        // The key under fajka and the status flag turn the panel on. commit stores them before the
        // form is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fajka", "KLUCZ-TEST")
                .putBoolean("api_handlowiec_status", true).commit();
        // Port 0 lets the system choose a free port, which getPort reads back.
        PanelServer panel = PanelServer.start(0);
        String baseUrl = APIClient.BASE_URL;
        // BASE_URL is static, so Retrofit clients made from here on talk to the local server until
        // the outer finally restores it.
        APIClient.BASE_URL = "http://localhost:" + panel.getPort() + "/";
        try {
            CustomerNew form = Robolectric.buildActivity(CustomerNew.class).setup().get();
            TextView nip = form.findViewById(R.id.customer_nip);
            form.findViewById(R.id.customer_gus).performClick();
            // An empty NIP is refused before any request is made.
            assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());

            // A NIP the registry doesn't know answers {}.
            nip.setText("1234567890");
            form.findViewById(R.id.customer_gus).performClick();
            // The registry's answer comes through Retrofit on another thread, so the toast is
            // awaited.
            until(() -> app.getString(R.string.customer_new_gus_empty).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(app.getString(R.string.customer_new_gus_empty), ShadowToast.getTextOfLatestToast());

            nip.setText("5213000001");
            form.findViewById(R.id.customer_gus).performClick();
            TextView name = form.findViewById(R.id.customer_name);
            // A non-empty name field is the sign that the lookup's answer has been applied.
            until(() -> name.length() > 0);
            int[] ids = {R.id.customer_name, R.id.customer_nip, R.id.customer_zip, R.id.customer_city,
                    R.id.customer_phone, R.id.customer_mail};
            List<String> filled = new ArrayList<>();
            for (int id : ids) filled.add(((TextView) form.findViewById(id)).getText().toString());
            assertEquals(List.of("Piekarnia Złoty Kłos Tomasz Nowak", "5213000001", "00-950", "Warszawa",
                    "22 111 22 33", "zlotyklos@onet.pl"), filled);

            // Saved with the panel on, the customer is sent and it and its address get the panel's id.
            ((TextView) form.findViewById(R.id.customer_street)).setText("Chmielna 3");
            addDelivery(form);
            shadowOf(form).clickMenuItem(R.id.save_customer);
            // The upload answers asynchronously; waiting ends once any customer holds a nonzero
            // panel id.
            until(() -> !rows("SELECT * FROM tabela_klient WHERE klient_id_api <> 0").isEmpty());
            assertEquals(List.of("Piekarnia Złoty Kłos Tomasz Nowak|3"), rows("SELECT klient_name, klient_id_api FROM tabela_klient"));
            assertEquals(List.of("Magazyn Oliwa|3"), rows("SELECT klient_nazwa_adres_dostawa, klient_id_api_dostaw FROM tabela_klient_adres_dostaw"));
            // Entry 2 of the clients the server received is the one this save sent. It carries the
            // street typed by hand and the city from the lookup.
            Map<String, String> sent = panel.getClients().get(2);
            assertEquals("3|Chmielna 3|Warszawa", sent.get("_id") + "|" + sent.get("_klient_street") + "|" + sent.get("_klient_city"));
        } finally {
            // Stopping the server leaves BASE_URL pointing at a closed port for the next block.
            panel.stop();
        }
        try {
            CustomerNew form = Robolectric.buildActivity(CustomerNew.class).setup().get();
            ((TextView) form.findViewById(R.id.customer_nip)).setText("5213000001");
            form.findViewById(R.id.customer_gus).performClick();
            // With nothing listening the request fails, and the error toast is shown instead of
            // the empty one.
            until(() -> app.getString(R.string.customer_new_gus_error).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(app.getString(R.string.customer_new_gus_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored only after both blocks, so the failing lookup above still used the local
            // address.
            APIClient.BASE_URL = baseUrl;
        }
    }
}
