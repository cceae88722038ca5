/*
 * Drives a serial scanner through the shared ScannerManager singleton, turning it on in resume or
 * connectDevice and off in disconnectDevice. Decoded bytes come back through the status-listener
 * callback, which turns them into text and reports success or failure to the listener held by
 * BaseScanner. The isConnected flag is the only state kept here, and it stops repeated enable or
 * disable calls.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.Context;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;
import com.zltd.industry.ScannerManager;

public class N2SerialScanner extends BaseScanner implements ScannerManager.IScannerStatusListener {
    /**
     * Records whether scannerEnable(true) was the last call made, so connect and disconnect each
     * act once per change of state.
     */
    private boolean isConnected = false;
    private ScannerManager mScannerManager = ScannerManager.getInstance();


    public N2SerialScanner() {
        mScannerManager.setScanMode(1);
        // This class never removes the registration, so results keep reaching
        // onScannerResultChanage for the life of the object.
        mScannerManager.addScannerStatusListener(this);
    }


    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        connectThimfoneDevice();
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        // Pause leaves the scanner enabled; only disconnectDevice turns it off.
        super.pause(context, scannerListener);
    }

    @Override
    public boolean scan(Context context) {
        if (mScannerManager == null) {
            return false;
        }
        // The call is fire-and-forget: true only means the scan was requested, and the barcode
        // arrives later in onScannerResultChanage.
        mScannerManager.singleScan();
        return true;
    }

    @Override
    public void connectDevice(Context context) {
        connectThimfoneDevice();
    }

    @Override
    public void disconnectDevice(Context context) {
        if (mScannerManager == null) {
            return;
        }
        if (isConnected) {
            isConnected = false;
            mScannerManager.scannerEnable(false);
        }
    }

    public void connectThimfoneDevice() {
        if (mScannerManager == null) {
            return;
        }
        if (!isConnected) {
            isConnected = true;
            mScannerManager.scannerEnable(true);
        }
    }

    @Override
    public void onScannerResultChanage(byte[] bytes) {
        // Bytes are decoded with the platform default charset; a reply that contains the interrupt
        // text counts as a failed scan, and anything else, even an empty reply, is passed on as a
        // barcode.
        String scanData = new String(bytes);
        if (isErrorScan(scanData)) {
            if (mScannerListener != null) {
                mScannerListener.scanError("扫描失败");
            }
        } else {
            if (mScannerListener != null) {
                mScannerListener.scanSuccess(scanData);
            }
        }
    }

    @Override
    public void onScannerStatusChanage(int i) {

    }

    public boolean isErrorScan(String scanData) {
        return scanData.contains("Decode is interruptted");
    }
}
