// Stand-in for the Datalogic decode SDK's DecodeResult (a device SDK, not served): one read.
package com.datalogic.decode;

public class DecodeResult {
    private final byte[] rawData;

    DecodeResult(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
