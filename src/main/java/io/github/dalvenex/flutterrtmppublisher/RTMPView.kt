/*
 * Runs camera capture and RTMP publishing for one Flutter platform view, which has its own method
 * channel. Construction builds a camera view and a publisher, attaches this object as the encode,
 * RTMP and record listener, and starts the camera preview. Dart calls on the channel start or
 * pause publishing, switch cameras, change quality or request permissions. Publisher callbacks
 * come back over the same channel as events, and every failure kind arrives as onRtmpError. The
 * recording flag stops start and pause from running twice, and dispose unhooks the channel before
 * it stops the publisher.
 */
package io.github.dalvenex.flutterrtmppublisher

import android.Manifest
import android.content.Context
import android.hardware.Camera
import android.os.Build
import android.view.View
import com.github.faucamp.simplertmp.RtmpHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformView
import net.ossrs.yasea.SrsCameraView
import net.ossrs.yasea.SrsEncodeHandler
import net.ossrs.yasea.SrsPublisher
import net.ossrs.yasea.SrsRecordHandler
import java.io.IOException
import java.net.SocketException

class RTMPView(private val registrar: PluginRegistry.Registrar, id: Int) : PlatformView,
    MethodChannel.MethodCallHandler, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener,
    SrsEncodeHandler.SrsEncodeListener {
    private var methodChannel: MethodChannel
    private var publisher: SrsPublisher
    private var cameraView: SrsCameraView
    /**
     * Becomes true when startPublish runs and false when pause runs, so a repeated start or pause
     * does nothing.
     */
    private var recording = false
    /**
     * Only the start call sets this, just before startPublish reads it.
     */
    private lateinit var rtmpUrl: String

    init {
        // The view id in the channel name gives each view its own channel; for example, view 3
        // listens on rtmpPublisher/view_3.
        methodChannel = MethodChannel(registrar.messenger(), "rtmpPublisher/view_$id")
        methodChannel.setMethodCallHandler(this)

        val context: Context = registrar.activeContext()

        cameraView = SrsCameraView(context)
        publisher  = SrsPublisher(cameraView)
        publisher.setEncodeHandler(SrsEncodeHandler(this))
        publisher.setRtmpHandler(RtmpHandler(this))
        publisher.setRecordHandler(SrsRecordHandler(this))
        // The output swaps the preview's width and height, so the stream is 720 wide and 1280
        // tall.
        publisher.setPreviewResolution(1280, 720)
        publisher.setOutputResolution(720, 1280)
        publisher.setVideoHDMode()
        // The preview runs from construction on, before any start call.
        publisher.startCamera()
    }

    private fun getPermission(){
        // Runtime permission requests exist only from Android 6.0 (API 23) on, so nothing is
        // requested here on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.INTERNET,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            registrar.activity().requestPermissions(
                    permissions,
                    100
            )
        }
    }

    override fun getView(): View {
        return cameraView
    }

    private fun startPublish() {
        if (recording) {
            return
        }
        publisher.startPublish(rtmpUrl)
        publisher.startCamera()
        recording = true
    }

    private fun pause() {
        if (!recording) {
            return
        }
        publisher.pausePublish()
        recording = false
    }

    // Cycles to the next available camera.
    private fun switchCameraFace() {
        // The camera index wraps around: with two cameras, id 1 gives (1 + 1) % 2 = 0, which is
        // the first camera again.
        publisher.switchCameraFace((publisher.cameraId + 1) % Camera.getNumberOfCameras())
    }

    override fun dispose() {
        // Unhooking the channel first means no Dart call can reach the publisher while it is
        // stopping or after it has stopped.
        methodChannel.setMethodCallHandler(null)
        publisher.stopEncode()
        publisher.stopAudio()
        publisher.stopCamera()
        publisher.stopPublish()
        publisher.stopRecord()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Method names match ignoring case; a name not listed below is not implemented.
        if (call.method.equals("start", ignoreCase = true)) {
            // A null argument is rejected, with the message used as the error code; any other
            // value becomes the URL through toString.
            if (call.arguments == null) {
                result.error("rtmpUrl can not be empty", null, null)
                return
            }
            rtmpUrl = call.arguments.toString()
            startPublish()
            result.success("ok")

        } else if (call.method.equals("pause", ignoreCase = true)) {
            pause()
            result.success("ok")

        } else if (call.method.equals("camera", ignoreCase = true)) {
            switchCameraFace()
            result.success("ok")

        } else if (call.method.equals("quality", ignoreCase = true)) {
            // 1 selects smooth mode, 2 selects HD mode
            if (call.arguments == 1) {
                publisher.setVideoSmoothMode()
            } else if (call.arguments == 2) {
                publisher.setVideoHDMode()
            }
            // Any other quality argument leaves the mode unchanged but still answers ok.
            result.success("ok")
        } else if (call.method.equals("initPermission", ignoreCase = true)) {
            getPermission()
            result.success("ok")
        } else {
            result.notImplemented()
        }

    }

    override fun onRtmpConnecting(msg: String?) {
        // RTMP connection events go to Dart under their own names, with the message as the
        // argument.
        methodChannel.invokeMethod("onRtmpConnecting", msg);
    }

    override fun onRtmpConnected(msg: String?) {
        methodChannel.invokeMethod("onRtmpConnected", msg);
    }

    /**
     * The streaming, fps and bitrate callbacks are ignored and send nothing to Dart.
     */
    override fun onRtmpVideoStreaming() {
    }

    override fun onRtmpAudioStreaming() {
    }

    override fun onRtmpStopped() {
        methodChannel.invokeMethod("onRtmpStopped", null);
    }

    override fun onRtmpDisconnected() {
        methodChannel.invokeMethod("onRtmpDisconnected", null);
    }

    override fun onRtmpVideoFpsChanged(fps: Double) {

    }

    override fun onRtmpVideoBitrateChanged(bitrate: Double) {

    }

    override fun onRtmpAudioBitrateChanged(bitrate: Double) {

    }

    override fun onRtmpSocketException(e: SocketException?) {
        // All failure callbacks share the onRtmpError event; the text is the exception message
        // plus a fixed suffix for each kind of failure.
        methodChannel.invokeMethod("onRtmpError", e?.message+",推流已关闭异常");
    }

    override fun onRtmpIOException(e: IOException?) {
        methodChannel.invokeMethod("onRtmpError", e?.message+",推流异常");

    }

    override fun onRtmpIllegalArgumentException(e: IllegalArgumentException?) {
        methodChannel.invokeMethod("onRtmpError", e?.message+",推流参数异常");
    }

    override fun onRtmpIllegalStateException(e: IllegalStateException?) {
        methodChannel.invokeMethod("onRtmpError", e?.message+",推流参数异常");

    }

    /**
     * Changes in record state go to Dart as events with the same names.
     */
    override fun onRecordPause() {
        methodChannel.invokeMethod("onRecordPause", null);
    }

    override fun onRecordResume() {
        methodChannel.invokeMethod("onRecordResume", null);
    }

    override fun onRecordStarted(msg: String?) {
        methodChannel.invokeMethod("onRecordStarted", msg);
    }

    override fun onRecordFinished(msg: String?) {
        methodChannel.invokeMethod("onRecordFinished", msg);
    }

    override fun onRecordIOException(e: IOException?) {
        methodChannel.invokeMethod("onRtmpError", e?.message+",保存异常");
    }

    override fun onRecordIllegalArgumentException(e: IllegalArgumentException?) {
        methodChannel.invokeMethod("onRtmpError", e?.message+",保存参数异常");
    }

    override fun onEncodeIllegalArgumentException(e: IllegalArgumentException?) {
        methodChannel.invokeMethod("onRtmpError", e?.message+",编码参数异常");
    }

    override fun onNetworkWeak() {
        // A weak network is reported as an error, and its recovery comes as a separate
        // onNetworkResume event.
        methodChannel.invokeMethod("onRtmpError", "onNetworkWeak,网络异常，请查看");
    }

    override fun onNetworkResume() {
        methodChannel.invokeMethod("onNetworkResume",null);
    }
}
