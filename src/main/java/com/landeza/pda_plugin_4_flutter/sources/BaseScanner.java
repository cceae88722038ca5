/*
 * Default IScanner behaviour shared by the scanners: resume stores the caller's listener, pause
 * clears it, connect and disconnect do nothing, and scan reports false.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.Context;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScanner;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public abstract class BaseScanner implements IScanner {
    protected IScannerListener mScannerListener;

    public void resume(Context context, IScannerListener scannerListener) {
        setScannerListener(scannerListener);
    }

    public void pause(Context context, IScannerListener scannerListener) {
        // The passed listener is ignored; subclasses check mScannerListener for null, so events
        // after pause are dropped.
        setScannerListener(null);
    }

    public void connectDevice(Context context){
    }
    public void disconnectDevice(Context context){
    }
    public boolean scan(Context context) {
        return false;
    }

    public void setScannerListener(IScannerListener listener){
        mScannerListener = listener;
    }
}
