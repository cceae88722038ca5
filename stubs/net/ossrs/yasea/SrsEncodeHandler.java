// Stand-in for yasea's SrsEncodeHandler (a camera encoder library, not served). Nothing is encoded
// here, so the network and encoder events never come.
package net.ossrs.yasea;

import android.os.Handler;

public class SrsEncodeHandler extends Handler {
    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    public SrsEncodeHandler(SrsEncodeListener listener) {
    }
}
