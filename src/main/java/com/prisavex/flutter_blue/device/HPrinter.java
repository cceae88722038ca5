/*
 * Drives a Bluetooth printer through static PrinterHelper calls, turning their integer or boolean
 * results into a true/false outcome plus a message kept in the shared error field. A job runs
 * open, then setAreaSize, then content calls such as printText, printBitmap, printQrCode or align,
 * and finally startPrint, which sends Form and then Print. Each call writes or leaves error by its
 * own rules, and canPrint only checks that error is empty, so it reflects whichever call last
 * wrote it.
 */
package com.prisavex.flutter_blue.device;

import android.content.Context;
import android.graphics.Bitmap;

import cpcl.PrinterHelper;

import java.util.HashMap;

public class HPrinter implements DeviceBase {

    /**
     * Empty means no failure is recorded, and canPrint depends on exactly this value.
     */
    private String error = "";
    private PrintType printType = PrintType.TICKET;

    @Override
    public boolean open(Context context, String address) {
        int st;
        try {
            st = PrinterHelper.portOpenBT(context,address);
        }catch (Exception e){
            System.out.println("open = " + e.toString());
            // An exception is folded into code -4 so that it goes through the same lookup below.
            st = -4;
        }
        if(st < 0) {
            HashMap<String,String> errors = new HashMap();
            errors.put("-1","连接超时");
            errors.put("-2","蓝⽛地址格式错误");
            errors.put("-3","打印机与SDK不匹配（握⼿不通过）");
            errors.put("-4","打开异常");
            // Codes -1 to -4 map to messages, and any other negative code leaves error null, which
            // canPrint reads as not printable. A positive code returns false and leaves error
            // unchanged.
            error = errors.get(st + "");
        }
        return st==0;
    }

    @Override
    public boolean close() {
        boolean ret;
        try {
            ret = PrinterHelper.portClose();
            // portClose reports only a boolean, so every false result gets the same message, while
            // an exception gets its own.
            error = ret?"":"连接超时";
        }catch (Exception e){
            ret=false;
            System.out.println("close = " + e.toString());
            error = "关闭异常";
        }
        return ret;
    }

    @Override
    public boolean setAreaSize(int width, int height, int widthSize, int heightSize) {
        int st = -1;
        try {
            st = PrinterHelper.printAreaSize(width+"",height+"",widthSize+"",heightSize+"","1");
            // Only a positive count means success, so zero also sets the failure message. st stays
            // -1 when the call throws.
            error = st <= 0?"发送失败":"";
            System.out.println("============== initPrinter st = " + st);
        }catch (Exception e){
            System.out.println("initPrinter = " + e.toString());
            error = "初始化失败";
        }
        return st > 0;
    }

    @Override
    public boolean runPaper(int line) {
        int st = -1;
        try {
            st = PrinterHelper.Prefeed(line+"");
            error = st <= 0?"发送失败":"";
        }catch (Exception e){
            System.out.println("initPrinter = " + e.toString());
            error = "初始化失败";
        }
        return st > 0;
    }

    @Override
    public boolean startPrint() {
        int st = -1;
        error = "";
        try {
            st = PrinterHelper.Form();
            // Both status checks write error, so after both calls error and the return value
            // describe the Print result alone.
            error = st <= 0?"发送失败":"";
            st = PrinterHelper.Print();
            error = st <= 0?"发送失败":"";
        }catch (Exception e){
            error = e.toString();
        }
        return st > 0;
    }

    @Override
    public PrintType getPrintType() {
        return printType;
    }

    /**
     * Not part of DeviceBase, so callers need an HPrinter reference to change the type from its
     * TICKET default.
     */
    public void setPrintType(PrintType t) {
        printType = t;
    }

    @Override
    public boolean printText(String text) {
        int st = -2;
        try {
            st = PrinterHelper.PrintData(text);
            // Only a negative status records an error, so a zero status returns false with error
            // untouched.
            if (st < 0) {
                error = "发送失败";
            }
        }catch (Exception e){
            error = e.toString();
        }
        return st > 0;
    }

    @Override
    public boolean setFontSize(int size, int lines) {
        int st = -2;
        try {
            st = PrinterHelper.Setlp("5","2","18");
            if (st < 0) {
                error = "发送失败";
            }
        }catch (Exception e){
            error = e.toString();
        }
        return st > 0;
    }

    @Override
    public boolean printBitmap(Bitmap bitmap, int mode, int offset) {
        int st = -4;
        try {
            st = PrinterHelper.printBitmapCPCL(bitmap,mode,offset,0,0,0);
            if (st < 0) {
                error = "发送失败";
            }
        }catch (Exception e){
            error = e.toString();
        }
        // Runs after the catch, so a thrown exception (st still -4) has its text replaced by the
        // -4 message, and a -2 or -3 status replaces the generic failure text.
        if (st < 0){
            HashMap<String,String> errors = new HashMap();
            errors.put("-1","连接超时");
            errors.put("-2","bitmap为空");
            errors.put("-3","图⽚数据超过打印机缓冲区");
            errors.put("-4","打开异常");
            error = errors.get(st + "");
        }
        return st > 0;
    }

    @Override
    public boolean printQrCode(String qrCode, int width, int height) {
        int st = -2;
        try {
            st = PrinterHelper.PrintQR(PrinterHelper.BARCODE,width+"",height+"","1","6",qrCode);
            if (st < 0) {
                error = "发送失败";
            }
        }catch (Exception e){
            error = e.toString();
        }
        return st > 0;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public boolean canPrint() {
        return "".equals(error);
    }

    @Override
    public boolean align(String direction) {
        HashMap<String,String> values = new HashMap();
        values.put("center", PrinterHelper.CENTER);
        values.put("left", PrinterHelper.LEFT);
        values.put("right", PrinterHelper.RIGHT);
        int st = -2;
        try {
            // A direction other than center, left or right looks up null, and that null is passed
            // to Align.
            st = PrinterHelper.Align(values.get(direction));
            if (st < 0) {
                error = "发送失败";
            }
        }catch (Exception e){
            error = e.toString();
        }
        return st > 0;
    }
}
