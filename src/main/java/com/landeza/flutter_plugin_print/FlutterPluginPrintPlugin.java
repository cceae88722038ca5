/*
 * Serves the "wifiPrint/methods" channel. Registration stores the active context and activity in
 * static fields, and each call is dispatched by method name. "wifiIP" replies with the DHCP
 * gateway address as dotted text. "write" hands a download path and a printer address to a
 * WifiPrint, which replies later from its own thread. "bytes" replies with the UTF-8 bytes of the
 * arguments' string form.
 */
package com.landeza.flutter_plugin_print;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * FlutterPluginPrintPlugin
 */
public class FlutterPluginPrintPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Static so that onMethodCall can reach what registerWith stored; a later registration
     * overwrites both fields.
     */
    static Context context;
    static Activity activity;
    static String NAMESPACE = "wifiPrint";
    EventChannel.EventSink events;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        context = registrar.activeContext();
        activity = registrar.activity();
        FlutterPluginPrintPlugin instance = new FlutterPluginPrintPlugin();
        // The channel name is built from NAMESPACE, giving "wifiPrint/methods"; Dart must use the
        // same string.
        final MethodChannel channelMethod = new MethodChannel(registrar.messenger(), NAMESPACE + "/methods");
        channelMethod.setMethodCallHandler(instance);

    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("wifiIP")) {
            if (ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The permission request is asynchronous: the gateway lookup below runs at once,
                // whatever the user answers.
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                        		android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        100);
            }
            try {
                WifiManager wManager = ((WifiManager) context.getSystemService( Context.WIFI_SERVICE));
                DhcpInfo dhcp = wManager.getDhcpInfo();
                // The gateway int from DhcpInfo becomes dotted-quad text; any exception, including
                // a missing Wi-Fi service, replies null rather than an error.
                String ipAddress = Formatter.formatIpAddress(dhcp.gateway);
                result.success(ipAddress);
            } catch (Exception e) {
                e.printStackTrace();
                result.success(null);
            }
        } else if (call.method.equals("write")) {
            String path = call.argument("path");
            String ipAddress = call.argument("mac");
            // No reply is sent here. WifiPrint keeps result and answers it once, with true or
            // false, after the transfer ends.
            new WifiPrint(ipAddress, path,result);
        } else if (call.method.equals("bytes")) {
            try {

                // The arguments object is turned into text before encoding, so a string argument
                // "AB" yields bytes 65, 66; a null argument throws and replies null.
                result.success(call.arguments().toString().getBytes("UTF-8"));
            } catch (Exception e) {
                result.success(null);
            }

        } else {
            result.notImplemented();
        }
    }


}
