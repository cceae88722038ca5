/*
 * Drives a scanner through ScannerInterface and receives its results by broadcast. The constructor
 * creates the interface and sets its output mode. Resume registers a receiver for the result
 * action, scan starts a read, and pause stops the read and unregisters. The receiver turns the
 * data extra into a success or a failure for the listener held by BaseScanner.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landeza.pda_plugin_4_flutter.sources.MRA58K.ScannerInterface;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class RscjaScanner extends BaseScanner {
    private static final String RES_ACTION = "com.rscja.android.DATA_RESULT";
    private ScannerInterface mScanDevice;

    public RscjaScanner(Context context) {
        mScanDevice = new ScannerInterface(context);
        // Output mode 1 is set once here, before any resume.
        mScanDevice.setOutputMode(1);
    }

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(RES_ACTION);
        // The receiver stays registered until pause, which must follow each resume once.
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        // The running read is stopped before the receiver is removed.
        stopScan();
        context.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean scan(Context context) {
        if (mScanDevice == null) {
            return false;
        }
        mScanDevice.scan_start();
        return true;
    }

    public void stopScan() {
        mScanDevice.scan_stop();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scanData = intent.getStringExtra("data");
            if (mScannerListener != null) {
                // Nothing is reported when no listener is set; otherwise a missing or empty data
                // extra is reported as a failure.
                if (scanData != null && scanData.length() > 0) {
                    mScannerListener.scanSuccess(scanData);
                } else {
                    mScannerListener.scanError("扫描失败");
                }
            }
        }
    };

}
