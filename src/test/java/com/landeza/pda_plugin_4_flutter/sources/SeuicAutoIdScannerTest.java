/*
 * Resumes SeuicAutoIdScanner on the application context with a listener that records every
 * callback, sends the scan service's broadcast action once without the "scannerdata" extra and
 * once with it, and checks that only the second becomes a scan.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The scan service's broadcasts, as the scanner reads them between resume and pause. */
@RunWith(RobolectricTestRunner.class)
public class SeuicAutoIdScannerTest {
    @Test
    public void broadcastsWithoutDataAreDropped() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> scans = new ArrayList<>();
        SeuicAutoIdScanner scanner = new SeuicAutoIdScanner(context);
        // Errors are recorded with an "error " prefix, so an error raised by the empty broadcast
        // would appear as an extra list element.
        scanner.resume(context, new IScannerListener() {
            public void scanSuccess(String code) {
                scans.add(code);
            }

            public void scanError(String code) {
                scans.add("error " + code);
            }
        });
        String action = "com.android.server.scannerservice.broadcast";
        // Carries no "scannerdata" extra, so this broadcast must produce neither a success nor an
        // error.
        context.sendBroadcast(new Intent(action));
        context.sendBroadcast(new Intent(action).putExtra("scannerdata", "6901234567892"));
        // Robolectric queues broadcasts on the main looper; idling it delivers both intents before
        // pause unregisters the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        scanner.pause(context, null);

        // Exactly one element, so the broadcast without data was dropped without any callback.
        assertEquals(List.of("6901234567892"), scans);
    }
}
