// Stand-in for a PDA's barcode scan engine and its scan key, shared by the stand-ins of the
// scanner vendor SDKs and by the scan service stand-in. Each of them attaches a Reader while the
// app has it open and delivers a read the way its device does.
package pda;

import android.app.ActivityThread;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScanEngine {
    /** Delivers one read; the barcode is null when nothing could be read. */
    public interface Reader {
        void read(String barcode);
    }

    private static final List<Reader> readers = new CopyOnWriteArrayList<>();

    private ScanEngine() {
    }

    public static void attach(Reader reader) {
        if (!readers.contains(reader)) {
            readers.add(reader);
        }
    }

    public static void detach(Reader reader) {
        readers.remove(reader);
    }

    /** The device starts: no app has the engine open. */
    public static void boot() {
        readers.clear();
    }

    /** The user presses the scan key over a barcode; null or empty is a failed read. */
    public static void scan(String barcode) {
        String read = barcode == null || barcode.isEmpty() ? null : barcode;
        for (Reader reader : readers) {
            reader.read(read);
        }
    }

    /** The context the device's system services send their broadcasts from. */
    public static Context system() {
        return ActivityThread.currentApplication();
    }
}
