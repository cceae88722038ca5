package com.prisavex.flutter_blue.print;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * ESC/POS receipt commands, collected in order in a byte buffer.
 */
public class EscCommand {
    static final Charset CHARSET = Charset.forName("GBK");

    public enum ENABLE {
        OFF,
        ON
    }

    private final Vector<Byte> command = new Vector<>();

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    /** LF: prints the buffer and feeds one line. */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** Bytes sent as they are, such as a raster image. */
    public void addUserCommand(byte[] bytes) {
        add(bytes);
    }

    /** GS h n: the height in dots of the barcodes that follow. */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height);
    }

    /** GS k 73: a Code 128 barcode in code set B. */
    public void addCODE128(String content) {
        byte[] data = ("{B" + content).getBytes(CHARSET);
        add(0x1D, 0x6B, 73, data.length);
        add(data);
    }

    /** GS ( k, function 180: stores the QR code data in the printer. */
    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(CHARSET);
        int length = data.length + 3;
        add(0x1D, 0x28, 0x6B, length & 0xFF, (length >> 8) & 0xFF, 0x31, 0x50, 0x30);
        add(data);
    }

    /** GS ( k, function 181: prints the stored QR code. */
    public void addPrintQRCode() {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
