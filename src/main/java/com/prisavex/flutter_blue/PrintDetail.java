/*
 * Holds one box's label: its settings and values read from the task JSON, the parsed template
 * items, and the text of each command runPrint sent for it. getSuccessInfo and getFailInfo turn
 * this into the JSON reported to the Flutter side. For label jobs they add the printed field
 * texts, a timestamp and selected order fields.
 */
package com.prisavex.flutter_blue;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.JSONObject;
import com.prisavex.flutter_blue.print.PrintHelper;
import com.prisavex.flutter_blue.print.PrintTemplateItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class PrintDetail {
    JSONObject boxInfo;

    int isNumber;
    JSONObject value;
    List<PrintTemplateItem> printTemplateItems;

    boolean isTextPrint;
    int labelGap;

    /**
     * runPrint fills this as commands are written, so a report includes everything sent for this
     * box up to that point.
     */
    List<String> printCmd = new ArrayList<>();

    PrintDetail(JSONObject boxInfo) {
        this.boxInfo = boxInfo;

        // isNumber and textprint are unboxed, so a missing key throws and PrintTask reports the
        // whole task as a parse error.
        this.isNumber = boxInfo.getInteger("isNumber");
        this.value = boxInfo.getJSONObject("value");
        this.printTemplateItems = PrintHelper.getInstance().parseTemplate(boxInfo.getJSONObject("valueMoble"), isNumber);
        this.isTextPrint = boxInfo.getBoolean("textprint");

        // 0 or absent becomes 5, the same default as print1.
        this.labelGap = boxInfo.getIntValue("labelGap") != 0 ? boxInfo.getIntValue("labelGap") : 5;
    }

    public void addPrintCmd(String cmd) {
        this.printCmd.add(cmd);
    }

    public void addPrintCmd(byte[] cmd) {
        try {
            // Bytes are decoded as GB2312; on a decode error the exception is only printed and
            // nothing is recorded.
            addPrintCmd(new String(cmd, "GB2312"));
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    private JSONObject getPrintData() {
        // Receipt jobs (printtype 0) carry no field data, so their reports hold just the status
        // fields.
        if (this.boxInfo.getIntValue("printtype") == 0) {
            return null;
        }
        List<JSONObject> prints = new ArrayList<>();
        // Only visible items are listed, regardless of isNumber, each as a one-key object mapping
        // the item name to its printed text.
        for (int i = 0; i < this.printTemplateItems.size(); i++) {
            if (this.printTemplateItems.get(i).getVisible()) {
                PrintTemplateItem item = this.printTemplateItems.get(i);
                JSONObject map = new JSONObject();
                map.put(item.getName(), item.getPrintText(this.value));
                prints.add(map);
            }
        }
        JSONObject info = new JSONObject();
        info.put("print", prints);
        Date time = new Date();
        // The time is taken when the report is built, not when printing started.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        info.put("time", sdf.format(time));

        List<String> keys = new ArrayList<>();
        keys.add("dfullname");
        keys.add("orderbillcode");
        keys.add("sordercontactor");
        keys.add("sorderaddr");
        keys.add("boxno");
        keys.add("gpcode");
        keys.add("sorderphone");
        keys.add("billdate");
        keys.add("companyname");
        keys.add("routename");
        keys.add("dfullname3");
        keys.add("goods_desc");
        keys.add("contactorno");
        keys.add("sequenceno");
        keys.add("carcfullname");
        keys.add("currinfo");
        keys.add("orderremark");
        keys.add("billcode");
        keys.add("pickername");
        // Each listed key is copied from value as is, so a missing key is stored as null.
        for (String item : keys) {
            info.put(item, this.value.get(item));
        }
        // The printCmd list itself is stored, not a copy.
        info.put("printCmd", printCmd);

        return info;
    }

    String getSuccessInfo() {
        JSONObject info = getPrintData();
        if (info == null) {
            info = new JSONObject();
        }
        info.put("status", "success");
        return info.toJSONString();
    }

    String getFailInfo(Exception e, BluetoothDevice device) {
        JSONObject info = getPrintData();
        if (info == null) {
            info = new JSONObject();
        }
        info.put("status", "fail");
        info.put("type", "print_error");
        // Adds the exception message and the device's name, type, address and bond state, so a
        // failure can be traced to a printer.
        info.put("error", e.getMessage());
        JSONObject blue = new JSONObject();
        blue.put("name", device.getName());
        blue.put("type", device.getType());
        blue.put("addr", device.getAddress());
        blue.put("state", device.getBondState());
        info.put("blue", blue);
        return info.toJSONString();
    }
}
