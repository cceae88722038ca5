/*
 * Flutter method-channel plugin that downloads images by URL, caches them as PNG files, and shares
 * them through a messaging app picked by an integer type; it also opens a chat by number and asks
 * for runtime permissions. A moreShare call clears earlier cached images, stores the type, and
 * starts a background thread for the downloads; the call's result is returned before that work
 * ends. Once every image is saved, the thread posts two messages to a Handler: first a url, path
 * and uri summary sent back over the channel as reportError, then the URI list, which the Handler
 * routes by the stored type to a share intent. The channel, context and type are shared by the
 * method handler, the thread and the Handler.
 */
package com.lk361.flutter_plugin_char;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.Toast;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FlutterPluginCharPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static so the Handler and registerWith use the same channel; null after detach, and then the
     * Handler drops reports.
     */
    private static MethodChannel channel;
    private String IMAGE_NAME = "lk_share";
    private Context context;
    /**
     * Share target from the last moreShare call, where 1, 2 or 3 pick an intent; it is read later
     * on the Handler, so a second call before the first finishes changes where the first call's
     * images go.
     */
    private int type;
    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs the
     * plugin; messages from the download thread are handled there, where toasts, channel calls and
     * startActivity run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 100 carries the download summary string; any other code is the share type, with
            // an ArrayList of URIs.
            if (msg.what == 100) {
                if (channel != null) {
                    System.out.println("==========dddddd inv");
                    channel.invokeMethod("reportError", msg.obj.toString());
                }
            } else {
                if (type == 1) {
                    if (!isQQClientAvailable()) {
                        Toast.makeText(context, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareWeQQ((ArrayList<Uri>) msg.obj);
                } else if (type == 2) {
                    if (!isWeixinAvailable()) {
                        Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareWeChat((ArrayList<Uri>) msg.obj);
                } else if (type == 3) {
                    if (!isWeixinAvailable()) {
                        Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareWeChatMoments((ArrayList<Uri>) msg.obj);
                }
            }
        }
    };

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "flutter_plugin_char");
        // Calls are handled by a new instance that holds the application context, not by this one.
        channel.setMethodCallHandler(new FlutterPluginCharPlugin(flutterPluginBinding.getApplicationContext()));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("moreShare")) {
            cleanFile();
            // The image argument is turned into text, stripped of braces and split on commas, so
            // "{u1,u2}" gives ["u1","u2"]; nothing is trimmed, so spaces after commas stay in the
            // URLs.
            List<String> arrIm = Arrays.asList(call.argument("image").toString()
                    .replace("{", "").replace("}", "").split(","));
            type = call.argument("type");
            getImageList(arrIm);
            // Replies at once; downloading and sharing happen later on another thread.
            result.success(true);
        } else if (call.method.equals("openQQ")) {
            openQQService(call.arguments.toString());
            result.success(true);
        } else if (call.method.equals("initPermission")) {
            getPermission();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel = null;
        System.out.println("========= PluginCharPlugin onDetachedFromEngine ");
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "flutter_plugin_char");
        channel.setMethodCallHandler(new FlutterPluginCharPlugin(registrar.activity()));
    }

    private void cleanFile() {

        // Returns when there is no external cache dir; otherwise deletes only files that start
        // with the prefix and end in .png.
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            return;
        }
        String[] files = cache.list();
        if (files != null && files.length > 0) {
            for (String item : files) {
                if (item.startsWith(IMAGE_NAME) && item.endsWith(".png")) {
                    new File(cache.getAbsolutePath(), item).delete();
                }
            }
        }

    }


    private FlutterPluginCharPlugin(Context context) {
        super();
        this.context = context;
        initShare();
    }

    private void initShare() {
        // From API 24 installs a VM policy built from a fresh builder, replacing the process-wide
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Permissions are asked from an Activity, as registerWith passes; the application context from
     * onAttachedToEngine has none to ask from.
     */
    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
            // Request code 100 is passed along, and the results go to the Activity's own callback.
            String[] mPermissionList = new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.GET_TASKS,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.WAKE_LOCK
            };
            ((Activity) context).requestPermissions(mPermissionList, 100);
        }
    }

    private void openQQService(String number) {
        if (isQQClientAvailable()) {
            // The number is appended without encoding as the uin query value.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // the application context starts activities only in a task of their own
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts only when some activity resolves the URI, so with no handler nothing happens
            // instead of an exception.
            if (isValidIntent(context, intent)) {
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isValidIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                0);
        return !list.isEmpty();
    }

    private void getImageList(final List<String> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> arrayList = new ArrayList<>();
                ArrayList<HashMap<String, String>> reportErrorList = new ArrayList<>();
                // Each URL is handled alone: a failure is logged and the loop goes on, but the
                // saved count then never reaches the list size, so neither the report nor the
                // share is sent.
                for (int i = 0; i < list.size(); i++) {
                    try {
                        File file = createStableImageFile(i);
                        URL url = new URL(list.get(i));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
                        conn.disconnect();
                        FileOutputStream fos = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 is ignored.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        bmp.recycle();
                        Uri uri = FileProviderUtil.getUriFromFile(context, file);
                        arrayList.add(uri);
                        HashMap<String, String> reportError = new HashMap<>();
                        reportErrorList.add(reportError);
                        reportError.put("url", list.get(i));
                        reportError.put("path", file.getAbsolutePath());
                        reportError.put("uri", uri.toString());
                        // True only for the item that completes the list with no earlier failure.
                        // The report is posted before the share message, and one Handler delivers
                        // them in that order.
                        if (arrayList.size() == list.size()) {
                            reportError(reportErrorList);
                            Message message = new Message();
                            message.what = type;
                            message.obj = arrayList;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Log.e("error  -----", e.getMessage());
                    }
                }
            }
        }).start();

    }

    /**
     * 把下载结果通过 channel 发送给 Flutter 端
     */
    private void reportError(ArrayList<HashMap<String, String>> reportError) {
        System.out.println("==========dddddd " + reportError.toString());
        Message message = new Message();
        message.what = 100;
        message.obj = reportError.toString();
        handler.sendMessage(message);
    }

    private File createStableImageFile(int i) {

        // Index plus current millis keeps names apart within a batch and across batches: index 2
        // at 5000 ms gives lk_share25000.png, which cleanFile later matches by prefix and suffix.
        String imageFileName = IMAGE_NAME + i + System.currentTimeMillis() + ".png";
        File storageDir = context.getExternalCacheDir();
        final File render = new File(storageDir, imageFileName);
        if (render.exists()) {
            render.delete();
        }
        return render;
    }

    /**
     * Scans all installed packages for an exact package-name match and returns true on the first
     * hit.
     */
    private boolean isQQClientAvailable() {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isWeixinAvailable() {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void shareWeChatMoments(ArrayList<Uri> list) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        // The read-URI grant lets the target open the content URIs; NEW_TASK is needed because the
        // context may be the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);
        // Below version code 1380 the whole list goes with ACTION_SEND_MULTIPLE; otherwise only
        // the first URI goes with ACTION_SEND.
        if (FileProviderUtil.getVersionCode(context, "com.tencent.mm") < 1380) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
        }
        context.startActivity(intent);
    }

    private void shareWeChat(ArrayList<Uri> list) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);
        // Only the first image is sent; the list is never empty here, because the share message is
        // posted only after each of at least one URL was saved.
        intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
        context.startActivity(intent);
    }

    private void shareWeQQ(ArrayList<Uri> list) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        // Uses the same key as the line above, so this put replaces that entry with the same list.
        intent.putExtra(Intent.EXTRA_STREAM, list);
        context.startActivity(intent);
    }
}
