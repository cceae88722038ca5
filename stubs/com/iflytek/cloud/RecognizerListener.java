// Stand-in for the iFly speech SDK's RecognizerListener (a cloud speech SDK, not served).
package com.iflytek.cloud;

public interface RecognizerListener {
    /** volume is 0 to 30. */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
