/*
 * Listens for broadcasts with the action in ACTION_DATA_CODE_RECEIVED and forwards the "data"
 * extra to the listener. A registered flag makes resume and pause repeat-safe: a second resume
 * does not register again, and pause unregisters only while registered. scan starts nothing and
 * returns false, so codes come only from broadcasts.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class L2Scanner extends BaseScanner {
    /**
     * Tracks whether mBroadcastReceiver is registered, since unregistering an unregistered
     * receiver throws.
     */
    private boolean registered = false;

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        System.out.println("============== resume b = "+registered);
        // Skipped on repeated resume, though the listener above is still replaced each time.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DATA_CODE_RECEIVED);
            context.registerReceiver(mBroadcastReceiver, filter);
            registered = true;
        }
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        System.out.println("============== pause b = "+registered);
        if(registered){
            context.unregisterReceiver(mBroadcastReceiver);
        }
        // Reset even when nothing was registered, so the next resume always registers.
        registered=false;
    }

    @Override
    public boolean scan(Context context) {
        System.out.println("============== scan");
        return false;
    }

    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra(DATA);
            System.out.println("============== Receiver code = "+code);
            // Null or empty text reports the fixed failure message instead of a code.
            if (code != null && !code.isEmpty()) {
                if (mScannerListener != null){
                    mScannerListener.scanSuccess(code);
                }
            } else {
                if(mScannerListener != null){
                    mScannerListener.scanError("扫描失败");
                }
            }
        }
    };
}
