/*
 * Tests drive the print plugin's "wifiPrint/methods" channel through a Robolectric host activity
 * and check each reply. For "write", a local HTTP server holds the document and a listener bound
 * to loopback port 9100 plays the printer; the plugin downloads the URL and sends the bytes to
 * that socket. The printer helper accepts one connection on a pool thread and returns everything
 * read from it. Success and the failure cases are separate tests: no listener, a missing document,
 * and a connection that is reset while the plugin is still writing. Two short tests cover the
 * gateway answer of "wifiIP" and the UTF-8 reply of "bytes".
 */
package com.landeza.flutter_plugin_print;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import example.Device;
import example.HostActivity;
import example.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginPrintPluginTest {
    private static final String CHANNEL = "wifiPrint/methods";
    /**
     * JUnit makes a new test instance for each test method, so every test starts with a freshly
     * built activity.
     */
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    /**
     * The printer's address goes under the "mac" key, so the plugin dials loopback port 9100. The
     * helper blocks on the reply with a 20000 bound, then returns its value.
     */
    private Object write(String url) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        args.put("path", url);
        args.put("mac", "127.0.0.1");
        return host.call(CHANNEL, "write", args).await(20000).value;
    }

    /** A printer on 127.0.0.1:9100 that keeps what one connection sends. */
    private static CompletableFuture<byte[]> printer(ServerSocket socket) {
        // Runs off the test thread so the blocking accept can wait while write() runs. The future
        // holds a single connection's bytes.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = socket.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                // transferTo reads until end of stream, so the future completes only after the
                // plugin closes its side of the connection.
                in.transferTo(got);
                return got.toByteArray();
            } catch (Exception e) {
                // Wrapping makes the future complete exceptionally, so received.get() would throw
                // rather than hang.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void writeSendsTheDownloadedDocumentToThePrinter() throws Exception {
        byte[] doc = "\u001b@hello printer\n".getBytes(StandardCharsets.UTF_8);
        try (LocalServer server = new LocalServer();
             ServerSocket socket = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            server.files.put("/doc.bin", doc);
            // The accept is started before write() so the connection is taken while the plugin is
            // sending.
            CompletableFuture<byte[]> received = printer(socket);
            assertEquals(true, write(server.url("/doc.bin")));
            // get() waits for end of stream, so equal arrays mean the whole document arrived byte
            // for byte after the reply.
            assertArrayEquals(doc, received.get());
        }
    }

    @Test
    public void writeRepliesFalseWhenThePrinterOrTheDocumentIsMissing() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.files.put("/doc.bin", new byte[]{1, 2, 3});
            // No listener exists yet, so the connection to 9100 is refused even though the
            // document downloads.
            assertEquals(false, write(server.url("/doc.bin")));
            try (ServerSocket socket = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
                // The future is dropped. Closing the ServerSocket at the end of the block makes
                // the pending accept throw, which ends that thread.
                printer(socket);
                // The printer is now listening, so the false reply here comes from the 404 path
                // alone.
                assertEquals(false, write(server.url("/missing.bin")));
            }
        }
    }

    @Test
    public void writeRepliesFalseWhenThePrinterHangsUpMidway() throws Exception {
        try (LocalServer server = new LocalServer();
             ServerSocket socket = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            // 32 << 20 is 33,554,432 zero bytes, far more than socket buffers hold, so the plugin
            // is still writing when the peer goes away.
            server.files.put("/big.bin", new byte[32 << 20]);
            CompletableFuture.runAsync(() -> {
                try (Socket client = socket.accept()) {
                    // Linger on with timeout 0 makes close send a reset instead of a normal close,
                    // so the plugin's pending writes fail.
                    client.setSoLinger(true, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals(false, write(server.url("/big.bin")));
        }
    }

    @Test
    public void wifiIPAnswersTheGatewayOfTheWifi() {
        Device.wifi("192.168.8.1");
        // The call is read without await, so the answer is expected to be in place as soon as call
        // returns.
        assertEquals("192.168.8.1", host.call(CHANNEL, "wifiIP", null).value);
    }

    @Test
    public void bytesAnswersTheTextAsUtf8() {
        // Each of the two CJK characters takes three bytes in UTF-8 and " ok" takes three, so the
        // expected array has 9 bytes.
        assertArrayEquals("打印 ok".getBytes(StandardCharsets.UTF_8),
                (byte[]) host.call(CHANNEL, "bytes", "打印 ok").value);
    }
}
