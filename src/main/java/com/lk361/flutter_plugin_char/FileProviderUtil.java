package com.lk361.flutter_plugin_char;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtil {
    /** The authority the manifest gives ShareFileProvider: the app's package name plus this suffix. */
    static final String AUTHORITY_SUFFIX = ".shareFileProvider";

    /** A content URI for a file under the folders res/xml/share_file_paths.xml shares. */
    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
    }

    /** The installed app's versionCode; 0 when the app is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
