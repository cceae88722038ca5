package com.belmetro.flutter_plugin_video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import io.flutter.plugin.common.MethodChannel;

/**
 * Plays cached speech, 16 kHz 16-bit mono PCM, one file at a time.
 */
public class AudioTrackManager {
    private static final int SAMPLE_RATE = 16000;
    private static AudioTrackManager instance;

    /** True from startPlay until the playback is over. */
    public volatile boolean isStart;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized AudioTrackManager getInstance() {
        if (instance == null) {
            instance = new AudioTrackManager();
        }
        return instance;
    }

    /**
     * Plays the PCM file on a worker thread and answers result on the main thread once it has been
     * heard: true, or false when the file can't be played.
     */
    public void startPlay(final String pcmPath, final MethodChannel.Result result) {
        isStart = true;
        new Thread(() -> {
            boolean played = play(pcmPath);
            isStart = false;
            main.post(() -> result.success(played));
        }).start();
    }

    private boolean play(String pcmPath) {
        int size = Math.max(4096, AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        try (InputStream in = new FileInputStream(pcmPath)) {
            long start = System.nanoTime();
            long bytes = 0;
            track.play();
            byte[] buffer = new byte[size];
            int read;
            while ((read = in.read(buffer)) > 0) {
                track.write(buffer, 0, read);
                bytes += read;
            }
            // The last buffer is still playing when write returns; wait until all of it was heard.
            long left = bytes * 1000 / (SAMPLE_RATE * 2) - (System.nanoTime() - start) / 1000000;
            if (left > 0) {
                Thread.sleep(left);
            }
            track.stop();
            return true;
        } catch (IOException | InterruptedException e) {
            return false;
        } finally {
            track.release();
        }
    }
}
