/*
 * Recognises speech with the iFly engine and reports to Dart over the channel it is given. init
 * stores the activity and must come before initSpeech, which sets up the engine with the app id
 * and creates the recogniser. startRecognize and stopRecognize both need that recogniser. Volumes
 * are forwarded as they come, recognised words are gathered across partial results, and the whole
 * text is sent when the last result arrives.
 */
package com.belmetro.flutter_plugin_video.ifly;

import android.app.Activity;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import io.flutter.plugin.common.MethodChannel;

/**
 * Speech recognition with the iFly engine. Results go back on the channel as the Baidu path sends
 * them: "result" with the text, "error", and "onVolumeChanged" with the volume.
 */
public class IFlySpeechPlugin {
    private Activity activity;
    private SpeechRecognizer recognizer;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void initSpeech(String appId) {
        SpeechUtility.createUtility(activity, "appid=" + appId);
        recognizer = SpeechRecognizer.createRecognizer(activity, code -> {
            if (code != 0) {
                Log.e("IFlySpeechPlugin", "recognizer init failed: " + code);
            }
        });
    }

    /** Each option is set on the recogniser by its name, such as vad_eos or language. */
    public void startRecognize(JSONObject options, final MethodChannel channel) {
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is passed as a string, so a number in options such as 800 is set as
            // "800".
            recognizer.setParameter(key, options.optString(key));
        }
        // A new builder for each recognition, so text from an earlier recognition is not carried
        // over.
        final StringBuilder text = new StringBuilder();
        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                channel.invokeMethod("onVolumeChanged", volume);
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                try {
                    JSONArray words = new JSONObject(result.getResultString()).getJSONArray("ws");
                    for (int i = 0; i < words.length(); i++) {
                        // Only the first candidate of each word is kept, with no separator: for
                        // words "hello" and "world" the text becomes "helloworld".
                        text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
                    }
                } catch (JSONException e) {
                    Log.e("IFlySpeechPlugin", "bad result: " + result.getResultString());
                }
                if (isLast) {
                    // Sent only with the last result, even when an earlier piece failed to parse.
                    channel.invokeMethod("result", text.toString());
                }
            }

            @Override
            public void onError(SpeechError error) {
                channel.invokeMethod("error", "");
            }
        });
    }

    public void stopRecognize() {
        recognizer.stopListening();
    }
}
