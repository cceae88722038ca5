/*
 * A factory that Flutter calls each time Dart embeds a base map view; it returns a new
 * AMapBaseView built with the plugin's registrar.
 */
package com.lk361.flutter_plugin_amp;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Builds one AMapBaseView for each "com.lk361.flutter_map/AMapBaseView" view Dart creates.
 */
public class AmpBasePlatformViewFactory extends PlatformViewFactory {
    private final PluginRegistry.Registrar registrar;

    public AmpBasePlatformViewFactory(PluginRegistry.Registrar registrar) {
        super(StandardMessageCodec.INSTANCE);
        this.registrar = registrar;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // The creation arguments are ignored; each view gets only the registrar and Dart's view
        // id.
        return new AMapBaseView(context, registrar, id);
    }
}
