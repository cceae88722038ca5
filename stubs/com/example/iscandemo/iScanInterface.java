// Stand-in for the iData scanner SDK's iScanInterface (a device SDK, not served): each scan goes to
// the registered listeners.
package com.example.iscandemo;

import android.content.Context;
import android.os.IScanListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pda.ScanEngine;

public class iScanInterface implements ScanEngine.Reader {
    private final List<IScanListener> listeners = new CopyOnWriteArrayList<>();

    public iScanInterface(Context context) {
    }

    public void registerScan(IScanListener listener) {
        listeners.add(listener);
        ScanEngine.attach(this);
    }

    public void unregisterScan(IScanListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            ScanEngine.detach(this);
        }
    }

    /** Starts one read; the next barcode under the window completes it. */
    public void scan_start() {
    }

    public void scan_stop() {
    }

    @Override
    public void read(String barcode) {
        long now = System.currentTimeMillis();
        for (IScanListener listener : listeners) {
            listener.onScanResults(barcode == null ? "" : barcode, barcode == null ? 0 : 1, now, 0, "");
        }
    }
}
