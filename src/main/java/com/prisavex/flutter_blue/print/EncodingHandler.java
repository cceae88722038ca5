/*
 * Renders a string as a QR code bitmap for printing, using ZXing to build the module matrix and
 * then copying it pixel by pixel into an ARGB_8888 bitmap in pure black and white.
 */
package com.prisavex.flutter_blue.print;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public final class EncodingHandler {

    public static Bitmap createQRCode(String str,int widthAndHeight) throws WriterException {

        //设置二维码相关配置,生成BitMatrix(位矩阵)对象
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//字符转码格式设置
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错级别设置
        hints.put(EncodeHintType.MARGIN, 1);//空白边距设置
        // High error correction keeps the code readable at the cost of density, and the one-module
        // margin leaves a thin quiet zone. A string that ZXing cannot encode throws
        // WriterException to the caller.
        BitMatrix bitMatrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);//生成矩阵
        // The size is read back from the matrix rather than taken from widthAndHeight.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        //pixels[]数组用来接收二维码图片的像素值
        int[] pixels = new int[width * height];
        for(int y = 0; y<height; y++){
            for(int x=0; x<width; x++){
                if(bitMatrix.get(x,y)){  //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    // Pixels are stored row by row: in a 200-wide matrix, module (5,2) lands at
                    // 2*200+5 = 405, which matches the stride given to setPixels.
                    pixels[y*width + x] = 0xff000000;//设置ff000000是纯黑色，ffffffff是纯白色
                }else{
                    pixels[y*width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //通过像素数组生成bitmap，Bitmap.Config.ARGB_8888:每个像素四字节.共32位.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
