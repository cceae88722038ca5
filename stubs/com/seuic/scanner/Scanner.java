// Stand-in for the Seuic scanner SDK's Scanner (a device SDK, not served). The scan key reaches the
// app through ScannerKey and ScanKeyService, and the app starts the read with startScan; the
// barcode under the window then goes to the decode callback, typed EAN-13 when it is 13 digits.
package com.seuic.scanner;

import com.seuic.scankey.ScanKeyService;

import pda.ScanEngine;

public class Scanner implements ScanEngine.Reader {
    private volatile DecodeInfoCallBack callBack;
    private volatile boolean scanning;
    private DecodeInfo underWindow;

    public void open() {
        ScanEngine.attach(this);
    }

    public void close() {
        ScanEngine.detach(this);
        scanning = false;
    }

    /** Sets a decoder parameter by its id; the stand-in decodes every symbology. */
    public void setParams(int id, int value) {
    }

    public void enable() {
    }

    public void setDecodeInfoCallBack(DecodeInfoCallBack callBack) {
        this.callBack = callBack;
    }

    /** The camera preview callback; there is no preview here. */
    public void setVideoCallBack(Object callBack) {
    }

    public synchronized void startScan() {
        scanning = true;
        if (underWindow != null) {
            decode();
        }
    }

    public synchronized void stopScan() {
        scanning = false;
    }

    @Override
    public void read(String barcode) {
        DecodeInfo info = new DecodeInfo();
        info.barcode = barcode;
        info.codetype = barcode == null ? "" : barcode.matches("\\d{13}") ? "EAN-13" : "Code128";
        synchronized (this) {
            underWindow = info;
            if (scanning) {
                decode();
                return;
            }
        }
        ScannerKey.press();
        ScanKeyService.getInstance().press();
    }

    private void decode() {
        DecodeInfo info = underWindow;
        underWindow = null;
        scanning = false;
        DecodeInfoCallBack target = callBack;
        if (target != null) {
            target.onDecodeComplete(info);
        }
    }
}
