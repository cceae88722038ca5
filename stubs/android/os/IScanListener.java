// Stand-in for the iData device's android.os.IScanListener (a device system interface, not served).
package android.os;

public interface IScanListener {
    /** status is 1 for a read and 0 when nothing could be read. */
    void onScanResults(String barcode, int status, long timestamp, long elapsed, String labelType);
}
