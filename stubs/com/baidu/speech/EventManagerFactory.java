// Stand-in for the Baidu speech SDK's EventManagerFactory (a cloud speech SDK whose recogniser runs
// on Baidu's servers): the "asr" manager listens to the microphone through AudioRecord on asr.start
// until asr.stop or the endpoint, reports asr.volume for each block, and recognises the audio with
// pocketsphinx: asr.partial with the final result, then asr.finish with error 0; without speech,
// asr.finish with error 6, and with speech but no words, error 7. Events come on the main thread.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import speech.Engines;

public final class EventManagerFactory {
    private EventManagerFactory() {
    }

    /**
     * The name is ignored, so any name gives this speech recogniser; the SDK itself makes a
     * different manager for other names, such as "wp" for wake-up.
     */
    public static EventManager create(Context context, String name) {
        return new Asr();
    }

    private static final class Asr implements EventManager {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private volatile boolean listening;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        private void fire(String name, JSONObject params) {
            main.post(() -> listeners.forEach(listener -> listener.onEvent(name, params.toString(), null, 0, 0)));
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if (SpeechConstant.ASR_STOP.equals(name)) {
                listening = false;
            } else if (SpeechConstant.ASR_START.equals(name) && !listening) {
                listening = true;
                int endpoint = 800;
                try {
                    endpoint = new JSONObject(params).optInt(SpeechConstant.VAD_ENDPOINT_TIMEOUT, endpoint);
                } catch (JSONException e) {
                    // defaults
                }
                int silence = endpoint;
                new Thread(() -> recognize(silence)).start();
            }
        }

        private void recognize(int endpoint) {
            try {
                boolean[] speech = new boolean[1];
                byte[] audio = Engines.listen(new Engines.Ear() {
                    public void onVolume(int percent, byte[] block) {
                        try {
                            fire(SpeechConstant.CALLBACK_EVENT_ASR_VOLUME, new JSONObject().put("volume-percent", percent));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }

                    public void onBeginOfSpeech() {
                        fire(SpeechConstant.CALLBACK_EVENT_ASR_BEGIN, new JSONObject());
                    }

                    public boolean listening() {
                        return listening;
                    }
                }, 5000, endpoint, speech);
                listening = false;
                fire(SpeechConstant.CALLBACK_EVENT_ASR_END, new JSONObject());
                if (!speech[0]) {
                    fire(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, new JSONObject().put("error", 6).put("desc", "No speech"));
                    return;
                }
                String text = Engines.recognize(audio);
                if (text.isEmpty()) {
                    fire(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, new JSONObject().put("error", 7).put("desc", "No match"));
                    return;
                }
                fire(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, new JSONObject().put("result_type", "final_result")
                        .put("best_result", text).put("results_recognition", new JSONArray().put(text)));
                fire(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, new JSONObject().put("error", 0).put("desc", "Speech Recognize success."));
            } catch (IOException | JSONException e) {
                listening = false;
                try {
                    fire(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, new JSONObject().put("error", 2).put("desc", String.valueOf(e.getMessage())));
                } catch (JSONException impossible) {
                    throw new IllegalStateException(impossible);
                }
            }
        }
    }
}
