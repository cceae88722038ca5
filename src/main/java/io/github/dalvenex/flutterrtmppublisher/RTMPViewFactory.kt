/*
 * Creates a new RTMPView for each platform view Flutter requests, passing the view id; the context
 * and creation arguments go unused.
 */
package io.github.dalvenex.flutterrtmppublisher

import android.content.Context
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class RTMPViewFactory(private val registrar: PluginRegistry.Registrar) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        return RTMPView(registrar, id)
    }
}
