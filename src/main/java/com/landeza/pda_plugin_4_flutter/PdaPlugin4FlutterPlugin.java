/*
 * Bridges the "pda_plugin_4_flutter" channel to the scanner supplied by PickScanDeviceManager.
 * "scan", "scanResume" and "scanPause" forward to the manager and reply null at once. Decoded
 * codes come back later when this plugin invokes "updateScan" on the same channel. The instance is
 * itself the IScannerListener, so success and error texts take the same path to Dart.
 */
package com.landeza.pda_plugin_4_flutter;

import android.content.Context;

import com.landeza.pda_plugin_4_flutter.sources.PickScanDeviceManager;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** PdaPlugin4FlutterPlugin */
public class PdaPlugin4FlutterPlugin implements MethodChannel.MethodCallHandler, IScannerListener {

  private Context mContext;
  private MethodChannel mChannel;

  public PdaPlugin4FlutterPlugin(Context context, MethodChannel channel) {
    mContext = context;
    mChannel = channel;
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "pda_plugin_4_flutter");
    channel.setMethodCallHandler(new PdaPlugin4FlutterPlugin(registrar.context(), channel));
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method){
      case "scan":
        // The reply comes before any code is read; the scanned value arrives separately through
        // scanSuccess or scanError.
        scan();
        result.success(null);
        break;
      case "scanResume":
        resume();
        result.success(null);
        break;
      case "scanPause":
        pause();
        result.success(null);
        break;
      default:
        result.notImplemented();
    }
  }

  public void resume(){
    PickScanDeviceManager.getInstance(mContext).resume(mContext, this);
  }
  public void pause(){
    PickScanDeviceManager.getInstance(mContext).pause(mContext, this);
  }

  public void scan(){
    PickScanDeviceManager.getInstance(mContext).scan(mContext);
    // Registers this object as listener after starting the scan, in addition to the registration
    // that resume makes.
    setScannerListener();
  }

  private void setScannerListener() {
    PickScanDeviceManager.getInstance(mContext).setScannerListener(this);
  }

  @Override
  public void scanSuccess(String codeString) {
    // Synchronized on this instance so callbacks arriving on different threads invoke the channel
    // one at a time.
    synchronized (this){
      if(mChannel == null) return;
      mChannel.invokeMethod("updateScan", codeString);
    }
  }
  @Override
  public void scanError(String codeString) {
    // Errors reuse "updateScan", so Dart receives the failure text in the same way it receives a
    // code.
    synchronized (this){
      if(mChannel == null) return;
      mChannel.invokeMethod("updateScan", codeString);
    }
  }
}
