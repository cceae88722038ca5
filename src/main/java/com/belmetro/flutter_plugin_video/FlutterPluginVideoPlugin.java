/*
 * Routes Flutter method-channel calls to either an iFlytek or a Baidu speech engine, chosen by the
 * isIFly flag that initSpeech sets. initSpeech has to run first: startSpeech, stopSpeech and speak
 * all use engine fields that only it assigns, and a null field throws, which the catch turns into
 * a channel error. For speak, a PCM file named after the text is looked up in the cache. If it
 * exists it is played through AudioTrackManager; otherwise the selected engine synthesizes the
 * text and receives the pending result. The activity and channel are static and shared with the
 * engines.
 */
package com.belmetro.flutter_plugin_video;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.belmetro.flutter_plugin_video.baidu.recog.BaiduSpeechPlugin;
import com.belmetro.flutter_plugin_video.baidu.speak.BaiduSpeechUtils;
import com.belmetro.flutter_plugin_video.ifly.IFlySpeechPlugin;
import com.belmetro.flutter_plugin_video.ifly.IFlySpeechUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FlutterPluginVideoPlugin
 */
public final class FlutterPluginVideoPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Must match the channel name used on the Dart side, or calls never arrive.
     */
    private static final String CHANNEL = "com.belmetro.flutter_plugin_video";
    private static Activity activity;
    IFlySpeechUtils iFlyTts;
    BaiduSpeechUtils baiduTts;
    IFlySpeechPlugin iFlySpeechPlugin;
    BaiduSpeechPlugin baiduSpeechPlugin;
    /**
     * Defaults to false, so before initSpeech every engine branch takes the Baidu path.
     */
    boolean isIFly;
    static MethodChannel channel;


    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Kept static so the engines can call back into Flutter through it.
        channel = new MethodChannel(registrar.messenger(), CHANNEL);
        FlutterPluginVideoPlugin instance = new FlutterPluginVideoPlugin(registrar.activity());
        channel.setMethodCallHandler(instance);
        activity = registrar.activity();
    }

    private FlutterPluginVideoPlugin(Activity activity) {
        FlutterPluginVideoPlugin.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        try {
            if (call.method.equals("startSpeech")) {

                // The argument is stringified and parsed as a JSON object; text that is not a JSON
                // object throws and is reported as an error.
                JSONObject speechOptions = new JSONObject(call.arguments.toString());

                if (isIFly) {
                    iFlySpeechPlugin.startRecognize(speechOptions, channel);
                } else {
                    // The Baidu branch ignores speechOptions.
                    baiduSpeechPlugin.startSpeaking(channel);
                }

                result.success(true);
            } else if (call.method.equals("stopSpeech")) {

                if (isIFly) {
                    iFlySpeechPlugin.stopRecognize();
                } else {
                    baiduSpeechPlugin.stopRecognize();
                }

                result.success(true);
            } else if (call.method.equals("initSpeech")) {

                // Expects a map argument. If "isIFly" or "appId" is missing, unboxing or toString
                // throws and the call fails with an error.
                Map<String, Object> arguments = (HashMap<String, Object>) call.arguments;

                isIFly = (boolean) arguments.get("isIFly");

                // appId is read in both branches but only passed on by the iFlytek branch.
                String appId = arguments.get("appId").toString();
                if (isIFly) {
                    iFlySpeechPlugin = new IFlySpeechPlugin();
                    iFlySpeechPlugin.init(activity);
                    iFlySpeechPlugin.initSpeech(appId);
                    iFlyTts = IFlySpeechUtils.initSpeak(activity);
                } else {
                    baiduSpeechPlugin = BaiduSpeechPlugin.initSpeak(activity);
                    baiduTts = BaiduSpeechUtils.initSpeak(activity);
                }
                result.success(true);
            } else if (call.method.equals("speak")) {

                // The spoken text itself is used as the cache file name.
                boolean isCached = FileUtils.findFile(call.arguments.toString(), "pcm", activity);

                // On a cache miss, result is handed to the engine instead of being answered here.
                if (!isCached) {
                    if (isIFly) {
                        //开始合成音频到本地
                        iFlyTts.startSpeaking(call.arguments.toString(), result);
                    } else {
                        //开始合成音频到本地
                        baiduTts.startSpeaking(call.arguments.toString(), result);
                    }


                } else {
                    //从本地播放
                    speakLocal(call.arguments.toString(), result);

                }
            } else if (call.method.equals("initPermission")) {
                getPermission();
                result.success(true);
            } else {
                // Any other method name is reported as not implemented.
                result.notImplemented();
            }
        } catch (Exception e) {
            // The error code is the method name, so Dart can tell which call failed.
            result.error(call.method, e.getMessage(), null);
        }

    }


    /**
     * 获取开始文件录音的最低权限
     */
    private void getPermission() {
        int requestCode = 100;
        String[] permissions;

        // Below Android M no runtime request is made; permissions come from the manifest at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};

            // The request runs asynchronously; initPermission replies true at once, before the
            // user answers.
            activity.requestPermissions(permissions, requestCode);
        }

    }

    private void speakLocal(String name, MethodChannel.Result result) {
        String fileName = FileUtils.createNewFile(name, "pcm", activity).getPath();

        System.out.println("flutter plugin video 播放本地文件:" + fileName);

        // If playback is already running, replies false and does not queue the file.
        if (!AudioTrackManager.getInstance().isStart) {
            AudioTrackManager.getInstance().startPlay(fileName, result);
        } else {
            result.success(false);
        }
    }
}
