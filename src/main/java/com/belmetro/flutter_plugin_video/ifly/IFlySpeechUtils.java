package com.belmetro.flutter_plugin_video.ifly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belmetro.flutter_plugin_video.AudioTrackManager;
import com.belmetro.flutter_plugin_video.FileUtils;
import com.iflytek.cloud.SpeechSynthesizer;

import io.flutter.plugin.common.MethodChannel;

/**
 * Speaks text with the iFly engine: the audio is synthesised to tts.pcm, cached under the text's
 * name and played.
 */
public class IFlySpeechUtils {
    private final Activity activity;
    private final SpeechSynthesizer synthesizer;
    private final Handler main = new Handler(Looper.getMainLooper());

    private IFlySpeechUtils(Activity activity) {
        this.activity = activity;
        synthesizer = SpeechSynthesizer.createSynthesizer(activity, code -> {
            if (code != 0) {
                Log.e("IFlySpeechUtils", "synthesizer init failed: " + code);
            }
        });
    }

    public static IFlySpeechUtils initSpeak(Activity activity) {
        return new IFlySpeechUtils(activity);
    }

    /** Answers result once: when the speech was played, or false when it can't be. */
    public void startSpeaking(final String text, final MethodChannel.Result result) {
        int code = synthesizer.synthesizeToUri(text, FileUtils.createTtsFile("pcm", activity).getPath(), error -> {
            if (error != null || !FileUtils.copyLfPCMFile(text, activity) || AudioTrackManager.getInstance().isStart) {
                result.success(false);
            } else {
                AudioTrackManager.getInstance().startPlay(FileUtils.createNewFile(text, "pcm", activity).getPath(), result);
            }
        });
        if (code != 0) {
            main.post(() -> result.success(false));
        }
    }
}
