/*
 * Adds two string keys, one int key and one boolean key to the key lists inherited from
 * CommonRecogParams, and BaiduSpeechPlugin.fetchParams reads recognition parameters through them.
 */
package com.belmetro.flutter_plugin_video.baidu.recog;

import java.util.Arrays;

public class OnlineRecogParams extends CommonRecogParams {
    private static final String TAG = "OnlineRecogParams";

    public OnlineRecogParams() {
        super();
        stringParams.addAll(Arrays.asList("_language", "_model"));
        intParams.addAll(Arrays.asList("prop"));
        boolParams.addAll(Arrays.asList("disable-punctuation"));

    }


}
