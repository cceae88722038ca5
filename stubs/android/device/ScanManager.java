// Stand-in for the Urovo device's android.device.ScanManager (a device system class, not served):
// while the scanner is open, each scan is broadcast with the action and barcode tag that its
// parameters name, as bytes with their length.
package android.device;

import android.content.Intent;

import java.nio.charset.StandardCharsets;

import pda.ScanEngine;

public class ScanManager implements ScanEngine.Reader {
    /** Parameter ids: the broadcast action and the extra that holds the barcode. */
    static final int ACTION_PARAMETER = 200000;
    static final int TAG_PARAMETER = 200002;
    private final String action = "android.intent.ACTION_DECODE_DATA";
    private final String barcodeTag = "barcode";

    public boolean openScanner() {
        ScanEngine.attach(this);
        return true;
    }

    /** Only the broadcast output the app sets is played. */
    public boolean switchOutputMode(int mode) {
        return true;
    }

    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = ids[i] == ACTION_PARAMETER ? action : ids[i] == TAG_PARAMETER ? barcodeTag : null;
        }
        return values;
    }

    /** Starts one read; the next barcode under the window completes it. */
    public boolean startDecode() {
        return true;
    }

    public boolean stopDecode() {
        return true;
    }

    @Override
    public void read(String barcode) {
        byte[] data = barcode == null ? new byte[0] : barcode.getBytes(StandardCharsets.UTF_8);
        ScanEngine.system().sendBroadcast(new Intent(action).putExtra(barcodeTag, data).putExtra("length", data.length));
    }
}
