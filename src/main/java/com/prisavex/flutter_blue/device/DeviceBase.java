/*
 * Contract for a connected printer: each operation returns true on success, while getError and
 * canPrint report the last failure. HPrinter implements it over PrinterHelper, opening a device by
 * address before sending content.
 */
package com.prisavex.flutter_blue.device;

import android.content.Context;
import android.graphics.Bitmap;

public interface DeviceBase {
    boolean canPrint();
    boolean open(Context context, String address);
    boolean close();
    boolean setAreaSize(int width, int height, int widthSize, int heightSize);
    boolean runPaper(int line);
    boolean startPrint();
    PrintType getPrintType();
    boolean printText(String text);
    boolean setFontSize(int size, int lines);
    boolean printBitmap(Bitmap bitmap, int width, int height);
    boolean printQrCode(String qrCode, int width, int height);
    String getError();
    boolean align(String direction);
}
