/*
 * Runs as a started Android service that keeps a Bluetooth link to the printer whose address is
 * stored under the "DEVICE" preference, and streams print data to it. Callers use the static
 * helpers to send intents (print data, disconnect-and-exit), which onStartCommand dispatches.
 * Status codes, text messages and command signals go back as broadcasts to the packages from
 * listaPaczek. ControlHandler turns link state changes into status broadcasts, sends the printer
 * configuration on connect and retries a lost or failed link up to three times. BluetoothReceiver
 * follows the adapter's on/off transitions: it creates the BluetoothService once the adapter is on
 * and stops the service once it is off. A PrinterMessage thread writes one job at a time, and a
 * partial wake lock is held from onCreate to onDestroy.
 */
package com.selvilix.handlowiec.BT.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.selvilix.handlowiec.BT.driver.BluetoothPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BluetoothPrinterService extends Service
{
    private static final String TAG = "PrinterService";
    private static final boolean D = false;
    private static final boolean V = false;

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_EXIT = 7;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_CONNECTION_FAILED = 8;

    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent EXTRA
    public static final String EXTRA_STATUS_BLUETOOTH = "com.selvilix.bluetooth_print.service.extra.STATUS_BLUETOOTH";
    public static final String EXTRA_TRESC_KOMUNIKATU = "com.selvilix.bluetooth_print.service.extra.TRESC_KOMUNIKATU";
    /**
     * Private because only wyslijDaneDruku puts this extra and only onStartCommand reads it.
     */
    private static final String EXTRA_DANE_WYDRUKU = "com.selvilix.bluetooth_print.service.extra.DANE_WYDRUKU";

    // Intent Akcje
    public static final String AKCJA_KOMENDA_URUCHOM = "com.selvilix.bluetooth_print.service.akcja.KOMENDA_URUCHOM";
    public static final String AKCJA_KOMENDA_WYJSCIE = "com.selvilix.bluetooth_print.service.akcja.KOMENDA_WYJSCIE";
    public static final String AKCJA_KOMUNIKAT = "com.selvilix.bluetooth_print.service.akcja.KOMUNIKAT";
    public static final String AKCJA_KOMENDA_BLAD = "com.selvilix.bluetooth_print.service.akcja.KOMENDA_BLAD";
    public static final String AKCJA_BLUETOOTH = "com.selvilix.bluetooth_print.service.akcja.BLUETOOTH";
    public static final String AKCJA_KOMENDA_ODCZYT = "com.selvilix.bluetooth_print.service.akcja.KOMENDA_ODCZYT";
    public static final String AKCJA_KOMENDA_ZAPIS = "com.selvilix.bluetooth_print.service.akcja.KOMENDA_ZAPIS";
    /**
     * These two actions are only built by the static helpers of this class and only dispatched in
     * onStartCommand.
     */
    private static final String AKCJA_ROZLACZ_I_WYJDZ = "com.selvilix.bluetooth_print.service.akcja.ROZLACZ_I_WYJDZ";
    private static final String AKCJA_WYDRUK = "com.selvilix.bluetooth_print.service.akcja.WYDRUK";

    // BLUETOOTH Service
    public static final int BLUETOOTH_NONE = -1;

    /**
     * Values 0-3 are adapter power states broadcast by BluetoothReceiver. Values 4-8 are link
     * states broadcast by ControlHandler. Both ranges travel in EXTRA_STATUS_BLUETOOTH with
     * AKCJA_BLUETOOTH.
     */
    public static final int BLUETOOTH_WYLACZONY = 0;
    public static final int BLUETOOTH_WYLACZANIE = 1;
    public static final int BLUETOOTH_WLACZONY = 2;
    public static final int BLUETOOTH_WLACZANIE = 3;

    public static final int BLUETOOTH_STATUS_NASLUCHIWANIE = 4;
    public static final int BLUETOOTH_STATUS_LACZENIE = 5;
    public static final int BLUETOOTH_STATUS_POLACZONY = 6;
    public static final int BLUETOOTH_STATUS_POLACZENIE_UTRACONE = 7;
    public static final int BLUETOOTH_STATUS_POLACZENIE_NIEUDANE = 8;

    // Opcje aplikacji
    private SharedPreferences prefInstance;

    /**
     * Acquired in onCreate and released in onDestroy, so the CPU stays awake for the service's
     * whole life.
     */
    private PowerManager.WakeLock wakeLockCpu = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Stays null until the adapter is on. It is created in onCreate when the adapter is already
     * enabled, otherwise by BluetoothReceiver on STATE_ON, and it is replaced on each later
     * STATE_ON.
     */
    private BluetoothService mBluetoothService = null;
    // Logika serwisu
    private boolean exitApp = false; // Wyjście z programu.
    private ControlHandler mHandler = null;
    private BluetoothReceiver mReceiver = null;

    /**
     * Collects decoded read text across MESSAGE_READ messages until a carriage return arrives.
     */
    private String lineBuffer = "";

    /**
     * True until the first onStartCommand, so the very first start does not broadcast the
     * missing-printer error. It is set back to true when the adapter turns off or no printer
     * address is stored.
     */
    private boolean inicjalizacjaSerwisu = true;
    /**
     * Counts reconnect tries across lost and failed messages. The counter is reset to 0 when a
     * connection succeeds or after the fourth try gives up.
     */
    private int connectAttempt = 0;

    /**
     * Non-null while a print thread runs. sendMessage refuses a second job until the thread clears
     * this field itself.
     */
    private PrinterMessage printerMessage = null;


    /**
     * The service can only be started with startService; binding always throws.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Nie używana
        throw new UnsupportedOperationException("Binding is off");
    }

    @Override
    public void onCreate() {
        // The start signal is broadcast before any setup, so listeners hear it even when the
        // service stops again because there is no adapter.
        wyslijSygnalKomendy(this, AKCJA_KOMENDA_URUCHOM);

        prefInstance = PreferenceManager.getDefaultSharedPreferences(this);

        mHandler = new ControlHandler();
        mReceiver = new BluetoothReceiver();
        // The receiver is registered before enable() is called below, so the resulting TURNING_ON
        // and ON broadcasts reach BluetoothReceiver, which then creates the BluetoothService and
        // connects.
        registerReceiver(mReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLockCpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SelviLix-Handlowiec WakeLock");
        wakeLockCpu.acquire();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            wyslijSygnalKomunikatu(this, "Brak bluetooth");
            exitApp = true; // Wyjdż z serwisu
            closeBluetoothService();
            stopSelf();
        }

        else if (!mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.enable();
        else
        {
            // The adapter is already on, so the service is created here and connects at once.
            // openBluetoothService only connects from STATE_NONE, which is why close comes first.
            mBluetoothService = new BluetoothService(this, mHandler);
            closeBluetoothService();
            openBluetoothService();
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. mBluetoothService is also null while the
        // adapter is still turning on. Such starts only clear inicjalizacjaSerwisu, except the
        // disconnect-and-exit command, which goes on to the not-connected branch below.
        if( intent == null || intent.getAction() == null || (mBluetoothService == null && !intent.getAction().equals(AKCJA_ROZLACZ_I_WYJDZ)))
        {
            inicjalizacjaSerwisu = false;
            return Service.START_STICKY;
        }


        // 3 = stan połączony
        if (mBluetoothService != null && mBluetoothService.getState() == BluetoothService.STATE_CONNECTED)
        {
            // When the preference is set, disabling the adapter is enough: BluetoothReceiver later
            // sees STATE_OFF, closes the link and calls stopSelf.
            if (intent.getAction().equals(AKCJA_ROZLACZ_I_WYJDZ))
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (prefs.getBoolean("disconnectBluetoothOnExit", false))
                {
                    mBluetoothAdapter.disable();
                }
                else
                {
                    exitApp = true; // Wyjdż z serwisu
                    closeBluetoothService();
                    stopSelf();


                }
            } else if (intent.getAction().equals(AKCJA_WYDRUK)) {
                // The payload goes through sendMessage, which rejects it if another job is still
                // printing.
                byte [] daneWydruku = intent.getByteArrayExtra(EXTRA_DANE_WYDRUKU);
                sendMessage(daneWydruku);

            }
        }

        else
        {
            try {
                // This branch is also reached when mBluetoothService is null but the action is
                // disconnect-and-exit. With no live link, both paths stop the service directly.
                if (intent.getAction().equals(AKCJA_ROZLACZ_I_WYJDZ))
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    if (prefs.getBoolean("disconnectBluetoothOnExit", false))
                    {
                        mBluetoothAdapter.disable();
                        stopSelf();
                    }
                    else
                    {
                        exitApp = true; // Wyjdż z serwisu
                        closeBluetoothService();
                        stopSelf();


                    }
                }
            }
            catch (NullPointerException ex)
            {

            }


            // Once the first start is past, any action that finds no connected printer produces a
            // KOMENDA_BLAD signal plus a text message. For example, a print request that arrives
            // while the link is still connecting is answered this way and its data is dropped.
            if (!inicjalizacjaSerwisu)
            {
                wyslijSygnalKomendy(this, AKCJA_KOMENDA_BLAD);
                wyslijSygnalKomunikatu(this, "Błąd: Brak podłączonej drukarki");
            }

        }

        // From here on, later starts without a connection report the error above.
        inicjalizacjaSerwisu = false;


        // Sticky
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy()
    {
        // exitApp is set before the link is closed, so a lost or failed message handled afterwards
        // starts no reconnect thread.
        exitApp = true;
        closeBluetoothService();
        unregisterReceiver(mReceiver);
        // Pairs with the single acquire in onCreate.
        wakeLockCpu.release();
        wyslijSygnalKomendy(this, AKCJA_KOMENDA_WYJSCIE);
    }



    private void closeBluetoothService()
    {
        // Null check needed because the adapter may never have turned on.
        if (mBluetoothService != null)
            mBluetoothService.stop();
    }

    /**
     * Called from onCreate, BluetoothReceiver and the reconnect threads. It connects only when the
     * service is idle, using the address stored by wyslijNowyAdres. With no stored address, the
     * service marks itself for exit, resets the init flag so the next start stays quiet, and
     * stops.
     */
    private void openBluetoothService()
    {
        // 0 = brak połączenia
        if (mBluetoothService != null && mBluetoothService.getState() == BluetoothService.STATE_NONE)
        {

            String address = prefInstance.getString("DEVICE", "");
            if (!address.equals(""))
            {
                BluetoothDevice device =  mBluetoothAdapter.getRemoteDevice(address);
                mBluetoothService.connect(device);
            }
            else
            {
                exitApp = true; // Wyjdż z serwisu
                inicjalizacjaSerwisu = true;
                closeBluetoothService();
                stopSelf();
            }

        }


    }


    /**
     * Guards run in order: no link, then a job already running. An empty array is ignored without
     * any signal. Otherwise one PrinterMessage thread is started for the whole payload.
     */
    private void sendMessage(byte [] messageInBytes)
    {
        if (mBluetoothService.getState() != BluetoothService.STATE_CONNECTED)
        {
            wyslijSygnalKomunikatu(this, "Błąd: Brak podłączonej drukarki");
            return;
        }
        if (printerMessage != null)
        {
            wyslijSygnalKomendy(this, AKCJA_KOMENDA_BLAD);
            wyslijSygnalKomunikatu(this, "Błąd: Drukowanie w toku");
            return;
        }
        if (messageInBytes.length > 0) {
            printerMessage = new PrinterMessage(this,messageInBytes);
            printerMessage.start(); // wysłać wiadomość do drukarki
        }
    }



    /**
     * Each helper sends an explicit intent to this service. If the service is not running,
     * onCreate runs first and the command usually lands before the link is up.
     */
    public static void wyslijDaneDruku(Context context, byte [] daneDruku) {
        Intent intent = new Intent(context, BluetoothPrinterService.class);
        intent.setAction(AKCJA_WYDRUK);
        intent.putExtra(EXTRA_DANE_WYDRUKU, daneDruku);
        context.startService(intent);
    }

    public static void wyslijAkcjeRozlaczIWyjdz(Context context) {
        Intent intent = new Intent(context, BluetoothPrinterService.class);
        intent.setAction(AKCJA_ROZLACZ_I_WYJDZ);
        context.startService(intent);
    }

    /**
     * The intent carries no action, so onStartCommand only clears the init flag for it.
     */
    public static  void wlaczSerwis(Context context)
    {
        Intent service = new Intent(context, BluetoothPrinterService.class);
        context.startService(service);

    }

    /**
     * Each broadcast is restricted with setPackage to one listed package, so one message is sent
     * once per package.
     */
    private static void wyslijSygnalKomunikatu(Context context, String komunkat)
    {
        final String [] listaPaczek =  listaPaczek();
        for(int i = 0; i < listaPaczek.length; i++)
        {
            Intent intent = new Intent(AKCJA_KOMUNIKAT);
            intent.setPackage(listaPaczek[i]);
            intent.putExtra(EXTRA_TRESC_KOMUNIKATU, komunkat);
            context.sendBroadcast(intent);

        }
    }


    private static void wyslijSygnalBluetooth(Context context, int status)
    {
        final String [] listaPaczek =  listaPaczek();
        for(int i = 0; i < listaPaczek.length; i++)
        {
            Intent intent = new Intent(AKCJA_BLUETOOTH);
            intent.setPackage(listaPaczek[i]);
            intent.putExtra(EXTRA_STATUS_BLUETOOTH, status);
            context.sendBroadcast(intent);

        }
    }

    /**
     * The action string itself is the signal; no extras are attached.
     */
    private static void wyslijSygnalKomendy(Context context, String komenda)
    {
        final String [] listaPaczek =  listaPaczek();
        for(int i = 0; i < listaPaczek.length; i++)
        {
            Intent intent = new Intent(komenda);
            intent.setPackage(listaPaczek[i]);
            context.sendBroadcast(intent);

        }
    }


    /**
     * commit writes synchronously. The new address is used the next time openBluetoothService runs
     * from STATE_NONE; an existing link is left as it is.
     */
    public static void wyslijNowyAdres(Context context, String adres)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove("DEVICE");
        ed.putString("DEVICE",adres);
        ed.commit();
    }



    /**
     * Read when AKCJA_ROZLACZ_I_WYJDZ arrives, to decide between disabling the adapter and only
     * closing the link.
     */
    public static void wyslijUstawienieBluetooth(Context context, boolean bluetoothStan)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove("disconnectBluetoothOnExit");
        ed.putBoolean("disconnectBluetoothOnExit",bluetoothStan);
        ed.commit();

    }


    private static String [] listaPaczek()
    {
        // A new array is returned on each call, so callers cannot change the shared list.
        return new String[] {"com.selvilix.bluetooth_print", "com.selvilix.bluetooth_print_text", "com.selvilix.handlowiec"};
    }
    /**
     * Returns true only when the sender's application package is one of the listed packages, that
     * package is installed, and the sender's class lives under it. An unknown package returns
     * false.
     */
    public static  boolean sprawdzPaczke(Context context, Context sender)
    {
        boolean wynik = false;

        final String [] listaPaczek =  listaPaczek();
        final String appPackage = sender.getApplicationInfo().packageName;

        // For "com.selvilix.handlowiec.MainActivity" the loop drops the last segment and builds
        // "com.selvilix.handlowiec".
        final String [] classPackage = sender.getClass().getCanonicalName().split("\\.");
        String klasaPaczka = "";
        // ic = length - 1 leaves out the class name, and (ic-1)==i skips the trailing dot. A class
        // name with no dots yields an empty string, which matches no package.
        for(int i = 0, ic = classPackage.length - 1; i < ic; i++){
            if ((ic-1)==i)
            {
                klasaPaczka += classPackage[i];
            }
            else
            {
                klasaPaczka += classPackage[i] + ".";
            }
        }


        PackageManager pManager = context.getPackageManager();
        String packageName = "";
        try {
            ApplicationInfo aInfo = pManager.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
            packageName = aInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return wynik;
        }

        // Example: a sender from package "com.other.app" fails the first test for every entry, so
        // wynik stays false. The loop assumes listaPaczek holds exactly three entries.
        for(int i = 0; i < 3; i++)
        {
            if (listaPaczek[i].equals(packageName) && klasaPaczka.startsWith(packageName))
                wynik = true;
        }


        return wynik;
    }

    /* ================================================================= receiver*/

    @SuppressLint("HandlerLeak")
    private class ControlHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // ZARZĄDZANIE BLUETOOTH
                case MESSAGE_STATE_CHANGE:
                    // Other arg1 values, such as STATE_NONE, produce no broadcast.
                    switch (msg.arg1) {
                        // NASŁUCHIWANIE
                        case BluetoothService.STATE_LISTEN:
                            wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_STATUS_NASLUCHIWANIE);
                            break;

                        // START CONNECT
                        case BluetoothService.STATE_CONNECTING:
                            wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_STATUS_LACZENIE);
                            break;
                        // CONNECTED
                        case BluetoothService.STATE_CONNECTED:
                            wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_STATUS_POLACZONY);
                            // Init Config
                            connectAttempt = 0;
                            // The configuration goes out as an ordinary job, so a print request
                            // arriving before it finishes gets the in-progress error.
                            BluetoothPrinterService.this.sendMessage(BluetoothPrinter.getPrinterConfiguration());
                            break;
                    }
                    break;

                // ODCZYT Z drukarki
                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // arg1 is the number of valid bytes in the buffer, decoded with the platform
                    // default charset.
                    String odpowiedz = new String(readBuf, 0, msg.arg1);
                    lineBuffer +=odpowiedz;
                    // Without a carriage return, the partial text is kept for the next read.
                    if (!lineBuffer.contains("\r"))
                        return;


                    // The signal carries no text; the collected line is then discarded.
                    wyslijSygnalKomendy(BluetoothPrinterService.this, AKCJA_KOMENDA_ODCZYT);
                   
                    lineBuffer = "";
                    break;


                // POŁĄCZENIE ZERWANE
                case MESSAGE_CONNECTION_LOST:
                    // Each loss starts a thread that increments connectAttempt. Tries 1 to 3 wait
                    // one second and call openBluetoothService; a failed try comes back here as a
                    // lost or failed message. The 4th loss resets the counter, sets exitApp and
                    // stops the service.
                    wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_STATUS_POLACZENIE_UTRACONE);
                    closeBluetoothService();
                    if (!exitApp)
                    {
                        Thread connect = new Thread(){

                            @Override
                            public void run()
                            {
                                connectAttempt++;
                                if (connectAttempt <=3)
                                {
                                    try {
                                        // ponowna próba po 1s
                                        sleep(1000);
                                        openBluetoothService();
                                    } catch (InterruptedException e) {
                                    }
                                }
                                else
                                {
                                    connectAttempt = 0;
                                    // Setting exitApp stops the chain, because the next lost or
                                    // failed message skips the retry.
                                    exitApp = true; // Wyjdż z serwisu
                                    closeBluetoothService();
                                    stopSelf();
                                }

                            }
                        };
                        connect.start();
                    }

                    break;
                // POŁĄCZENIE NIE WYSZŁO
                case MESSAGE_CONNECTION_FAILED:
                    // Same retry rule as a lost connection and the same shared counter: three
                    // one-second retries, then the service stops.
                    wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_STATUS_POLACZENIE_NIEUDANE);
                    closeBluetoothService();
                    if (!exitApp)
                    {
                        Thread connect = new Thread(){
                            @Override
                            public void run()
                            {
                                connectAttempt++;
                                if (connectAttempt <=3)
                                {
                                    try {

                                        sleep(1000); // co 1s
                                        openBluetoothService();
                                    } catch (InterruptedException e) {
                                    }
                                }
                                else
                                {
                                    connectAttempt = 0;
                                    exitApp = true; // Wyjdż z serwisu
                                    closeBluetoothService();
                                    stopSelf();
                                }

                            }
                        };

                        connect.start();
                    }
                    break;

            }
        }
    }

    /**
     * Acts only on four exact previous-to-current pairs. Any other transition, or a missing extra
     * (read as -1), is ignored.
     */
    private class BluetoothReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            final int stateBluetooth = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            final int stateBluetoothPrevious = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);

            if (stateBluetooth == BluetoothAdapter.STATE_TURNING_ON && stateBluetoothPrevious == BluetoothAdapter.STATE_OFF) {
                wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_WLACZANIE);
            }
            else if (stateBluetooth == BluetoothAdapter.STATE_ON && stateBluetoothPrevious == BluetoothAdapter.STATE_TURNING_ON) {
                wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_WLACZONY);
                // A fresh BluetoothService is built on each power-on and replaces any earlier one.
                mBluetoothService = new BluetoothService(BluetoothPrinterService.this, mHandler);
                if (mBluetoothService.getState() == BluetoothService.STATE_NONE)
                {
                    closeBluetoothService();
                    openBluetoothService();
                }
            } else if (stateBluetooth == BluetoothAdapter.STATE_TURNING_OFF && stateBluetoothPrevious == BluetoothAdapter.STATE_ON) {
                // Turning off sets exitApp so the drop it causes is not retried, and sets
                // inicjalizacjaSerwisu so that a later start does not report a missing printer.
                exitApp = true; // Wyjdż z serwisu
                inicjalizacjaSerwisu = true;
                closeBluetoothService();
                wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_WYLACZANIE);
            } else if (stateBluetooth == BluetoothAdapter.STATE_OFF && stateBluetoothPrevious == BluetoothAdapter.STATE_TURNING_OFF) {
                exitApp = true; // Wyjdż z serwisu
                inicjalizacjaSerwisu = true;
                closeBluetoothService();
                wyslijSygnalBluetooth(BluetoothPrinterService.this, BLUETOOTH_WYLACZONY);
                // This is also how disconnect-and-exit with the disable preference finally stops
                // the service.
                stopSelf();
            }
        }
    }

    /* ================================================================ wydruk */

    private class PrinterMessage extends Thread
    {
        /**
         * Kept so the completion signal can be sent from the worker thread.
         */
        private Context printContext;
        private byte [] printContent;

        public PrinterMessage(Context context, byte [] content)
        {
            printContext = context;
            printContent = content;
        }

        @Override
        public void run()
        {
            // The payload is sent in chunks of 8192 bytes. For example, 20000 bytes go out as
            // 8192, 8192 and 3616.
            byte [] tmpBuffer = new byte [1024 * 8];
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(printContent) ;
            int bytesRead;

            try {
                while(true)
                {
                    bytesRead = byteInputStream.read(tmpBuffer);
                    // Interruption is checked only between chunks; a chunk already handed to write
                    // is not cut short.
                    if (bytesRead == -1 || isInterrupted())
                        break;
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    // Copying into a new array gives write an array of exactly bytesRead length
                    // for the last, shorter chunk.
                    byteOutputStream.write(tmpBuffer, 0, bytesRead);
                    mBluetoothService.write(byteOutputStream.toByteArray());



                }
            }catch (Exception ex)
            {

            }

            // Cleared before the ZAPIS signal and also after an exception, so a listener reacting
            // to the signal can send the next job straight away.
            printerMessage = null;

            wyslijSygnalKomendy(printContext, AKCJA_KOMENDA_ZAPIS);

        }
    }

}
