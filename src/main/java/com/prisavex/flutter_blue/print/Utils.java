package com.prisavex.flutter_blue.print;

import java.util.Vector;

public class Utils {
    /** The command buffer of an EscCommand or LabelCommand as the bytes sent to the printer. */
    public static byte[] convertVectorByteTobytes(Vector<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return bytes;
    }
}
