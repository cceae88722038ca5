/*
 * Controls a scanner only through broadcasts. Resume sends a configuration intent and then listens
 * for result broadcasts, and scan sends a trigger intent. Results arrive later in the receiver,
 * which checks the reported state before calling the listener held by BaseScanner.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class NLSMT60Scanner extends BaseScanner {

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scanData = intent.getStringExtra("EXTRA_SCAN_DATA");
            String scanStatus = intent.getStringExtra("EXTRA_SCAN_STATE");
            // Comparing from the constant side makes a missing state extra count as a failure; on
            // success the data extra is passed on unchanged, even when it is absent.
            if (STATE_OK.equals(scanStatus)) {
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
    private static final String STATE_OK = "ok";

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        // The configuration broadcast, with mode value 3, goes out before the receiver is
        // registered, so the scanner is set up before results are listened for.
        Intent intent = new Intent(nlscan_actions);
        intent.putExtra(mode, 3);
        context.sendBroadcast(intent);
        IntentFilter filter = new IntentFilter(nlscan_result_action);
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        // Unregistering here must match the register in resume, or the next pause throws for an
        // unknown receiver.
        stopScan(context);
        context.unregisterReceiver(mBroadcastReceiver);
    }


    // action
    private static final String nlscan_actions = "ACTION_BAR_SCANCFG";

    // extra
    private static final String mode = "EXTRA_SCAN_MODE";
    private static final String nlscan_result_action = "ACTION_BAR_SCAN";

    private static final int NL_TIMEOUT = 3;

    @Override
    public boolean scan(Context context) {
        Intent intent = new Intent("ACTION_BAR_TRIGSCAN");
        // The trigger carries NL_TIMEOUT as its timeout extra; true only means the broadcast was
        // sent.
        intent.putExtra("timeout", NL_TIMEOUT);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Does nothing, so pause only unregisters the receiver and leaves any read already started
     * running.
     */
    private void stopScan(Context context) {
    }
}
