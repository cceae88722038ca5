package example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.belmetro.flutter_plugin_video.FlutterPluginVideoPlugin;
import com.landeza.pda_plugin_4_flutter.PdaPlugin4FlutterPlugin;
import com.landeza.flutter_plugin_print.FlutterPluginPrintPlugin;
import com.prisavex.flutter_blue.FlutterBluePlugin;
import com.lk361.flutter_plugin_amp.FlutterPluginAmpPlugin;
import com.lk361.flutter_plugin_char.FlutterPluginCharPlugin;
import com.lk361.rtmp_publisher.RtmpPublisherPlugin;
import com.lk361.flutterplugingrow.flutter_plugin_grow.FlutterPluginGrowPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Flutter app: creates the engine stand-in and a Registrar, and registers every plugin
 * as a generated registrant would. Dart's side of the channels is played through call() and the
 * calls the plugins make back, which are kept in toDart.
 */
public class HostActivity extends Activity {
    public final FlutterEngine engine = new FlutterEngine();
    /** Every call the plugins made to Dart, in order. */
    public final List<ToDart> toDart = new CopyOnWriteArrayList<>();
    private FrameLayout content;
    private final Map<Integer, PlatformView> views = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new FrameLayout(this);
        setContentView(content);
        Device.boot(getApplication());
        engine.getDartExecutor().setDartReceiver((channel, call) -> toDart.add(new ToDart(channel, call)));
        registerWith(registrar());
    }

    /** What a generated plugin registrant does: every plugin's registerWith. */
    static void registerWith(PluginRegistry.Registrar registrar) {
        FlutterPluginGrowPlugin.registerWith(registrar);
        FlutterPluginCharPlugin.registerWith(registrar);
        FlutterPluginPrintPlugin.registerWith(registrar);
        PdaPlugin4FlutterPlugin.registerWith(registrar);
        RtmpPublisherPlugin.registerWith(registrar);
        FlutterBluePlugin.registerWith(registrar);
        FlutterPluginAmpPlugin.registerWith(registrar);
        FlutterPluginVideoPlugin.registerWith(registrar);
    }

    private PluginRegistry.Registrar registrar() {
        final Activity activity = this;
        return new PluginRegistry.Registrar() {
            public Activity activity() {
                return activity;
            }

            public Context context() {
                return activity.getApplicationContext();
            }

            public Context activeContext() {
                return activity;
            }

            public BinaryMessenger messenger() {
                return engine.getDartExecutor();
            }

            public PlatformViewRegistry platformViewRegistry() {
                return engine.getPlatformViewRegistry();
            }
        };
    }

    /** Dart calls a method on a channel; the Reply records the answer when it comes. */
    public Reply call(String channel, String method, Object arguments) {
        return call(channel, method, arguments, new Reply());
    }

    /** The same, answered into the given Reply, which may already listen for the answer. */
    public Reply call(String channel, String method, Object arguments, Reply reply) {
        reply.delivered = engine.getDartExecutor().callFromDart(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Dart creates a platform view: its factory builds it and the view is shown in this Activity. */
    public PlatformView createView(String viewType, int id, Object arguments) {
        PlatformViewFactory factory = engine.getPlatformViewRegistry().getFactory(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("no factory for view type " + viewType);
        }
        PlatformView view = factory.create(this, id, arguments);
        views.put(id, view);
        content.addView(view.getView());
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The user taps a platform view at (x, y) in its pixels. */
    public void tap(int id, float x, float y) {
        android.view.View view = views.get(id).getView();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dart disposes a platform view: it leaves the Activity and is disposed. */
    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        content.removeView(view.getView());
        view.dispose();
    }

    /**
     * Lets background work go on for up to the given time, running the main looper and the services
     * the app starts meanwhile.
     */
    public static void runFor(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + millis;
        do {
            long now = System.currentTimeMillis();
            // Android's clock moves on with the time that passes
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            Device.startServices();
            if (done != null && done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static final class ToDart {
        public final String channel;
        public final MethodCall call;

        ToDart(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }
    }

    /** The answer to one call from Dart. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean delivered;
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Runnable onAnswer;

        public boolean answered() {
            return kind != null;
        }

        /** Waits up to the given time for the answer, running the main looper meanwhile. */
        public Reply await(long millis) throws InterruptedException {
            runFor(millis, this::answered);
            return this;
        }

        private void answer(String kind) {
            this.kind = kind;
            Runnable r = onAnswer;
            if (r != null) {
                r.run();
            }
        }

        @Override
        public void success(Object result) {
            value = result;
            answer("reply");
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            value = details;
            answer("error");
        }

        @Override
        public void notImplemented() {
            answer("notImplemented");
        }
    }
}
