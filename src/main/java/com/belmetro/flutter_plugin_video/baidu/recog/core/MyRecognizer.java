/*
 * Wraps one ASR event manager built for the given context, with the listener registered at
 * construction so it receives every recognition event. start sends the parameter map as a JSON
 * start command, and stop sends a stop command with an empty JSON object.
 */
package com.belmetro.flutter_plugin_video.baidu.recog.core;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONObject;

import java.util.Map;

/**
 * The Baidu recogniser: start and stop a recognition, whose events go to the listener.
 */
public class MyRecognizer {
    private final EventManager asr;

    public MyRecognizer(Context context, EventListener listener) {
        asr = EventManagerFactory.create(context, "asr");
        // Registered before any start, so the listener hears the first events of the first
        // recognition.
        asr.registerListener(listener);
    }

    public void start(Map<String, Object> params) {
        asr.send(SpeechConstant.ASR_START, new JSONObject(params).toString(), null, 0, 0);
    }

    public void stop() {
        asr.send(SpeechConstant.ASR_STOP, "{}", null, 0, 0);
    }
}
