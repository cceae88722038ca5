/*
 * Uses the platform ScanManager in broadcast output mode. The first resume opens the manager, and
 * each resume registers a receiver for the action the device reports, or for a default action.
 * scan starts decoding and pause stops it. The receiver builds text from the barcode bytes and
 * reported length, then reports success or failure to the listener held by BaseScanner.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class UBXScanner extends BaseScanner {
    private String SCAN_ACTION = "android.intent.ACTION_DECODE_DATA";
    private ScanManager mScanManager = null;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] barcode = intent.getByteArrayExtra("barcode");
            int barcodeLength = intent.getIntExtra("length", 0);
            String scanData = "";
            if (barcode != null && barcodeLength > 0) {
                // The reported length caps how many bytes are read, and the array length caps that
                // in turn: a length of 12 with a 10-byte array reads 10 bytes, and a length of 0
                // leaves the text empty, which is reported as a failure.
                scanData = new String(barcode, 0, Math.min(barcodeLength, barcode.length));
            }
            if (!scanData.isEmpty()) {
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
        //initbarcode
        if (mScanManager == null) {
            // The manager is created, opened and switched to output mode 0 only on the first
            // resume; later resumes reuse it.
            mScanManager = new ScanManager();
            //open scanner service
            mScanManager.openScanner();
            mScanManager.switchOutputMode(0);
        }
        IntentFilter filter = new IntentFilter();
        // Query the configured broadcast action name and data tag
        int[] idbuf = new int[]{200000, 200002};
        String[] value_buf = mScanManager.getParameterString(idbuf);
        // The first value returned, when present and non-empty, replaces the default action;
        // otherwise SCAN_ACTION is used.
        if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
        } else {
            filter.addAction(SCAN_ACTION);
        }
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        // Decoding stops before the receiver is removed; like scan, this relies on an earlier
        // resume having created mScanManager.
        mScanManager.stopDecode();
        context.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean scan(Context context) {
        // true only means decoding was started; the barcode arrives later through the receiver.
        mScanManager.startDecode();
        return true;
    }
}
