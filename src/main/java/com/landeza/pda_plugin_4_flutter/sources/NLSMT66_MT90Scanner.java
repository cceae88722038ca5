/*
 * Controls a scanner only through broadcasts. Resume sends a configuration intent and registers
 * for result broadcasts, scan sends a trigger intent with a timeout, and pause sends a stop intent
 * and unregisters. The receiver reads the result keys and reports the first barcode, or a failure,
 * to the listener held by BaseScanner.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class NLSMT66_MT90Scanner extends BaseScanner {

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcodeStr = intent.getStringExtra(KEY_BARCODE1);
            String barcode2Str = intent.getStringExtra(KEY_BARCODE2);
            int barcodeType = intent.getIntExtra(KEY_BARCODE_TYPE, -1);
            String scanStatus = intent.getStringExtra(KEY_SCAN_STATE);
            // A missing state extra fails the equals check and is reported as a failure; on
            // success only the first barcode extra is delivered, even if it is absent.
            if (STATE_OK.equals(scanStatus)) {
                if (mScannerListener != null) {
                    mScannerListener.scanSuccess(barcodeStr);
                }
            } else {
                if (mScannerListener != null) {
                    mScannerListener.scanError("扫描失败");
                }
            }
        }
    };
    private static final String STATE_OK = "ok";

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        Intent intent = new Intent(nlscan_actions);
        // Sets mode value 3 before the receiver is registered, so the scanner is configured before
        // results are listened for.
        intent.putExtra(mode, 3);
        context.sendBroadcast(intent);
        IntentFilter filter = new IntentFilter(nlscan_result_action);
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        // The stop broadcast is sent first, which ends a read that scan started before the
        // receiver is removed.
        stopScan(context);
        context.unregisterReceiver(mBroadcastReceiver);
    }


    private static final String nlscan_actions = "ACTION_BAR_SCANCFG";

    // extra
    private static final String mode = "EXTRA_SCAN_MODE";
    private static final String nlscan_result_action = "nlscan.action.SCANNER_RESULT";

    private static final int NLSCAN_TIMEOUT = 3;

    // key
    private static final String KEY_SCAN_STATE = "SCAN_STATE";
    private static final String KEY_BARCODE1 = "SCAN_BARCODE1";
    private static final String KEY_BARCODE2 = "SCAN_BARCODE2";
    private static final String KEY_BARCODE_TYPE = "SCAN_BARCODE_TYPE";

    @Override
    public boolean scan(Context context) {
        Intent intent = new Intent("nlscan.action.SCANNER_TRIG");
        // The timeout extra comes from NLSCAN_TIMEOUT; the return value only means the trigger was
        // broadcast, and the barcode comes later through the receiver.
        intent.putExtra("timeout", NLSCAN_TIMEOUT);
        context.sendBroadcast(intent);
        return true;
    }

    private void stopScan(Context context) {
        // The stop request goes out as a plain broadcast with no extras.
        context.sendBroadcast(new Intent("nlscan.action.STOP_SCAN"));
    }
}
