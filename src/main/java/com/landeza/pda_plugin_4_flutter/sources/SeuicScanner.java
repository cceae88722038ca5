/*
 * Uses a vendor scanner that is opened when the object is built and is started and stopped by
 * hardware-key callbacks, not by scan(). Decoded barcodes arrive in onDecodeComplete, which drops
 * quick repeats of the same barcode before calling the listener held by BaseScanner. finalize
 * closes the scanner and drops the key callback.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.Context;
import android.os.RemoteException;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;
import com.seuic.scankey.IKeyEventCallback;
import com.seuic.scankey.ScanKeyService;
import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;

public class SeuicScanner extends BaseScanner implements DecodeInfoCallBack {
    private Scanner scanner;
    /**
     * time and code hold the moment and value of the last barcode delivered; both change only when
     * a barcode is actually delivered.
     */
    private long time;
    private ScanKeyService mScanKeyService;
    private String code = "";
    private IKeyEventCallback mCallback = new IKeyEventCallback.Stub() {
        // Key down starts and key up stops the scanner, so a read lasts as long as the key is
        // held.
        @Override
        public void  onKeyDown(int i) throws
                RemoteException {
            scanner.startScan();
        }
        @Override
        public void onKeyUp(int i) throws RemoteException {
            scanner.stopScan();
        }
    };

    SeuicScanner(Context context){
        mScanKeyService = ScanKeyService.getInstance();
        // Registers for the key codes listed in the string; the callback stays registered until
        // finalize.
        mScanKeyService.registerCallback(mCallback, "248,249,250");
        scanner = ScannerFactory.getScanner(context);
        scanner.open();
        scanner.setDecodeInfoCallBack(this);
    }

    @Override
    public void onDecodeComplete(DecodeInfo decodeInfo) {
        if (mScannerListener != null)
            if (decodeInfo.barcode != null)
                if (!decodeInfo.barcode.equals(code) || time == 0 || (System.currentTimeMillis() - time) > 100){
                    mScannerListener.scanSuccess(decodeInfo.barcode);
                    time = System.currentTimeMillis();
                    code = decodeInfo.barcode;
                }
    }

    @Override
    protected void finalize() throws Throwable {
        if (scanner != null) {
            scanner.close();
            scanner.setDecodeInfoCallBack(null);
            scanner = null;
        }
        mScanKeyService.unregisterCallback(mCallback);
        super.finalize();
    }

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
    }

    @Override
    public boolean scan(Context context) {
        // 什么也不干
        return true;
    }
}
