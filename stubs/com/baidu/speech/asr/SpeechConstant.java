// Stand-in for the Baidu speech SDK's SpeechConstant (a cloud speech SDK, not served): the event
// names and parameters used here.
package com.baidu.speech.asr;

public final class SpeechConstant {
    public static final String ASR_START = "asr.start";
    public static final String ASR_STOP = "asr.stop";
    public static final String CALLBACK_EVENT_ASR_BEGIN = "asr.begin";
    public static final String CALLBACK_EVENT_ASR_VOLUME = "asr.volume";
    public static final String CALLBACK_EVENT_ASR_END = "asr.end";
    public static final String CALLBACK_EVENT_ASR_PARTIAL = "asr.partial";
    public static final String CALLBACK_EVENT_ASR_FINISH = "asr.finish";
    /** Silence in ms after which listening ends, once speech has come. */
    public static final String VAD_ENDPOINT_TIMEOUT = "vad.endpoint-timeout";

    private SpeechConstant() {
    }
}
