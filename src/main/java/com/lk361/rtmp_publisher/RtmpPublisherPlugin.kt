/*
 * Registers the Android side of the plugin: a platform view factory under the view type
 * "rtmpPublisher", whose views do the streaming, and a "rtmp_publisher" method channel that
 * answers only getPlatformVersion.
 */
package com.lk361.rtmp_publisher

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.github.dalvenex.flutterrtmppublisher.RTMPViewFactory

public class RtmpPublisherPlugin: MethodChannel.MethodCallHandler {
  /** Plugin registration. */
  companion object {
    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      registrar.platformViewRegistry().registerViewFactory("rtmpPublisher", RTMPViewFactory(registrar));
      MethodChannel(registrar.messenger(), "rtmp_publisher").setMethodCallHandler(RtmpPublisherPlugin())
    }
    }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "getPlatformVersion") {
      // Replies with "Android " plus the OS release string; any other method name gets
      // notImplemented.
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }
}
