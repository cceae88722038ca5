/*
 * Answers two queries from Dart on the "flutter_plugin_grow" method channel: "local" returns the
 * default locale as language-country text, and "size" returns the default display's pixel size as
 * width x height. Both registration paths, onAttachedToEngine for the v2 embedding and the legacy
 * registerWith, bind a new handler instance and store the application context in one shared static
 * field. The "size" branch reads that field, so one of the registration paths must run before any
 * call arrives.
 */
package com.lk361.flutterplugingrow.flutter_plugin_grow;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Locale;

public class FlutterPluginGrowPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static so that the handler instance created during registration sees the context stored by
     * the registering code; it stays null until a registration path runs.
     */
    static Context context;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // 新版本 Android v2 会进入这里
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "flutter_plugin_grow");
        channel.setMethodCallHandler(new FlutterPluginGrowPlugin());
        context = flutterPluginBinding.getApplicationContext();
    }

    // 旧版本嵌入方式的注册入口
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_plugin_grow");
        channel.setMethodCallHandler(new FlutterPluginGrowPlugin());
        context = registrar.context();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("local")) {
            Locale locale;
            // On API 24 and later the first entry of the user's locale list is used; older
            // versions fall back to the JVM default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }

            // For example, English in the United States gives "en-US".
            result.success(locale.getLanguage() + "-" + locale.getCountry());
        } else if (call.method.equals("size")) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display defaultDisplay = wm.getDefaultDisplay();
                if (defaultDisplay != null) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    defaultDisplay.getMetrics(displayMetrics);
                    // For example, a 1080 by 1920 display reports "1080x1920".
                    result.success(displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
                } else {
                    // An empty string rather than an error tells Dart that no display could be
                    // read.
                    result.success("");
                }
            } else {
                result.success("");
            }
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

    }

}
