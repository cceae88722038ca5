package com.belmetro.flutter_plugin_video.baidu.recog.core.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.speech.EventListener;
import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the recogniser's events into handler messages: 1 the final result's text, 2 an error, 3 the
 * volume in percent, 4 sound with no words in it (noise).
 */
public class MessageStatusRecogListener implements EventListener {
    /** The recogniser heard sound but matched no words. */
    private static final int ERROR_NO_MATCH = 7;
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, Object obj) {
        handler.sendMessage(Message.obtain(handler, what, obj));
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        try {
            JSONObject json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
            if (SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL.equals(name) && "final_result".equals(json.optString("result_type"))) {
                send(1, json.optString("best_result"));
            } else if (SpeechConstant.CALLBACK_EVENT_ASR_VOLUME.equals(name)) {
                send(3, json.optInt("volume-percent"));
            } else if (SpeechConstant.CALLBACK_EVENT_ASR_FINISH.equals(name) && json.optInt("error") != 0) {
                send(json.optInt("error") == ERROR_NO_MATCH ? 4 : 2, json.optString("desc"));
            }
        } catch (JSONException e) {
            send(2, e.getMessage());
        }
    }
}
