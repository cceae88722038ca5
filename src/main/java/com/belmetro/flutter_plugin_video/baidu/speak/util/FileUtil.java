package com.belmetro.flutter_plugin_video.baidu.speak.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** The folder the Baidu synthesis writes its output to, created when missing; its path. */
    public static String createTmpDir(Context context) {
        File dir = new File(context.getFilesDir(), "baiduTTS");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
