/*
 * Tests the "flutter_plugin_char" channel through a HostActivity in Robolectric. moreShare
 * downloads both images from a LocalServer into the external cache and reports them to Dart
 * through reportError. It then starts a share intent that depends on the type argument and on the
 * installed package's version. openQQ starts a chat URI only when the target package is installed,
 * and initPermission requests permissions. Each test gets a fresh server holding two PNGs and a
 * cleared FileProvider cache, and @After closes the server.
 */
package com.lk361.flutter_plugin_char;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import example.Device;
import example.HostActivity;
import example.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginCharPluginTest {
    private static final String CHANNEL = "flutter_plugin_char";
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity,
     * already taken through setup() to the resumed state.
     */
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    private LocalServer server;

    @Before
    public void serveImages() throws Exception {
        // FileProvider keeps the roots it resolved in a static cache; each test has a new cache folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = new LocalServer();
        // The two images have different widths, 8 and 4. A saved file that decodes to width 8 must
        // therefore have come from a.png.
        server.files.put("/a.png", LocalServer.png(8, 6, 0xff0000));
        server.files.put("/b.png", LocalServer.png(4, 4, 0x0000ff));
    }

    @After
    public void stop() {
        server.close();
    }

    private Intent share(int type) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("image", "{" + server.url("/a.png") + "," + server.url("/b.png") + "}");
        args.put("type", type);
        assertEquals(true, host.call(CHANNEL, "moreShare", args).value);
        // Either outcome meets the condition: a started activity on success, or a toast when the
        // target package is missing.
        HostActivity.runFor(10000, () -> shadowOf(host).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > 0);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each later share
        // call in the same test sees only its own intent.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void moreShareCleansDownloadsReportsAndSharesToWeChat() throws Exception {
        Device.install("com.tencent.mm", 1400);
        // The file name starts with the same "lk_share" prefix as the shared files, and the test
        // expects moreShare to delete it before saving new ones.
        File stale = new File(host.getExternalCacheDir(), "lk_share0old.png");
        assertTrue(stale.createNewFile());

        Intent intent = share(2);

        assertFalse(stale.exists());
        // With type 2 and version 1400 installed, a single content Uri goes to ShareImgUI.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        Uri first = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", first.getScheme());
        // The first message sent to Dart must be reportError. Its text must name both source URLs,
        // the shared Uri and the saved file's absolute path.
        String report = (String) host.toDart.get(0).call.arguments;
        assertEquals("reportError", host.toDart.get(0).call.method);
        assertTrue(report.contains("url=" + server.url("/a.png")) && report.contains("url=" + server.url("/b.png")));
        assertTrue(report.contains("uri=" + first));
        // The Uri's last path segment is the file name inside the external cache dir. Decoding
        // only the bounds reads the header without building a bitmap.
        File saved = new File(host.getExternalCacheDir(), first.getLastPathSegment());
        BitmapFactory.Options png = new BitmapFactory.Options();
        png.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), png);
        assertEquals(8, png.outWidth);
        assertTrue(report.contains("path=" + saved.getAbsolutePath()));
    }

    @Test
    public void moreShareToQQAndMomentsSendsTheUrisTheVersionTakes() throws Exception {
        Device.install("com.tencent.mobileqq", 1);
        Intent qq = share(1);
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, qq.getAction());

        // The test expects version 1379 to get ACTION_SEND_MULTIPLE with both URIs and version
        // 1380 to get ACTION_SEND with a single Uri.
        Device.install("com.tencent.mm", 1379);
        Intent oldMoments = share(3);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", oldMoments.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, oldMoments.getAction());
        ArrayList<Uri> all = oldMoments.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, all.size());

        Device.install("com.tencent.mm", 1380);
        Intent moments = share(3);
        assertEquals(Intent.ACTION_SEND, moments.getAction());
        assertTrue(moments.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    @Test
    public void moreShareWithoutTheAppToastsAndSharesNothing() throws Exception {
        // With no package installed, type 2 starts nothing and shows the not-installed toast
        // instead.
        assertNull(share(2));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openQQStartsTheChatOnlyWithQQInstalled() {
        host.call(CHANNEL, "openQQ", 12345);
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Installs the package with the "mqqwpa" scheme. The number passed to openQQ becomes the
        // uin query value, so 12345 gives the URI asserted below.
        Device.install("com.tencent.mobileqq", 1, "mqqwpa");
        assertEquals(true, host.call(CHANNEL, "openQQ", 12345).value);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345",
                shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void initPermissionRequestsFromTheActivity() {
        assertEquals(true, host.call(CHANNEL, "initPermission", null).value);
        // Only CAMERA is checked; the request may also hold other permissions.
        List<String> asked = java.util.Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.CAMERA));
    }

    @Test
    public void attachedByTheEngineItSharesAndOpensQQFromTheApplication() throws Exception {
        // The plugin is built with the application as its context and attached to the host's
        // engine, and the same channel calls must still work from there.
        FlutterPluginCharPlugin plugin = ReflectionHelpers.callConstructor(FlutterPluginCharPlugin.class,
                ReflectionHelpers.ClassParameter.from(Context.class, host.getApplication()));
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host.getApplication(), host.engine));
        assertEquals(true, host.call(CHANNEL, "initPermission", null).value);

        Device.install("com.tencent.mobileqq", 1, "mqqwpa");
        assertEquals(true, host.call(CHANNEL, "openQQ", 12345).value);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345",
                shadowOf(host).getNextStartedActivity().getDataString());
        Intent qq = share(1);
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
    }
}
