/*
 * Drives a publisher platform view, created with id 7, through its per-view channel in
 * Robolectric. A loopback ServerSocket accepts the publisher's TCP connection. Tests check start,
 * pause, camera switching, quality, permissions and disposal. Events sent to Dart are read in
 * order from host.toDart and cleared after each read, so every assertion compares only the events
 * since the last one.
 */
package io.github.dalvenex.flutterrtmppublisher;

import android.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import example.HostActivity;
import io.flutter.plugin.platform.PlatformView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RTMPViewTest {
    /**
     * The view type "rtmpPublisher" plus "/view_" plus the id 7 given to createView.
     */
    private static final String CHANNEL = "rtmpPublisher/view_7";
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    private final PlatformView view = host.createView("rtmpPublisher", 7, null);
    /**
     * Binds a free loopback port with a backlog of 5, so the publisher's connection waits until
     * the test calls accept().
     */
    private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));

    /**
     * Declares the IOException that the ServerSocket field initializer can throw.
     */
    public RTMPViewTest() throws IOException {
    }

    @After
    public void close() throws IOException {
        server.close();
    }

    private String url() {
        return "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/stream";
    }

    /** The methods sent to Dart once the given one has come. */
    private List<String> eventsUntil(String last) throws InterruptedException {
        HostActivity.runFor(10000, () -> host.toDart.stream().anyMatch(call -> call.call.method.equals(last)));
        List<String> events = host.toDart.stream().map(call -> call.call.method).collect(Collectors.toList());
        // Clearing here keeps events from one step out of the next step's exact sequence.
        host.toDart.clear();
        return events;
    }

    @Test
    public void startConnectsToTheRtmpServer() throws Exception {
        assertEquals("ok", host.call(CHANNEL, "start", url()).value);
        assertEquals(Arrays.asList("onRtmpConnecting", "onRtmpConnected"), eventsUntil("onRtmpConnected"));
        try (Socket publisher = server.accept()) {
            assertTrue(publisher.isConnected());
        }
    }

    @Test
    public void startFailsWithoutAUrlOrAServer() throws Exception {
        // A null URL is rejected with that error code before any connection attempt.
        assertEquals("rtmpUrl can not be empty", host.call(CHANNEL, "start", null).errorCode);
        int port = server.getLocalPort();
        // Closing the server first makes the connection fail, so the events are connecting
        // followed by error.
        server.close();
        host.call(CHANNEL, "start", "rtmp://127.0.0.1:" + port + "/live/stream");
        assertEquals(Arrays.asList("onRtmpConnecting", "onRtmpError"), eventsUntil("onRtmpError"));
    }

    @Test
    public void pauseStopsAndStartPublishesAgain() throws Exception {
        host.call(CHANNEL, "start", url());
        eventsUntil("onRtmpConnected");
        assertEquals("ok", host.call(CHANNEL, "pause", null).value);
        // Pausing emits stopped then disconnected, and a later start connects again to the same
        // server.
        assertEquals(Arrays.asList("onRtmpStopped", "onRtmpDisconnected"), eventsUntil("onRtmpDisconnected"));
        host.call(CHANNEL, "start", url());
        assertEquals(Arrays.asList("onRtmpConnecting", "onRtmpConnected"), eventsUntil("onRtmpConnected"));
    }

    @Test
    public void cameraSwitchesToTheNextCameraAndQualitySetsTheMode() {
        // Camera 0 is opened when the view is created. Each "camera" call moves to the other id,
        // here 1 and then back to 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        host.call(CHANNEL, "camera", null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        host.call(CHANNEL, "camera", null);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The test reads the view's publisher field by reflection: quality 1 leaves videoHDMode
        // false and quality 2 sets it true.
        Object publisher = ReflectionHelpers.getField(view, "publisher");
        host.call(CHANNEL, "quality", 1);
        assertEquals(false, ReflectionHelpers.getField(publisher, "videoHDMode"));
        assertEquals("ok", host.call(CHANNEL, "quality", 2).value);
        assertEquals(true, ReflectionHelpers.getField(publisher, "videoHDMode"));
    }

    @Test
    public void initPermissionAsksForCameraAndMicrophone() {
        assertEquals("ok", host.call(CHANNEL, "initPermission", null).value);
        assertTrue(Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
    }

    @Test
    public void disposingTheViewStopsPublishing() throws Exception {
        host.call(CHANNEL, "start", url());
        eventsUntil("onRtmpConnected");
        try (Socket publisher = server.accept()) {
            // read() returning -1 means the publisher closed its end of the socket when the view
            // was disposed.
            host.disposeView(7);
            assertEquals(-1, publisher.getInputStream().read());
        }
        assertEquals(Arrays.asList("onRtmpStopped", "onRtmpDisconnected"), eventsUntil("onRtmpDisconnected"));
    }

    @Test
    public void pluginChannelAnswersThePlatformVersion() {
        // This is the plugin's own channel, separate from the per-view channel.
        assertEquals("Android 15", host.call("rtmp_publisher", "getPlatformVersion", null).value);
    }
}
