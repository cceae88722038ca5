/*
 * Picks one concrete scanner for the running device and then forwards every IScanner call to it. A
 * process-wide singleton builds the scanner once, by matching fixed name fragments against the
 * Build fields. If no rule matches, no scanner is made, and every forwarded call becomes a no-op.
 */
package com.landeza.pda_plugin_4_flutter.sources;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.landeza.pda_plugin_4_flutter.sources.MRA58K.Mra58kScanner;
import com.landeza.pda_plugin_4_flutter.sources.autoid.AUTOIDScanner;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScanner;
import com.landeza.pda_plugin_4_flutter.sources.listeners.IScannerListener;
import com.landeza.pda_plugin_4_flutter.sources.tc25.TC25Scanner;

public class PickScanDeviceManager implements IScanner {
    /**
     * Null when no rule matched; each method below then returns early, and scan returns false.
     */
    private IScanner mScanner;

    private static PickScanDeviceManager instance;

    /**
     * Double-checked locking takes the lock only while no instance exists. Only the context from
     * the first call chooses and builds the scanner; contexts passed to later calls are ignored
     * here.
     */
    public static PickScanDeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PickScanDeviceManager.class) {
                if (instance == null) {
                    instance = new PickScanDeviceManager(context);
                }
            }
        }
        return instance;
    }

    private PickScanDeviceManager(Context context) {
        // Rules are tried from top to bottom and the first match wins, so a device that matches
        // two rules gets the earlier one. Example: DEVICE "MT90xx" lowercases to "mt90xx", misses
        // "n5" and "n2s", then contains "mt90", which gives NLSMT66_MT90Scanner.
        if (isNameDevice("n5")) {
            mScanner = new N5SerialScanner();
        } else if (isNameDevice("n2s")) {
            mScanner = new N2SerialScanner();
        } else if (isNameDevice("mt66") ||
                isNameDevice("mt90") ||
                isNameDevice("mt65") ||
                isNameDevice("nls-nft10-qs")) {
            mScanner = new NLSMT66_MT90Scanner();
        } else if (isNameDevice("mt60")) {
            mScanner = new NLSMT60Scanner();
        } else if (isNameDevice("u8000s")) {
            mScanner = new AmsScanner();
        } else if (isNameModel("i6200s")) {
            mScanner = new I6200SScanner();
        } else if (isNameManuFacture("AUTOID")) {
            mScanner = new AUTOIDScanner();
        } else if (isNameDevice("l2") || isNameDevice("v2_pro")) {
            mScanner = new L2Scanner();
        } else if (isNameDevice("tc25fm")) {
            mScanner = new TC25Scanner();
        } else if (isNameHardware("mt6735")) {
            mScanner = new Mra58kScanner(context);
        } else if (isNameDevice("n60")) {
            mScanner = new N60Scanner();
        } else if (isNameModel("i6310") || isNameModel("i6300a") || isNameModel("i6200s")) {
            Log.d("PdaPlugin4FlutterPlugin", "PickScanDeviceManager i6300a");
            mScanner = new UBXScanner();
        } else if (isNameBrand("mobydata")) {
            mScanner = new MobydataScanner();
        } else if (isNameBrand("alps")) {
            mScanner = new RscjaScanner(context);
        } else if (isNameProduct("S70")) {
            mScanner = new IDataProScanner(context);
        } else if (isNameBrand("seuic")) {
            mScanner = new SeuicScanner(context);
        } else {
            // The failure is only logged; the constructor still finishes, and mScanner stays null.
            Log.d("PdaPlugin4FlutterPlugin", "PickScanDeviceManager not find");
        }
    }

    /**
     * Each helper lowercases both sides and tests for a substring, so matching ignores case, and
     * "n5" matches any longer name that contains it.
     */
    private boolean isNameBrand(String name) {
        return Build.BRAND.toLowerCase().contains(name.toLowerCase());
    }

    private boolean isNameDevice(String name) {
        return Build.DEVICE.toLowerCase().contains(name.toLowerCase());
    }

    private boolean isNameModel(String name) {
        return Build.MODEL.toLowerCase().contains(name.toLowerCase());
    }

    private boolean isNameProduct(String name) {
        return Build.PRODUCT.toLowerCase().contains(name.toLowerCase());
    }

    private boolean isNameHardware(String name) {
        return Build.HARDWARE.toLowerCase().contains(name.toLowerCase());
    }

    private boolean isNameManuFacture(String name) {
        return Build.MANUFACTURER.toLowerCase().contains(name.toLowerCase());
    }


    /**
     * The forwarding methods pass their arguments on unchanged; the null check here is the only
     * logic this class adds.
     */
    @Override
    public void resume(Context context, IScannerListener scannerListener) {
        if (mScanner == null) {
            return;
        }
        mScanner.resume(context, scannerListener);
    }

    @Override
    public void pause(Context context, IScannerListener scannerListener) {
        if (mScanner == null) {
            return;
        }
        mScanner.pause(context, scannerListener);
    }

    @Override
    public boolean scan(Context context) {
        if (mScanner == null) {
            return false;
        }
        // Returns the chosen scanner's own answer, which for most scanners only means a read was
        // started.
        return mScanner.scan(context);
    }


    @Override
    public void connectDevice(Context context) {
        if (mScanner == null) {
            return;
        }
        mScanner.connectDevice(context);
    }

    @Override
    public void disconnectDevice(Context context) {
        if (mScanner == null) {
            return;
        }
        mScanner.disconnectDevice(context);
    }

    @Override
    public void setScannerListener(IScannerListener scannerListener) {
        if (mScanner == null) {
            return;
        }
        // The listener goes to the chosen scanner, and nothing is kept here.
        mScanner.setScannerListener(scannerListener);
    }
}
