// Stand-in for the iFly speech SDK's SpeechRecognizer (a cloud speech SDK whose recogniser runs on
// iFly's servers): it listens to the microphone through AudioRecord, reports the volume of each
// block, ends at the endpoints that vad_bos and vad_eos set (ms), and recognises the audio with
// pocketsphinx. Callbacks come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import speech.Engines;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile boolean listening;

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        recognizer = new SpeechRecognizer();
        new Handler(Looper.getMainLooper()).post(() -> listener.onInit(SpeechUtility.getUtility() == null ? 21001 : 0));
        return recognizer;
    }

    /**
     * Every key is stored and true is returned, but only vad_bos and vad_eos change anything here;
     * other parameters, such as the language or the result type, have no effect, unlike in the
     * SDK, and the result is always JSON.
     */
    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    private int param(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** 0 when listening starts. */
    public int startListening(RecognizerListener listener) {
        listening = true;
        new Thread(() -> {
            boolean[] speech = new boolean[1];
            byte[] audio = Engines.listen(new Engines.Ear() {
                public void onVolume(int percent, byte[] block) {
                    main.post(() -> listener.onVolumeChanged(percent * 30 / 100, block));
                }

                public void onBeginOfSpeech() {
                    main.post(listener::onBeginOfSpeech);
                }

                public boolean listening() {
                    return listening;
                }
            }, param("vad_bos", 5000), param("vad_eos", 1800), speech);
            listening = false;
            main.post(listener::onEndOfSpeech);
            if (!speech[0]) {
                main.post(() -> listener.onError(new SpeechError(SpeechError.NO_SPEECH, "no speech")));
                return;
            }
            try {
                String text = Engines.recognize(audio);
                if (text.isEmpty()) {
                    main.post(() -> listener.onError(new SpeechError(SpeechError.NO_MATCH, "no match")));
                } else {
                    RecognizerResult result = new RecognizerResult(json(text));
                    // The whole text comes as one result with isLast true; the SDK may deliver a
                    // recognition as several onResult calls, with only the last marked as last.
                    main.post(() -> listener.onResult(result, true));
                }
            } catch (IOException | JSONException e) {
                main.post(() -> listener.onError(new SpeechError(SpeechError.ENGINE_ERROR, e.getMessage())));
            }
        }).start();
        return 0;
    }

    /** Stops listening; what was heard so far is recognised. */
    public void stopListening() {
        listening = false;
    }

    private static String json(String text) throws JSONException {
        JSONArray words = new JSONArray();
        String[] split = text.split(" ");
        for (int i = 0; i < split.length; i++) {
            words.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", (i > 0 ? " " : "") + split[i]))));
        }
        return new JSONObject().put("sn", 1).put("ls", true).put("ws", words).toString();
    }
}
