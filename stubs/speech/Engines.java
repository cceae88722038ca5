// Part of the iFly and Baidu speech SDK stand-ins: the work both do on this machine. Synthesis hands
// the text to Debian's espeak-ng; recognition reads the microphone through android.media.AudioRecord
// and hands the audio to Debian's pocketsphinx with its en-us model. Audio is 16 kHz 16-bit mono PCM.
package speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Engines {
    public static final int RATE = 16000;
    /** The microphone is read in blocks of 100 ms. */
    private static final int BLOCK = RATE / 10;
    /** A block this loud (0 to 100) holds speech. */
    private static final int SPEECH_VOLUME = 20;

    /** What a listening recogniser hears. */
    public interface Ear {
        void onVolume(int percent, byte[] block);

        void onBeginOfSpeech();

        /** False stops listening. */
        boolean listening();
    }

    private Engines() {
    }

    /** The text spoken by espeak-ng, as 16 kHz PCM; Chinese text in its Mandarin voice. */
    public static byte[] synthesize(String text) throws IOException {
        String voice = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)
                ? "cmn" : "en-us";
        return toPcm16k(run(new ProcessBuilder("espeak-ng", "-v", voice, "--stdout", text)));
    }

    /** What pocketsphinx hears in the audio; empty when nothing. */
    public static String recognize(byte[] pcm) throws IOException {
        File wav = File.createTempFile("speech", ".wav");
        try {
            Files.write(wav.toPath(), wav(pcm));
            String out = new String(run(new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(),
                    "-logfn", "/dev/null")), StandardCharsets.UTF_8);
            return out.trim().replaceAll("\\s+", " ");
        } finally {
            wav.delete();
        }
    }

    private static byte[] run(ProcessBuilder command) throws IOException {
        Process process = command.redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().close();
        byte[] out;
        try (InputStream stdout = process.getInputStream()) {
            out = stdout.readAllBytes();
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command.command().get(0) + " failed");
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(e);
        }
        return out;
    }

    /**
     * Listens until the ear stops it, until beginTimeout ms pass without speech, or until endTimeout
     * ms of silence follow speech; the audio heard, and whether it held speech.
     */
    public static byte[] listen(Ear ear, int beginTimeout, int endTimeout, boolean[] heardSpeech) {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BLOCK * 2);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        short[] samples = new short[BLOCK];
        int quietMillis = 0;
        int millis = 0;
        record.startRecording();
        try {
            while (ear.listening()) {
                int read = record.read(samples, 0, BLOCK);
                if (read <= 0) {
                    break;
                }
                ByteBuffer block = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    block.putShort(samples[i]);
                    sum += (double) samples[i] * samples[i];
                }
                int volume = (int) Math.min(100, Math.sqrt(sum / read) * 100 / 8192);
                heard.write(block.array(), 0, block.array().length);
                ear.onVolume(volume, block.array());
                millis += read * 1000 / RATE;
                if (volume >= SPEECH_VOLUME) {
                    if (!heardSpeech[0]) {
                        heardSpeech[0] = true;
                        ear.onBeginOfSpeech();
                    }
                    quietMillis = 0;
                } else {
                    quietMillis += read * 1000 / RATE;
                }
                if (heardSpeech[0] ? quietMillis >= endTimeout : millis >= beginTimeout) {
                    break;
                }
            }
        } finally {
            record.stop();
            record.release();
        }
        return heard.toByteArray();
    }

    /** 16 kHz mono PCM from a 16-bit PCM WAV of any rate and channel count. */
    public static byte[] toPcm16k(byte[] wav) {
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1;
        int rate = RATE;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int length = in.getInt(pos + 4);
            if (id.equals("fmt ")) {
                channels = in.getShort(pos + 10);
                rate = in.getInt(pos + 12);
            } else if (id.equals("data")) {
                int frames = Math.min(length, wav.length - pos - 8) / (2 * channels);
                int out = (int) ((long) frames * RATE / rate);
                ByteBuffer pcm = ByteBuffer.allocate(out * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < out; i++) {
                    double at = (double) i * rate / RATE;
                    int a = (int) at;
                    int b = Math.min(a + 1, frames - 1);
                    double mix = sample(in, pos + 8, a, channels) * (1 - (at - a)) + sample(in, pos + 8, b, channels) * (at - a);
                    pcm.putShort((short) Math.round(mix));
                }
                return pcm.array();
            }
            pos += 8 + length + (length & 1);
        }
        return new byte[0];
    }

    private static double sample(ByteBuffer in, int data, int frame, int channels) {
        double sum = 0;
        for (int c = 0; c < channels; c++) {
            sum += in.getShort(data + (frame * channels + c) * 2);
        }
        return sum / channels;
    }

    private static byte[] wav(byte[] pcm) {
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array(), 0, 44);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }
}
