// Stand-in for the Flutter engine's EventChannel; the files only name its EventSink.
package io.flutter.plugin.common;

public final class EventChannel {
    private EventChannel() {
    }

    public interface EventSink {
    }
}
