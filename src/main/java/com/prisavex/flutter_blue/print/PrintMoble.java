package com.prisavex.flutter_blue.print;

import android.graphics.Bitmap;
import android.text.Layout;

import com.google.zxing.WriterException;

import java.util.List;

import printpp.printpp_yt.PrintPP_CPCL;

/**
 * 打印模板指令生成（ESC/TSC/CPCL）
 */
public class  PrintMoble{
    /**
     *默认打印宽度-58mm,公制
     */
    private  int mPosPaperWidth = DEFAULT_POS_PAPER_WIDTH; //当前默认打印机宽度

    /**
     * All template coordinates and sizes are millimetres, and every command multiplies them by
     * this factor. So 1 mm becomes 8 dots, and a 48 mm print area becomes 384 dots.
     */
    public static  int COMMAND_DEFAULT_MM_POINT =8;//比例，1mm=8点
    public static  int DEFAULT_PRINT_FONT_POINT=24;//默认字体点数，58打印机字体Font24
    /**
     * Each text row advances by this height times the row scale, e.g. 24 dots at scale 1 and 48
     * dots at scale 2.
     */
    public static int COMMAND_DEFAULT_FONT_HEIGHT =DEFAULT_PRINT_FONT_POINT; //基础打印高度
    public static  int  DEFAULT_PRINT_FONT_MM=3;//数据库中mm字体
    public static  int DEFAULT_PAPER_GAP=3; //预留打印边框
    public static final int DEFAULT_POS_PAPER_WIDTH=58; //POS打印机纸张宽度
    public double mPaperWidth;
    public double mPaperHeight;

    /**
     * 添加文本转图片的数据
     * @param esc
     * @param printData
     * @param mm毫米
     * @param x x轴
     * @param y
     * @param width
     * @param height
     * @param textalin
     * @xbold 加粗
     */
    public void appendEscTextCommand(EscCommand esc, String printData, int mm, int x , int y, int width, int height, Layout.Alignment textalin,boolean xbold)
    {
        // An empty string adds no command. A null string throws here, before any command is added.
        if(!printData.isEmpty())
        {
            int fontSize=(int) (mmScale(mm)*DEFAULT_PRINT_FONT_POINT);//字体点阵大小
            double scale=mmScale(mm);
            // Rows are split against the full print area width, not the item width, because each
            // row becomes an image as wide as the print area.
            List<String> list= PosPrintTextUtils.getInstance().splitTextRow(printData, getPrintAreaWidth(), scale);//预留空间
            for(int n=0;n<list.size();n++)
            {
                // The dot size follows the scale the rows were split for, e.g. 3 mm gives 24.
                byte[]data=getSingleTextImageCommand(list.get(n),fontSize,textalin,xbold);
                if(data!=null) esc.addUserCommand(data);
            }
        }
    }

    public void setPaperWidth(int mPosPaperWidth) {
        this.mPosPaperWidth = mPosPaperWidth;
    }

    /**
     * 添加一维码
     * @param esc
     * @param printData
     * @param mm
     * @param x x轴
     * @param y
     * @param width
     * @param height
     * @param textalin
     * @xbold 加粗
     */
    public void appendEsc1DCommand(EscCommand esc, String printData, int mm, int x, int y, int width, int height, Layout.Alignment textalin,boolean xbold)
    {
        if(!printData.isEmpty())
        {
            // The byte cast keeps only the low 8 bits, so heights of 16 mm or more (128 dots and
            // up) wrap around.
            byte param=(byte) (height*COMMAND_DEFAULT_MM_POINT);
            // The height is set before the barcode because it applies to the barcodes that follow.
            esc.addSetBarcodeHeight(param);//条码高度，单位为点
            esc.addCODE128(printData);
        }
    }

    /**
     * 添加QR二维码
     * @param esc
     * @param printData
     * @param mm
     * @param x x轴
     * @param y
     * @param width
     * @param height
     * @param textalin
     * @xbold 加粗
     */
    public void appendEscQRCommand(EscCommand esc, String printData, int mm, int x, int y, int width, int height, Layout.Alignment textalin,boolean xbold)
    {
        if(!printData.isEmpty())
        {
            try
            {
                // An encoding failure is caught inside getQRCodeCommand and returns null, which
                // leaves only the line feed. This catch handles other exceptions by falling back
                // to the printer's own QR commands.
                byte[]data=getQRCodeCommand(printData);
                if(data!=null) esc.addUserCommand(data);
                esc.addPrintAndLineFeed();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                esc.addStoreQRCodeData(printData);//保存二维码数据
                esc.addPrintQRCode();//打印二维码
                esc.addPrintAndLineFeed();
            }
        }
    }
    //获取图片的二维码
    public byte[]getQRCodeCommand(String printData)
    {
        try
        {
            // The QR bitmap is as wide as the print area, whatever size the template gives.
            Bitmap bm = EncodingHandler.createQRCode(printData,getPrintAreaWidth());//点阵
            return ImageUtils.getImagByteArray(bm);
        }catch (WriterException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    public byte[]getQRCodeCommand(String printData,int qrsize)
    {
        try
        {
            // The bitmap is still built at print area width, and qrsize only goes to the byte
            // conversion.
            Bitmap bm = EncodingHandler.createQRCode(printData,getPrintAreaWidth());//点阵
            return ImageUtils.getImagByteArray(bm,qrsize);
        }catch (WriterException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //单行文本转图片，图片宽度为打印区域宽度
    public byte[]getSingleTextImageCommand(String printData, int mm, Layout.Alignment textalin, boolean xbold)
    {
        Bitmap TextBitmap = ImageUtils.convertSingleStringToImage(printData, mm, getPrintAreaWidth(), 0, textalin, xbold);//参数表示图片宽度
        return ImageUtils.getImagByteArray(TextBitmap);
    }

    /**************************TSC打印指令**********************************/
    public void appendTscTextCommand(LabelCommand tsc, String printData, int mm, int x , int y, int width, int height, Layout.Alignment textalin,boolean xbold,boolean TscMode)
    {
        if(!printData.isEmpty())
        {
            int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
            int qrsize=height*point;//方形，用height参数
            // A single row is drawn height*8 - 12 dots down inside its image, e.g. 20 for 4 mm
            // high. Multi-row text uses 0.
            int y2=qrsize-COMMAND_DEFAULT_FONT_HEIGHT/2;//单行文本的垂直偏移
            int width2=width*point;//比例，1mm=8点
            int y3=y*point;//比例，1mm=8点
            int x3=x*point;//比例，1mm=8点
            double scale=mmScale(mm);
            // The image font size is the rounded scale times 24 dots. Only 5 mm keeps the
            // fractional scale, giving 1.4 × 24 = 33.6.
            double fontSize1=mm2dot(JsonUtils.getRounding(scale));//传入24-72的数值
            if(mm==5) fontSize1=scale*DEFAULT_PRINT_FONT_POINT; //5mm特殊
            // Unlike the ESC path, rows here are split against the item width in dots.
            List<String> list= PosPrintTextUtils.getInstance().splitTextRow(printData, width2, scale);//预留空间
            for(int n=0;n<list.size();n++)
            {
                String data= list.get(n);
                // In TscMode the printer's built-in font is enlarged by the rounded scale as a
                // whole multiplier. Otherwise the row is drawn as a bitmap.
                if(TscMode)appendTextCommand(data,tsc,JsonUtils.getRounding(scale),x3,y3);//使用打印机内置字体按倍数放大
                else
                {
                    float fontSize=JsonUtils.getRounding(fontSize1);
                    Bitmap TextBitmap= ImageUtils.convertSingleStringToImage(data, fontSize, width2, list.size()>1?0:y2, textalin,xbold);//参数表示图片宽度
                    tsc.addBitmap(x3, y3,LabelCommand.BITMAP_MODE.OVERWRITE, width2,TextBitmap);//高度自动计算
                }
                // Each row moves down by scale × 24 dots, e.g. 48 dots at 6 mm. At 5 mm it moves
                // 33 dots, plus the extra 16 below.
                y3=(int)(y3+scale*COMMAND_DEFAULT_FONT_HEIGHT);
                if( mm==5)y3+=16;//最小字体5特殊处理的偏移
            }

        }
    }

    /**
     * 添加一维码
     * @param tsc
     * @param printData
     * @param mm
     * @param x x轴
     * @param y
     * @param width
     * @param height
     * @param textalin
     * @xbold 加粗
     */
    public void appendTsc1DCommand(LabelCommand tsc, String printData, int mm, int x, int y, int width, int height, Layout.Alignment textalin,boolean xbold)
    {
        if(!printData.isEmpty())
        {
            int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
            // Code 128 is placed at the position converted to dots, with no human-readable line
            // and no rotation.
            tsc.add1DBarcode(x*point, y*point, LabelCommand.BARCODETYPE.CODE128, height*point, LabelCommand.READABEL.DISABLE, LabelCommand.ROTATION.ROTATION_0, printData);
        }
    }

    /**
     * 添加QR二维码
     * @param tsc
     * @param printData
     * @param mm
     * @param x x轴
     * @param y
     * @param width
     * @param height
     * @param textalin
     * @xbold 加粗
     */
    public void appendTscQRCommand(LabelCommand tsc, String printData, int mm, int x, int y, int width, int height, Layout.Alignment textalin,boolean xbold)
    {
        if(!printData.isEmpty())
        {
            int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
            int width2=width*point;//比例，1mm=8点
            int y3=y*point;//比例，1mm=8点
            int x3=x*point;//比例，1mm=8点
            try
            {
                // An encoding failure leaves the label without this QR code instead of aborting
                // the label.
                Bitmap bm = EncodingHandler.createQRCode(printData, width2);//点阵
                tsc.addBitmap(x3, y3,LabelCommand.BITMAP_MODE.OVERWRITE, width2,bm);//高度自动计算
            } catch (WriterException e) 
            {
                e.printStackTrace();
            }
        }
    }

    //画框
    public void appendTscLineCommand(LabelCommand tsc, int line, int x, int y, int width, int height) {
        try {
            int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
            // Any exception is dropped, so a failed box adds nothing and the rest of the label
            // still builds.
            tsc.addBox(x*point , y*point , width*point, height*point, line );
        }
        catch (Exception e) {
        }
    }

    //单个打印
    public void appendTextCommand(String printData,LabelCommand tsc,int fontnul,int x3,int y3)
    {
        // The same multiplier is used for width and height, so built-in text scales evenly.
        tsc.addText(x3, y3, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, getFONTMUL(fontnul), getFONTMUL(fontnul), printData);
    }
    //封装
    private LabelCommand.FONTMUL getFONTMUL(int fontSize) {
        // Only multipliers 1 to 10 exist. Anything else, including 0, falls back to 1.
        switch (fontSize) {
            case 1:
                return LabelCommand.FONTMUL.MUL_1;
            case 2:
                return LabelCommand.FONTMUL.MUL_2;
            case 3:
                return LabelCommand.FONTMUL.MUL_3;
            case 4:
                return LabelCommand.FONTMUL.MUL_4;
            case 5:
                return LabelCommand.FONTMUL.MUL_5;
            case 6:
                return LabelCommand.FONTMUL.MUL_6;
            case 7:
                return LabelCommand.FONTMUL.MUL_7;
            case 8:
                return LabelCommand.FONTMUL.MUL_8;
            case 9:
                return LabelCommand.FONTMUL.MUL_9;
            case 10:
                return LabelCommand.FONTMUL.MUL_10;
            default:
                return LabelCommand.FONTMUL.MUL_1;
        }
    }
    //获取打印宽度
    public int getPrintAreaWidth()
    {
        // 58 mm paper prints 48 mm (384 dots). Other widths keep 8 mm back, e.g. 80 mm gives 576
        // dots. Widths of 8 mm or less give a zero or negative width.
        if(mPosPaperWidth==DEFAULT_POS_PAPER_WIDTH)//58mm纸
        {
            return COMMAND_DEFAULT_MM_POINT *48;
        }
        else if(mPosPaperWidth==75)//75mm纸预留边距
        {
            return COMMAND_DEFAULT_MM_POINT *(75-8);
        }
        else //其他宽度预留8mm边距
        {
            return COMMAND_DEFAULT_MM_POINT *(mPosPaperWidth-8);
        }
    }
    //像素点自动计算
    public int mm2dot(int mm)
    {
        // This converts a font size in millimetres to dots at 24 per millimetre, so 1, 2 and 3 mm
        // give 24, 48 and 72.
        return mm*DEFAULT_PRINT_FONT_POINT;//还原像素实际大小
    }
    //单位数据库已经是毫米了
    public double mmScale(int mm)
    {
        // The scale is relative to the 3 mm base font: 4 gives 1.33, 6 gives 2, 7 gives 2.33, 8
        // gives 2.67 and 9 gives 3. 5 gets 1.4 rather than 1.67. Integer division makes anything
        // below 3 mm, including 0 and negatives, scale 1.
        int scale=mm/DEFAULT_PRINT_FONT_MM;
        if( scale<=0)return 1.0;//小于3mm按1倍
        int ext=mm%DEFAULT_PRINT_FONT_MM;
        return  scale+(ext==1?0.33:(((ext==2&&mm==5)?0.4:(ext==2?0.67:0))));//约等优化
    }

    /**
     * 添加CPCL文本
     * @param mm毫米
     * @param x x轴
     * @param y
     * @param width
     * @param height缩放后的高度
     * @param textalin
     * @param font 字体
     */
    public void appendCpclTextCommand(PrintPP_CPCL cpcl, String printData, int mm, int x , int y, int width, int height, Layout.Alignment textalin,int font)
    {
        if(!printData.isEmpty())
        {
            int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
            double scale=mmScale(mm);
            // Only the position is converted to dots. The scale, rounded to a whole number, is
            // passed as the CPCL text size.
            cpcl.drawText(x * point, y * point, printData, JsonUtils.getRounding(scale), 0, font, false, false);
        }
    }

    /*
     * 添加一维码
     * @param cpcl
     * @param printData
     * @param mm
     * @param x x轴
     * @param y
     * @param width
     * @param height
     * @param textalin
     * @xbold 加粗
     */
    public void appendCpcl1DCommand(PrintPP_CPCL cpcl, String printData, int mm, int x, int y, int width, int height, Layout.Alignment textalin,boolean xbold)
    {
        if(!printData.isEmpty())
        {
            int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
            // The barcode width and height are passed in dots, like the position.
            cpcl.drawBarCode(x*point, y*point, printData, 0, 0, width*point, height*point);
        }
    }

    /*
     * 添加QR二维码
     * @param cpcl
     * @param printData
     * @param mm
     * @param x x轴
     * @param y
     * @param width
     * @param height
     * @param textalin
     * @xbold 加粗
     */
    public void appendCpclQRCommand(PrintPP_CPCL cpcl, String printData, int mm, int x, int y, int width, int height, Layout.Alignment textalin,boolean xbold)
    {
        if(!printData.isEmpty())
        {
            int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
            int width2=width*point;//比例，1mm=8点
            int y3=y*point;//比例，1mm=8点
            int x3=x*point;//比例，1mm=8点
            try
            {
                // The bitmap is built before drawQrCode, so an encoding failure also skips the
                // printer's QR command.
                Bitmap bm = EncodingHandler.createQRCode(printData, 1);//点阵
                int blocksize = width2/bm.getWidth();
                cpcl.drawQrCode(x3,y3,printData,0,0,5);//单元大小固定为5
            } catch (WriterException e)
            {
                e.printStackTrace();
            }
        }
    }

    //画框
    public void appendCpclLineCommand(PrintPP_CPCL cpcl, int line, int x, int y, int width, int height) {
        int point= COMMAND_DEFAULT_MM_POINT;//比例，1mm=8点
        // CPCL takes the line thickness as the first argument, whereas the TSC box takes it last.
        cpcl.drawBox(line,x * point, y * point, width * point, height * point);
    }

}
