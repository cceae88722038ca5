// Stand-in for the Seuic scan key service (a device SDK, not served): the scan key's presses go to
// the callbacks registered for its key code.
package com.seuic.scankey;

import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScanKeyService {
    /** The key code of the scan key. */
    static final int SCAN_KEY = 248;
    private static final ScanKeyService instance = new ScanKeyService();
    private final Map<IKeyEventCallback, String> callbacks = new ConcurrentHashMap<>();

    public static ScanKeyService getInstance() {
        return instance;
    }

    /** keyCodes lists the key codes the callback wants, comma separated. */
    public void registerCallback(IKeyEventCallback callback, String keyCodes) {
        callbacks.put(callback, "," + keyCodes.replace(" ", "") + ",");
    }

    public void unregisterCallback(IKeyEventCallback callback) {
        callbacks.remove(callback);
    }

    /** The user presses and releases the scan key. */
    public void press() {
        callbacks.forEach((callback, keyCodes) -> {
            if (keyCodes.contains("," + SCAN_KEY + ",")) {
                try {
                    callback.onKeyDown(SCAN_KEY);
                    callback.onKeyUp(SCAN_KEY);
                } catch (RemoteException e) {
                    callbacks.remove(callback);
                }
            }
        });
    }
}
