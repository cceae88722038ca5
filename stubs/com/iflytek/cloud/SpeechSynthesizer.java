// Stand-in for the iFly speech SDK's SpeechSynthesizer (a cloud speech SDK whose voices run on
// iFly's servers): synthesizeToUri has espeak-ng speak the text and writes it to the path as 16 kHz
// 16-bit mono PCM. The listener hears of it on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import speech.Engines;

public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInit(SpeechUtility.getUtility() == null ? 21001 : 0));
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /** 0 when synthesis starts. */
    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        new Thread(() -> {
            SpeechError error = null;
            try {
                Files.write(Paths.get(uri), Engines.synthesize(text));
            } catch (IOException e) {
                error = new SpeechError(SpeechError.ENGINE_ERROR, e.getMessage());
            }
            SpeechError result = error;
            main.post(() -> listener.onCompleted(result));
        }).start();
        return 0;
    }
}
