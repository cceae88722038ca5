// Stand-in for the Baidu TTS SDK's SpeechSynthesizerListener (a cloud speech SDK, not served), with
// the callbacks this stand-in fires.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    /** The next piece of the audio, 16 kHz 16-bit mono PCM; progress counts characters done. */
    void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
