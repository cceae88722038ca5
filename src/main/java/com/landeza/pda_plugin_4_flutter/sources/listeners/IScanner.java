/*
 * Contract for one scanner backend: connect and disconnect, resume and pause with a listener, and
 * scan, which returns a boolean.
 */
package com.landeza.pda_plugin_4_flutter.sources.listeners;

import android.content.Context;

public interface IScanner {
    void connectDevice(Context context);
    void disconnectDevice(Context context);
    boolean scan(Context context);
    void resume(Context context,IScannerListener scannerListener);
    void pause(Context context,IScannerListener scannerListener);
    void setScannerListener(IScannerListener scannerListener);
}
