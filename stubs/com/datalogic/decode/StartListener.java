// Stand-in for the Datalogic decode SDK's StartListener (a device SDK, not served).
package com.datalogic.decode;

public interface StartListener {
    void onScanStarted();
}
