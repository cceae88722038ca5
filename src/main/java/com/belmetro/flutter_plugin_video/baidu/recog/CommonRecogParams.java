package com.belmetro.flutter_plugin_video.baidu.recog;

import android.content.SharedPreferences;

import com.baidu.speech.asr.SpeechConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recognition parameters a user may set in the preferences, grouped by the type they are read
 * as.
 */
public class CommonRecogParams {
    protected List<String> stringParams = new ArrayList<>();
    protected List<String> intParams = new ArrayList<>(Arrays.asList(SpeechConstant.VAD_ENDPOINT_TIMEOUT));
    protected List<String> boolParams = new ArrayList<>();

    /** The parameters set in the preferences; an int may be stored as an int or as its text. */
    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, ?> stored = sp.getAll();
        Map<String, Object> params = new HashMap<>();
        for (String key : stringParams) {
            if (stored.get(key) != null) {
                params.put(key, stored.get(key).toString());
            }
        }
        for (String key : intParams) {
            if (stored.get(key) != null) {
                params.put(key, Integer.parseInt(stored.get(key).toString()));
            }
        }
        for (String key : boolParams) {
            if (stored.get(key) != null) {
                params.put(key, Boolean.parseBoolean(stored.get(key).toString()));
            }
        }
        return params;
    }
}
