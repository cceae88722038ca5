/*
 * Dispatches Flutter method calls for speech recognition and text-to-speech to one of two engine
 * families, chosen by the isIFly flag at initSpeech. initSpeech has to run first, because
 * startSpeech, stopSpeech and speak use the engine objects it creates. speak checks the PCM cache
 * in FileUtils and plays a cached clip through AudioTrackManager, or falls back to live synthesis.
 * An exception thrown in any branch is caught and reported as a channel error.
 */
package com.lk361.flutter_plugin_video;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.belmetro.flutter_plugin_video.AudioTrackManager;
import com.belmetro.flutter_plugin_video.baidu.recog.BaiduSpeechPlugin;
import com.belmetro.flutter_plugin_video.baidu.speak.BaiduSpeechUtils;
import com.belmetro.flutter_plugin_video.ifly.IFlySpeechPlugin;
import com.belmetro.flutter_plugin_video.ifly.IFlySpeechUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public final class FlutterPluginVideoPlugin implements MethodChannel.MethodCallHandler{
  private Activity activity;
  private MethodChannel channel;

  private IFlySpeechPlugin iFlySpeechPlugin;
  private BaiduSpeechPlugin baiduSpeechPlugin;

  private IFlySpeechUtils iFlyTts;
  private BaiduSpeechUtils baiduTts;

  /**
   * Sets the engine choice for every later call. It defaults to false, so when no isIFly argument
   * is given the Baidu family is used.
   */
  private boolean isIFly;

  public FlutterPluginVideoPlugin(Activity activity,MethodChannel channel){
    this.activity = activity;
    this.channel = channel;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    try{

      switch (call.method) {
        case "initSpeech": {
          Boolean _isIFly = call.argument("isIFly");
          String appId = call.argument("appId");
          // A missing isIFly keeps the previous choice instead of resetting it, so a repeated
          // initSpeech without the flag reuses the earlier engine family.
          if(_isIFly != null){
            this.isIFly = _isIFly;
          }
          // Only the chosen family's objects are created, and the later branches use only that
          // family.
          if(this.isIFly){
            iFlySpeechPlugin = new IFlySpeechPlugin();
            iFlySpeechPlugin.init(this.activity);
            iFlySpeechPlugin.initSpeech(appId); // 初始化语音识别
            this.iFlyTts = IFlySpeechUtils.initSpeak(activity);
          }else{
            this.baiduSpeechPlugin = BaiduSpeechPlugin.initSpeak(this.activity);
            this.baiduTts = BaiduSpeechUtils.initSpeak(this.activity);

          }
          result.success(true);
        }
          break;

        case "startSpeech": {
          // call.arguments is parsed with org.json. A parse failure falls into the catch below and
          // reaches Dart as an error.
          JSONObject myJSON = new JSONObject(call.arguments.toString());
          if(this.isIFly){
            this.iFlySpeechPlugin.startRecognize(myJSON,this.channel);
          }else{
            // 百度语音识别 开始语音识别
            this.baiduSpeechPlugin.startSpeaking(this.channel);
          }
          // true only means recognition was started. Results reach Dart later through the channel
          // that was passed in.
          result.success(true);
        }
          break;

        case "stopSpeech": {
          if(this.isIFly){
            this.iFlySpeechPlugin.stopRecognize();
          }else{
            // 百度语音识别 停止语音识别
            this.baiduSpeechPlugin.stopRecognize();

          }
          result.success(true);
        }
          break;

        case "initPermission": {
          getPermission();
          result.success(true);
        }
          break;

        case "speak": {
          // The text itself is the cache key: "ok" is looked up as <cacheDir>/msc/ok-8k.pcm.
          if(FileUtils.findFile(call.arguments.toString(),"pcm",this.activity)){
              // 存在缓存文件
              speakLocal(call.arguments.toString(),result);
            }else{
              // The engine utilities receive the Result and answer it themselves, so this case
              // makes no success call of its own.
              if(this.isIFly){
                this.iFlyTts.startSpeaking(call.arguments.toString(),result);
              }else{
                this.baiduTts.startSpeaking(call.arguments.toString(),result);
              }
            }

        }
          break;

        default:
          result.notImplemented();
          break;
      }
    }catch(Exception e){
      System.out.println(e.toString());
      // The method name is used as the error code, so Dart can see which call failed.
      result.error(call.method, e.getMessage(), null);
    }
  }

  /**
   * 授权
   */
  private void getPermission(){
    // Runtime permission requests exist only from API 23 (M) up; below that, nothing is asked.
    // initPermission replies true either way, without waiting for the user's choice.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String[] permissions = new String[]{
              Manifest.permission.INTERNET,
              Manifest.permission.RECORD_AUDIO,
              Manifest.permission.ACCESS_NETWORK_STATE,
              Manifest.permission.ACCESS_WIFI_STATE,
              Manifest.permission.CHANGE_NETWORK_STATE,
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.MODIFY_AUDIO_SETTINGS
      };

      // 100 is the request code the Activity's onRequestPermissionsResult would receive.
      activity.requestPermissions(permissions,100);
    }

  }

  /**
   * 播放本地缓存文件
   */
  private void speakLocal(String word,MethodChannel.Result result){
    String filePath = FileUtils.createNewFile(word,"pcm",this.activity).getPath();
    System.out.println(  "flutter plugin video 播放本地文件:" + filePath );
    // A cached clip plays only when AudioTrackManager is not already playing. Otherwise the reply
    // is false and nothing is queued.
    if(!AudioTrackManager.getInstance().isStart){
      AudioTrackManager.getInstance().startPlay(filePath,result);

    }else{
      result.success(false);
    }
  }


}
