// Stand-in for yasea's SrsPublisher (a camera encoder and RTMP client, not rebuilt): it keeps the
// resolutions and video mode and drives the camera view; startPublish opens a TCP connection to the
// URL's host and port (1935 when none) and reports through the RtmpHandler; pausing or stopping
// closes it. No media is encoded or sent.
package net.ossrs.yasea;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class SrsPublisher {
    private final SrsCameraView cameraView;
    private RtmpHandler rtmpHandler;
    private int outputWidth;
    private int outputHeight;
    private boolean videoHDMode;
    private Socket socket;

    public SrsPublisher(SrsCameraView view) {
        cameraView = view;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
    }

    public void setRtmpHandler(RtmpHandler handler) {
        rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
    }

    public void setPreviewResolution(int width, int height) {
        cameraView.setPreviewResolution(width, height);
    }

    public void setOutputResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setVideoHDMode() {
        videoHDMode = true;
    }

    public void setVideoSmoothMode() {
        videoHDMode = false;
    }

    public int getCameraId() {
        return cameraView.getCameraId();
    }

    public void startCamera() {
        cameraView.startCamera();
    }

    public void stopCamera() {
        cameraView.stopCamera();
    }

    public void switchCameraFace(int id) {
        cameraView.stopCamera();
        cameraView.setCameraId(id);
        cameraView.startCamera();
    }

    public void startPublish(final String rtmpUrl) {
        new Thread(() -> connect(rtmpUrl)).start();
    }

    private void connect(String rtmpUrl) {
        try {
            URI uri = URI.create(rtmpUrl);
            if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
                throw new IllegalArgumentException("Invalid RTMP URL: " + rtmpUrl);
            }
            int port = uri.getPort() == -1 ? 1935 : uri.getPort();
            rtmpHandler.notifyRtmpConnecting("Connecting");
            Socket connection = new Socket();
            // Only a TCP connect with a 5000 ms timeout is tried, whereas yasea's client also runs
            // the RTMP handshake and connect command before it reports connected.
            connection.connect(new InetSocketAddress(uri.getHost(), port), 5000);
            synchronized (this) {
                socket = connection;
            }
            rtmpHandler.notifyRtmpConnected("Connected " + uri.getHost() + ":" + port);
        } catch (IOException | IllegalArgumentException e) {
            rtmpHandler.notifyRtmpException(e);
        }
    }

    public void pausePublish() {
        stopPublish();
    }

    public void stopPublish() {
        Socket connection;
        synchronized (this) {
            connection = socket;
            socket = null;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            rtmpHandler.notifyRtmpStopped();
            rtmpHandler.notifyRtmpDisconnected();
        }
    }

    /**
     * Empty here, while yasea's publisher stops its encoder on this call.
     */
    public void stopEncode() {
    }

    public void stopAudio() {
    }

    public void stopRecord() {
    }
}
