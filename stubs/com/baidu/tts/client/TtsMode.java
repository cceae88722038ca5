// Stand-in for the Baidu TTS SDK's TtsMode (a cloud speech SDK, not served).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX, OFFLINE
}
