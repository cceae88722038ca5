/*
 * Queues parsed print tasks and drains them on one background thread. That thread connects to each
 * task's Bluetooth printer and writes every box as ESC, TSC label or CPCL bytes, with the format
 * chosen from the device name. addPrintTask appends a task and starts the drain thread when none
 * is running. The thread reuses the open connection while consecutive tasks share a MAC and
 * reconnects otherwise; a failed task is retried once over a fresh connection before it is
 * dropped. Outcomes go back through bluePlugin.reportError, with 1001 for each printed box and
 * 1000 for failures, and close() clears the queue and releases printThread so the old thread quits
 * at its next check.
 */
package com.prisavex.flutter_blue;

import android.bluetooth.BluetoothDevice;
import android.graphics.Rect;

import com.alibaba.fastjson.JSONObject;
import com.prisavex.flutter_blue.print.EscCommand;
import com.prisavex.flutter_blue.print.JsonUtils;
import com.prisavex.flutter_blue.print.LabelCommand;
import com.prisavex.flutter_blue.print.PrintHelper;
import com.prisavex.flutter_blue.print.PrintMoble;
import com.prisavex.flutter_blue.print.PrintTemplateItem;
import com.prisavex.flutter_blue.print.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import printpp.printpp_yt.PrintPP_CPCL;

class BluePrint3 {

    private FlutterBluePlugin bluePlugin;
    /**
     * Shared singleton that supplies the page width and height and turns template items into ESC,
     * TSC or CPCL commands.
     */
    private PrintHelper printHelper;
    /**
     * Current connection: replaced when the MAC changes, set to null after a first failure to
     * force a reconnect, and cancelled by close().
     */
    private ConnectPrinter connectPrinter;
    /**
     * Tasks are taken from the head in order. A task leaves the list once it prints, or after its
     * second failed attempt. The caller's thread adds and clears while the drain thread reads.
     */
    private List<PrintTask> mPrintTaskList = new CopyOnWriteArrayList<>();
    /**
     * Last task that printed; its mac decides whether the next task may reuse connectPrinter.
     */
    private PrintTask prePrintTask;
    /**
     * True from the moment a drain thread is requested until that thread finds the queue empty or
     * cannot connect; it stops startPrintThread from launching a second drain.
     */
    private volatile boolean printStatus = false;  //状态
    /**
     * The drain thread that owns the queue; close() lets go of it, and it stops at its next step.
     */
    private volatile Thread printThread;

    BluePrint3(FlutterBluePlugin bluePlugin) {
        this.bluePlugin = bluePlugin;
        this.printHelper = PrintHelper.getInstance();
    }

    /**
     * 增加打印任务
     *
     * @param printTask
     */
    void addPrintTask(PrintTask printTask) {
        // Tasks whose JSON failed to parse have already answered false and reported a parse_error,
        // so they are dropped here.
        if (!printTask.isValidData) {
            return;
        }
        mPrintTaskList.add(printTask);
        // Starts a drain thread only if none is marked running; otherwise the running thread
        // reaches this task in queue order.
        startPrintThread();
    }

    BluetoothDevice getDevice() {
        // Null before the first connection and after close().
        return connectPrinter != null ? connectPrinter.socket.getRemoteDevice() : null;
    }

    void close() {
        if (printStatus || mPrintTaskList.size() > 0) {
            mPrintTaskList.clear();
        }
        if (connectPrinter != null) {
            connectPrinter.cancel();
        }
        // Nulling printThread makes the running drain thread fail its identity checks and stop,
        // and because printStatus is now false the next addPrintTask starts a fresh thread.
        connectPrinter = null;
        prePrintTask = null;
        printStatus = false;
        printThread = null;
    }

    /**
     * 开启打印线程
     */
    private void startPrintThread() {
        // The flag is set before the thread starts, so a second call made meanwhile does not
        // launch another drain.
        if (!this.printStatus) {
            this.printStatus = true;
            start();
        }
    }

    void cancelPrintTask() {
        // Acts only on a head task left behind by a failed connect: the drain thread stops with
        // that task still queued, and removing it lets restartPrintTask move on to the next task.
        // With no connection or a live one, nothing is removed.
        if (mPrintTaskList.size() != 0) {
            if (connectPrinter != null) {
                PrintTask printTask = mPrintTaskList.get(0);
                // 连接失败时移除当前任务
                if (connectPrinter.connectStatus < 0) {
                    mPrintTaskList.remove(printTask);
                }
            }
        }
    }

    void restartPrintTask() {
        // Resumes draining after the thread stopped on a connect failure; if cancelPrintTask did
        // not drop it, the head task is tried again over a new connection.
        startPrintThread();
    }

    private void start() {
        printThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // isTry marks that the head task has already failed once; it is reset whenever a
                // task leaves the queue.
                boolean isTry = false;

                // The loop runs only while this thread is still the registered one, so close() or
                // a newer thread ends it.
                while (printThread == Thread.currentThread()) {
                    if (mPrintTaskList.size() > 0) {
                        PrintTask printTask = mPrintTaskList.get(0);

                        boolean print;
                        // Reuse needs both a matching MAC and a live connectPrinter; after a first
                        // failure connectPrinter is null, which forces the reconnect branch.
                        if (prePrintTask != null && prePrintTask.mac.equals(printTask.mac) && connectPrinter != null) {
                            print = runPrint(printTask, isTry);
                        } else {
                            if (connectPrinter != null) {
                                connectPrinter.cancel();
                            }
                            // The constructor connects synchronously, blocking this thread for the
                            // socket attempts plus a 2 second pause.
                            connectPrinter = new ConnectPrinter(printTask, bluePlugin);
                            // On a connect failure the task stays at the head, error 1000 with
                            // type try_time is reported, and the thread stops with printStatus
                            // false until restartPrintTask or addPrintTask.
                            if (connectPrinter.connectStatus > 0) {
                                print = runPrint(printTask, isTry);
                            } else {
                                JSONObject obj = new JSONObject();
                                obj.put("status", "fail");
                                obj.put("type", "try_time");
                                obj.put("device", connectPrinter.device.getName());
                                bluePlugin.reportError(obj.toJSONString(), 1000);
                                printStatus = false;
                                break;
                            }
                        }
                        // A close() meanwhile leaves the queue to the next drain thread.
                        if (printThread != Thread.currentThread()) {
                            break;
                        }
                        // On success the task leaves the queue and becomes the reference for
                        // connection reuse.
                        if (print) {
                            prePrintTask = printTask;
                            mPrintTaskList.remove(printTask);
                            isTry = false;
                        } else {
                            // 首次失败后重新连接再试一次
                            if (!isTry) {
                                // Dropping the connection makes the next pass reconnect and run
                                // the whole task again, including boxes that had already printed.
                                connectPrinter.cancel();
                                connectPrinter = null;
                                isTry = true;
                            } else {
                                // Second failure: the task is discarded; runPrint has already
                                // reported it because isTry was true.
                                mPrintTaskList.remove(printTask);
                                isTry = false;
                            }
                        }
                    } else {
                        // An empty queue ends the thread, and the next addPrintTask starts a new
                        // one.
                        printStatus = false;
                        isTry = false;
                        break;//结束当前线程
                    }
                }
            }
        });
        printThread.start();

    }

    /**
     * 运行打印
     *
     * @param printTask
     */
    private boolean runPrint(PrintTask printTask, boolean isTry) {
        // The task keeps the connection it started with, even if close() drops the field.
        ConnectPrinter connectPrinter = this.connectPrinter;
        // A null device name counts as a failed attempt with no report, so the task is retried
        // once and then dropped without a message.
        String des = connectPrinter.device.getName();
        if (des == null) {
            return false;
        }
        String deviceName = des.toLowerCase();
        System.out.println("====== deviceName = " + deviceName);
        // Boxes print in order, and an exception on any box abandons the rest and fails the whole
        // task.
        for (PrintDetail item : printTask.boxList) {
            // After a close() the remaining boxes are not sent.
            if (printThread != Thread.currentThread()) {
                return false;
            }
            try {

                int isShowPrice = item.isNumber;

                // The format comes from the lowercased name: BMAU32-01 takes this CPCL branch,
                // GP-58 or any name containing print takes print1, and every other name takes
                // plain CPCL.
                if (deviceName.startsWith("bmau32-")) {
                    // JsonUtils.isHPrint is static and is set true only in this branch, and false
                    // in the other two, before any command for the box is built.
                    JsonUtils.isHPrint = true;
                    System.out.println("====== runPrint CPCL HPrint start");
                    PrintPP_CPCL printPP_cpcl = print2(item.printTemplateItems, item.labelGap, item.value, isShowPrice);

                    for (byte[] command : printPP_cpcl.getCommand()) {
                        byte[] bt = new byte[command.length + 10];

                        // 换行符 \n 转换为 \r\n
                        int n = 0;
                        // Every LF becomes CR LF: the bytes A, LF, B become A, 13, 10, B with n =
                        // 4, and only the first n bytes are sent and logged.
                        for (int i = 0; i < command.length; i++) {
                            if (command[i] == '\n') {
                                bt[n++] = 13;
                                bt[n++] = 10;
                            } else {
                                bt[n++] = command[i];
                            }
                        }

                        connectPrinter.write(Arrays.copyOf(bt, n));
                        String sv = convertString(bt, n);
                        System.out.println(sv);

                        item.addPrintCmd(sv);
                    }

                    // On this model each box ends with an extra LabelCommand built from addForm
                    // and addPrint(1, 1), which is written and recorded like the CPCL lines.
                    LabelCommand tsc = new LabelCommand();
                    tsc.addForm();
                    tsc.addPrint(1, 1);
                    byte[] command = Utils.convertVectorByteTobytes(tsc.getCommand());
                    connectPrinter.write(command);
                    printLog(command);

                    // Recorded command text ends up in the printCmd field of the success or
                    // failure report.
                    item.addPrintCmd(command);

                    printPP_cpcl.clearCmd();
                    System.out.println("====== runPrint CPCL HPrint end ");
                } else if (deviceName.contains("print") || deviceName.contains("gp")) {
                    JsonUtils.isHPrint = false;
                    System.out.println("====== runPrint CPCL Print1 start");
                    print1(item.boxInfo, item.printTemplateItems, item.value, item.isTextPrint, isShowPrice);
                    System.out.println("====== runPrint CPCL Print1 end");
                } else {
                    JsonUtils.isHPrint = false;
                    System.out.println("====== runPrint CPCL Print2 start");
                    PrintPP_CPCL printPP_cpcl = print2(item.printTemplateItems, item.labelGap, item.value, isShowPrice);

                    for (byte[] command : printPP_cpcl.getCommand()) {
                        connectPrinter.write(command);

                        item.addPrintCmd(command);
                    }
                    printPP_cpcl.clearCmd();
                    System.out.println("====== runPrint CPCL Print2 end");
                }

                // Each printed box is reported at once with code 1001; the thread then waits 2
                // seconds before the next box or task.
                bluePlugin.reportError(item.getSuccessInfo(), 1001);
                Thread.sleep(2000);
            } catch (Exception e) {
                System.out.println("==========================================");
                System.out.println("==========isTry = " + isTry + ",,e=" + e.toString());
                System.out.println("==========================================");
                // A first-attempt failure stays silent because the loop retries over a new
                // connection, so only the retry reports it with code 1000.
                if (isTry) {
                    bluePlugin.reportError(item.getFailInfo(e, connectPrinter.device), 1000);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes the first len bytes as GB2312 for logging; it returns an empty string for null
     * input, for len outside 1..b.length, or on a decode error.
     */
    private String convertString(byte[] b, int len) {
        String s = "";
        if (b != null && len > 0 && len <= b.length) {
            try {
                s = new String(b, 0, len, "GB2312");
            } catch (Exception ex) {
                System.out.print(ex.toString());
            }
        }
        return s;
    }

    private void printLog(byte[] b) {
        try {
            System.out.print(new String(b, "GB2312"));
        } catch (Exception ex) {
            System.out.print(ex.toString());
        }
    }

    /**
     * 热敏打印
     *
     * @param boxInfo
     * @param printTemplateItems
     * @throws IOException
     */
    private void print1(JSONObject boxInfo, List<PrintTemplateItem> printTemplateItems, JSONObject value,
                        boolean isTextPrint, int isShowPrice) throws IOException {
        // printtype 0 builds one ESC receipt, and any other value builds a TSC label.
        int printtype = boxInfo.getIntValue("printtype");
        // A labelGap of 0 or absent becomes 5.
        int labelGap = boxInfo.getIntValue("labelGap") != 0 ? boxInfo.getIntValue("labelGap") : 5;
        int offsetx = boxInfo.getIntValue("offsetx");
        int offsety = boxInfo.getIntValue("offsety");
        // Receipt mode adds every template item, ignoring visibility and isShowPrice, then two
        // line feeds, and sends it all in one write.
        if (printtype == 0) {
            // 非标签打印
            EscCommand esc = new EscCommand();

            for (int i = 0; i < printTemplateItems.size(); i++) {
                printHelper.appendEscCommand(esc, printTemplateItems.get(i), value);
            }
            esc.addPrintAndLineFeed();
            esc.addPrintAndLineFeed();
            connectPrinter.write(Utils.convertVectorByteTobytes(esc.getCommand()));
        } else {
            // 标签打印
            LabelCommand labelCommand = new LabelCommand();

            // Label setup is sent as its own write before any item: size from the helper, gap,
            // direction, status query, reference offset, tear mode, then CLS.
            labelCommand.addSize(printHelper.getWidth(), printHelper.getHeight());
            labelCommand.addGap(labelGap);
            labelCommand.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
            labelCommand.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
            // Offsets are scaled by COMMAND_DEFAULT_MM_POINT, so an offsetx of 2 becomes 2 times
            // that factor.
            labelCommand.addReference(offsetx * PrintMoble.COMMAND_DEFAULT_MM_POINT, offsety * PrintMoble.COMMAND_DEFAULT_MM_POINT);

            labelCommand.addTear(EscCommand.ENABLE.ON);// 撕纸模式开启
            labelCommand.addCls();
            connectPrinter.write(Utils.convertVectorByteTobytes(labelCommand.getCommand()));
            for (int i = 0; i < printTemplateItems.size(); i++) {
                // An isShowPrice of 1 prints every item, and any other value prints only visible
                // ones.
                if (isShowPrice != 1) {
                    if (printTemplateItems.get(i).getVisible()) {
                        this.writeCommand(value, isTextPrint, printTemplateItems.get(i));
                    }
                } else {
                    this.writeCommand(value, isTextPrint, printTemplateItems.get(i));
                }
            }
            // PRINT 1,1 goes last in a separate write, so the label is printed only after all
            // items have been sent.
            LabelCommand command = new LabelCommand();
            command.addPrint(1, 1);
            connectPrinter.write(Utils.convertVectorByteTobytes(command.getCommand()));
        }
    }

    /**
     * 条码特殊处理
     *
     * @param value
     * @param isTextPrint
     * @param item
     * @throws IOException
     */
    private void writeCommand(JSONObject value, boolean isTextPrint, PrintTemplateItem item) throws IOException {
        // Each part is written as soon as it is built, with one LabelCommand per part.
        LabelCommand labelCommand = new LabelCommand();

        if (item.isBarCodePrintItem()) {
            int x = item.getX();
            int y = item.getY();
            int width = item.getWidth();
            int height = item.getHeight();
            String text = item.getPrintText(value);

            // A barcode item is split vertically into bars of height minus 5, a 1-unit gap and a
            // 4-unit strip. For y 10 and height 30, the bars span 10 to 35 and the strip 36 to 40,
            // which fills the item's height.
            int barHeight = height - 4 - 1;
            // A height of 5 or less leaves no bar area, so only the strip may be drawn.
            if (width > 0 && barHeight > 0) {
                Rect rectBarcode = new Rect(x, y, x + width, y + barHeight);
                printHelper.appendTscRectCommand(labelCommand, item, text, isTextPrint, rectBarcode, true);
                connectPrinter.write(Utils.convertVectorByteTobytes(labelCommand.getCommand()));
            }
            int stripY = y + barHeight + 1;
            if (stripY > 0 && width > 0) {
                Rect rectBarcode2 = new Rect(x, stripY, x + width, stripY + 4);
                labelCommand = new LabelCommand();
                printHelper.appendTscRectCommand(labelCommand, item, text, isTextPrint, rectBarcode2, false);
                connectPrinter.write(Utils.convertVectorByteTobytes(labelCommand.getCommand()));
            }
        } else {
            printHelper.appendTscCommand(labelCommand, item, value, isTextPrint);
            connectPrinter.write(Utils.convertVectorByteTobytes(labelCommand.getCommand()));
        }
    }

    /**
     * Builds one CPCL page sized from the helper's width and height times
     * COMMAND_DEFAULT_MM_POINT, using the same isShowPrice rule as print1, and closes it with
     * print(0, labelGap); the caller writes getCommand() and then clears it.
     */
    private PrintPP_CPCL print2(List<PrintTemplateItem> printTemplateItems, int labelGap, JSONObject value, int isShowPrice) {
        PrintPP_CPCL printPP_cpcl = new PrintPP_CPCL();

        printPP_cpcl.pageSetup(printHelper.getWidth() * PrintMoble.COMMAND_DEFAULT_MM_POINT, printHelper.getHeight() * PrintMoble.COMMAND_DEFAULT_MM_POINT);
        for (int i = 0; i < printTemplateItems.size(); i++) {
            PrintTemplateItem item = printTemplateItems.get(i);
            if (isShowPrice != 1) {
                if (printTemplateItems.get(i).getVisible()) {
                    printHelper.appendCpclCommand(printPP_cpcl, item, value);
                }
            } else {
                printHelper.appendCpclCommand(printPP_cpcl, item, value);
            }
        }

        printPP_cpcl.print(0, labelGap);

        return printPP_cpcl;
    }

}
