// Stand-in for the Datalogic decode SDK's StopListener (a device SDK, not served).
package com.datalogic.decode;

public interface StopListener {
    void onScanStopped();
}
