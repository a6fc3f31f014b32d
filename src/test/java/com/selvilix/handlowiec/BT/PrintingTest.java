/*
 * Robolectric tests that print invoices, WZ and KP documents through BluetoothPrinterService to a
 * paired device. setUp pairs the device and saves its address and the VLine model. It records the
 * service's broadcasts in events, and seeds one company, one client, an invoice with two lines and
 * its payment, and a WZ. connect starts the service and waits until it reports status 6. print
 * runs a job and hands its start intent to the service with deliver. It then waits for
 * KOMENDA_ZAPIS and checks that the printer received exactly the job's payload. Other tests cover
 * reconnecting, refusals, exit and a missing printer model.
 */
package com.selvilix.handlowiec.BT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selvilix.handlowiec.BT.service.BluetoothPrinterService;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.PrintTemplates.Faktura;
import com.selvilix.handlowiec.PrintTemplates.KP;
import com.selvilix.handlowiec.PrintTemplates.WZ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The printer is Robolectric's paired device and RFCOMM socket: what the service writes comes out of
 * the socket's output sink, and the test thread feeds its input.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    /**
     * Paired in setUp and saved as the printer address, so the service connects to this device.
     */
    private static final String ADDRESS = "00:12:6F:AA:BB:CC";
    /**
     * Prefixes of the service's broadcast actions and intent extras; the receiver strips AKCJA to
     * get the event name.
     */
    private static final String AKCJA = "com.selvilix.bluetooth_print.service.akcja.";
    private static final String EXTRA = "com.selvilix.bluetooth_print.service.extra.";
    /**
     * The seeded invoice total of 144.00 in words, as Slownie spells it.
     */
    private static final String WORDS = "sto czterdzieści cztery złote zero groszy";

    private Application app;
    /**
     * Event names in arrival order; the tests check order, membership and counts.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Collects what drain reads from the socket; print resets it for each job.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ServiceController<BluetoothPrinterService> service;
    private ShadowBluetoothSocket socket;
    /**
     * Raised for each startCommand so every start has its own id.
     */
    private int startId;
    /**
     * Row id of the seeded client, passed to every print job.
     */
    private int klient;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted so the service's Bluetooth calls are permitted during the test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // The tests read the service's output from this socket's sink and feed its input through
        // this shadow.
        socket = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        BluetoothPrinterService.wyslijNowyAdres(app, ADDRESS);
        BaseUtils.savePrefPreferencje(app, "model_printer", "VLine");

        // The actions and extras MainActivity's controlReceiver reads.
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"KOMUNIKAT", "KOMENDA_ODCZYT", "KOMENDA_ZAPIS", "KOMENDA_BLAD", "KOMENDA_URUCHOM", "KOMENDA_WYJSCIE", "BLUETOOTH"})
            filter.addAction(AKCJA + a);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Robolectric hands every receiver the copies sent to the other two packages too.
                if (!app.getPackageName().equals(intent.getPackage())) return;
                String a = intent.getAction().substring(AKCJA.length());
                // Appends the status or message text, so tests can wait for names such as
                // "BLUETOOTH 6" or "KOMUNIKAT Błąd: …".
                if (a.equals("BLUETOOTH")) a += " " + intent.getIntExtra(EXTRA + "STATUS_BLUETOOTH", -1);
                if (a.equals("KOMUNIKAT")) a += " " + intent.getStringExtra(EXTRA + "TRESC_KOMUNIKATU");
                events.add(a);
            }
        }, filter);

        Dbase db = new Dbase(app).open();
        db.insert("tabela_firma", row("company_name", "Hurtownia Łoś", "company_vat", "5250001009", "company_adress1", "Kraków",
                "company_adress2", "ul. Długa 5", "company_adress3", "31-147", "company_mobile", "600100200", "company_email", "biuro@los.example", "company_bank", "PKO 12 3456"));
        klient = (int) db.insert("tabela_klient", row("klient_name", "Sklep Żabka Nowak", "klient_nip", "6762461659", "klient_city", "Wieliczka", "klient_zip", "32-020", "klient_street", "Rynek 3"));
        // Invoice 12 with prefix FA for the seeded client; its number and prefix appear as
        // "FA12/…" on all three documents.
        db.insert("tabela_order_header", row("order_numer_faktury_header", 12, "order_numer_prefix_faktury_header", "FA", "order_koniec_header", 1, "order_data_time_header", "2024-05-01",
                "order_data_order_header", "2024-05-01", "order_db_klient_dostawa_header", -1, "order_sprzedaz_customer_db", klient, "order_waluta_faktura", "PLN", "order_numer_wz", 0));
        // Two lines: 2 × 50.00 = 100.00 with 23.00 VAT, and 4 × 5.00 = 20.00 with 1.00 VAT.
        // Together that is 120.00 net, 24.00 VAT and 144.00 gross.
        for (Object[] l : new Object[][]{{"Masło ekstra", 2, "50.00", "100.00", 23, "23.00"}, {"Chleb żytni", 4, "5.00", "20.00", 5, "1.00"}})
            db.insert("tabela_order", row("order_numer_header", 1, "order_nazwa_id", 1, "order_nazwa", l[0], "order_ilosc", l[1], "order_cena_pozycja_nowa", l[2], "order_cena_pozycja_nowa_mnoznik", l[3],
                    "order_stawka_vat", l[4], "order_kwota_vat", l[5], "order_kod", "", "order_skrot", "", "order_kod_ean", "", "order_pkwiu", "", "order_grupa", 0, "order_opis", "", "order_foto", ""));
        // Fully paid in cash: 144.00 paid, 0.00 left, KP number 3.
        db.insert("tabela_order_header_pay", row("order_pay_header_numer_zamowienia", 1, "order_pay_header_kwota_bazowa", "144.00", "order_pay_header_kwota_bazowa_netto", "120.00",
                "order_pay_header_forma_platnosci", 0, "order_pay_header_kwota_zaplaty", "144.00", "order_pay_header_kwota_pozostalo", "0.00",
                "order_pay_header_data_zaplaty_gotowka", "2024-05-15", "order_pay_numer_kp", 3));
        // WZ header 2, number 7, linked to invoice 12; its single line of 3 × 4.00 = 12.00 net
        // plus 0.60 VAT matches the 12.60 passed to printWZ.
        db.insert("tabela_wz_header", row("_idWZHeader", 2, "wz_numer", 7, "wz_numer_faktury_header", 12, "wz_koniec_header", 1, "wz_data_time_header", "2024-05-02", "wz_klient_id_dostawa", -1));
        db.insert("tabela_wz", row("wz_numer_header", 2, "wz_nazwa_id", 1, "wz_id_order", 1, "wz_ilosc", 3, "wz_nazwa", "Mąka tortowa", "wz_kod", "", "wz_skrot", "", "wz_kod_ean", "",
                "wz_stawka_vat", 5, "wz_kwota_vat", "0.60", "wz_cena_pozycja_nowa", "4.00", "wz_cena_pozycja_nowa_mnoznik", "12.00"));
        db.close();
    }

    @After
    public void tearDown() throws Exception {
        // Only the tests that call connect or build the service set it.
        if (service != null) service.destroy();
        socket.getInputStreamFeeder().close(); // ends the service's reader thread
    }

    private static ContentValues row(Object... kv) {
        ContentValues v = new ContentValues();
        // The arguments are key/value pairs, and each value is stored as its String.valueOf text.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return v;
    }

    /** The printer reads what is written; the main looper delivers the handler's messages and the broadcasts. */
    private void waitFor(String event) throws Exception {
        // Fails after 10 seconds, and the message lists the events seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event)) {
            assertTrue("no " + event + " in " + events, System.currentTimeMillis() < end);
            // Draining each round frees the socket's pipe, so a job blocked on a full pipe can go
            // on writing.
            drain();
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private void drain() throws Exception {
        InputStream sink = socket.getOutputStreamSink();
        byte[] buf = new byte[1024];
        // Reads only the bytes already available, so it never blocks, and loops until the sink is
        // empty.
        for (int n; (n = sink.available()) > 0; ) printed.write(buf, 0, sink.read(buf, 0, n));
    }

    /** MainActivity starts the service when pref printer_status is set; with pref DEVICE it connects. */
    private void connect() throws Exception {
        BluetoothPrinterService.wlaczSerwis(app);
        // Builds the service from the start intent wlaczSerwis queued and runs its first start
        // command.
        service = Robolectric.buildService(BluetoothPrinterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, ++startId);
        waitFor("BLUETOOTH 6");
        // what MainActivity's receiver saves on status 6
        BaseUtils.savePreferencjeBtStatus(app, "com.selvilix.handlowiec.bt_status", true);
    }

    /** Hands the job's intent to the service, as startService would, and returns the payload it carried. */
    private byte[] deliver() {
        // Takes the next queued start intent, so it must follow the job directly, before anything
        // else starts the service.
        Intent job = shadowOf(app).getNextStartedService();
        service.withIntent(job).startCommand(0, ++startId);
        return job.getByteArrayExtra(EXTRA + "DANE_WYDRUKU");
    }

    /** Runs a print job and returns what reached the printer, decoded as the drivers encode it. */
    private String print(Runnable job) throws Exception {
        // Clearing both first means waitFor sees this job's KOMENDA_ZAPIS, and the comparison sees
        // only this job's bytes.
        events.clear();
        printed.reset();
        job.run();
        byte[] payload = deliver();
        waitFor("KOMENDA_ZAPIS");
        drain();
        // The printer must receive exactly the bytes carried in the job's intent.
        assertArrayEquals(payload, printed.toByteArray());
        return new String(printed.toByteArray(), Charset.forName("windows-1250"));
    }

    private static boolean has(byte[] all, int... part) {
        StringBuilder p = new StringBuilder();
        // Masks each value to a byte, and decodes with ISO-8859-1, which maps every byte to the
        // char of the same value, so contains matches raw bytes.
        for (int b : part) p.append((char) (b & 0xFF));
        return new String(all, Charset.forName("ISO-8859-1")).contains(p);
    }

    private void assertInvoice(String text) {
        // Line amounts show with a dot (100.00), the totals with a comma (120,00), and the words
        // for 144.00 appear too.
        for (String s : new String[]{"Faktura VAT nr", "FA12/2024", "Miejsce wystawienia: Kraków", "Hurtownia Łoś", "Nabywca:", "Sklep Żabka Nowak", "6762461659", "Tel.:600100200",
                "32-020 Wieliczka Rynek 3", "Masło ekstra", "Chleb żytni", "23.00%", "100.00", "123.00", "5.00%", "RAZEM", "120,00", "24,00", "144,00", "NALEŻNOŚĆ", WORDS, "Gotówka", "2024-05-15"})
            assertTrue(s + " not printed in:\n" + text, text.contains(s));
    }

    @Test
    public void invoicePrintsOnVLineAndOnMefa() throws Exception {
        connect();
        String vline = print(() -> new Faktura(app).printInvoice(1, klient));
        assertInvoice(vline);
        byte[] bytes = printed.toByteArray();
        assertTrue(has(bytes, 0xAF, 'a', 'b', 'k', 'a')); // "Żabka" in Windows-1250
        assertTrue(has(bytes, 0x12, 0x14, 0x0F)); // VLine small font
        assertEquals(0x0C, bytes[bytes.length - 1]); // VLine form feed

        // The same job again on the other model; the invoice text must still match.
        BaseUtils.savePrefPreferencje(app, "model_printer", "Mefa");
        assertInvoice(print(() -> new Faktura(app).printInvoice(1, klient)));
        bytes = printed.toByteArray();
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1B, 0x65, 0x00, 0x1B, 0x30, 0x1B, 0x52, 0x0B}, Arrays.copyOf(bytes, 10)); // Mefa font configuration
        assertTrue(has(bytes, 0x12, 0x1B, 0x46, 0x0F)); // Mefa small font
        assertEquals(0x0A, bytes[bytes.length - 1]);
    }

    @Test
    public void wzAndKpPrint() throws Exception {
        connect();
        // 12.60 is the WZ's gross total, spelled in words on the document.
        String wz = print(() -> new WZ(app).printWZ(2, klient, 12.60, "FA", "2024-05-01"));
        for (String s : new String[]{"WZ nr", "7/2024", "Data wystawienia : 2024-05-02", "Do faktury:", "FA12/2024", "Sklep Żabka Nowak", "Mąka tortowa", "12,00", "12,60", "dwanaście złotych sześćdziesiąt groszy"})
            assertTrue(s + " not printed in:\n" + wz, wz.contains(s));

        String kp = print(() -> new KP(app).printKp(1, klient));
        // The KP number takes the current year from BaseUtils.dataNow, while the WZ number used
        // the year of its header date.
        for (String s : new String[]{"KP nr", "3/" + BaseUtils.dataNow().substring(0, 4), "Wystawiający", "Hurtownia Łoś", "Odbiorca", "Sklep Żabka Nowak", "FA12/2024", "144.00 zł", "0,00", "144,00", WORDS, "Kwotę powyższą otrzymałem", "Podpis kasjera"})
            assertTrue(s + " not printed in:\n" + kp, kp.contains(s));
    }

    @Test
    public void stateBroadcastsReachTheReceiverAndALostPrinterIsRetriedThreeTimes() throws Exception {
        connect();
        // The order in which connect reports: start, then statuses 5 and 6.
        assertEquals(Arrays.asList("KOMENDA_URUCHOM", "BLUETOOTH 5", "BLUETOOTH 6"), events);
        // The printer answers: the line is reported once its carriage return arrives.
        socket.getInputStreamFeeder().write("OK".getBytes());
        socket.getInputStreamFeeder().flush();
        socket.getInputStreamFeeder().write("\r".getBytes());
        waitFor("KOMENDA_ODCZYT");
        socket.getInputStreamFeeder().close(); // the printer goes away
        waitFor("BLUETOOTH 7");

        // A job that comes while the printer is gone is refused by the service.
        events.clear();
        // A job sent while the printer is disconnected must give KOMENDA_BLAD and this message.
        BluetoothPrinterService.wyslijDaneDruku(app, new byte[]{'x'});
        deliver();
        waitFor("KOMUNIKAT Błąd: Brak podłączonej drukarki");
        assertTrue(events.contains("KOMENDA_BLAD"));

        // Three reconnects fail on the closed socket, then the service stops itself.
        long end = System.currentTimeMillis() + 10000;
        // Polls until the service stops itself, or 10 seconds pass.
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        // One status 5 and one status 8 for each of the three reconnect attempts.
        assertEquals(3, Collections.frequency(events, "BLUETOOTH 5"));
        assertEquals(3, Collections.frequency(events, "BLUETOOTH 8"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noPrinterGivesTheToastAndASecondJobWhileOnePrintsIsRefused() throws Exception {
        new Faktura(app).printInvoice(1, klient); // bt_status not yet set
        assertEquals("Brak podłączonej drukarki", ShadowToast.getTextOfLatestToast());
        // Nothing was queued to the service.
        assertNull(shadowOf(app).getNextStartedService());

        connect();
        events.clear();
        new Faktura(app).printInvoice(1, klient);
        // The first job's payload, compared at the end with what the printer finally received.
        byte[] first = deliver();
        // Nothing reads yet, so the job stops once the 1024-byte pipe is full.
        long end = System.currentTimeMillis() + 10000;
        while (socket.getOutputStreamSink().available() < 1024 && System.currentTimeMillis() < end) Thread.sleep(10);
        // The second job arrives while the first is still writing and must be refused with exactly
        // these two events.
        new KP(app).printKp(1, klient);
        deliver();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("KOMENDA_BLAD", "KOMUNIKAT Błąd: Drukowanie w toku"), events);
        // waitFor drains the pipe, so the first job finishes and its full payload reaches the
        // printer.
        waitFor("KOMENDA_ZAPIS");
        drain();
        assertArrayEquals(first, printed.toByteArray());
    }

    @Test
    public void exitWhileTheAdapterTurnsOnStopsTheService() throws Exception {
        // With the adapter off, the service waits for it to turn on; the exit action must stop it
        // straight away.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothPrinterService.wlaczSerwis(app);
        service = Robolectric.buildService(BluetoothPrinterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, ++startId);
        BluetoothPrinterService.wyslijAkcjeRozlaczIWyjdz(app);
        deliver();
        // Checked right after delivery, with no polling.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noPrinterModelGivesTheToastAndAReusedKpPrintsItsOwnTotal() throws Exception {
        // Model "0" makes every job show the no-printer toast and queue nothing, even with
        // bt_status set.
        BaseUtils.savePrefPreferencje(app, "model_printer", "0");
        BaseUtils.savePreferencjeBtStatus(app, "com.selvilix.handlowiec.bt_status", true);
        for (Runnable job : new Runnable[]{() -> new Faktura(app).printInvoice(1, klient), () -> new KP(app).printKp(1, klient),
                () -> new WZ(app).printWZ(2, klient, 12.60, "FA", "2024-05-01")}) {
            ShadowToast.reset();
            job.run();
            assertEquals("Brak podłączonej drukarki", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());
        }

        // A payment row whose order header is gone: the join finds nothing, so no line and a zero total.
        Dbase db = new Dbase(app).open();
        db.insert("tabela_order_header_pay", row("order_pay_header_numer_zamowienia", 9, "order_pay_numer_kp", 4));
        db.close();
        BaseUtils.savePrefPreferencje(app, "model_printer", "VLine");
        connect();
        // The same KP object prints twice; the second print must not carry over the first one's
        // 144.00 total or its words.
        KP kp = new KP(app);
        assertTrue(print(() -> kp.printKp(1, klient)).contains(WORDS));
        String second = print(() -> kp.printKp(9, klient));
        assertTrue(second, second.contains("KP nr") && second.contains("0,00") && !second.contains("144,00") && !second.contains(WORDS));
    }
}
