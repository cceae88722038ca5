/*
 * Drives a ScanDevice whose results arrive as broadcasts with action "scan.rcv.message". resume
 * stores the listener and registers the receiver, and scan starts the device. Each broadcast is
 * turned into text, reported as success or error, and followed by stopping the device. pause
 * clears the listener, stops the device and unregisters the receiver.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.text.TextUtils;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

/**
 * 安美森扫码枪实现
 */
public class AmsScanner extends BaseScanner {
    public static final String SCAN_AIMASEN_ACTION = "scan.rcv.message";
    private ScanDevice mAimasenScanDevice = new ScanDevice();

    public AmsScanner() {
        mAimasenScanDevice.setOutScanMode(0);
    }

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        IntentFilter noticeAimasenFilter = new IntentFilter();
        noticeAimasenFilter.addAction(SCAN_AIMASEN_ACTION);
        // Registered on every resume; unregisterReceiver in pause throws if no resume registered
        // it first, so the calls must alternate.
        context.registerReceiver(scanAimasenBroadcastReceiver, noticeAimasenFilter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        stopAimasenScan();
        context.unregisterReceiver(scanAimasenBroadcastReceiver);
    }

    @Override
    public boolean scan(Context context) {
        if (mAimasenScanDevice == null) return false;
        return mAimasenScanDevice.startScan();
    }


    public BroadcastReceiver scanAimasenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The byte extra is read under the key "barocode" and its length under "length", which
            // defaults to 0.
            byte[] barcode = intent.getByteArrayExtra("barocode");
            int barcodeLength = intent.getIntExtra("length", 0);
            String scanResult = "";
            if (barcode != null && barcodeLength > 0) {
                // The length is clamped to the array size: length 12 with a 10-byte array decodes
                // 10 bytes, using the platform default charset.
                scanResult = new String(barcode, 0, Math.min(barcodeLength, barcode.length));
            }
            // A missing array, a zero length or empty decoded text each report the fixed failure
            // message.
            if (TextUtils.isEmpty(scanResult)) {
                if (mScannerListener != null) {
                    mScannerListener.scanError("扫描失败");
                }
            } else {
                if (mScannerListener != null) {
                    mScannerListener.scanSuccess(scanResult);
                }
            }
            // The device is stopped after every broadcast, success or not.
            stopAimasenScan();
        }
    };

    public void stopAimasenScan() {
        if (mAimasenScanDevice != null) {
            mAimasenScanDevice.stopScan();
        }
    }

}
