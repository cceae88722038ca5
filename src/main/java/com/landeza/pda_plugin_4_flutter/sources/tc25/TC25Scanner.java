/*
 * Reads barcodes through intents sent with DataWedgeInterface. resume registers a receiver,
 * queries the active profile, and sends a configuration that makes scans arrive as broadcasts with
 * the com.zebra.dwmultiactivity.ACTION action. The receiver turns those broadcasts into
 * scanSuccess or scanError. Replies to the active-profile query are forwarded on the default
 * EventBus as DataWedgeInterface.MessageEvent.
 */
package com.landeza.pda_plugin_4_flutter.sources.tc25;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.landeza.pda_plugin_4_flutter.sources.BaseScanner;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TC25Scanner extends BaseScanner {
    /**
     * Used as the extra value of the active-profile query sent in resume.
     */
    final String EXTRA_EMPTY = "";

    public TC25Scanner(){
    }

    /**
     * Builds one nested Bundle describing a profile and sends it as a SET_CONFIG request. The top
     * level names and enables the profile and asks for it to be created only if absent, APP_LIST
     * ties it to this package's MainActivity, and PLUGIN_CONFIG carries the barcode and intent
     * plugin settings.
     */
    private void CreateProfile(Context context, String profileName) {
        // Create and initialize BasicAppConfig Bundle object to store
        // profile's basic configurations
        Bundle basicAppConfig = new Bundle();
        String profileConfig = "PROFILE_NAME";
        basicAppConfig.putString(profileConfig, profileName);
        profileConfig = "PROFILE_ENABLED";
        basicAppConfig.putString(profileConfig, "true"); // Enable the profile
        profileConfig = "CONFIG_MODE";
        basicAppConfig.putString(profileConfig, "CREATE_IF_NOT_EXIST"); // Create profile if it does not exist

        // Create APP_LIST bundle to associate app with profile
        Bundle appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", context.getPackageName());
        // Only the activity named MainActivity directly in the app's package is listed; for
        // package com.example.app this gives com.example.app.MainActivity.
        appConfig.putStringArray("ACTIVITY_LIST", new String[] { context.getPackageName() + ".MainActivity" });
        basicAppConfig.putParcelableArray("APP_LIST", new Bundle[]{ appConfig });

        // configure profile's Barcode plugin
        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
        barcodeConfig.putString("RESET_CONFIG", "true");
        // create and initialize Barcode's PARAM_LIST
        Bundle barcodeProps = new Bundle();
        barcodeProps.putString("scanner_selection", "auto");
        barcodeProps.putString("scanner_input_enabled", "true");
        // Only the Code 128 and EAN-13 decoders are switched on by this profile.
        barcodeProps.putString("decoder_code128", "true");
        barcodeProps.putString("decoder_ean13", "true");
        barcodeConfig.putBundle("PARAM_LIST", barcodeProps);

        // configure profile's Intent plugin
        Bundle intentConfig = new Bundle();
        intentConfig.putString("PLUGIN_NAME", "INTENT");
        intentConfig.putString("RESET_CONFIG", "true");
        // create and initialize Intent's PARAM_LIST
        Bundle intentProps = new Bundle();
        intentProps.putString("intent_output_enabled", "true");
        // This action must match the one the receiver filters for in resume, otherwise decoded
        // data never reaches the listener.
        intentProps.putString("intent_action", "com.zebra.dwmultiactivity.ACTION");
        intentProps.putString("intent_delivery", "2"); //DWAPI_INTENT_DELIVERY_BROADCAST
        intentConfig.putBundle("PARAM_LIST", intentProps);

        // add configured plugin Bundle objects to PLUGIN_CONFIG bundle
        ArrayList<Bundle> pluginConfigList = new ArrayList<>();
        pluginConfigList.add(barcodeConfig);
        pluginConfigList.add(intentConfig);
        // Both plugin bundles go in one list so that a single SET_CONFIG request applies them
        // together.
        basicAppConfig.putParcelableArrayList("PLUGIN_CONFIG", pluginConfigList);

        // Apply DataWedge profile configurations
        String profileConfigAction = "com.symbol.datawedge.api.SET_CONFIG";
        DataWedgeInterface.sendDataWedgeIntentWithExtra(context, "com.symbol.datawedge.api.ACTION", profileConfigAction, basicAppConfig);
    }


    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        super.resume(context, scannerListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symbol.datawedge.api.RESULT_ACTION");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction("com.zebra.dwmultiactivity.ACTION");

        // The receiver is registered before the active-profile query is sent so that its
        // RESULT_ACTION reply can be caught.
        context.registerReceiver(mBroadcastReceiver, intentFilter);

        DataWedgeInterface.sendDataWedgeIntentWithExtra(context, "com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.GET_ACTIVE_PROFILE", EXTRA_EMPTY);
        EventBus.getDefault().unregister(this);
        CreateProfile(context,"scanTC25");
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        super.pause(context, scannerListener);
        EventBus.getDefault().unregister(this);
        // Needs a prior resume on the same context, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    public boolean isErrorScan(String errorMsg) {
        // This is a substring match, so any message containing the phrase counts; a null message
        // throws NullPointerException.
        return errorMsg.contains("Decode is interruptted");
    }

    @Override
    public boolean scan(Context context) {
        // Starts nothing and returns false; reads arrive only through the receiver's scan-data
        // action.
        return false;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zebra.dwmultiactivity.ACTION")) {
                String value = intent.getStringExtra("com.symbol.datawedge.data_string");

                // A missing or empty data_string extra is reported as the fixed error message;
                // with no listener set, the result is dropped.
                if(value == null || value.length() == 0){
                    if(TC25Scanner.this.mScannerListener !=  null){
                        TC25Scanner.this.mScannerListener.scanError("扫描失败");
                    }
                } else {
                    if(TC25Scanner.this.mScannerListener !=  null){
                        TC25Scanner.this.mScannerListener.scanSuccess(value);
                    }
                }
            } else if(intent.getAction().equals("com.symbol.datawedge.api.RESULT_ACTION")){
                // RESULT_ACTION replies without the active-profile extra are ignored.
                if(intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_ACTIVE_PROFILE")) {
                    String activeProfile = intent.getStringExtra("com.symbol.datawedge.api.RESULT_GET_ACTIVE_PROFILE");
                    EventBus.getDefault().post(new DataWedgeInterface.MessageEvent(activeProfile));
                }
            }
        }
    };

    /**
     * Holds an active profile name; as a non-static inner class, it needs an enclosing TC25Scanner
     * instance to be created.
     */
    public class MessageEvent{
        String activeProfile = "";

        public MessageEvent(String activeProfile){
            this.activeProfile = activeProfile;
        }
    }
}
