/*
 * Uses a scanner exposed as the "scans" system service. Resume fetches and configures that service
 * once and registers a receiver for its barcode broadcast, scan starts a read, and pause stops
 * scanning and unregisters. Results come only through the broadcast, so the receiver must be
 * registered for a started scan to reach the listener.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.app.ScansManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class N60Scanner extends BaseScanner {
    private String BroadcastAction = "android.scanservice.action.UPLOAD_BARCODE_DATA";
    /**
     * Set on the first resume and kept afterwards; scan and pause rely on resume having run first.
     */
    private ScansManager mScansManager = null;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scanData = intent.getStringExtra("barcode");
            // A missing or empty barcode extra is reported as a failure.
            if (scanData != null && !scanData.isEmpty()) {
                if (mScannerListener != null) {
                    mScannerListener.scanSuccess(scanData);
                }
            } else {
                if (mScannerListener != null) {
                    mScannerListener.scanError("扫描失败");
                }
            }
        }
    };

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        if (mScansManager == null) {
            mScansManager = (ScansManager) context.getSystemService("scans");
            // Input mode and extras are set only when the service is first fetched, not on later
            // resumes.
            mScansManager.setInputMode(0);
            mScansManager.setExtras(0);
        }
        IntentFilter filter = new IntentFilter(BroadcastAction);
        // Each resume registers the receiver again, so each resume needs a matching pause before
        // the next one.
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        mScansManager.stopScan();
        context.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean scan(Context context) {
        mScansManager.startScan();
        return true;
    }
}
