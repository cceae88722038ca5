// Stand-in for the iFly speech SDK's SynthesizerListener (a cloud speech SDK, not served).
package com.iflytek.cloud;

public interface SynthesizerListener {
    /** error is null when the audio was written. */
    void onCompleted(SpeechError error);
}
