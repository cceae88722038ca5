/*
 * Opens an RFCOMM connection to the printer at a task's MAC address when constructed, and gives
 * the print queue a raw byte write. Connecting blocks the caller: it tries secure, insecure and
 * reflected channel-1 sockets in turn, with each later attempt skipped once one connects. It then
 * opens the output stream, sends ESC @ and waits 2 seconds. connectStatus ends at 1 when all of
 * that succeeds and -1 otherwise; BluePrint3 checks it before printing, and cancel() closes the
 * socket.
 */
package com.prisavex.flutter_blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.UUID;

class ConnectPrinter {
    BluetoothSocket socket;
    BluetoothDevice device;
    /**
     * 0 until init finishes, then 1 for a ready connection or -1 for a failure.
     */
    int connectStatus = 0;
    private PrintTask printTask;
    private FlutterBluePlugin bluePlugin;
    private BluetoothAdapter mAdapter;
    private OutputStream mOutputStream;
    private OutputStreamWriter mWriter;

    ConnectPrinter(PrintTask printTask, FlutterBluePlugin bluePlugin) {
        this.printTask = printTask;
        this.bluePlugin = bluePlugin;
        this.mAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice only resolves the MAC and throws IllegalArgumentException for a
        // malformed address; the actual connect happens in init().
        this.device = this.mAdapter.getRemoteDevice(this.printTask.mac);
        this.init();
    }

    /**
     * Each init*Socket attempt is skipped once a socket is connected, so later fallbacks run only
     * if earlier ones failed. Their failures are only logged.
     */
    void initSecureSocket(UUID uuid) {
        if (socket == null || !socket.isConnected()) {
            closeSocket();
            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
                socket.connect();
            } catch (IOException e) {
                System.out.println("------------------ ConnectPrinter 1111 error");
            }
        }
    }

    void initInsecureSocket(UUID uuid) {
        if (socket == null || !socket.isConnected()) {
            closeSocket();
            try {
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                socket.connect();
            } catch (IOException e) {
                System.out.println("------------------ ConnectPrinter 2222 error");
            }
        }
    }

    // 通过反射在通道 1 上创建 RFCOMM 连接
    void initReflectedSocket() {
        if (socket == null || !socket.isConnected()) {
            closeSocket();
            try {
                Class<?> cls = device.getClass();
                Class<?>[] paramTypes = new Class<?>[]{Integer.TYPE};
                Method m = cls.getMethod("createRfcommSocket", paramTypes);
                // Channel 1 is the only argument; a reflection or connect error is logged and
                // leaves the socket unconnected.
                Object[] params = new Object[]{1};
                socket = (BluetoothSocket) m.invoke(device, params);
                socket.connect();
            } catch (Exception e) {
                System.out.println("------------------ ConnectPrinter 3333 error");
            }
        }
    }

    private void init() {
        // Discovery is cancelled first because an ongoing scan slows Bluetooth connections.
        mAdapter.cancelDiscovery();
        connectStatus = 0;
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        // Names starting with BMAU32-, in any case, skip the secure attempt; the reflected socket
        // is the last fallback for every printer.
        if (this.printTask.name != null && this.printTask.name.toUpperCase().startsWith("BMAU32-")) {
            this.initInsecureSocket(uuid);
        } else {
            this.initSecureSocket(uuid);
            this.initInsecureSocket(uuid);
        }

        this.initReflectedSocket();

        // Any exception from stream setup, the ESC @ write or the pause marks the connection
        // failed.
        if (socket != null && socket.isConnected()) {
            try {
                setValue();
                initPrinter();

                Thread.sleep(2000);
                connectStatus = 1;
            } catch (Exception ex) {
                connectStatus = -1;
            }
        } else {
            // Closes any unconnected leftover socket before marking failure.
            closeSocket();
            connectStatus = -1;
        }
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException ex) {
            Log.d("", ex.toString());
        }
    }

    private void setValue() throws IOException {
        mOutputStream = socket.getOutputStream();
        // The writer uses the task's textCode charset, so an unknown or null charset name throws
        // here and the connection fails.
        mWriter = new OutputStreamWriter(mOutputStream, this.printTask.textCode);
    }

    private void initPrinter() throws IOException {
        // ESC @ goes through the charset writer, while print data uses write() and bypasses it.
        mWriter.write(27);// ESC
        mWriter.write(64);// @
        mWriter.flush();
    }

    /**
     * Sends the bytes unchanged and flushes on each call; an IOException reaches runPrint, which
     * counts it as a failed attempt.
     */
    void write(byte[] bytes) throws IOException {
        mOutputStream.write(bytes);
        mOutputStream.flush();
    }

    /**
     * Closes the socket and forgets it, so a repeated call does nothing.
     */
    void cancel() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException ex) {
            Log.d("", ex.toString());
        }
    }
}
