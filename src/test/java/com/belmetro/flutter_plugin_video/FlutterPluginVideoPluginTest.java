/*
 * Robolectric tests that drive the plugin through its method channel on a host activity, for both
 * speech engines. Speech output is checked by capturing what the shadow audio track receives and
 * comparing it with the cached PCM file. Recognition is checked by feeding the device microphone
 * audio from an external synthesiser and watching the plugin's calls back to Dart.
 */
package com.belmetro.flutter_plugin_video;

import android.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import example.Dart;
import example.Device;
import example.HostActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginVideoPluginTest {
    private static final String CHANNEL = "com.belmetro.flutter_plugin_video";
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Collects every buffer written to any audio track once registered. It is synchronised because
     * audio may be written from another thread while a test reads it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @After
    public void unplug() {
        // The listener is registered statically on ShadowAudioTrack, so it must be removed, or
        // later tests would keep filling this test's buffer.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private Object initSpeech(boolean iFly) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        args.put("isIFly", iFly);
        args.put("appId", "5f0c3b2a");
        return host.call(CHANNEL, "initSpeech", args).await(5000).value;
    }

    private HostActivity.Reply speak(String text) throws InterruptedException {
        // Waits up to 20 seconds, because the reply comes only after synthesis and playback end.
        return host.call(CHANNEL, "speak", text).await(20000);
    }

    private static byte[] spoken(String words) throws Exception {
        // Synthesises the words to audio on its standard output, which the tests use as microphone
        // input.
        Process espeak = new ProcessBuilder("espeak-ng", "-v", "en-us+m3", "-s", "140", "--stdout", words).start();
        return espeak.getInputStream().readAllBytes();
    }

    @Test
    public void initSpeechStartsEitherEngine() throws Exception {
        // before initSpeech there is no engine to start, and the call says so
        assertEquals("error", host.call(CHANNEL, "startSpeech", "{}").kind);
        assertEquals(true, initSpeech(true));
        assertEquals(true, initSpeech(false));
    }

    @Test
    public void speakSynthesisesCachesAndPlaysThenPlaysFromTheCache() throws Exception {
        ShadowAudioTrack.addAudioDataListener(speaker);
        initSpeech(false);
        assertEquals(true, speak("hello there").value);
        File cached = FileUtils.createNewFile("hello there", "pcm", host);
        byte[] audio = Files.readAllBytes(cached.toPath());
        // More than 16000 bytes rules out an empty or near-empty synthesis.
        assertTrue(audio.length > 16000);
        assertArrayEquals(audio, played.toByteArray());

        // Overwriting the cache with a known pattern shows that the second speak plays the cache
        // instead of synthesising again.
        byte[] marked = new byte[3200];
        Arrays.fill(marked, (byte) 7);
        Files.write(cached.toPath(), marked);
        played.reset();
        // Not awaited, so the next speak arrives while this one is still playing.
        host.call(CHANNEL, "speak", "hello there");
        HostActivity.runFor(5000, () -> AudioTrackManager.getInstance().isStart);
        assertEquals(false, speak("hello there").value);
        HostActivity.runFor(5000, () -> !AudioTrackManager.getInstance().isStart);
        // Only the first of the two speaks reached the speaker, and it matches the marked cache
        // byte for byte.
        assertArrayEquals(marked, played.toByteArray());
    }

    @Test
    public void speakWithIFlyWritesItsTtsFileAndCachesIt() throws Exception {
        initSpeech(true);
        assertEquals(true, speak("good day").value);
        // iFly synthesises into the shared TTS file, and the cache named after the text must be a
        // copy of it.
        assertArrayEquals(Files.readAllBytes(FileUtils.createTtsFile("pcm", host).toPath()),
                Files.readAllBytes(FileUtils.createNewFile("good day", "pcm", host).toPath()));
    }

    @Test
    public void baiduRecognitionSendsTheVolumeThenTheText() throws Exception {
        initSpeech(false);
        Device.microphone(spoken("hello world"));
        assertEquals(true, host.call(CHANNEL, "startSpeech", "{}").value);
        String text = (String) Dart.await(host, "result");
        assertFalse(text.isEmpty());
        // A volume above 20 percent shows the spoken audio was heard, not just silence.
        assertTrue(Dart.calls(host, "onVolumeChanged").stream().anyMatch(volume -> (int) volume > 20));
        assertTrue(Dart.calls(host, "error").isEmpty());
    }

    @Test
    public void iFlyRecognitionSendsTheVolumeThenTheText() throws Exception {
        initSpeech(true);
        Device.microphone(spoken("hello world"));
        assertEquals(true, host.call(CHANNEL, "startSpeech", "{\"vad_eos\":\"800\"}").value);
        assertFalse(((String) Dart.await(host, "result")).isEmpty());
        assertFalse(Dart.calls(host, "onVolumeChanged").isEmpty());
    }

    @Test
    public void stopSpeechOverSilenceEndsWithAnError() throws Exception {
        initSpeech(true);
        host.call(CHANNEL, "startSpeech", "{\"vad_bos\":\"10000\"}");
        HostActivity.runFor(500, null);
        assertEquals(true, host.call(CHANNEL, "stopSpeech", null).value);
        HostActivity.runFor(2000, () -> !Dart.calls(host, "error").isEmpty());
        // Exactly one error with empty text, as IFlySpeechPlugin sends it, and no result.
        assertEquals(Arrays.asList((Object) ""), Dart.calls(host, "error"));
        assertTrue(Dart.calls(host, "result").isEmpty());
    }

    @Test
    public void initPermissionAsksForTheMicrophone() throws Exception {
        // Answers true at once; the permission request is checked on the shadow activity, not
        // granted.
        assertEquals(true, host.call(CHANNEL, "initPermission", null).value);
        assertTrue(Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
    }
}
