// Stand-in for the iFly speech SDK's InitListener (a cloud speech SDK, not served).
package com.iflytek.cloud;

public interface InitListener {
    /** 0 when the engine is ready. */
    void onInit(int code);
}
