/*
 * Drives printing to one Bluetooth printer address. JSON print jobs are expanded into a queue, a
 * connect thread opens an RFCOMM socket, and a write thread drains the queue one label at a time,
 * sending ESC/TSC commands or CPCL depending on the device name. A reader thread watches the
 * socket's input. Bytes arriving while nothing is being written make the handler close the
 * connection, and a read failure makes it drop FlutterBluePlugin.bluePrint2. The Flutter result is
 * answered at most once through handler message 10. Progress logs go out through reportError with
 * code 1001 and failures with code 1000.
 */
package com.prisavex.flutter_blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prisavex.flutter_blue.print.EscCommand;
import com.prisavex.flutter_blue.print.LabelCommand;
import com.prisavex.flutter_blue.print.PrintHelper;
import com.prisavex.flutter_blue.print.PrintMoble;
import com.prisavex.flutter_blue.print.PrintTemplateItem;
import com.prisavex.flutter_blue.print.Utils;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import printpp.printpp_yt.PrintPP_CPCL;

public class BluePrint2 {
    String mac;
    private ConnectThread connectThread;
    private WriteThread writeThread;
    private ConnectedThread connectedThread;
    /**
     * Only read here: when true, a drained queue schedules close() 20 seconds later; the handler
     * resets it to false for every message other than 10.
     */
    boolean isClose;
    /**
     * True while the write loop is draining the queue; print() uses it to avoid starting a second
     * writer, and the reader uses it to ignore printer replies between labels.
     */
    boolean isWrite;
    private String textCode;
    private PrintHelper printHelper;
    /**
     * Queue of expanded print jobs; print() callers append to it and the write thread consumes it
     * from the head.
     */
    private List<JSONObject> box;
    /**
     * Becomes true only after the write thread has been started on a connected socket, and false
     * again when the socket is cancelled.
     */
    private boolean isConnect = false;
    private FlutterBluePlugin bluePlugin;
    /**
     * Pending Flutter reply; message 10 answers it and then nulls it, so later results are
     * dropped.
     */
    private MethodChannel.Result result;
    /**
     * 设置结果
     */
    void setResult(MethodChannel.Result result) {
        this.result = result;
    }


    /**
     * 关闭链接
     */
    void close() {

        // Cancelling the connect thread closes the socket, which makes the reader's blocked read
        // throw and post message 0; the reader's own cancel only clears its loop flag.
        try {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }

            if (connectedThread != null) {
                connectedThread.cancel();
                connectedThread = null;
            }
        } catch (Exception e) {
            Log.d("", e.toString());
        }

    }

    /**
     * 获取远程设备
     */
    BluetoothDevice getDevice() {
        // Needs a live connect thread with a socket; after close() or cancel() nulls them, this
        // throws.
        return connectThread.socket.getRemoteDevice();
    }

    /**
     * 打印
     */
    public void print(String data) {

        // Queues the job first, then either relies on the running writer, starts a new writer on
        // an open connection, or opens a connection.
        mPrintData.add("================continue ready print===========");
        try {

            this.writeTscText(data);

            if (isConnect) {
                // The running loop keeps taking jobs while the queue is non-empty, so the new job
                // is picked up without another thread.
                if (writeThread != null && isWrite) {
                    return;
                }
                writeThread = new WriteThread();
                writeThread.start();
            } else if (connectThread == null || !connectThread.isAlive()) {
                // A connection still being made starts the write thread itself.
                connectDevice();
            }
        } catch (Exception e) {
            setResult(false);
            bluePlugin.reportError(e.getMessage(), 1000);
        }
    }

    /**
     * 构造函数
     */
    BluePrint2(String mac, String data, FlutterBluePlugin _plugin, String _textCode) {
        this.mac = mac;
        this.textCode = _textCode;
        bluePlugin = _plugin;
        // printHelper is always null on entry to the constructor, so the queue is always created
        // here.
        if (printHelper == null) {
            printHelper = PrintHelper.getInstance();
            box = new ArrayList<>();
        }
        // mPrintData and the handler are already initialised, because field initialisers run
        // before constructor code; the handler binds to the constructing thread's Looper, so this
        // must be built on a thread that has one.
        mPrintData.add("================start ready print===========");
        this.writeTscText(data);
        this.connectDevice();
    }

    private void writeTscText(String itemData) {

        List<JSONObject> boxDex = null;

        JSONObject printItemInfo = JSON.parseObject(itemData);

        // The job is expanded only when "boxDex" holds a non-null array; an empty array adds no
        // jobs at all.
        if (printItemInfo.containsKey("boxDex") && printItemInfo.getJSONArray("boxDex") != null) {
            boxDex = JSONArray.parseArray(printItemInfo.getJSONArray("boxDex").toJSONString(), JSONObject.class);
        }

        if (boxDex != null) {

            mPrintData.add("===== boxNum = " + boxDex.size());

            for (int i = 0; i < boxDex.size(); i++) {
                // The text is reparsed for each entry so that every queued job owns a separate
                // "value" object.
                JSONObject temp = JSON.parseObject(itemData);
                JSONObject printItemInfoValue = temp.getJSONObject("value");
                // Entry fields override same-named fields of "value", e.g. value {a:1} with boxDex
                // [{b:2},{b:3}] queues two jobs, with values {a:1,b:2} and {a:1,b:3}.
                printItemInfoValue.putAll(boxDex.get(i));
                temp.put("value", printItemInfoValue);

                box.add(temp);

                mPrintData.add("===== i " + i + ", data = " + temp.toJSONString());
            }
        } else {

            mPrintData.add("===== boxNum = 1");
            mPrintData.add(itemData);

            box.add(printItemInfo);
        }

        // Sends the accumulated log to Flutter under code 1001 after every job is queued.
        bluePlugin.reportError(mPrintData.getData(),1001);
    }

    private void connectDevice() {
        // Replaces the current connect thread, which close() and getDevice() later reach through
        // this field.
        connectThread = new ConnectThread(this.mac);
        connectThread.start();
    }

    class ConnectThread extends Thread {
        private BluetoothSocket socket;
        private BluetoothDevice device;
        private BluetoothAdapter mAdapter;
        private OutputStream mOutputStream;
        private OutputStreamWriter mWriter;

        ConnectThread(String mac) {
            try {
                // Fixed service UUID used to create the RFCOMM socket; if any step fails, socket
                // stays null and run() reports failure.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                this.mAdapter = BluetoothAdapter.getDefaultAdapter();
                this.device = this.mAdapter.getRemoteDevice(mac);
                this.socket = this.device.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e) {
                setResult(false);
                bluePlugin.reportError(e.getMessage(), 1000);
            }
        }

        public void run() {
            super.run();
            // Discovery is stopped before connecting, as Android advises, because a running scan
            // slows socket connections.
            mAdapter.cancelDiscovery();
            if (this.socket != null) {
                try {
                    this.socket.connect();
                } catch (IOException connectException) {
                    // Fall back to the hidden createRfcommSocket on channel 1
                    try {
                        // createRfcommSocket is not public API, so it is looked up by reflection
                        // and called with channel 1.
                        Method m = this.device.getClass().getMethod("createRfcommSocket", int.class);
                        this.socket = (BluetoothSocket) m.invoke(this.device, 1);
                        this.socket.connect();
                    } catch (Exception exception) {
                        try {
                            // A failed fallback closes the socket, so the isConnected check below
                            // is false and nothing is started.
                            if (this.socket != null) {
                                this.socket.close();
                            }
                        } catch (IOException ioException) {
                            Log.d("", ioException.toString());
                        }
                        setResult(false);
                        bluePlugin.reportError(exception.getMessage(), 1000);
                    }
                }
                try {
                    if (this.socket.isConnected()) {
                        // Order matters: the reader starts first, the writer is built with the
                        // textCode charset, ESC @ resets the printer, and only then does the write
                        // thread start and the connection count as open.
                        connectedThread = new ConnectedThread(this.socket);
                        connectedThread.start();
                        this.setValue();
                        this.initPrinter();
                        writeThread = new WriteThread();
                        writeThread.start();
                        // Set after the write thread starts; print() calls arriving before this
                        // only queue their job, which the already started writer drains.
                        isConnect = true;
                    }
                } catch (Exception e) {
                    setResult(false);
                    bluePlugin.reportError(e.getMessage(), 1000);
                }

            } else {
                setResult(false);
            }
        }

        private void setValue() throws IOException {
            mOutputStream = connectThread.socket.getOutputStream();
            // textCode names the charset used by the writer; an unknown name throws an
            // IOException, which run() reports as a failure.
            mWriter = new OutputStreamWriter(mOutputStream, textCode);
        }

        private void initPrinter() throws IOException {
            // Bytes 27 and 64 form ESC @, the ESC/POS printer initialisation command.
            mWriter.write(27);
            mWriter.write(64);
            mWriter.flush();
        }

        private void write(byte[] bytes) throws IOException {

            // Raw command bytes bypass the charset writer and are flushed on every call.
            mOutputStream.write(bytes);
            mOutputStream.flush();

        }

        private void cancel() {
            try {
                if (this.socket != null) {
                    this.socket.close();
                    // Marks the connection closed, so a later print() reconnects instead of
                    // starting a writer.
                    isConnect = false;
                    this.socket = null;
                }
            } catch (IOException e) {
                Log.d("", e.toString());
            }

        }
    }

    private class ConnectedThread extends Thread {
        private final InputStream mmInStream;
        /**
         * True means keep reading; cancel() sets it false and the loop stops after its current
         * read returns.
         */
        private boolean mRequestCancel = true;

        ConnectedThread(BluetoothSocket socket) {
            InputStream in = null;

            try {
                in = socket.getInputStream();
            } catch (IOException e) {
                Log.d("", e.toString());
            }
            this.mmInStream = in;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            while (this.mRequestCancel) {
                try {
                    int count = this.mmInStream.read(buffer);
                    // Bytes read from the printer once the queue is printed post message 1, and the
                    // handler then closes the whole connection; status replies between labels don't.
                    if (count > 0 && !isWrite) handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    // A read failure, including the one caused by closing the socket, ends the
                    // thread and posts message 0.
                    handler.sendEmptyMessage(0);
                    break;
                }
            }
        }

        void cancel() {
            this.mRequestCancel = false;
        }
    }

    private class WriteThread extends Thread {
        public void run() {
            super.run();
            print();
        }

        public void print() {
            mPrintData.add("========== start print");

            try {
                // Set before anything is sent so that the reader treats printer replies during the
                // loop as status rather than completion.
                isWrite = true;
                PrintPP_CPCL pp;
                // Reports success to Flutter as soon as printing begins; a later failure cannot
                // change that answer, because message 10 clears the result.
                setResult(true);
                String deviceName = connectThread.device.getName().toLowerCase();
                while (box.size() > 0) {
                    mPrintData.add("========== size = " + box.size() + ",device = " + deviceName);
                    System.out.println("----- deviceName = " + deviceName);
                    // The lower-cased device name chooses the protocol: names containing "print"
                    // or "gp" get ESC or TSC commands, and all others get CPCL.
                    if (deviceName.contains("print") || deviceName.contains("gp")) {
                        // isNumber is unboxed to int, so a job without it throws here and ends the
                        // loop through the catch below.
                        PrintType1(box.get(0), box.get(0).getInteger("isNumber"));
                    } else {
                        pp = PrintType2(box.get(0), box.get(0).getInteger("isNumber"));
                        if (pp != null) {
                            // Each buffered CPCL chunk is written in order, then the buffer is
                            // cleared; a null builder means that job failed and it is skipped.
                            for (byte[] r : pp.getCommand()) {
                                connectThread.write(r);
                            }
                            pp.clearCmd();
                        }

                    }
                    // The head job is removed whether or not it printed, and the two-second pause
                    // spaces consecutive labels.
                    box.remove(0);
                    this.sleep(2000);
                }
                if (isClose) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    }, 20000);
                }
                // Cleared only on normal completion; after this, incoming printer bytes make the
                // handler close the connection.
                isWrite = false;
            } catch (Exception e) {
                mPrintData.add("========== exception = "+e.toString());
                setResult(false);
                bluePlugin.reportError(e.getMessage(), 1000);
            }
            mPrintData.add("========== end print");
            // The full log is sent once per run of the loop, after success or failure.
            bluePlugin.reportError(mPrintData.getData(), 1001);
        }

        private void PrintType1(JSONObject printItemInfo, int isNumber) {

            JSONObject printItemInfoValue = printItemInfo.getJSONObject("value");
            boolean textPrint = printItemInfo.getBoolean("textprint");

            JSONObject valueMoble = printItemInfo.getJSONObject("valueMoble");

            List<PrintTemplateItem> list = PrintHelper.getInstance().parseTemplate(valueMoble, isNumber);

            print1(printItemInfo, list, printItemInfoValue, textPrint, isNumber);


        }

        private void print1(JSONObject valueNew, List<PrintTemplateItem> list, JSONObject value, boolean textPrint, int isNumber) {
            try {


                // printtype 0 selects receipt-style ESC output, and any other value selects TSC
                // label output; the labelGap given by the job is used, falling back to 5 when it
                // is 0 or absent.
                int printType = valueNew.getIntValue("printtype");
                int labelGap = valueNew.getIntValue("labelGap") != 0 ? valueNew.getIntValue("labelGap") : 5;
                int offsetX = valueNew.getIntValue("offsetx");
                int offsetY = valueNew.getIntValue("offsety");
                if (printType == 0) {
                    EscCommand esc = new EscCommand();
                    for (int i = 0; i < list.size(); i++) {
                        printHelper.appendEscCommand(esc, list.get(i), value);
                    }
                    // Two line feeds follow the items, and the whole ESC buffer is sent in a
                    // single write.
                    esc.addPrintAndLineFeed();
                    esc.addPrintAndLineFeed();

                    byte[] escdatas = Utils.convertVectorByteTobytes(esc.getCommand());
                    connectThread.write(escdatas);


                } else {
                    LabelCommand tsc = new LabelCommand();

                    // Label header: size from the parsed template, gap, direction, status query,
                    // reference offset, tear and clear; it is sent before any item.
                    tsc.addSize(printHelper.getWidth(), printHelper.getHeight());
                    tsc.addGap(labelGap);

                    tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
                    tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);

                    // Offsets are given in the job's units and scaled by
                    // PrintMoble.COMMAND_DEFAULT_MM_POINT, e.g. offsetx 2 becomes 2 × that
                    // constant.
                    tsc.addReference(offsetX * PrintMoble.COMMAND_DEFAULT_MM_POINT, offsetY * PrintMoble.COMMAND_DEFAULT_MM_POINT);

                    tsc.addTear(EscCommand.ENABLE.ON);
                    tsc.addCls();

                    byte[] bytes = Utils.convertVectorByteTobytes(tsc.getCommand());
                    connectThread.write(bytes);
                    for (int i = 0; i < list.size(); i++) {
                        // isNumber 1 prints every template item, including hidden ones; any other
                        // value prints only visible items.
                        if (isNumber == 1) {
                            writeCommand(value, textPrint, list.get(i));
                        } else {
                            if (list.get(i).getVisible()) {
                                writeCommand(value, textPrint, list.get(i));
                            }
                        }
                    }
                    LabelCommand tscend = new LabelCommand();

                    // A separate PRINT 1,1 command ends the label after each item has been sent on
                    // its own.
                    tscend.addPrint(1, 1);
                    connectThread.write(Utils.convertVectorByteTobytes(tscend.getCommand()));
                }
            } catch (Exception e) {
                // Failures are only logged, so the loop still removes this job and moves on.
                Log.d("", e.toString());
            }
        }

        private void writeCommand(JSONObject value, boolean textPrint, PrintTemplateItem item) {
            try {
                LabelCommand tsc = new LabelCommand();
                // A barcode item's box is split into a barcode area and a 4-unit strip below it,
                // separated by a 1-unit gap.
                if (item.isBarCodePrintItem()) {
                    System.out.println("========== print item data = " + item.getPrintText(value));
                    int x = item.getX();
                    int y = item.getY();
                    int width = item.getWidth();
                    int height = item.getHeight();
                    String data = item.getPrintText(value);

                    System.out.println("========== print item left = " + x + ",top=" + y + ",width = " + width + ",height = " + height);

                    // E.g. y 10 and height 20 give a barcode rect from 10 to 25 and a strip from
                    // 26 to 30, covering the original height.
                    height -= 4;
                    height -= 1;

                    // A box 5 units tall or less has no room for the barcode area, so only the
                    // strip is drawn.
                    if (width > 0 && height > 0) {
                        Rect rect = new Rect(x, y, x + width, y + height);
                        printHelper.appendTscRectCommand(tsc, item, data, textPrint, rect, true);

                        connectThread.write(Utils.convertVectorByteTobytes(tsc.getCommand()));
                    }

                    y += height;
                    y += 1;
                    if (y > 0 && width > 0) {
                        Rect rect = new Rect(x, y, x + width, y + 4);
                        // A fresh LabelCommand stops the barcode bytes already sent from being
                        // written a second time.
                        tsc = new LabelCommand();
                        printHelper.appendTscRectCommand(tsc, item, data, textPrint, rect, false);

                        connectThread.write(Utils.convertVectorByteTobytes(tsc.getCommand()));
                    }

                } else {
                    printHelper.appendTscCommand(tsc, item, value, textPrint);
                    connectThread.write(Utils.convertVectorByteTobytes(tsc.getCommand()));
                }
            } catch (Exception e) {
                Log.d("", e.toString());
            }
        }


        private PrintPP_CPCL PrintType2(JSONObject printItemInfo, int isNumber) {
            try {

                JSONObject printItemInfoValue = printItemInfo.getJSONObject("value");

                JSONObject valueMoble = printItemInfo.getJSONObject("valueMoble");

                List<PrintTemplateItem> list = printHelper.parseTemplate(valueMoble, isNumber);

                // Same gap rule as the TSC path: a labelGap of 0 or absent means 5.
                int labelGap = printItemInfo.getIntValue("labelGap") != 0 ? printItemInfo.getIntValue("labelGap") : 5;

                return print2(list, labelGap, printItemInfoValue, isNumber);

            } catch (Exception e) {
                // Any failure while building is logged and yields null, which the caller treats as
                // a skipped job.
                Log.d("", e.toString());
            }

            return null;
        }

        private PrintPP_CPCL print2(List<PrintTemplateItem> list, int labelGap, JSONObject value, int isNumber) {
            PrintPP_CPCL pp = new PrintPP_CPCL();
            // Page size comes from the template dimensions parsed just before, scaled by the same
            // constant as the TSC offsets.
            pp.pageSetup(printHelper.getWidth() * PrintMoble.COMMAND_DEFAULT_MM_POINT, printHelper.getHeight() * PrintMoble.COMMAND_DEFAULT_MM_POINT);
            for (int i = 0; i < list.size(); i++) {

                PrintTemplateItem item = list.get(i);
                mPrintData.add("========== print item data = " + item.getPrintText(value));
                // The same visibility rule as the TSC path decides which items are added.
                if (isNumber == 1) {
                    printHelper.appendCpclCommand(pp, item, value);
                } else {
                    if (list.get(i).getVisible()) {
                        printHelper.appendCpclCommand(pp, item, value);
                    }
                }
            }
            // Queues the print command with the label gap; the caller sends the buffered chunks.
            pp.print(0, labelGap);
            return pp;
        }


    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 10 carries the Boolean outcome and answers the Flutter call once; all other
            // messages tear down the plugin's reference to this printer.
            if (10 == msg.what) {
                if (result != null) {
                    result.success(msg.obj);
                }
                result = null;
            } else {
                // Only message 1, posted when the printer replies after the queue is drained,
                // closes the connection; message 0 just drops the reference.
                if (msg.what == 1) {
                    close();
                }
                if (FlutterBluePlugin.bluePrint2 != null) {
                    FlutterBluePlugin.bluePrint2 = null;
                }
                isClose = false;
            }
        }
    };

    private PrintData mPrintData = new PrintData();
    /**
     * Every outcome goes through the handler, so the Flutter reply is sent on the handler's
     * thread.
     */
    private void setResult(boolean success) {
        Message msg = new Message();
        msg.obj = success;
        msg.what = 10;
        handler.sendMessage(msg);
        // A failure also posts message 0, so the plugin drops this printer and the next print
        // starts afresh.
        if (!success) {
            handler.sendEmptyMessage(0);
        }
    }
}
