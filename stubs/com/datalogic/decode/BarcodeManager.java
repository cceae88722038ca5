// Stand-in for the Datalogic decode SDK's BarcodeManager (a device SDK, not served): from creation
// to release, each scan goes to the listeners: started, then the read (or a timeout when nothing
// could be read), then stopped.
package com.datalogic.decode;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pda.ScanEngine;

public class BarcodeManager implements ScanEngine.Reader {
    private final List<ReadListener> readListeners = new CopyOnWriteArrayList<>();
    private final List<StartListener> startListeners = new CopyOnWriteArrayList<>();
    private final List<StopListener> stopListeners = new CopyOnWriteArrayList<>();
    private final List<TimeoutListener> timeoutListeners = new CopyOnWriteArrayList<>();

    public BarcodeManager() {
        ScanEngine.attach(this);
    }

    public boolean isInitialized() {
        return true;
    }

    public void addReadListener(ReadListener listener) {
        readListeners.add(listener);
    }

    public void removeReadListener(ReadListener listener) {
        readListeners.remove(listener);
    }

    public void addStartListener(StartListener listener) {
        startListeners.add(listener);
    }

    public void removeStartListener(StartListener listener) {
        startListeners.remove(listener);
    }

    public void addStopListener(StopListener listener) {
        stopListeners.add(listener);
    }

    public void removeStopListener(StopListener listener) {
        stopListeners.remove(listener);
    }

    public void addTimeoutListener(TimeoutListener listener) {
        timeoutListeners.add(listener);
    }

    public void removeTimeoutListener(TimeoutListener listener) {
        timeoutListeners.remove(listener);
    }

    /** Starts one read; the next barcode under the window completes it. */
    public void startDecode() {
    }

    public void stopDecode() {
    }

    public void release() {
        ScanEngine.detach(this);
    }

    @Override
    public void read(String barcode) {
        startListeners.forEach(StartListener::onScanStarted);
        if (barcode == null) {
            timeoutListeners.forEach(TimeoutListener::onScanTimeout);
        } else {
            DecodeResult result = new DecodeResult(barcode.getBytes(StandardCharsets.UTF_8));
            readListeners.forEach(listener -> listener.onRead(result));
        }
        stopListeners.forEach(StopListener::onScanStopped);
    }
}
