/*
 * Builds paths for cached speech audio in the app's internal cache directory and copies newly
 * synthesized PCM into that cache. Spoken text maps to <cacheDir>/msc/<text>-8k.<suffix>. findFile
 * uses this to tell whether a text was already synthesized, and the two copy methods move an
 * engine's latest output file to that name. getTempDirectoryPath creates the msc folder on each
 * lookup if it is missing.
 */
package com.lk361.flutter_plugin_video;

import android.content.Context;

import com.belmetro.flutter_plugin_video.baidu.speak.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils{

    /**
     * 讯飞TTS文件，即输入TTS时，讯飞将文字合成生产的文件
     */
    public static File createTtsFile(String suffixName ,Context context){
        // suffixName is the file extension here, so "pcm" gives <cacheDir>/msc/tts-8k.pcm.
        return  new File(getTempDirectoryPath(context), "/msc/tts-8k." + suffixName);
    }

    /**
     * 新建文件
     */
    static File createNewFile(String fileName ,String suffixName,Context context){
        // The text passed as fileName becomes the file name. For "hello" and "pcm" this gives
        // <cacheDir>/msc/hello-8k.pcm.
        return  new File(getTempDirectoryPath(context), "/msc/"+fileName+"-8k." + suffixName);
    }

    /**
     * 临时目录
     */
    private static File getTempDirectoryPath(Context context) {
        // 使用内部缓存目录getCacheDir()，并确保其下的msc目录存在
        File file = context.getCacheDir();
        // Only the msc folder is created. The returned File is the cache directory itself, and
        // callers add "/msc/..." as a child path, which java.io.File joins under the parent even
        // with its leading slash.
        File createFile = new File(file.getPath() + "/msc");
        if(!createFile.exists()){
            // The mkdirs result is only logged. If creation fails, the cache directory is still
            // returned, and the later write fails inside copyFile.
            boolean created = createFile.mkdirs();
            System.out.println("=== mkdirs = "  + created);
        }
        return file;
    }

    /**
     * 检测是否有离线缓存文件
     */
    public static boolean findFile(String fileName ,String suffixName,Context context){
        return  createNewFile(fileName ,suffixName,context).exists();
    }

    /**
     * 讯飞 复制文件
     */
    public static boolean copyLfPCMFile(String fileName , Context context){
        // The engine writes to the fixed tts-8k.pcm, so each synthesis reuses that source. It has
        // to be copied to the per-text name before the next synthesis.
        return FileUtils.copyFile(createTtsFile("pcm",context),createNewFile(fileName,"pcm",context));

    }

    /**
     * 百度 复制文件
     */
    public static boolean copyBDPCMFile(String fileName , Context context){
        // The source is output-0.pcm inside the directory that FileUtil.createTmpDir returns.
        String fileTempPath = FileUtil.createTmpDir(context);
        return FileUtils.copyFile(new File(fileTempPath + "/output-0.pcm"),
                createNewFile(fileName,"pcm",context));

    }

    /**
     * 复制文件
     */
    private static boolean copyFile(File sourceFile,File targetFile){

        try {
            InputStream inBuff = new FileInputStream(sourceFile.getPath());
            OutputStream outBuff = new FileOutputStream(targetFile.getPath());
            // Copies in 1024-byte chunks. read returns -1 at end of file, and the > 0 test ends
            // the loop on that value.
            byte[] buffer = new byte[1024];
            int len;
            // 开始读取数据
            while ((len = inBuff.read(buffer)) > 0) {
                outBuff.write(buffer, 0, len);
            }
            inBuff.close();
            outBuff.close();
            System.out.println("tts 拷贝文件 成功 ");
            return true;
        } catch (Exception e) {
            System.out.println("flutter plugin video 拷贝文件报错为: "+e.toString());
            return false;
        }
    }



}
