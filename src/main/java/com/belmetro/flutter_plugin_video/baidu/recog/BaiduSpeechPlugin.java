/*
 * Holds one process-wide Baidu speech recognizer and forwards its events to Flutter. The
 * constructor wires a Handler-backed MessageStatusRecogListener into a MyRecognizer. startSpeaking
 * stores the Flutter channel, then starts recognition with parameters read from default shared
 * preferences plus a fixed pid. handleMsg turns recognizer messages into channel calls by their
 * what code. Because handleMsg invokes the channel, startSpeaking must have run before any message
 * arrives.
 */
package com.belmetro.flutter_plugin_video.baidu.recog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belmetro.flutter_plugin_video.baidu.recog.core.MyRecognizer;
import com.belmetro.flutter_plugin_video.baidu.recog.core.listener.MessageStatusRecogListener;
import com.belmetro.flutter_plugin_video.baidu.recog.core.mini.AutoCheck;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class BaiduSpeechPlugin {

    /**
     * tag
     */
    private static String TAG = BaiduSpeechPlugin.class.getSimpleName();

    /**
     * 操作的Activity
     */
    private static Activity activity;

    /**
     * 语音识别参数，用户可以在这里改
     */
    protected CommonRecogParams apiParams;
    
    /**
     * 语音识别器
     */
    public static MyRecognizer myRecognizer;

    /**
     * Created once by initSpeak and reused for the life of the process.
     */
    private static BaiduSpeechPlugin instance;

    MethodChannel channel;

    protected Handler handler;




    /**
     * The first Activity wins. Later calls return the existing instance and ignore the given one.
     */
    public static BaiduSpeechPlugin initSpeak(Activity activity) {
        if (instance == null) {
            instance = new BaiduSpeechPlugin(activity);
        }
        return instance;
    }


    private BaiduSpeechPlugin(Activity activity) {

        BaiduSpeechPlugin.activity = activity;

        // A Handler built without a Looper binds to the current thread's looper, so messages are
        // handled on the thread that called initSpeak.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };

        MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
        // Stored statically; it is replaced only when a new instance is constructed, which
        // initSpeak does once.
        myRecognizer = new MyRecognizer(activity, listener);

    }

    protected void handleMsg(Message msg) {
        // Code 1 forwards msg.obj as "result" and code 2 sends "error" with an empty text. Code 3
        // forwards msg.obj as "onVolumeChanged". Code 4 stops recognition first, then sends
        // "error" with a message. Other codes are ignored.
        switch (msg.what) { // 处理MessageStatusRecogListener中的状态回调
            case 1:
                channel.invokeMethod("result", msg.obj);
                break;
            case 2:
                channel.invokeMethod("error", "");
                break;
            case 3:
                channel.invokeMethod("onVolumeChanged", msg.obj);
                break;
            case 4:
                stopRecognize();
                channel.invokeMethod("error", "声音有杂音，请重新获取");
                break;
        }
    }

    /**
     * 开始录音
     */
    public void startSpeaking(MethodChannel channel) {
        this.channel = channel;
        start();

    }

    /**
     * 手动停止录音
     */
    public void stopRecognize() {
        myRecognizer.stop();
    }


    /**
     * 检查参数后开始识别
     */
    protected void start() {
        Map<String, Object> params = fetchParams();
        Log.i(TAG, "设置的start输入参数：" + params);
        // Recognition starts right after this check is launched, without waiting for its outcome.
        new AutoCheck(activity, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                }
            }

        }, false).checkAsr(params);
        myRecognizer.start(params);
    }

    /**
     * 获取识别参数
     *
     * @return
     */
    protected Map<String, Object> fetchParams() {
        // A fresh parameter object is built on each start, so preference changes take effect on
        // the next recognition.
        apiParams = new OnlineRecogParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        Map<String, Object> params = apiParams.fetch(sp);

        // Put after fetch, so this pid overrides any pid value loaded from preferences.
        params.put("pid", 1537);
        return params;
    }

}
