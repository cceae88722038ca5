/*
 * Wraps an iScanInterface: resume registers an IScanListener with it, scan calls scan_start, and
 * pause stops scanning and unregisters. Each result becomes a Message posted to a Handler, so the
 * IScannerListener is called on the Handler's thread rather than on the thread delivering the
 * result. A what of -1 marks an error and 0 marks a code.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.Context;
import android.os.Handler;
import android.os.IScanListener;
import android.os.Message;

import com.example.iscandemo.iScanInterface;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class IDataProScanner extends BaseScanner {
    private iScanInterface miScanInterface;

    public IDataProScanner(Context mContext) {
        // Created once with the passed context and never replaced, so resume, pause and scan all
        // use this same interface.
        miScanInterface = new iScanInterface(mContext);
    }

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        System.out.println("===================== resume miScanInterface = "+miScanInterface);
        miScanInterface.registerScan(scanResultListener);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        stopScan();
        miScanInterface.unregisterScan(scanResultListener);
    }

    @Override
    public boolean scan(Context context) {
        System.out.println("===================== scan miScanInterface = "+miScanInterface);
        if (miScanInterface == null) return false;
        miScanInterface.scan_start();
        return true;
    }

    private IScanListener scanResultListener = new IScanListener() {
        @Override
        public void onScanResults(String barcode, int status, long timestamp, long elapsed, String label_type) {
            // Status 0 counts as a failure, as do null or empty barcodes; the error then carries
            // an empty string rather than a message.
            if (status == 0 || barcode == null || barcode.length() == 0) {
                send(-1, "");
            } else {
                send(0, barcode);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the scanner, which
     * receives every posted result.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // a result queued before pause finds no listener
            if (mScannerListener == null) return;
            String result = (String) msg.obj;
            // -1 comes only from a failed read; any other value, here only 0, is reported as
            // success.
            if (msg.what == -1) {
                mScannerListener.scanError(result);
            } else {
                mScannerListener.scanSuccess(result);
            }
        }
    };

    public void stopScan() {
        if (miScanInterface != null) {
            miScanInterface.scan_stop();
        }
    }

    /**
     * A fresh Message each time; what selects the branch in handleMessage and obj carries the
     * text.
     */
    private void send(int what, String msg){
        Message message = new Message();
        message.what = what;
        message.obj = msg;
        handler.sendMessage(message);
    }
}
