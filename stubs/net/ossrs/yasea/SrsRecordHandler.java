// Stand-in for yasea's SrsRecordHandler (a camera encoder library, not served). RTMPView never
// starts a recording, so the record events never come.
package net.ossrs.yasea;

import android.os.Handler;

import java.io.IOException;

public class SrsRecordHandler extends Handler {
    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIOException(IOException e);

        void onRecordIllegalArgumentException(IllegalArgumentException e);
    }

    public SrsRecordHandler(SrsRecordListener listener) {
    }
}
