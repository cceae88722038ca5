/*
 * Receives decoded codes by broadcast with action "android.intent.ACTION_DECODE_DATA" and reads
 * the text from the "barcode_string" extra. resume registers the receiver and pause unregisters
 * it. scan starts nothing and always returns false, so codes arrive only through the receiver.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class I6200SScanner extends BaseScanner {

    private String BroadcastAction = "android.intent.ACTION_DECODE_DATA";
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcode = intent.getStringExtra("barcode_string");
            // Null or empty text reports the fixed failure message instead of a code.
            if (barcode != null && !barcode.isEmpty()) {
                if (mScannerListener != null){
                    mScannerListener.scanSuccess(barcode);
                }
            } else {
                if(mScannerListener != null){
                    mScannerListener.scanError("扫描失败");
                }
            }
        }
    };

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        IntentFilter intentFilter = new IntentFilter(BroadcastAction);
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        stopScan(context);
        // This throws if the receiver is not registered, so pause must follow a resume.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean scan(Context context) {

        return false;
    }

    private void stopScan(Context context) {

    }
}
