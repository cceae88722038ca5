package com.prisavex.flutter_blue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import example.Device;
import example.HostActivity;
import example.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlutterBluePluginTest {
    private static final String CHANNEL = "flutter_blue";
    private static final String MAC = "00:11:22:33:44:55";
    private static final Charset GBK = Charset.forName("GBK");
    /** Two boxes of one label template: a text and a barcode. */
    private static final String LABEL = "{\"isNumber\":1,\"textprint\":true,\"printtype\":%d,\"labelGap\":2,"
            + "\"value\":{\"boxno\":\"B-0\",\"sourcebillcode\":\"SO123\"},\"boxDex\":[{\"boxno\":\"B-1\"},{\"boxno\":\"B-2\"}],"
            + "\"valueMoble\":{\"template\":\"{\\\"width\\\":60,\\\"height\\\":40,\\\"items\\\":["
            + "{\\\"name\\\":\\\"box\\\",\\\"type\\\":\\\"HText\\\",\\\"x\\\":2,\\\"y\\\":1,\\\"width\\\":50,\\\"height\\\":4,\\\"datafield\\\":\\\"<#boxno>\\\",\\\"fontSize\\\":3},"
            + "{\\\"name\\\":\\\"bill\\\",\\\"type\\\":\\\"HBarcode\\\",\\\"x\\\":2,\\\"y\\\":10,\\\"width\\\":50,\\\"height\\\":15,\\\"datafield\\\":\\\"<#sourcebillcode>\\\"}]}\"}}";
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    private LocalServer server;

    @Before
    public void serveImages() throws Exception {
        server = new LocalServer();
        server.files.put("/logo.png", LocalServer.png(16, 8, 0x000000));
        server.files.put("/pic.png", LocalServer.png(8, 8, 0x000000));
    }

    @After
    public void stop() {
        server.close();
    }

    private String received() {
        return new String(Device.printer(MAC).toByteArray(), GBK);
    }

    private List<Object> reports() {
        return host.toDart.stream().filter(toDart -> toDart.call.method.equals("reportError"))
                .map(toDart -> toDart.call.arguments).collect(Collectors.toList());
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        HostActivity.runFor(30000, done);
        assertTrue(done.getAsBoolean());
    }

    private Map<String, Object> receipt(String name) {
        Map<String, Object> args = new HashMap<>();
        args.put("name", name);
        args.put("mac", MAC);
        args.put("textCode", "GBK");
        args.put("text", "Hello 你好\n");
        args.put("code", "QR-1");
        args.put("isCode", true);
        args.put("logo", server.url("/logo.png"));
        args.put("pic", server.url("/pic.png"));
        return args;
    }

    private HostActivity.Reply label(String name, int printType) {
        Map<String, Object> args = new HashMap<>();
        args.put("name", name);
        args.put("mac", MAC);
        args.put("textCode", "GBK");
        args.put("data", String.format(LABEL, printType));
        return host.call(CHANNEL, "printLabel", args);
    }

    private static String code(Object report) {
        return String.valueOf(((Map<?, ?>) report).get("code"));
    }

    /** Reads each ESC * 24-dot raster a printer got and gives the QR codes that read from them. */
    private static List<String> qrCodes(byte[] got) {
        List<String> codes = new ArrayList<>();
        for (int p = 0; p + 8 < got.length; p++) {
            if (got[p] != 0x1B || got[p + 1] != '3' || got[p + 2] != 0 || got[p + 6] != 0x1B || got[p + 7] != '*') {
                continue;
            }
            int q = p + 6, width = (got[q + 3] & 0xFF) + 256 * (got[q + 4] & 0xFF), band = width * 3 + 6, bands = 0;
            while (got[q + bands * band] == 0x1B && got[q + bands * band + 1] == '*') {
                bands++;
            }
            int pad = 8, w = width + 2 * pad, h = bands * 24 + 2 * pad;
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, 0xFFFFFFFF);
            for (int y = 0; y < bands * 24; y++) {
                for (int x = 0; x < width; x++) {
                    if ((got[q + y / 24 * band + 5 + x * 3 + y % 24 / 8] >> (7 - y % 8) & 1) == 1) {
                        pixels[(y + pad) * w + x + pad] = 0xFF000000;
                    }
                }
            }
            try {
                codes.add(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
            } catch (ReaderException e) {
                // the logo or the picture
            }
        }
        return codes;
    }

    @Test
    public void receiptsPrintInTurnAsEscPosAndAsCpclOnABmau32Printer() throws Exception {
        Device.bluetooth(MAC, "Printer-58");
        assertEquals(true, host.call(CHANNEL, "print", receipt("Printer-58")).value);
        until(() -> received().endsWith("\u001bi"));
        String got = received();
        assertTrue(got.startsWith("\u001b@\u001bM\u0000\u001d!\u0000"));
        int logo = got.indexOf("\u001b*!");
        int text = got.indexOf("Hello 你好\n");
        assertTrue(logo > 0 && text > logo && got.indexOf("\u001b*!", text) > text);
        assertEquals(Arrays.asList("QR-1"), qrCodes(Device.printer(MAC).toByteArray()));
        HostActivity.runFor(3500, null);

        String other = "66:00:00:00:00:02";
        Device.bluetooth(other, "BMAU32-01");
        Map<String, Object> second = receipt("BMAU32-01");
        second.put("mac", other);
        second.put("code", "QR-2");
        host.call(CHANNEL, "print", second);
        BooleanSupplier printed = () -> new String(Device.printer(other).toByteArray(), GBK).matches("(?s).*Hello 你好\n.*PRINT\r\n");
        until(printed);
        got = new String(Device.printer(other).toByteArray(), GBK);
        assertTrue(got.startsWith("! 0 200 200 "));
        assertTrue(got.contains("CENTER\r\nCG "));
        assertTrue(got.contains("BARCODE QR 0 0 M 1 U 6\r\nMA,QR-2\r\nENDQR\r\n"));
        assertFalse(received().contains("QR-2"));
    }

    @Test
    public void labelPrintsTscOnPrintAndGpPrinters() throws Exception {
        Device.bluetooth(MAC, "GP-2120");
        assertEquals(true, label("GP-2120", 1).value);
        until(() -> reports().size() == 2);
        assertEquals("1001", code(reports().get(0)));
        String got = received();
        assertTrue(got.startsWith("\u001b@SIZE 60 mm,40 mm\r\nGAP 2 mm,0 mm\r\n"));
        String box = "TEXT 16,8,\"TSS24.BF2\",0,1,1,\"B-%d\"\r\nBARCODE 16,80,\"128\",80,0,0,2,2,\"SO123\"\r\n"
                + "TEXT 16,168,\"TSS24.BF2\",0,1,1,\"SO123\"\r\nPRINT 1,1\r\n";
        assertTrue(got.contains(String.format(box, 1)) && got.endsWith(String.format(box, 2)));
    }

    @Test
    public void labelPrintsEscWithPrintTypeZero() throws Exception {
        Device.bluetooth(MAC, "Printer-58");
        label("Printer-58", 0);
        until(() -> reports().size() == 2);
        String got = received();
        assertFalse(got.contains("SIZE"));
        assertTrue(got.contains("\u001dhx\u001dkI\u0007{BSO123\n\n"));
        // each box's 3 mm text is drawn at the 24-dot base font: one band of ESC * 33
        String raw = new String(Device.printer(MAC).toByteArray(), StandardCharsets.ISO_8859_1);
        assertEquals(2, raw.split("\u001b\\*!", -1).length - 1);
    }

    @Test
    public void labelPrintsCpclOnOtherPrintersAndCrlfOnBmau32() throws Exception {
        Device.bluetooth(MAC, "XP-420B");
        label("XP-420B", 1);
        until(() -> reports().size() == 2);
        String got = received();
        assertTrue(got.startsWith("\u001b@! 0 200 200 320 1\nPAGE-WIDTH 480\n"));
        assertTrue(got.contains("TEXT 24 0 16 8 B-2\n"));
        assertTrue(got.contains("\nPRINT\n"));

        Device.bluetooth("00:11:22:33:44:66", "BMAU32-02");
        Map<String, Object> args = new HashMap<>();
        args.put("name", "BMAU32-02");
        args.put("mac", "00:11:22:33:44:66");
        args.put("textCode", "GBK");
        args.put("data", String.format(LABEL, 1));
        host.call(CHANNEL, "printLabel", args);
        until(() -> reports().size() == 4);
        String crlf = new String(Device.printer("00:11:22:33:44:66").toByteArray(), GBK);
        assertTrue(crlf.contains("TEXT 24 0 16 8 B-1\r\n"));
        assertTrue(crlf.contains("PRINT\r\nFORM\r\nPRINT 1,1\r\n"));
        assertFalse(crlf.contains("\u0000"));
    }

    @Test
    public void closeDuringALabelStopsItAndTheNextLabelPrintsOnce() throws Exception {
        Device.bluetooth(MAC, "GP-2120");
        label("GP-2120", 1);
        until(() -> reports().size() == 1);
        assertEquals(true, host.call(CHANNEL, "close", null).value);
        int closedAt = received().length();
        label("GP-2120", 1);
        until(() -> reports().size() == 3);
        HostActivity.runFor(3000, null);
        String after = received().substring(closedAt);
        assertEquals(1, after.split("\"B-1\"", -1).length - 1);
        assertEquals(1, after.split("\"B-2\"", -1).length - 1);
    }

    @Test
    public void receiptToABadAddressReportsItAndStops() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Map<String, Object> args = receipt("Printer-58");
            args.put("mac", "not a mac");
            assertEquals(true, host.call(CHANNEL, "print", args).value);
            until(() -> reports().size() == 2);
            HostActivity.runFor(500, null);
            assertEquals("连接失败", reports().get(0));
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void labelWithBadJsonRepliesFalseAndReportsParseError() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("name", "GP-2120");
        args.put("mac", MAC);
        args.put("data", "{not json");
        assertEquals(false, host.call(CHANNEL, "printLabel", args).value);
        until(() -> reports().size() == 1);
        assertEquals("1000", code(reports().get(0)));
        assertTrue(((Map<?, ?>) reports().get(0)).get("msg").toString().contains("\"type\":\"parse_error\""));
    }

    @Test
    public void queueDropsRetriesOrClearsAFailedTask() throws Exception {
        label("GP-2120", 1);
        until(() -> reports().size() == 1);
        assertEquals("1000", code(reports().get(0)));
        assertTrue(((Map<?, ?>) reports().get(0)).get("msg").toString().contains("\"type\":\"try_time\""));
        assertEquals(true, host.call(CHANNEL, "cancelPrintTask", null).value);
        Device.bluetooth(MAC, "GP-2120");
        host.call(CHANNEL, "restartPrintTask", null);
        HostActivity.runFor(3000, null);
        assertEquals(1, reports().size());

        Map<String, Object> args = new HashMap<>();
        args.put("name", "GP-2120");
        args.put("mac", "00:11:22:33:44:66");
        args.put("textCode", "GBK");
        args.put("data", String.format(LABEL, 1));
        host.call(CHANNEL, "printLabel", args);
        until(() -> reports().size() == 2);
        Device.bluetooth("00:11:22:33:44:66", "GP-2120");
        assertEquals(true, host.call(CHANNEL, "restartPrintTask", null).value);
        until(() -> reports().size() == 4);
        assertEquals("1001", code(reports().get(3)));
        HostActivity.runFor(2500, null);

        args.put("mac", "00:11:22:33:44:77");
        host.call(CHANNEL, "printLabel", args);
        until(() -> reports().size() == 5);
        assertEquals(true, host.call(CHANNEL, "close", null).value);
        host.call(CHANNEL, "restartPrintTask", null);
        HostActivity.runFor(3000, null);
        assertEquals(5, reports().size());
    }
}
