// Stand-in for the Datalogic decode SDK's ReadListener (a device SDK, not served).
package com.datalogic.decode;

public interface ReadListener {
    void onRead(DecodeResult result);
}
