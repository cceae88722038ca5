// Stand-in for the Seuic scanner SDK's ScannerKey (a device SDK, not served): the scan key's events,
// 1 pressed and 0 released, read one at a time; -1 when none came within a short wait.
package com.seuic.scanner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ScannerKey {
    private static final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

    public static int open() {
        events.clear();
        return 0;
    }

    public static void close() {
        events.clear();
    }

    public static int getKeyEvent() {
        try {
            Integer event = events.poll(100, TimeUnit.MILLISECONDS);
            return event == null ? -1 : event;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    /** The user presses and releases the scan key. */
    static void press() {
        events.add(1);
        events.add(0);
    }
}
