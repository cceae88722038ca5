// Stand-in for the Seuic scan key service's callback (a device SDK, not served).
package com.seuic.scankey;

import android.os.RemoteException;

public interface IKeyEventCallback {
    void onKeyDown(int keyCode) throws RemoteException;

    void onKeyUp(int keyCode) throws RemoteException;

    abstract class Stub implements IKeyEventCallback {
    }
}
