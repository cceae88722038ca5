// Stand-in for the iFly speech SDK's SpeechError (a cloud speech SDK, not served).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** Nothing was said before the front endpoint timed out. */
    public static final int NO_SPEECH = 10118;
    /** Speech came, but no words were recognised in it. */
    public static final int NO_MATCH = 20005;
    /** The engine could not run. */
    public static final int ENGINE_ERROR = 20999;
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
