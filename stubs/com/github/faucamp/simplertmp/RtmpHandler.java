// Stand-in for yasea's RtmpHandler (an RTMP client library, not served): hands the publisher's
// connection events to the listener on the thread that created the handler.
package com.github.faucamp.simplertmp;

import android.os.Handler;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler extends Handler {
    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }

    private final RtmpListener listener;

    public RtmpHandler(RtmpListener listener) {
        this.listener = listener;
    }

    public void notifyRtmpConnecting(String msg) {
        post(() -> listener.onRtmpConnecting(msg));
    }

    public void notifyRtmpConnected(String msg) {
        post(() -> listener.onRtmpConnected(msg));
    }

    public void notifyRtmpStopped() {
        post(listener::onRtmpStopped);
    }

    public void notifyRtmpDisconnected() {
        post(listener::onRtmpDisconnected);
    }

    /** A connection failure, to the callback of its kind. */
    public void notifyRtmpException(Exception e) {
        post(() -> {
            if (e instanceof SocketException) {
                listener.onRtmpSocketException((SocketException) e);
            } else if (e instanceof IOException) {
                listener.onRtmpIOException((IOException) e);
            } else if (e instanceof IllegalArgumentException) {
                listener.onRtmpIllegalArgumentException((IllegalArgumentException) e);
            } else {
                listener.onRtmpIllegalStateException(new IllegalStateException(e));
            }
        });
    }
}
