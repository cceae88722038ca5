// Stand-in for the zltd scanner SDK's ScannerManager (a device SDK, not served): while the decoder
// service is connected or the scanner enabled, each read goes to the status listeners as bytes;
// a failed read as the decoder's interruption text.
package com.zltd.industry;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pda.ScanEngine;

public class ScannerManager implements ScanEngine.Reader {
    public interface IScannerStatusListener {
        void onScannerResultChanage(byte[] bytes);

        void onScannerStatusChanage(int status);
    }

    private static final ScannerManager instance = new ScannerManager();
    private final List<IScannerStatusListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    public static ScannerManager getInstance() {
        return instance;
    }

    /** Only the single-read mode the app sets is played. */
    public void setScanMode(int mode) {
    }

    public void addScannerStatusListener(IScannerStatusListener listener) {
        listeners.add(listener);
    }

    public void connectDecoderSRV() {
        scannerEnable(true);
    }

    public void disconnectDecoderSRV() {
        scannerEnable(false);
    }

    public void scannerEnable(boolean enable) {
        connected = enable;
        if (enable) {
            ScanEngine.attach(this);
        } else {
            ScanEngine.detach(this);
        }
    }

    public boolean isScanConnect() {
        return connected;
    }

    /** Starts one read; the next barcode under the window completes it. */
    public void singleScan() {
    }

    @Override
    public void read(String barcode) {
        byte[] data = (barcode == null ? "Decode is interruptted" : barcode).getBytes(StandardCharsets.UTF_8);
        for (IScannerStatusListener listener : listeners) {
            listener.onScannerResultChanage(data);
        }
    }
}
