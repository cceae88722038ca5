/*
 * Drives a broadcast-based barcode reader: the constructor prepares a ScannerInterface device,
 * resume registers one receiver for three result actions, scan starts the device, and pause stops
 * it and unregisters the receiver. Each result action carries the code under its own extra key.
 * The receiver turns a non-empty value into scanSuccess on the listener inherited from
 * BaseScanner, and a missing or empty one into scanError. Calls must pair resume before pause on
 * the same context.
 */
package com.landeza.pda_plugin_4_flutter.sources.MRA58K;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landeza.pda_plugin_4_flutter.sources.BaseScanner;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class Mra58kScanner extends BaseScanner {

    /**
     * Three result actions are accepted because each delivers the code in a different extra, read
     * below as value, data and BARCODE respectively.
     */
    private static final String RES_ACTION1 = "android.intent.action.SCANRESULT";
    private static final String RES_ACTION2 = "com.rscja.android.DATA_RESULT";
    private static final String RES_ACTION3 = "com.barcode.sendBroadcast";
    private ScannerInterface mScanDevice;

    public Mra58kScanner(Context context)
    {
        this.mScanDevice = new ScannerInterface(context);
        this.mScanDevice.setOutputMode(1);
    }

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RES_ACTION1);
        intentFilter.addAction(RES_ACTION2);
        intentFilter.addAction(RES_ACTION3);
        // Registration happens on every resume with the same receiver instance, so each resume
        // needs a matching pause.
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);

        stopScan();

        // The scan is stopped before unregistering; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so pause without a prior resume fails
        // here.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean scan(Context context) {
        if(this.mScanDevice != null)
        {
            this.mScanDevice.scan_start();
            return true;
        }
        return false;
    }

    public void stopScan(){
        mScanDevice.scan_stop();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RES_ACTION1)) {
                String value = intent.getStringExtra("value");
                if (Mra58kScanner.this.mScannerListener != null) {
                    // With no listener set, the result is dropped; a null or zero-length extra,
                    // for example an intent without the value extra, becomes the fixed error
                    // message rather than an empty success.
                    if (value != null && value.length()>0) {
                        Mra58kScanner.this.mScannerListener.scanSuccess(value);
                    } else {
                        Mra58kScanner.this.mScannerListener.scanError("扫描失败");
                    }
                }
            } else if (intent.getAction().equals(RES_ACTION2)) {
                String value = intent.getStringExtra("data");

                if (Mra58kScanner.this.mScannerListener != null) {
                    if (value != null && value.length()>0) {
                        Mra58kScanner.this.mScannerListener.scanSuccess(value);
                    } else {
                        Mra58kScanner.this.mScannerListener.scanError("扫描失败");
                    }
                }
            } else if (intent.getAction().equals(RES_ACTION3)) {
                String value = intent.getStringExtra("BARCODE");

                if (Mra58kScanner.this.mScannerListener != null) {
                    if (value != null && value.length()>0) {
                        Mra58kScanner.this.mScannerListener.scanSuccess(value);
                    } else {
                        Mra58kScanner.this.mScannerListener.scanError("扫描失败");
                    }
                }
            }
        }
    };
}
