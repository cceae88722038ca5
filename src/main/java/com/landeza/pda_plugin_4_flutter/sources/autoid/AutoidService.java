/*
 * Runs a background thread that watches the hardware scan key and starts or stops the scanner held
 * in the static scanner field, which AUTOIDScanner sets and clears. The static mScanRunning flag
 * is shared with that class and ends the loop when cleared.
 */
package com.landeza.pda_plugin_4_flutter.sources.autoid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerKey;

public class AutoidService extends Service implements Runnable {
    public static boolean mScanRunning;
    public static Scanner scanner;
    private Thread keyThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // one key-polling thread, however often the service is started
        if (keyThread == null || !keyThread.isAlive()) {
            keyThread = new Thread(this);
            keyThread.start();
        }
        // 1 is the value of Service.START_STICKY, which asks the system to recreate the service if
        // it is killed.
        return 1;
    }

    // Polls the hardware scan key: 1 starts a scan, 0 stops it
    @Override
    public void run() {
        // If the key device cannot be opened, the thread ends at once and the key has no effect.
        if (ScannerKey.open() > -1)
            while (true) {
                if (!mScanRunning)
                    return;
                int keyEvent = ScannerKey.getKeyEvent();
                if (keyEvent <= -1)
                    continue;
                switch (keyEvent) {
                    default:
                        continue;
                    case 1:
                        if (scanner != null && mScanRunning)
                            scanner.startScan();
                        continue;
                    case 0:
                        break;
                }
                if (scanner != null && mScanRunning)
                    scanner.stopScan();
            }
    }
}
