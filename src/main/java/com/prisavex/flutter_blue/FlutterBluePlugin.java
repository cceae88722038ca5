/*
 * Handles the flutter_blue channel for Bluetooth printing; registerWith creates the channel and
 * makes one plugin its handler. A print call configures a new BluePrint1 job from the call's
 * arguments and starts it. Label calls go to the single BluePrint3 queue, which also handles
 * close, cancel and restart. Jobs report back through reportError, which posts to the main thread
 * before invoking Dart.
 */
package com.prisavex.flutter_blue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Receipt printing through BluePrint1 and label printing through the queue of BluePrint3. Reports
 * go to Dart as reportError: code 1000 is a failure, 1001 a report.
 */
public class FlutterBluePlugin implements MethodChannel.MethodCallHandler {
    /** The label job of the older version; BluePrint2 clears it when its link ends. */
    static BluePrint2 bluePrint2;

    private final Context context;
    private final MethodChannel channel;
    /**
     * A main-looper handler; both reportError forms post through it, so reports can be made from
     * off the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One queue for the plugin's whole life, shared by every label call.
     */
    private final BluePrint3 bluePrint3 = new BluePrint3(this);

    private FlutterBluePlugin(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_blue");
        channel.setMethodCallHandler(new FlutterBluePlugin(registrar.context(), channel));
    }

    Context getContext() {
        return context;
    }

    void reportError(final String msg) {
        handler.post(() -> channel.invokeMethod("reportError", msg));
    }

    void reportError(String msg, int code) {
        final Map<String, Object> report = new HashMap<>();
        report.put("code", code);
        report.put("msg", msg);
        // The map is complete before it is posted, so the main thread reads it whole.
        handler.post(() -> channel.invokeMethod("reportError", report));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "print":
                BluePrint1 print = new BluePrint1(call.argument("name"), call.argument("mac"), this, call.argument("textCode"));
                print.setText(call.argument("text"));
                print.setLogo(call.argument("logo"));
                print.setPay(call.argument("pay"));
                print.setCode(call.argument("code"));
                print.setPic(call.argument("pic"));
                // A missing or non-boolean flag counts as false.
                print.setIsPay(Boolean.TRUE.equals(call.argument("isPay")));
                print.setIsCode(Boolean.TRUE.equals(call.argument("isCode")));
                if (Boolean.TRUE.equals(call.argument("isDa"))) {
                    print.setLarge();
                }
                print.start();
                // Answers true as soon as the job starts, before anything prints; how the job ends
                // comes later through reportError.
                result.success(true);
                break;
            case "printLabel":
                // The result goes into the task and is not answered here, so the reply waits on
                // the queued job.
                bluePrint3.addPrintTask(new PrintTask(call.argument("name"), call.argument("mac"), call.argument("data"),
                        call.argument("textCode"), result, this));
                break;
            case "close":
                bluePrint3.close();
                result.success(true);
                break;
            case "cancelPrintTask":
                bluePrint3.cancelPrintTask();
                result.success(true);
                break;
            case "restartPrintTask":
                bluePrint3.restartPrintTask();
                result.success(true);
                break;
            default:
                // Any other method name answers notImplemented.
                result.notImplemented();
        }
    }
}
