/*
 * Parameterized tests: each row sets one android.os.Build field to a value and states what a
 * failed read should send to Dart. Before each test the static instance of PickScanDeviceManager
 * is cleared, the field is set, and only then is the host activity built, so the manager chooses
 * its scanner from that field. The one test resumes scanning, sends a good barcode, then a failed
 * read, then pauses and checks that a held read and a later scan both go nowhere. The scans helper
 * collects only the messages to Dart sent after a trigger and asserts that each one is
 * "updateScan".
 */
package com.landeza.pda_plugin_4_flutter;

import com.landeza.pda_plugin_4_flutter.sources.PickScanDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import example.Device;
import example.HostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each scanner class that PickScanDeviceManager picks from the Build fields, through the channel. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PdaPlugin4FlutterPluginTest {
    private static final String CHANNEL = "pda_plugin_4_flutter";
    /**
     * Failure text used by 13 of the 17 rows; it is compared exactly.
     */
    private static final String FAILED = "扫描失败";

    /**
     * Names each case after its row, for example "DEVICE=N5".
     */
    @Parameters(name = "{0}={1}")
    public static Collection<Object[]> devices() {
        // Row layout: Build field, value, expected error text. null means a failed read sends
        // nothing, and "" (the S70 row) means it sends an empty string. "unknown" matches no
        // scanner, so even a good barcode sends nothing.
        return Arrays.asList(new Object[][]{
                {"DEVICE", "N5", FAILED}, {"DEVICE", "n2s", FAILED}, {"DEVICE", "mt90", FAILED},
                {"DEVICE", "mt60", FAILED}, {"DEVICE", "u8000s", FAILED}, {"MODEL", "i6200s", FAILED},
                {"MANUFACTURER", "AUTOID", FAILED}, {"DEVICE", "l2", FAILED}, {"DEVICE", "tc25fm", FAILED},
                {"HARDWARE", "mt6735", FAILED}, {"DEVICE", "n60", FAILED}, {"MODEL", "i6310", FAILED},
                {"BRAND", "mobydata", null}, {"BRAND", "alps", FAILED}, {"PRODUCT", "S70", ""},
                {"BRAND", "seuic", null}, {"DEVICE", "unknown", null},
        });
    }

    private final String field;
    private final String value;
    private final String errorText;
    private HostActivity host;

    public PdaPlugin4FlutterPluginTest(String field, String value, String errorText) {
        this.field = field;
        this.value = value;
        this.errorText = errorText;
    }

    @Before
    public void startOnTheDevice() {
        // The manager picks its scanner once per process, on the first call.
        ReflectionHelpers.setStaticField(PickScanDeviceManager.class, "instance", null);
        // The manager reads the Build field on its first call, which happens after this line.
        Device.build(field, value);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Records how many messages Dart already has, triggers the scan, then runs the loop until one
     * more arrives (3000 bound when one is expected, 300 otherwise). Only the new messages'
     * arguments are returned.
     */
    private List<Object> scans(String barcode, boolean expected) throws InterruptedException {
        int before = host.toDart.size();
        Device.scan(barcode);
        HostActivity.runFor(expected ? 3000 : 300, () -> host.toDart.size() > before);
        // An extra 100 lets a duplicate delivery arrive, so it shows up as a second element and
        // fails the list comparison.
        HostActivity.runFor(100, null);
        return host.toDart.subList(before, host.toDart.size()).stream()
                .peek(toDart -> assertEquals("updateScan", toDart.call.method))
                .map(toDart -> toDart.call.arguments).collect(Collectors.toList());
    }

    @Test
    public void scansArriveBetweenResumeAndPause() throws Exception {
        assertTrue(host.call(CHANNEL, "scanResume", null).answered());
        assertTrue(host.call(CHANNEL, "scan", null).answered());
        // Gives the chosen scanner time to start after scanResume and scan before the first read.
        HostActivity.runFor(200, null);
        boolean known = !value.equals("unknown");

        assertEquals(known ? List.of("6901234567892") : List.of(), scans("6901234567892", known));
        // A null barcode stands for a failed read. With errorText null nothing is expected, so the
        // helper only waits 300.
        assertEquals(errorText == null ? List.of() : List.of(errorText), scans(null, errorText != null));

        // a read that the scanner still holds when the app pauses goes nowhere
        Device.scan("6901234567892");
        // The read sent just before the pause is expected to produce no message either.
        assertTrue(host.call(CHANNEL, "scanPause", null).answered());
        // After pause a fresh scan must also produce nothing; an empty list covers both reads.
        assertEquals(List.of(), scans("6901234567892", false));
    }
}
