/*
 * Sets up a device scanner service to send barcodes as broadcasts, then passes those broadcasts on
 * to a listener. The constructor sends one settings broadcast. resume registers the receiver and
 * pause unregisters it, so the two calls must come in pairs. Codes go to the listener field
 * inherited from the base class.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;

import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

public class SeuicAutoIdScanner extends BaseScanner {
    //系统默认广播动作
    private String SCANACTION = "com.android.server.scannerservice.broadcast";
    private ScanManager mScanManager = null;// 扫描管理类

    /**
     * Settings are sent before any receiver is registered; no result is received until resume
     * runs.
     */
    SeuicAutoIdScanner(Context context) {
        broadcastSetting(context);
    }

    @Override
    public void resume(Context context, IScannerListener listener) {
        super.resume(context, listener);
        IntentFilter filter = new IntentFilter(SCANACTION);
        // Highest priority puts this receiver first when the result comes as an ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(mBroadcastReceiver, filter);
        System.out.println("============== BoardCastSetting Resume ");
    }

    @Override
    public void pause(Context context, IScannerListener listener) {
        super.pause(context, listener);
        // Unregistering a receiver that is not registered throws, so pause must follow a matching
        // resume.
        context.unregisterReceiver(mBroadcastReceiver);
        System.out.println("============== BoardCastSetting Pause ");
    }

    /**
     * Starts nothing and always returns true; results come only through the receiver.
     */
    @Override
    public boolean scan(Context context) {
        System.out.println("============== BoardCastSetting scan ");
        return true;
    }

    //设置点击扫描键无需按下键，广播模式输出
    private void broadcastSetting(Context context) {
        Intent intent = new Intent("com.android.scanner.service_settings");
        // 附加广播参数
        intent.putExtra("action_barcode_broadcast", SCANACTION);//设置广播播发的action
        intent.putExtra("barcode_send_mode", "BROADCAST");//设置广播播发的action的模式：广播
        // This key must match the extra read in onReceive; otherwise every code reads as null and
        // is dropped.
        intent.putExtra("key_barcode_broadcast", "scannerdata");//设置广播名称
        intent.putExtra("sound_play", true);//是否播放扫描的声音
        intent.putExtra("viberate", true);//是否震动
        //发送广播
        context.sendBroadcast(intent);
        System.out.println("============== BoardCastSetting Setting " + context);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("============== BoardCastSetting onReceive action = " + intent.getAction());
            if (intent.getAction().equals(SCANACTION)) {
                String code = intent.getStringExtra("scannerdata");
                System.out.println("============== BoardCastSetting code = " + code);
                // Missing or empty results are dropped, and results that arrive with no listener
                // attached are lost.
                if (code != null && !code.isEmpty() && mScannerListener != null) {
                    mScannerListener.scanSuccess(code);
                }

            } else {
                // Any other action sends the fixed failure text instead of a code.
                if (mScannerListener != null) {
                    mScannerListener.scanError("扫描失败");
                }
            }
        }
    };
}
