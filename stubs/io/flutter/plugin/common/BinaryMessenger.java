// Stand-in for the Flutter engine's BinaryMessenger. The real one carries encoded bytes; this one
// carries the decoded calls, as Flutter's standard codec would deliver them.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a call from the platform side to the Dart side of the channel. */
    void send(String channel, MethodCall call);

    /** Sets the platform handler for the calls Dart sends on the channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
