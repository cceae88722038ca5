// Stand-in for the Flutter engine's StandardMessageCodec. Calls travel decoded in this stand-in,
// so the codec only names the argument format a platform view factory expects.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
