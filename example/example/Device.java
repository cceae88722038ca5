package example;

import android.Manifest;
import android.app.Application;
import android.app.ScansManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pda.ScanEngine;
import pda.ScanService;
import speech.Engines;

import static org.robolectric.Shadows.shadowOf;

/** What the device has or does, set by the example console's device lines and by the tests. */
public final class Device {
    private Device() {
    }

    /**
     * Installs an app with one activity, its launcher; that activity opens VIEW intents of the given
     * URI schemes.
     */
    public static void install(String packageName, int versionCode, String... schemes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, launcher);
        for (String scheme : schemes) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForActivity(activity, filter);
        }
    }

    /** Joins a Wi-Fi whose DHCP server gives the dotted gateway address. */
    public static void wifi(String gateway) {
        String[] parts = gateway.split("\\.");
        DhcpInfo dhcp = new DhcpInfo();
        for (int i = 3; i >= 0; i--) {
            dhcp.gateway = (dhcp.gateway << 8) | Integer.parseInt(parts[i]);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** What the device's system has running when the app starts. */
    static void boot(Application app) {
        ScanEngine.boot();
        printers.clear();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ScanService.start(app);
        shadowOf(app).setSystemService("scans", new ScansManager(app));
        microphone(new byte[0]);
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
    }

    /** The system runs each service the app has started. */
    static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets a Build field (DEVICE, MODEL, MANUFACTURER, HARDWARE, BRAND, PRODUCT). */
    public static void build(String field, String value) {
        ReflectionHelpers.setStaticField(Build.class, field, value);
    }

    /** The user scans a barcode with the device's scan key; null is a read that fails. */
    public static void scan(String barcode) {
        ScanEngine.scan(barcode);
    }

    private static final Map<String, ByteArrayOutputStream> printers = new ConcurrentHashMap<>();

    /** Pairs a Bluetooth printer: the app may connect to it, and it keeps every byte it receives. */
    public static void bluetooth(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        printers.put(mac, new ByteArrayOutputStream());
    }

    /** What the paired printer at mac received; null when no printer is paired there. */
    public static ByteArrayOutputStream printer(String mac) {
        return printers.get(mac);
    }

    static Map<String, ByteArrayOutputStream> printers() {
        return printers;
    }

    /** The device's GPS takes a fix there; the user has allowed the app its location. */
    public static void location(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * What the microphone hears next, in real time: a 16-bit PCM WAV (any rate, taken to 16 kHz
     * mono) or raw 16 kHz mono PCM, then silence.
     */
    public static void microphone(byte[] sound) {
        boolean wav = sound.length > 12 && new String(sound, 0, 4, StandardCharsets.US_ASCII).equals("RIFF");
        ShortBuffer heard = ByteBuffer.wrap(wav ? Engines.toPcm16k(sound) : sound).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                synchronized (heard) {
                    int n = Math.min(sizeInShorts, heard.remaining());
                    heard.get(audioData, offsetInShorts, n);
                    Arrays.fill(audioData, offsetInShorts + n, offsetInShorts + sizeInShorts, (short) 0);
                }
                try {
                    Thread.sleep(sizeInShorts * 1000L / Engines.RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
    }
}
