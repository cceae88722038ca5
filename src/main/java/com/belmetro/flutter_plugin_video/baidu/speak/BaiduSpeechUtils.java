/*
 * Speaks one text at a time through the Baidu synthesiser and answers a Flutter result once.
 * startSpeaking stores the text and the result. The synthesiser's callbacks then stream the audio
 * into a PCM file for each utterance. When synthesis finishes, the file is copied to a cache named
 * after the text, and that cache file and the pending result go to AudioTrackManager to play.
 * answer clears the stored result before it posts false on the main thread, so a later callback
 * finds no result and answers nothing.
 */
package com.belmetro.flutter_plugin_video.baidu.speak;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.belmetro.flutter_plugin_video.AudioTrackManager;
import com.belmetro.flutter_plugin_video.FileUtils;
import com.belmetro.flutter_plugin_video.baidu.speak.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.flutter.plugin.common.MethodChannel;

/**
 * Speaks text with the Baidu engine: the audio is written to output-0.pcm, cached under the text's
 * name and played. One text at a time.
 */
public class BaiduSpeechUtils implements SpeechSynthesizerListener {
    private final Activity activity;
    private final SpeechSynthesizer synthesizer;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The pending reply. startSpeaking sets it, and it is cleared once answered or handed on for
     * playback, so it is answered at most once.
     */
    private MethodChannel.Result result;
    private String text;
    /**
     * Open while audio arrives. It is null when it could not be opened or a write failed, which
     * makes the finish answer false.
     */
    private FileOutputStream output;

    private BaiduSpeechUtils(Activity activity) {
        this.activity = activity;
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(activity);
        synthesizer.setSpeechSynthesizerListener(this);
        synthesizer.initTts(TtsMode.ONLINE);
    }

    public static BaiduSpeechUtils initSpeak(Activity activity) {
        return new BaiduSpeechUtils(activity);
    }

    /** Answers result once: when the speech was played, or false when it can't be. */
    public void startSpeaking(String text, MethodChannel.Result result) {
        this.text = text;
        this.result = result;
        // A non-zero code means synthesis did not start, so no callback will answer the result.
        if (synthesizer.synthesize(text) != 0) {
            answer(false);
        }
    }

    private void answer(boolean success) {
        final MethodChannel.Result pending = result;
        result = null;
        if (pending != null) {
            main.post(() -> pending.success(success));
        }
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        try {
            output = new FileOutputStream(new File(FileUtil.createTmpDir(activity), "output-" + utteranceId + ".pcm"));
        } catch (IOException e) {
            output = null;
        }
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
        try {
            if (output != null) {
                output.write(data);
            }
        } catch (IOException e) {
            output = null;
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        boolean written = output != null;
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            written = false;
        }
        // This also answers false when a track is already playing, so a second speak during
        // playback answers false and plays nothing.
        if (!written || !FileUtils.copyBDPCMFile(text, activity) || AudioTrackManager.getInstance().isStart) {
            answer(false);
            return;
        }
        MethodChannel.Result pending = result;
        result = null;
        AudioTrackManager.getInstance().startPlay(FileUtils.createNewFile(text, "pcm", activity).getPath(), pending);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        answer(false);
    }
}
