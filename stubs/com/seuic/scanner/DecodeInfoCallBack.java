// Stand-in for the Seuic scanner SDK's DecodeInfoCallBack (a device SDK, not served).
package com.seuic.scanner;

public interface DecodeInfoCallBack {
    void onDecodeComplete(DecodeInfo info);
}
