package com.landeza.pda_plugin_4_flutter.sources.MRA58K;

import android.content.Context;
import android.content.Intent;

/**
 * Drives the device's scan service by broadcasts: the output mode, and starting and stopping a
 * read. The service sends each read back as its own result broadcast.
 */
public class ScannerInterface {
    public static final String ACTION_OUTPUT_MODE = "android.intent.action.SCAN_OUTPUT_MODE";
    public static final String ACTION_SCAN_START = "android.intent.action.SCAN_START";
    public static final String ACTION_SCAN_STOP = "android.intent.action.SCAN_STOP";
    public static final String EXTRA_MODE = "mode";

    private final Context context;

    public ScannerInterface(Context context) {
        this.context = context;
    }

    /** 0 types each barcode into the focused field, 1 sends it as a broadcast. */
    public void setOutputMode(int mode) {
        context.sendBroadcast(new Intent(ACTION_OUTPUT_MODE).putExtra(EXTRA_MODE, mode));
    }

    public void scan_start() {
        context.sendBroadcast(new Intent(ACTION_SCAN_START));
    }

    public void scan_stop() {
        context.sendBroadcast(new Intent(ACTION_SCAN_STOP));
    }
}
