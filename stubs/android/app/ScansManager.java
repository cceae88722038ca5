// Stand-in for the N60 device's android.app.ScansManager, the "scans" system service (a device
// system class, not served): once the app has set its input mode, each scan is broadcast as
// "android.scanservice.action.UPLOAD_BARCODE_DATA" with the barcode.
package android.app;

import android.content.Context;
import android.content.Intent;

import pda.ScanEngine;

public class ScansManager implements ScanEngine.Reader {
    private final Context context;

    public ScansManager(Context context) {
        this.context = context;
    }

    /** Only the broadcast input mode the app sets is played. */
    public void setInputMode(int mode) {
        ScanEngine.attach(this);
    }

    /** No extra data is added to the broadcast. */
    public void setExtras(int extras) {
    }

    /** Starts one read; the next barcode under the window completes it. */
    public void startScan() {
    }

    public void stopScan() {
    }

    @Override
    public void read(String barcode) {
        context.sendBroadcast(new Intent("android.scanservice.action.UPLOAD_BARCODE_DATA")
                .putExtra("barcode", barcode == null ? "" : barcode));
    }
}
