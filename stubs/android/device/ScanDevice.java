// Stand-in for the Aimasen device's android.device.ScanDevice (a device system class, not served):
// each scan is broadcast as "scan.rcv.message" with the barcode's bytes and their length.
package android.device;

import android.content.Intent;

import java.nio.charset.StandardCharsets;

import pda.ScanEngine;

public class ScanDevice implements ScanEngine.Reader {

    public ScanDevice() {
        ScanEngine.attach(this);
    }

    /** Only the broadcast output the app sets is played. */
    public void setOutScanMode(int mode) {
    }

    /** Starts one read; the next barcode under the window completes it. */
    public boolean startScan() {
        return true;
    }

    public void stopScan() {
    }

    @Override
    public void read(String barcode) {
        byte[] data = barcode == null ? new byte[0] : barcode.getBytes(StandardCharsets.UTF_8);
        ScanEngine.system().sendBroadcast(new Intent("scan.rcv.message")
                .putExtra("barocode", data).putExtra("length", data.length));
    }
}
