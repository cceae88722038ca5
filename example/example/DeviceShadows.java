package example;

import android.bluetooth.BluetoothDevice;
import android.compat.Compatibility;
import android.location.LocationManager;
import android.os.Build;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Where the example host's device goes past Robolectric's own shadows; Robolectric takes these from
 * robolectric.properties. The printers paired with Device.bluetooth play the far end of the app's
 * Bluetooth sockets: a socket to any other address fails to connect, and what the app writes
 * reaches the printer. Compatibility changes follow the app's target SDK, as on a device.
 */
public final class DeviceShadows {
    private DeviceShadows() {
    }

    /** The GpsStatus API stays open to apps that target Android 11 or lower. */
    @Implements(value = Compatibility.class, isInAndroidSdk = false)
    public static class Compat extends ShadowCompatibility {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            if (changeId == LocationManager.BLOCK_GPS_STATUS_USAGE) {
                return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
            }
            return ShadowCompatibility.isChangeEnabled(changeId);
        }
    }

    /** Gives each connect a socket of its own that remembers its device, as Android's own sockets do. */
    @Implements(BluetoothDevice.class)
    public static class Remote extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            super.createRfcommSocketToServiceRecord(uuid); // checks BLUETOOTH_CONNECT; its socket is shared
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(socket, "mDevice", device);
            return socket;
        }
    }

    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        @RealObject
        private BluetoothSocket socket;

        @Implementation
        @Override
        protected void connect() throws IOException {
            if (Device.printer(socket.getRemoteDevice().getAddress()) == null) {
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
            super.connect();
        }

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] bytes, int offset, int length) throws IOException {
                    if (!socket.isConnected()) {
                        throw new IOException("socket closed");
                    }
                    Device.printer(socket.getRemoteDevice().getAddress()).write(bytes, offset, length);
                }
            };
        }
    }
}
