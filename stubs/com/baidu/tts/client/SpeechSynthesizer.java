// Stand-in for the Baidu TTS SDK's SpeechSynthesizer (a cloud speech SDK whose voices run on Baidu's
// servers): synthesize has espeak-ng speak the text and hands the 16 kHz 16-bit mono PCM to the
// listener in pieces, on a worker thread as the SDK does. The utterance id is "0", the SDK's own
// when none is given.
package com.baidu.tts.client;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import speech.Engines;

public class SpeechSynthesizer {
    /** Sent when synthesize comes before initTts. */
    public static final int ERROR_NOT_INITIALIZED = -102;
    private static final int PIECE = 4096;
    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;
    private boolean initialized;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** 0 when ready. */
    public int initTts(TtsMode mode) {
        initialized = true;
        return 0;
    }

    /** 0 when synthesis starts. */
    public synchronized int synthesize(String text) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        String id = "0";
        SpeechSynthesizerListener target = listener;
        new Thread(() -> {
            target.onSynthesizeStart(id);
            try {
                byte[] pcm = Engines.synthesize(text);
                for (int at = 0; at < pcm.length; at += PIECE) {
                    int end = Math.min(pcm.length, at + PIECE);
                    target.onSynthesizeDataArrived(id, Arrays.copyOfRange(pcm, at, end), (int) ((long) text.length() * end / pcm.length));
                }
                target.onSynthesizeFinish(id);
            } catch (IOException e) {
                target.onError(id, new SpeechError(-1, e.getMessage()));
            }
        }).start();
        return 0;
    }
}
