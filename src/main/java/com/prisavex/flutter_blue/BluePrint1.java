/*
 * Prints one receipt on a Bluetooth printer from a background thread. The constructor prepares the
 * connection at once, the setters then store content (logo, pay and picture URLs, QR code text,
 * body text and the large and ordering flags), and start runs the job. The setters should all be
 * called before start, because run reads the fields they write. Devices whose name starts with
 * "BMAU32-" are driven through HPrinter, while all others get an RFCOMM socket fed raw command
 * bytes, text encoded with textCode, and images converted by ImageUtils. Errors go to
 * FlutterBluePlugin.reportError, and both print paths close their connection after a 3 second
 * pause.
 */
package com.prisavex.flutter_blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisavex.flutter_blue.device.HPrinter;
import com.prisavex.flutter_blue.print.ImageUtils;
import com.prisavex.flutter_blue.print.PrintHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class BluePrint1 {
    private FlutterBluePlugin bluePlugin;
    private ConnectThread connectThread;
    /**
     * Charset name for the socket path's OutputStreamWriter; an unsupported name makes setValue
     * throw, and run then reports the error.
     */
    private String textCode;


    /**
     * Connection setup runs here on the caller's thread, so HPrinter.open or socket creation
     * happens before start, and any failure is reported at once.
     */
    BluePrint1(String name, String address, FlutterBluePlugin bluePlugin, String textCode) {
        this.bluePlugin = bluePlugin;
        this.textCode = textCode;
        connectThread = new ConnectThread(name, address);
    }

    void setCode(String code) {
        this.connectThread.setCode(code);

    }

    public void setText(String text) {
        this.connectThread.setText(text);
    }

    void setLogo(String logo) {
        this.connectThread.setLogo(logo);
    }

    void setPay(String pay) {
        this.connectThread.setPay(pay);
    }

    void setLarge() {
        this.connectThread.setLarge();
    }

    void setPic(String code) {
        this.connectThread.setPic(code);
    }

    void setIsPay(boolean isPay) {
        this.connectThread.setIsPay(isPay);
    }

    void setIsCode(boolean isCode) {
        this.connectThread.setIsCode(isCode);
    }

    void start() {
        connectThread.start();
    }


    class ConnectThread extends Thread {
        private BluetoothSocket socket;
        private OutputStreamWriter mWriter;
        private OutputStream mOutputStream;
        private BluetoothDevice device;
        private BluetoothAdapter mAdapter;
        String blueName;
        String text;
        String pay;
        String logo;
        String code;
        String img;
        boolean isLarge;
        boolean isPay;
        boolean isCode;
        HPrinter hPrinter;

        ConnectThread(String blueName, String address) {
            this.blueName = blueName;
            // The prefix check ignores case, and a null name always takes the socket path.
            if (blueName != null && blueName.toUpperCase().startsWith("BMAU32-")) {
                hPrinter = new HPrinter();
                boolean canOpen = hPrinter.open(bluePlugin.getContext(), address);
                if (!canOpen) {
                    bluePlugin.reportError(hPrinter.getError());
                }
            } else {
                try {

                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                    device = mAdapter.getRemoteDevice(address);
                    // This only creates the socket; connecting happens in run. If anything here
                    // throws, including a missing adapter, socket stays null and run returns
                    // early.
                    socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                } catch (Exception e) {
                    bluePlugin.reportError("连接失败");
                    bluePlugin.reportError(e.getMessage(), 1000);
                }
            }
        }

        public void run() {
            super.run();
            if (hPrinter != null) {
                if (hPrinter.canPrint()) {
                    printHP();
                } else {
                    bluePlugin.reportError(hPrinter.getError());
                    hPrinter.close();
                }
            } else {
                // Without a socket the constructor has already reported the failure.
                if (socket == null) {
                    return;
                }
                // Discovery is stopped before connecting, because an active scan slows down a
                // connection attempt.
                mAdapter.cancelDiscovery();
                boolean canWrite = false;
                try {
                    socket.connect();
                    canWrite = true;
                } catch (IOException e) {
                    // Fallback: a socket on channel 1 is created through the createRfcommSocket
                    // method found by reflection and connected instead. If that fails too, the
                    // socket is closed and the message reported, and canWrite stays false, so
                    // nothing is sent.
                    try {
                        Method m = device.getClass().getMethod("createRfcommSocket", int.class);
                        socket.close();
                        socket = (BluetoothSocket) m.invoke(device, 1);
                        if (socket != null) {
                            socket.connect();
                            canWrite = true;
                        }

                    } catch (Exception e1) {
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (IOException e2) {
                            System.out.println(e2.toString());
                        }
                        bluePlugin.reportError(e1.getMessage());
                    }
                }

                if (canWrite) {
                    try {
                        // Order matters: setValue creates the streams that initPrinter and print
                        // write to.
                        setValue();
                        initPrinter();
                        print();
                    } catch (Exception e) {
                        bluePlugin.reportError(e.getMessage());
                        cancel();
                    }
                }
            }
        }

        /**
         * Content goes out in this order: the logo; pay and QR code when their flags put them
         * before the text; the text; pay and QR code when their flags put them after it; the
         * picture plus line feeds; then the cut. For example, with isPay true the pay image
         * follows the logo, and with isPay false it follows the text. The two checks on each flag
         * are exclusive, so each part prints at most once.
         */
        private synchronized void print() throws IOException {
            if (logo != null && logo.length() > 0) {
                downloadAndPrintPic(logo, true);
                logo = null;
            }
            if (isPay && pay != null && pay.length() > 0) {
                downloadAndPrintPic(pay, true);
                pay = null;
            }
            if (isCode && code != null && code.length() > 0) {
                writeCode();
            }
            if (this.text != null && this.text.length() > 0) {
                //是否需要放大
                if (isLarge) {
                    enlargeText();
                }
                writeText();
            }
            if ((!isPay) && pay != null && pay.length() > 0) {
                downloadAndPrintPic(pay, true);
                pay = null;
            }
            if ((!isCode) && code != null && code.length() > 0) {
                writeCode();
            }
            if (img != null && img.length() > 0) {
                downloadAndPrintPic(img, true, true);
                feedLines();
            }
            cutPaper();
            try {
                // cancel runs only after the pause; if the sleep is interrupted, cancel is skipped
                // and the socket stays open.
                sleep(3000);
                cancel();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        private boolean printBitmap(String bitmapUrl) {
            return printBitmap(bitmapUrl, true);
        }

        /**
         * Used only on the HPrinter path: the image is downloaded as a Bitmap without touching the
         * socket. With align it is replaced by ImageUtils.compressPic(bitmap, 30) and the original
         * is recycled. The print area takes the bitmap's own height, and the value returned is
         * startPrint's, so a failed printBitmap is only reported. A failed download reports an
         * error and returns false.
         */
        private boolean printBitmap(String bitmapUrl, boolean align) {
            boolean result = false;
            Bitmap bitmap = downloadAndPrintPic(bitmapUrl, false);
            if (align && bitmap != null) {
                Bitmap rotateBmp = ImageUtils.compressPic(bitmap, 30);
                bitmap.recycle();
                bitmap = rotateBmp;
            }
            if (bitmap != null) {

                result = hPrinter.setAreaSize(0, 200, 200, bitmap.getHeight());
                System.out.println("=============== printBitmap success start 111 success = " + result);
                hPrinter.align("center");
                result = hPrinter.printBitmap(bitmap, 0, 0);
                bitmap.recycle();
                if (!result) {
                    bluePlugin.reportError(hPrinter.getError());
                }
                result = hPrinter.startPrint();
            } else {
                bluePlugin.reportError("下载图片失败");
            }
            return result;
        }

        private boolean printQrBitmap(String code) {
            // QR codes use a fixed area height of 180 instead of the content's height, and the
            // value returned is printQrCode's rather than startPrint's.
            boolean result = hPrinter.setAreaSize(0, 200, 200, 180);
            System.out.println("=============== printQrBitmap success = " + result);
            hPrinter.align("center");
            result = hPrinter.printQrCode(code, 0, 0);
            if (!result) {
                bluePlugin.reportError(hPrinter.getError());
            }
            hPrinter.startPrint();
            return result;
        }

        /**
         * Follows the same content order as print() but through HPrinter, nulling each part after
         * it prints. result holds only the status of the last step and is used just for logging.
         */
        private synchronized void printHP() {
            boolean result = true;
            if (logo != null && logo.length() > 0) {
                result = printBitmap(logo);
                System.out.println("=============== printHP success = " + result + ",logo=" + logo);
                logo = null;
            }
            if (isPay && pay != null && pay.length() > 0) {
                result = printBitmap(pay);
                System.out.println("=============== printHP success = " + result + ",pay=" + pay);
                pay = null;
            }
            if (isCode && code != null && code.length() > 0) {
                result = printQrBitmap(code);
                System.out.println("=============== printHP success = " + result + ",code=" + code);
                code = null;
            }
            if (this.text != null && this.text.length() > 0) {
                //是否需要放大
                if (isLarge) {
                    result = hPrinter.setFontSize(4, 18);
                    System.out.println("=============== printHP success = " + result + ",isLarge=" + isLarge);
                }
                result = hPrinter.printText(this.text);
            }
            System.out.println("=============== printHP text success = " + result);
            if ((!isPay) && pay != null && pay.length() > 0) {
                result = printBitmap(pay);
                System.out.println("=============== printHP success = " + result + ",pay=" + pay);
                pay = null;
            }
            if ((!isCode) && code != null && code.length() > 0) {
                result = printQrBitmap(code);
                System.out.println("=============== printHP success = " + result + ",code=" + code);
                code = null;
            }
            if (img != null && img.length() > 0) {
                result = printBitmap(img, false);
                System.out.println("=============== printHP success = " + result + ",img=" + img);
                img = null;
            }
            try {
                // As in print(), an interrupted sleep skips close.
                sleep(3000);
                hPrinter.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        private void setValue() throws IOException {
            // Must run after a successful connect. The writer wraps the same stream that write()
            // uses for raw bytes, so text and binary commands share one output in call order.
            mOutputStream = socket.getOutputStream();
            mWriter = new OutputStreamWriter(mOutputStream, textCode);
        }

        private void writeCode() {
            try {
                // The QR command comes from PrintHelper with 50 as its second argument; a failure
                // is only logged, so the rest of the receipt still prints.
                write(PrintHelper.getInstance().getQRCodeCommand(code, 50));
            } catch (Exception e) {
                System.out.println(e.toString());
            }

        }

        private void initPrinter() throws IOException {
            // Sent once before any content. The last two sequences are the ones enlargeText sends,
            // ending in 0 here instead of 1 and 17, so each job starts from the values that
            // enlargeText switches.
            mWriter.write(27);
            mWriter.write(64);

            mWriter.write(27);
            mWriter.write(77);
            mWriter.write(0);

            mWriter.write(29);
            mWriter.write(33);
            mWriter.write(0);

            mWriter.flush();
        }

        private void cutPaper() throws IOException {
            // Printers whose name contains "ID231" in any case get no cut command, only the flush.
            if (blueName == null || !blueName.toUpperCase().contains("ID231")) {
                mWriter.write(27);
                mWriter.write(105);
            }
            mWriter.flush();
        }

        private void feedLines() throws IOException {
            // Four newline characters follow the picture.
            mWriter.write(10);
            mWriter.write(10);
            mWriter.write(10);
            mWriter.write(10);
            mWriter.flush();
        }

        private void enlargeText() throws IOException {
            mWriter.write(27);
            mWriter.write(77);
            mWriter.write(1);
            mWriter.write(29);
            mWriter.write(33);
            mWriter.write(17);
            mWriter.flush();
        }

        public void setText(String text) {
            this.text = text;
        }

        void setPay(String payPic) {
            this.pay = payPic;
        }

        void setLogo(String logo) {
            this.logo = logo;
        }

        void setLarge() {
            this.isLarge = true;
        }

        void setCode(String codePic) {
            this.code = codePic;
        }

        void setIsPay(boolean ispay) {
            this.isPay = ispay;
        }

        void setIsCode(boolean iscode) {
            this.isCode = iscode;
        }

        private void write(byte[] bytes) throws IOException {
            // Raw bytes bypass the writer's charset. Both write paths flush immediately, so output
            // from the two keeps its call order.
            mOutputStream.write(bytes);
            mOutputStream.flush();
        }

        private void writeText() throws IOException {
            mWriter.write(text);
            mWriter.flush();
            // The text is cleared after sending, so a second print call would not send it again.
            text = null;
        }

        private Bitmap downloadAndPrintPic(String url, boolean isNeed) {
            return downloadAndPrintPic(url, isNeed, false);
        }

        /**
         * With isNeed true, the converted image is written straight to the socket and null is
         * returned; with false, the decoded Bitmap is returned for the HPrinter path. isSJT
         * selects 150 instead of 50 as the second argument to getImagByteArray. Any failure, such
         * as a bad URL, a timeout or data that decodes to no bitmap, is printed and gives null.
         */
        private Bitmap downloadAndPrintPic(String url, boolean isNeed, boolean isSJT) {
            try {
                URL pictureUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) pictureUrl.openConnection();
                // 设置超时间为5秒
                conn.setRequestMethod("GET");
                // Connecting and each read of the body are bounded.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                InputStream is = conn.getInputStream();
                byte[] buffers = readInputStream(is);
                is.close();
                conn.disconnect();
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffers, 0, buffers.length);
                if (isNeed) {
                    if (isSJT) {
                        write(ImageUtils.getImagByteArray(bitmap, 150));
                    } else {
                        write(ImageUtils.getImagByteArray(bitmap, 50));
                    }
                    bitmap.recycle();
                } else {
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void setPic(String pic) {
            this.img = pic;
        }

        //得到byte数组
        byte[] readInputStream(InputStream inStream) throws Exception {
            // Copies at most 1024 bytes per read until read returns -1, then closes the input. For
            // example, a 2500-byte body arrives as 1024, 1024 and 452 bytes.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inStream.close();
            return outStream.toByteArray();
        }

        /**
         * Does nothing once socket is null, so repeated calls have no effect. The fields are
         * cleared only if all three closes succeed without throwing.
         */
        void cancel() {
            try {
                if (this.socket != null) {
                    this.socket.close();
                    this.mOutputStream.close();
                    this.mWriter.close();
                    this.socket = null;
                    this.mOutputStream = null;
                    this.mWriter = null;
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
}
