/*
 * Connects a scanner library device to the plugin's listener. resume opens the scanner, stores it
 * in AutoidService's static field and starts that service, whose thread turns hardware key presses
 * into start and stop calls on the same shared scanner. Decoded results come back through
 * onDecodeComplete, and disconnectDevice tears the shared state down.
 */
package com.landeza.pda_plugin_4_flutter.sources.autoid;

import android.content.Context;
import android.content.Intent;

import com.landeza.pda_plugin_4_flutter.sources.BaseScanner;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;
import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.ScannerFactory;
import com.seuic.scanner.ScannerKey;

public class AUTOIDScanner extends BaseScanner implements DecodeInfoCallBack {

    Intent intent;

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);

        AutoidService.scanner = ScannerFactory.getScanner(context);
        AutoidService.scanner.open();
        AutoidService.scanner.setParams(266, 1);
        AutoidService.scanner.setDecodeInfoCallBack(this);
        AutoidService.scanner.enable();
        // The flag is set before the service starts because the key-polling thread returns as soon
        // as it reads false.
        AutoidService.mScanRunning = true;
        this.intent = new Intent(context, AutoidService.class);
        context.startService(this.intent);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        // Pause only stops an ongoing scan; the scanner stays open and enabled until
        // disconnectDevice.
        AutoidService.scanner.stopScan();
    }

    @Override
    public boolean scan(Context context) {
        AutoidService.scanner.startScan();
        return true;
    }

    @Override
    public void onDecodeComplete(DecodeInfo info) {
        // Only the EAN-13 and QR code types succeed; a read of any other code type reports the
        // error message.
        if ("EAN-13".equals(info.codetype) || "QR".equals(info.codetype)) {
            if (mScannerListener != null) {
                mScannerListener.scanSuccess(info.barcode);
            }
        } else {
            if (mScannerListener != null) {
                mScannerListener.scanError("扫描失败");
            }
        }
    }

    @Override
    public void disconnectDevice(Context context) {
        // Clearing mScanRunning first lets the polling thread return on its next pass; a second
        // call does nothing because scanner has been set to null.
        if (AutoidService.scanner != null) {
            AutoidService.mScanRunning = false;
            ScannerKey.close();
            AutoidService.scanner.setDecodeInfoCallBack(null);
            AutoidService.scanner.setVideoCallBack(null);
            AutoidService.scanner.close();
            AutoidService.scanner = null;
            context.stopService(this.intent);
        }
    }
}
