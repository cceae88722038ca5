/*
 * Prepares images for a receipt printer. convertSingleStringToImage draws one line of text into a
 * bitmap, and getImagByteArray scales a bitmap and then packs it into column-mode dot data with
 * draw2PxPoint. Scaling draws onto a white canvas first, so transparent areas print as white, and
 * px2Byte sets a 128 threshold on each pixel's gray level to decide whether a dot is printed.
 */
package com.prisavex.flutter_blue.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

public class ImageUtils {
    /**
     * Target width in dots for the single-argument compressPic.
     */
    public static final int IMAGE_SIZE = 384;

    /**
     * Convenience form that draws black text on white.
     */
    public static Bitmap convertSingleStringToImage(String text, float textSize, int w, int h,Layout.Alignment alignment,boolean bold){
        return convertSingleStringToImage(text, w, h, Color.BLACK, Color.WHITE, textSize,alignment,bold);
    }
    /**
     * Draws one line of text into a w×h bitmap. Nothing is wrapped, so text past the edges is
     * clipped. bold switches on fake bold.
     */
    public static Bitmap convertSingleStringToImage(String text, int w, int h, int textColor, int bColor, float textSize,Layout.Alignment alignment,boolean bold) {
        Paint paint = new Paint();
        paint.setTextSize(textSize); //设置字体大小
        paint.setColor(textColor); //设置画笔颜色（前景色）
        paint.setStyle(Paint.Style.FILL); //设置画笔风格（空心或者实心）
        paint.setFakeBoldText(bold); //设置粗体

        int textBaseX = (int) textSize; //打印字体
        // With no height given, the integer text size is rounded up to the next multiple of
        // PrintMoble.DEFAULT_PRINT_FONT_POINT.
        if (h <= 0) {
            //计算需要打印这个字符串的Bitmap的高度
            int printLength = textBaseX;
            h = printLength / PrintMoble.DEFAULT_PRINT_FONT_POINT;
            if (printLength % PrintMoble.DEFAULT_PRINT_FONT_POINT > 0) {
                h = h + 1;
            }
            h = h * PrintMoble.DEFAULT_PRINT_FONT_POINT;
        }
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); //创建一张空白图片
        Canvas canvas = new Canvas(bm); //创建画布
        canvas.drawColor(bColor); //画布颜色（背景色）
        RectF rect = new RectF(0, 0, w, h); //矩形区域
        //计算文字显示的坐标，使其在矩形中居中
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Font top is negative above the baseline, so this places the baseline where the middle of
        // the top-to-bottom box sits on the rectangle's center.
        float baseY = (rect.centerY() + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom));
        //绘制文字
        if (alignment == Layout.Alignment.ALIGN_CENTER){
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, rect.centerX(), baseY, paint); //居中显示
        }else if(alignment == Layout.Alignment.ALIGN_OPPOSITE){
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, rect.right, baseY, paint); //右对齐显示
        }else{
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, rect.left, baseY, paint); //左对齐显示
        }
        return bm;
    }


    public static byte[] getImagByteArray(Bitmap bitmap) {
        bitmap = compressPic(bitmap);  //压缩
        return draw2PxPoint(bitmap);    //压缩后计算打印点阵数据
    }

    private static Bitmap compressPic(Bitmap bitmap) {
        int width = IMAGE_SIZE;
        // Height keeps the aspect ratio, so an 800x600 source becomes 384x288. Integer division
        // truncates, and the source width must be nonzero.
        int h = bitmap.getHeight() * width / bitmap.getWidth();
        //压缩
        Bitmap bitmapOriginal = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmapOriginal);
        cv.drawColor(Color.WHITE);
        //原图大小
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //缩放后大小
        Rect rect0 = new Rect(0, 0, width, h);
        cv.drawBitmap(bitmap, rect, rect0, null);
        return bitmapOriginal;
    }

    public static byte[] getImagByteArray(Bitmap bitmap, int widthSize) {
        bitmap = compressPic(bitmap, widthSize);  //压缩
        return draw2PxPoint(bitmap);    //压缩后计算打印点阵数据
    }

    public static Bitmap compressPic(Bitmap bitmap, int widthSize) {
        int width = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Output is always a square with side widthSize*4, so 50 gives 200x200, and the source is
        // stretched to fill it whatever its aspect ratio.
        widthSize = widthSize * 4;
        //压缩
        Bitmap bitmapOriginal = Bitmap.createBitmap(widthSize, widthSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmapOriginal);
        cv.drawColor(Color.WHITE);
        //原图大小
        Rect rect = new Rect(0, 0, width, h);
        //缩放后大小
        Rect rect0 = new Rect(0, 0, widthSize, widthSize);
        cv.drawBitmap(bitmap, rect, rect0, null);
        return bitmapOriginal;
    }

    //位图转票据打印专用的点阵数据
    public static byte[] draw2PxPoint(Bitmap bmp) {
        //用来存储转换后的 bitmap 数据。按实际输出长度分配：每24行一组，每组5字节指令头、
        //每列3字节、1字节换行，另加首尾共11字节指令，高度无法除尽 24 时也不会溢出。
        byte[] data = new byte[((bmp.getHeight() + 23) / 24) * (bmp.getWidth() * 3 + 6) + 11];

        // Example: a bitmap 384 wide and 50 high gives 3 groups of 384*3+6 = 1158 bytes, plus 11,
        // for 3485 bytes.
        int k = 0;
        //设置行距为0
        data[k++] = 0x1B;
        data[k++] = '3';
        data[k++] = 0x00;

        //居中打印
        data[k++] = 0x1B;
        data[k++] = 0x61;
        data[k++] = 1;

        // 逐行打印
        for (int j = 0; j < bmp.getHeight() / 24f; j++) {
            //打印图片的指令
            data[k++] = 0x1B;
            data[k++] = 0x2A;
            data[k++] = 33;
            // nL and nH give the column count as its low and high bytes, so 384 gives nL 128 and
            // nH 1.
            data[k++] = (byte) (bmp.getWidth() % 256); //nL
            data[k++] = (byte) (bmp.getWidth() / 256); //nH
            //对于每一行，逐列打印
            for (int i = 0; i < bmp.getWidth(); i++) {
                //每一列24个像素点，分为3个字节存储
                for (int m = 0; m < 3; m++) {
                    //每个字节表示8个像素点，0表示白色，1表示黑色
                    for (int n = 0; n < 8; n++) {
                        // In the last partial group, rows past the bitmap bottom come back white
                        // from px2Byte, which is what lets the h/24f test run that final group.
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bmp);
                        // Doubling the byte and adding the new bit shifts the earlier pixels up,
                        // so the topmost of the eight pixels ends in the high bit. Bits 1,0,1
                        // build 1, then 2, then 5.
                        data[k] += data[k] + b;
                    }
                    k++;
                }
            }
            data[k++] = 10;//换行
        }

        //恢复默认行距
        data[k++] = 0X1B;
        data[k++] = 0X32;
        data[k++] = 0x1B;
        data[k++] = 0X61;
        data[k++] = 0;
        byte[] delArr = new byte[k];
        System.arraycopy(data, 0, delArr, 0, k);
        return delArr;
    }

    //取一个像素点的打印值：1表示黑色，0表示白色，超出图片范围的按白色处理
    static byte px2Byte(int x, int y, Bitmap bit) {
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);//获取一个像素点
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            // Dark pixels print: pure red (255,0,0) gives gray 76, below 128, so it becomes a dot.
            // Alpha is ignored.
            b = RGB2Gray(red, green, blue) < 128 ? (byte) 1 : 0;
            return b;
        }
        return 0;
    }

    //RGB转灰度
    private static int RGB2Gray(int r, int g, int b) {
        // The weights sum to 1, so the result stays within 0 to 255, and the cast truncates it.
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);  //灰度转化公式
        return gray;
    }
}
