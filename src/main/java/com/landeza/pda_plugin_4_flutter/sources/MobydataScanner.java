/*
 * Adapts a BarcodeManager decoder to IScannerListener. resume stores the listener and, only when
 * no manager exists, creates one and attaches read, start, stop and timeout listeners. pause stops
 * decoding, detaches them, releases the manager and sets it to null, so the next resume builds a
 * fresh one. scan starts decoding only while a manager exists and returns false between a pause
 * and the next resume. Only the read listener forwards anything: non-empty raw data decoded as
 * UTF-8 is a success, and empty data is an error.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.Context;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.StartListener;
import com.datalogic.decode.StopListener;
import com.datalogic.decode.TimeoutListener;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class MobydataScanner extends BaseScanner {

    /**
     * Set in initScan and cleared in onPause; scan returns false while it is null.
     */
    private BarcodeManager mBarcodeManager;
    /**
     * Kept in fields so onPause can remove the exact instances that were added.
     */
    private ReadListener readListener;
    private StartListener startListener;
    private StopListener stopListener;
    private TimeoutListener timeoutListener;

    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);
        initScan();
    }

    private void initScan() {
        try {
            // Repeated resume calls without a pause keep the existing manager and listeners
            // instead of attaching them a second time.
            if (mBarcodeManager == null) {
                mBarcodeManager = new BarcodeManager();
                mBarcodeManager.isInitialized();

                readListener = new ReadListener() {
                    @Override
                    public void onRead(DecodeResult decodeResult) {
                        try {
                            // Raw bytes are decoded as UTF-8, so bytes 0x41 0x42 give "AB". An
                            // exception here, such as null raw data, is swallowed and nothing is
                            // reported.
                            String barcode = new String(decodeResult.getRawData(), "UTF-8");
                            if (!barcode.isEmpty()) {
                                if (mScannerListener != null){
                                    mScannerListener.scanSuccess(barcode);
                                }
                            } else {
                                if(mScannerListener != null){
                                    mScannerListener.scanError("扫描失败");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                };

                // The start, stop and timeout listeners do nothing; only reads reach the
                // IScannerListener.
                startListener = new StartListener() {
                    @Override
                    public void onScanStarted() {
                    }
                };

                stopListener = new StopListener() {
                    @Override
                    public void onScanStopped() {
                    }
                };
                //Timeout event
                timeoutListener = new TimeoutListener() {
                    @Override
                    public void onScanTimeout() {
                    }
                };
                // Attached only once all four listeners exist; any exception during setup is
                // swallowed, and resume still returns normally.
                mBarcodeManager.addReadListener(readListener);
                mBarcodeManager.addStartListener(startListener);
                mBarcodeManager.addStopListener(stopListener);
                mBarcodeManager.addTimeoutListener(timeoutListener);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        onPause();
    }

    /**
     * Decoding stops and the listeners are removed before release; nulling the field comes last,
     * so an exception midway leaves the manager set for scan and the next pause.
     */
    private void onPause(){
        try {
            if (mBarcodeManager != null) {
                mBarcodeManager.stopDecode();
                mBarcodeManager.removeReadListener(readListener);
                mBarcodeManager.removeStartListener(startListener);
                mBarcodeManager.removeStopListener(stopListener);
                mBarcodeManager.removeTimeoutListener(timeoutListener);
                mBarcodeManager.release();
                // With the field null, the next resume passes the guard in initScan and builds a
                // new manager.
                mBarcodeManager = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean scan(Context context) {
        // Returns false without scanning if resume has not run since the last pause.
        if (mBarcodeManager == null) return false;
        mBarcodeManager.startDecode();
        return true;
    }
}
