/*
 * Writes short printer byte sequences into one shared buffer, and maps printer status codes to
 * Chinese text. Each command method clears the buffer first, so the buffer only ever holds the
 * last command built. The query methods return constant values, not anything read from the
 * printer.
 */
package com.prisavex.flutter_blue.print;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 系统命令
 */
public class SystemCommand{
    /** 指令缓冲区 */
    private Vector<Byte> command = new Vector<Byte>();
    /**
     * The codes follow bit flags: 1 cover open, 2 paper jam, 4 out of paper, 8 no ribbon; combined
     * states are sums, e.g. 13 = 8 + 4 + 1. The key -128 is byte 0x80.
     */
    private Map<Byte,String> mapStatus;

    public SystemCommand() {
        mapStatus = new HashMap<Byte,String>();
        mapStatus.put((byte) 0, "正常待机");
        mapStatus.put((byte) 1, "开盖");
        mapStatus.put((byte) 2, "卡纸");
        mapStatus.put((byte) 3, "卡纸、开盖");
        mapStatus.put((byte) 4, "缺纸");
        mapStatus.put((byte) 5, "缺纸、开盖");
        mapStatus.put((byte) 8, "无碳带");
        mapStatus.put((byte) 9, "无碳带、开盖");
        mapStatus.put((byte) 10, "无碳带、卡纸");
        mapStatus.put((byte) 11, "无碳带、卡纸、开盖");
        mapStatus.put((byte) 12, "无碳带、缺纸");
        mapStatus.put((byte) 13, "无碳带、缺纸、开盖");
        mapStatus.put((byte) 16, "暂停打印");
        mapStatus.put((byte) 32, "正在打印");
        mapStatus.put((byte) -128, "其他错误");
    };

    /*
     * 打印机状态
     */
    byte getPrintStatus() {
        //命令类型(0x1B)
        command.clear();
        // byteValue keeps the low 8 bits; the order ESC (0x1B), 0x21, 0x3F makes up the status
        // query.
        command.add(Integer.valueOf(0x1B).byteValue());
        //命令标识(0x21)
        command.add(Integer.valueOf(0x21).byteValue());
        //打印机状态(0x3F)
        command.add(Integer.valueOf(0x3F).byteValue());
        return (byte) 0;
    }

    String statusText(byte sta)
    {
        // The byte argument is autoboxed to Byte, so it matches the map keys; an unlisted code
        // such as 6 gives "未知错误".
        if(mapStatus.containsKey(sta)) return mapStatus.get(sta);
        return "未知错误";
    }

    /** 重启打印机清除缓冲区 */
    void restartPrinter() {
        // Same 0x1B 0x21 prefix as the status query, with 0x52 as the command byte.
        command.clear();
        command.add(Integer.valueOf(0x1B).byteValue());
        command.add(Integer.valueOf(0x21).byteValue());
        command.add(Integer.valueOf(0x52).byteValue());
    }

    /*
     * * 打印里程 命令类型(0x7E) 命令标识(0x21) 命令标识(0x40)
     */
    int getPrintMileage() {
        // These queries use 0x7E 0x21 as their prefix instead of 0x1B 0x21, followed by the
        // command byte.
        command.clear();
        command.add(Integer.valueOf(0x7E).byteValue());
        command.add(Integer.valueOf(0x21).byteValue());
        command.add(Integer.valueOf(0x40).byteValue());
        return 0;
    }

    /** 获取打印机内存 */
    int getPrinterMemory() {
        command.clear();
        command.add(Integer.valueOf(0x7E).byteValue());
        command.add(Integer.valueOf(0x21).byteValue());
        command.add(Integer.valueOf(0x41).byteValue());
        return 0;
    }

    /**
     * 获取设备型号
     */
    public String getPrinterType() {
        command.clear();
        command.add(Integer.valueOf(0x7E).byteValue());
        command.add(Integer.valueOf(0x21).byteValue());
        command.add(Integer.valueOf(0x54).byteValue());
        return "0";
    }

}
