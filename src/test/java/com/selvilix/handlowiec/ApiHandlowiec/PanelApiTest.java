/*
 * Robolectric tests of the panel jobs. setUp starts a PanelServer, points the static
 * APIClient.BASE_URL at it and saves a licence key; tearDown restores the URL and stops the
 * server. Each test starts a job through its public entry point and then polls with waitFor. The
 * replies are handled on the main looper, so waitFor idles it while reading the database through
 * query or the server's recorded state. Two tests point the URL elsewhere: at a second server with
 * comma prices, and at a port where nothing listens.
 */
package com.selvilix.handlowiec.ApiHandlowiec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvilix.handlowiec.ApiHandlowiec.Client.SendNewUpdateClient;
import com.selvilix.handlowiec.ApiHandlowiec.ClientsGetList.GetClientsList;
import com.selvilix.handlowiec.ApiHandlowiec.Products.GetProducts;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Fajka.APIClient;
import com.selvilix.handlowiec.Fajka.APIInterface;
import com.selvilix.handlowiec.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PanelServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each panel job run from its entry point against the stand-in server (stubs/), seeded from
 * stubs/panel-data.txt. The tests begin behind the licence check: its key is in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelApiTest {

    /**
     * A new server for each test, so state the server records in one test does not carry into the
     * next.
     */
    private PanelServer panel;
    private String baseUrl;
    private Context context;

    @Before
    public void setUp() throws Exception {
        panel = PanelServer.start(0);
        // BASE_URL is static; it is saved here and restored in tearDown so later tests do not call
        // a stopped server.
        baseUrl = APIClient.BASE_URL;
        // The URL is built from the port the server reports, so the test follows whatever port it
        // was given.
        APIClient.BASE_URL = "http://localhost:" + panel.getPort() + "/";
        context = RuntimeEnvironment.getApplication();
        // The jobs read the key from pref fajka; emptyKeyGivesTheRefusalToast overwrites it.
        BaseUtils.savePrefPreferencje(context, "fajka", "klucz-testowy");
    }

    @After
    public void tearDown() {
        APIClient.BASE_URL = baseUrl;
        panel.stop();
    }

    @Test
    public void companyDataFillsTheCompanyAndTheNumbering() {
        new GetCompanyData().GetComapnyData(context, "klucz-testowy");
        // The job replies asynchronously, so the test waits for the company row before asserting.
        waitFor(() -> !query("SELECT company_name FROM tabela_firma").isEmpty());

        assertEquals(Arrays.asList("Hurtownia Spożywcza \"Pod Dębem\" Sp. z o.o.|6762345678"),
                query("SELECT company_name, company_vat FROM tabela_firma"));
        // The company job also sets the invoice numbering preferences from the panel's data.
        assertEquals("15", BaseUtils.loadPreferncje(context, "invoice_number", ""));
        assertEquals("FV", BaseUtils.loadPreferncje(context, "invoice_prefix", ""));
    }

    @Test
    public void clientsListFillsTheClients() {
        new GetClientsList().getListCliestsApi(context);
        waitFor(() -> !query("SELECT klient_id FROM tabela_klient").isEmpty());

        assertEquals(Arrays.asList("Sklep Spożywczy Żabka Jan Kowalski|Kraków|1",
                        "Delikatesy \"Świeżość\" Anna Wójcik|Bielsko-Biała|2"),
                query("SELECT klient_name, klient_city, klient_id_api FROM tabela_klient ORDER BY klient_id_api"));
    }

    @Test
    public void productsFillTheProducts() {
        new GetProducts().GetProducs(context);
        // Waits for exactly three rows, the number of products seeded on the server.
        waitFor(() -> query("SELECT _idTowary FROM tabela_towary").size() == 3);

        // Prices are read back as stored text, so "4.20" keeps its trailing zero.
        assertEquals(Arrays.asList("Masło extra 200 g|5|6.49|1",
                        "Woda źródlana 1,5 l|23|1.99|2",
                        "Cukier biały 1 kg|8|4.20|3"),
                query("SELECT towar_nazwa, towar_stawka_vat, towar_cena_detal, towar_id_towar_api"
                        + " FROM tabela_towary ORDER BY towar_id_towar_api"));
    }

    @Test
    public void newClientReachesThePanelAndGetsItsId() {
        // Opening and closing Dbase first creates the schema; the client is then inserted straight
        // through SQLiteDatabase, on the same file name.
        Dbase dbase = new Dbase(context);
        dbase.open();
        dbase.close();
        SQLiteDatabase db = context.openOrCreateDatabase("handlowiec.db", Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("klient_name", "Sklep Ogólnospożywczy Łucja Mazur");
        values.put("klient_id_api", 0);
        // The row id returned by insert is the client's klient_id, which the final assertion
        // checks.
        int id = (int) db.insert("tabela_klient", null, values);
        db.close();

        new SendNewUpdateClient().SendClientUpdate(context, "Sklep Ogólnospożywczy Łucja Mazur",
                "1234563218", "80-001", "Gdańsk", "ul. Morska 3", "500 600 700",
                "lucja@mazur.pl", "Łucja Mazur", id);
        // The server already holds two clients, so the new one gets id 3 and becomes entry 2 of
        // getClients().
        waitFor(() -> !query("SELECT klient_id FROM tabela_klient WHERE klient_id_api = 3").isEmpty());

        assertEquals("Sklep Ogólnospożywczy Łucja Mazur", panel.getClients().get(2).get("_klient_name"));
        assertEquals("3", panel.getClients().get(2).get("_id"));
        assertEquals(Arrays.asList(id + "|3"), query("SELECT klient_id, klient_id_api FROM tabela_klient"));
    }

    @Test
    public void changedClientKeepsItsIdAndOnlyItsFlagIsCleared() {
        Dbase dbase = new Dbase(context);
        dbase.open();
        // A client not yet on the panel, and panel clients 1 and 2 changed on the phone; 2 is sent.
        dbase.execSQL("INSERT INTO tabela_klient (klient_id, klient_name, klient_id_api, klient_id_api_update)"
                + " VALUES (1, 'Nowy', 0, 0), (2, 'Żabka', 1, 1), (3, 'Świeżość', 2, 1)");
        // The documents point at client 1 with panel id 0; the last assertion checks that updating
        // client 3 leaves these 0.
        dbase.execSQL("INSERT INTO tabela_order_header (order_numer_faktury_header, order_koniec_header,"
                + " order_waluta_faktura, order_numer_wz, order_sprzedaz_customer_db, order_id_klient_api_header)"
                + " VALUES ('1', 1, 'PLN', 0, 1, 0)");
        dbase.execSQL("INSERT INTO tabela_wz_header (wz_numer, wz_koniec_header, wz_sprzedaz_customer_db, wz_klient_id_api)"
                + " VALUES (1, 1, 1, 0)");
        dbase.close();

        new SendNewUpdateClient().SendClientUpdate(context, "Delikatesy Świeżość", "7342233445", "43-300",
                "Bielsko-Biała", "ul. Piękna 17", "601 200 300", "swiezosc@wp.pl", "Anna Wójcik", 3);
        // Waits until client 2 is the only row still flagged, which means the update flag of
        // client 3 has been cleared.
        waitFor(() -> query("SELECT klient_id FROM tabela_klient WHERE klient_id_api_update = 1").size() == 1);

        // Entry 1 of the server's list is the client with panel id 2, the one just sent.
        assertEquals("Delikatesy Świeżość", panel.getClients().get(1).get("_klient_name"));
        assertEquals(Arrays.asList("1|0|0", "2|1|1", "3|2|0"),
                query("SELECT klient_id, klient_id_api, klient_id_api_update FROM tabela_klient ORDER BY klient_id"));
        assertEquals(Arrays.asList("0|0"), query("SELECT order_id_klient_api_header, wz_klient_id_api"
                + " FROM tabela_order_header, tabela_wz_header"));
    }

    @Test
    public void productPricesWithADecimalCommaAreSaved() throws Exception {
        // A separate data file gives the first product a price with a decimal comma.
        Path data = Files.createTempFile("panel", ".txt");
        Files.write(data, Arrays.asList("towar|1|Masło extra 200 g|MAS200|Masło|5|szt.|Masło|6,49",
                "towar|2|Woda źródlana 1,5 l|WOD150|Woda|23|szt.|Woda|1.99"), StandardCharsets.UTF_8);
        // A second server on its own port; the finally block stops it even when waitFor fails, and
        // tearDown still stops the first one.
        PanelServer commas = PanelServer.start(0, data.toString());
        APIClient.BASE_URL = "http://localhost:" + commas.getPort() + "/";
        try {
            new GetProducts().GetProducs(context);
            waitFor(() -> query("SELECT _idTowary FROM tabela_towary").size() == 2);
        } finally {
            commas.stop();
        }
        assertEquals(Arrays.asList("6.49", "1.99"),
                query("SELECT towar_cena_detal FROM tabela_towary ORDER BY towar_id_towar_api"));
    }

    @Test
    public void invoiceNumberIsRecorded() {
        new SendInvoiceNumber().sendInvoiceNumber(context, 16);
        // Passes once the server has recorded the number 16.
        waitFor(() -> panel.getNumbers().contains(16));
    }

    @Test
    public void licenceEndpointsRefuse() throws Exception {
        // Calls the two licence endpoints directly; for this key both answer with code 401.
        APIInterface api = APIClient.getClient().create(APIInterface.class);
        assertEquals(401, (int) api.dogetAccess("klucz-testowy", "123456").execute().body().code);
        assertEquals(401, (int) api.sendIMEI("klucz-testowy", "123456").execute().body().code);
    }

    @Test
    public void noServerGivesTheJobsFailureToast() throws Exception {
        // Port 0 makes ServerSocket bind a free port. Closing it at the end of the try leaves that
        // port with no listener, so the job's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            APIClient.BASE_URL = "http://localhost:" + socket.getLocalPort() + "/";
        }
        new GetCompanyData().GetComapnyData(context, "klucz-testowy");
        // Waits for any toast, then checks that it is the company job's error text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.error_comapny_api), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyKeyGivesTheRefusalToast() {
        BaseUtils.savePrefPreferencje(context, "fajka", "");
        new GetProducts().GetProducs(context);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.api_bledny_klucz), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles the main looper, where the replies are handled, until done. The bound is wide: the
     * first call in a sandbox loads OkHttp and Gson, which takes seconds on a busy machine.
     */
    private static void waitFor(BooleanSupplier done) {
        // A 20-second deadline. The first idle lets an answer that has already arrived count
        // before any sleep; the final assertTrue fails the test on timeout.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Each row's columns joined with |, read through Dbase as the app reads. */
    private List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        Dbase dbase = new Dbase(context);
        dbase.open();
        Cursor cursor = dbase.rawQuery(sql);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // The separator goes only between columns, so a row of 1 and 3 reads "1|3"; a null
                // column appears as "null".
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        dbase.close();
        return rows;
    }
}
