/*
 * Common view of one printable template element, so that print code can ask its kind (text,
 * barcode, QR code, border), position and size, font, alignment, visibility and the text filled in
 * from a JSON message, whatever template format it came from.
 */
package com.prisavex.flutter_blue.print;

import android.text.Layout;

import com.alibaba.fastjson.JSONObject;

public interface PrintTemplateItem  {
    public Layout.Alignment getTextAlign();
    public boolean isTextPrintItem();
    public boolean isBarCodePrintItem();
    public boolean isQRCode();
    public boolean isDrawline();
    public boolean isFontBold();
    public String getPrintText(JSONObject msg);
    public int getFontsize();
    public String getName();
    public int getX();
    public int getY();
    public int getWidth();
    public int getHeight();
    public int getEndX();
    public int getEndY();
    public double getBorderSize();
    public boolean getVisible();
}
