// Stand-in for the Flutter engine's DartExecutor, the messenger between the platform and Dart.
// The Dart side is played by whoever calls callFromDart and listens through setDartReceiver.
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** What the Dart side receives when the platform calls it. */
    public interface DartReceiver {
        void receive(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartReceiver dartReceiver;

    @Override
    public void send(String channel, MethodCall call) {
        DartReceiver receiver = dartReceiver;
        if (receiver != null) {
            receiver.receive(channel, call);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void setDartReceiver(DartReceiver receiver) {
        dartReceiver = receiver;
    }

    /**
     * Delivers a call from Dart to the handler set on the channel; false when the channel has none,
     * so the call gets no reply. A handler that throws answers with an error, as the engine does.
     */
    public boolean callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
        return true;
    }
}
