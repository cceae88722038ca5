/*
 * Builds file paths inside an "msc" folder of the app cache and copies synthesized PCM audio into
 * named files there, so that a later request can find it. The cache is the external per-app cache
 * when storage is mounted, or internal cache otherwise. getTempDirectoryPath creates the "msc"
 * folder as a side effect but returns its parent, so every create method appends "/msc/" itself.
 * findFile and the copy methods all name their targets through createNewFile, which keeps cache
 * lookups and writes on the same path.
 */
package com.belmetro.flutter_plugin_video;

import android.content.Context;
import android.os.Environment;

import com.belmetro.flutter_plugin_video.baidu.speak.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {


    /**
     * 创建本地文件
     *
     * @param suffixName
     * @param context
     * @return
     */
    public static File createTtsFile(String suffixName, Context context) {
        // Only builds a path; nothing is created on disk here. Example: suffix "pcm" gives
        // <cache>/msc/tts.pcm.
        return new File(getTempDirectoryPath(context), "/msc/" + "tts." + suffixName);
    }

     public static File createBDTtsFile(String suffixName, Context context) {
        File file =  new File(getTempDirectoryPath(context), "/msc/" + "bdtts." + suffixName);
        return file;
    }

    public static File createNewFile(String fileName, String suffixName, Context context) {
        // Example: fileName "hello" and suffix "pcm" give <cache>/msc/hello.pcm.
        return new File(getTempDirectoryPath(context), "/msc/" + fileName + "." + suffixName);
    }


    /**
     * 获取缓存目录
     *
     * @return
     */
    public static File getTempDirectoryPath(Context context) {
        File cache;

        // SD Card Mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Builds the per-app external cache path by hand from the storage root and the package
            // name.
            cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + context.getPackageName() + "/cache");
        }
        // Use internal storage
        else {
            cache = context.getCacheDir();
        }
        // Create the msc directory if it doesn't exist
        File file = new File(cache.getPath() + "/msc");
        // mkdirs also creates the parent cache directory, so the returned folder exists whenever
        // this succeeds.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Returns the parent of "msc", not "msc" itself; callers add the "/msc/" part.
        return cache;
    }

    /**
     * 文件是否存在
     *
     * @param fileName
     * @param suffixName
     * @return
     */
    public static boolean findFile(String fileName, String suffixName, Context context) {

        // Checks <temp>/msc/<fileName>.<suffixName>.
        File file = createNewFile(fileName, suffixName, context);

        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * 将目标录音重制到本地文件
     *
     * @param path
     * @return
     */
    public static boolean copyLfPCMFile(String path, Context context){
        // Copies the fixed synthesis output tts.pcm to <cache>/msc/<path>.pcm, so findFile(path,
        // "pcm") later reports it as cached.
        return copyFile(createTtsFile("pcm", context), createNewFile(path, "pcm", context));
    }

    /**
     * 将目标录音重制到本地文件
     *
     * @param path
     * @return
     */
    public static boolean copyBDPCMFile(String path, Context context){
        String fileTempPath = FileUtil.createTmpDir(context);
        // The source is output-0.pcm inside the directory returned by FileUtil.createTmpDir.
        File file = new File(fileTempPath +  "/output-0.pcm");
        return copyFile(file, createNewFile(path, "pcm", context));
    }


    /**
     * 复制文件
     *
     * @param fileIn
     * @param fileOut
     * @return
     */
    private static boolean copyFile(File fileIn, File fileOut) {

        try {
            InputStream inStream = new FileInputStream(fileIn.getPath());
            OutputStream outStream = new FileOutputStream(fileOut.getPath());
            // Copies in 1024-byte chunks until read reports end of stream.
            byte[] buffer = new byte[1024];
            int length;
            //copy the file content in bytes
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);

            }
            inStream.close();
            outStream.close();
            return true;

        } catch (Exception e) {
            // Any failure, such as a missing source file, is printed and turned into a false
            // return.
            System.out.println("flutter plugin video 拷贝文件报错为: " + e.toString());
        }
        return false;
    }


}
