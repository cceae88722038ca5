/*
 * Checks for problems that would stop a recognition, on a background thread, and posts them to the
 * handler as one text in message 100. Each problem is one line ending in a newline.
 */
package com.belmetro.flutter_plugin_video.baidu.recog.core.mini;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * Checks what a recognition needs, on its own thread, and posts message 100 with the findings (an
 * empty text when all is well).
 */
public class AutoCheck {
    private final Context context;
    private final Handler handler;
    private final boolean offline;

    public AutoCheck(Context context, Handler handler, boolean offline) {
        this.context = context;
        this.handler = handler;
        this.offline = offline;
    }

    public void checkAsr(final Map<String, Object> params) {
        // Each call starts a new thread, and the findings reach the caller only through the
        // handler.
        new Thread(() -> {
            StringBuilder found = new StringBuilder();
            for (String permission : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET}) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    found.append("missing permission ").append(permission).append('\n');
                }
            }
            if (!params.containsKey("pid")) {
                found.append("no pid: the default model is used\n");
            }
            // Whenever offline was set in the constructor this line is added, whatever params
            // hold.
            if (offline) {
                found.append("offline recognition is not set up\n");
            }
            handler.sendMessage(Message.obtain(handler, 100, found.toString()));
        }).start();
    }
}
