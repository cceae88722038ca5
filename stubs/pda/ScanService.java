// Stand-in for the scan services of the PDAs that talk to apps by broadcasts only (Newland MT66,
// MT90 and MT60, Sunmi L2, Zebra DataWedge, the i6200S, and the MRA58K and Rscja services): it
// answers their setting and trigger broadcasts, and sends each scan as the result broadcast of the
// model that Build names, once the app has asked for broadcast output where the model needs that.
package pda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScanService extends BroadcastReceiver implements ScanEngine.Reader {
    private static final String DATAWEDGE = "com.symbol.datawedge.api.ACTION";
    private final Context context;
    private volatile int newlandMode;
    private volatile int outputMode;
    private volatile String profile;
    private volatile String profileAction;

    private ScanService(Context context) {
        this.context = context;
    }

    /** Starts the service with the device's system. */
    public static void start(Context context) {
        ScanService service = new ScanService(context);
        IntentFilter filter = new IntentFilter("ACTION_BAR_SCANCFG");
        filter.addAction(DATAWEDGE);
        filter.addAction("android.intent.action.SCAN_OUTPUT_MODE");
        context.registerReceiver(service, filter, Context.RECEIVER_EXPORTED);
        ScanEngine.attach(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "ACTION_BAR_SCANCFG":
                newlandMode = intent.getIntExtra("EXTRA_SCAN_MODE", newlandMode);
                break;
            case "android.intent.action.SCAN_OUTPUT_MODE":
                outputMode = intent.getIntExtra("mode", outputMode);
                break;
            case DATAWEDGE:
                if (intent.hasExtra("com.symbol.datawedge.api.GET_ACTIVE_PROFILE")) {
                    // Until a SET_CONFIG names a profile, this answers with null, whereas
                    // DataWedge always reports the profile that is currently active.
                    context.sendBroadcast(new Intent("com.symbol.datawedge.api.RESULT_ACTION")
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .putExtra("com.symbol.datawedge.api.RESULT_GET_ACTIVE_PROFILE", profile));
                }
                Bundle config = intent.getBundleExtra("com.symbol.datawedge.api.SET_CONFIG");
                if (config != null) {
                    setConfig(config);
                }
                break;
            default:
        }
    }

    /** A DataWedge profile: its name becomes the active profile, its INTENT plugin the output. */
    private void setConfig(Bundle config) {
        // Each SET_CONFIG here replaces the profile name and output action for every app, while
        // DataWedge honours CONFIG_MODE and sends output only to the apps a profile is associated
        // with.
        profile = config.getString("PROFILE_NAME");
        ArrayList<Bundle> plugins = config.getParcelableArrayList("PLUGIN_CONFIG");
        for (Parcelable plugin : plugins == null ? new ArrayList<Bundle>() : plugins) {
            Bundle bundle = (Bundle) plugin;
            Bundle params = bundle.getBundle("PARAM_LIST");
            if ("INTENT".equals(bundle.getString("PLUGIN_NAME")) && params != null
                    && "true".equals(params.getString("intent_output_enabled"))) {
                profileAction = params.getString("intent_action");
            }
        }
    }

    private static boolean has(String field, String... names) {
        for (String name : names) {
            if (field.toLowerCase().contains(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void read(String barcode) {
        String code = barcode == null ? "" : barcode;
        Intent result = null;
        if (has(Build.DEVICE, "mt66", "mt90", "mt65", "nls-nft10-qs") && newlandMode == 3) {
            result = new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", code)
                    .putExtra("SCAN_STATE", barcode == null ? "fail" : "ok");
        } else if (has(Build.DEVICE, "mt60") && newlandMode == 3) {
            result = new Intent("ACTION_BAR_SCAN").putExtra("EXTRA_SCAN_DATA", code)
                    .putExtra("EXTRA_SCAN_STATE", barcode == null ? "fail" : "ok");
        } else if (has(Build.DEVICE, "l2", "v2_pro")) {
            result = new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", code);
        } else if (has(Build.DEVICE, "tc25fm") && profileAction != null) {
            result = new Intent(profileAction).putExtra("com.symbol.datawedge.data_string", code);
        } else if (has(Build.MODEL, "i6200s")) {
            result = new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", code);
        } else if (has(Build.HARDWARE, "mt6735") && outputMode == 1) {
            result = new Intent("android.intent.action.SCANRESULT").putExtra("value", code);
        } else if (has(Build.BRAND, "alps") && outputMode == 1) {
            result = new Intent("com.rscja.android.DATA_RESULT").putExtra("data", code);
        }
        if (result != null) {
            context.sendBroadcast(result);
        }
    }
}
