package com.selvilix.handlowiec.BT.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connection to one printer over an RFCOMM socket (serial port profile). Connecting and reading
 * run on their own threads; every state change and every event is reported to the handler with
 * the MESSAGE_* codes of BluetoothPrinterService.
 */
public class BluetoothService
{
    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Stany połączenia
    public static final int STATE_NONE = 0;       // brak połączenia
    public static final int STATE_LISTEN = 1;     // nasłuchiwanie
    public static final int STATE_CONNECTING = 2; // łączenie
    public static final int STATE_CONNECTED = 3;  // połączony

    private final Handler mHandler;
    private ConnectThread mConnectThread = null;
    private ConnectedThread mConnectedThread = null;
    private int mState = STATE_NONE;

    // Kontekst nie jest potrzebny; parametr zostaje dla wywołań z BluetoothPrinterService.
    public BluetoothService(Context context, Handler handler)
    {
        mHandler = handler;
    }

    private synchronized void setState(int state)
    {
        mState = state;
        mHandler.obtainMessage(BluetoothPrinterService.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState()
    {
        return mState;
    }

    public synchronized void connect(BluetoothDevice device)
    {
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        setState(STATE_CONNECTING);
        mConnectThread.start();
    }

    private synchronized void connected(BluetoothSocket socket)
    {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        setState(STATE_CONNECTED);
        mConnectedThread.start();
    }

    /**
     * State 0 is set at once; the threads end when their socket is closed. A thread that was
     * stopped reports neither failure nor loss.
     */
    public synchronized void stop()
    {
        cancelThreads();
        setState(STATE_NONE);
    }

    private void cancelThreads()
    {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Writes to the printer only when connected; otherwise the bytes are dropped.
     */
    public void write(byte[] out)
    {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /* ================================================================ wątki */

    private class ConnectThread extends Thread
    {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket = null;

        public ConnectThread(BluetoothDevice device)
        {
            mDevice = device;
        }

        @Override
        public void run()
        {
            try {
                BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                synchronized (BluetoothService.this) {
                    if (mConnectThread != this)
                        return; // zatrzymany
                    mSocket = socket;
                }
                socket.connect();
            } catch (IOException e) {
                synchronized (BluetoothService.this) {
                    if (mConnectThread != this)
                        return; // zatrzymany, bez komunikatu
                    cancel();
                    mConnectThread = null;
                    setState(STATE_NONE);
                    mHandler.obtainMessage(BluetoothPrinterService.MESSAGE_CONNECTION_FAILED).sendToTarget();
                }
                return;
            }

            synchronized (BluetoothService.this) {
                if (mConnectThread != this)
                    return;
                connected(mSocket);
            }
        }

        public void cancel()
        {
            try {
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException e) {
            }
        }
    }

    private class ConnectedThread extends Thread
    {
        private final BluetoothSocket mSocket;

        public ConnectedThread(BluetoothSocket socket)
        {
            mSocket = socket;
        }

        @Override
        public void run()
        {
            try {
                InputStream in = mSocket.getInputStream();
                while (true) {
                    // Nowy bufor dla każdego odczytu, bo handler czyta go później w swoim wątku.
                    byte[] buffer = new byte[1024];
                    int bytes = in.read(buffer);
                    if (bytes == -1)
                        break;
                    mHandler.obtainMessage(BluetoothPrinterService.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
                }
            } catch (IOException e) {
            }

            synchronized (BluetoothService.this) {
                if (mConnectedThread != this)
                    return; // zatrzymany, bez komunikatu
                cancel();
                mConnectedThread = null;
                setState(STATE_NONE);
                mHandler.obtainMessage(BluetoothPrinterService.MESSAGE_CONNECTION_LOST).sendToTarget();
            }
        }

        public void write(byte[] buffer)
        {
            try {
                OutputStream out = mSocket.getOutputStream();
                out.write(buffer);
                out.flush();
            } catch (IOException e) {
            }
        }

        public void cancel()
        {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
