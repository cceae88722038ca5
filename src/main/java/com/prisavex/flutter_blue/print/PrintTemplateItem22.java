/*
 * Builds a template element from a layout JSON whose "style" sub-object holds pixel values. Those
 * values are converted to millimetres at 96 dpi and rounded when read. Border items shift their
 * start and end coordinates by one, so a 1-px line sits inside the box. getPrintText treats a
 * dataField wrapped entirely in braces as a single field lookup; "ExpressLabelText" items put
 * their title in front of the value.
 */
package com.prisavex.flutter_blue.print;

import android.text.Layout;

import com.alibaba.fastjson.JSONObject;

public class PrintTemplateItem22 implements PrintTemplateItem  {
    private double x;
    private double y;
    private double w;
    private double h;
    private double borderSize;
    private String dataField;
    private String title;//标题，ExpressLabelText时作为前缀
    private String type;
    private int fontsize;
    private boolean fontBold;
    private boolean visible;
    /**
     * Center applies only when "style" is missing; once style is read, setAlignment maps any
     * unknown value to ALIGN_NORMAL instead.
     */
    private Layout.Alignment alignment=Layout.Alignment.ALIGN_CENTER;


    public double getBorderSize(){return  borderSize;};
    public boolean getVisible(){return  visible;};

    /**
     * If "style" is null, position, size, border size, font size and bold stay at their zero or
     * false defaults.
     */
    PrintTemplateItem22(JSONObject printItem) {
        this.type = JsonUtils.getStringItem(printItem, "type");
        this.title = JsonUtils.getStringItem(printItem, "title");
        this.dataField = JsonUtils.getStringItem(printItem, "dataField");
        this.visible=JsonUtils.getBooleanItem(printItem, "visible");
        JSONObject style = JsonUtils.getJsonItem(printItem, "style");
        if(style != null) {
            x = PX2MM(JsonUtils.getStringandInt(JsonUtils.getStringItem(style, "left")));
            y = PX2MM(JsonUtils.getStringandInt(JsonUtils.getStringItem(style, "top")));
            w = PX2MM(JsonUtils.getStringandInt(JsonUtils.getStringItem(style, "width")));
            h = PX2MM(JsonUtils.getStringandInt(JsonUtils.getStringItem(style, "height")));
            // Unlike position and size, the border size is not passed through PX2MM.
            this.borderSize = JsonUtils.getDoubleItem(style, "borderSize");//线条是px单位
            String fontSize = JsonUtils.getStringItem(style, "font-size");
            // An empty font-size is replaced by "0" so the conversion still gets a number. The
            // float result is truncated, e.g. 16 px gives 16/96*25.4 = 4.23, stored as 4 mm.
            this.fontsize = (int) PX2MM(JsonUtils.getStringandInt(fontSize.length()>0?fontSize:"0"));//换算成毫米
            this.fontBold = JsonUtils.getBooleanItem(style, "borderStyle");//对于线来说是type参数
            String textalin = JsonUtils.getStringItem(style, "text-align");
            setAlignment(textalin);
        }
    }

    private void setAlignment(String textalin) {
        if (textalin.equals("left")) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (textalin.equals("right")) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (textalin.equals("center")) {
            this.alignment = Layout.Alignment.ALIGN_CENTER;
        } else {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        }
    }

    public boolean isTextPrintItem() {
        // Three type strings count as text; only ExpressLabelText changes how getPrintText builds
        // its result.
        return type.equals("LabelText")||type.equals("Text")||type.equals("ExpressLabelText");
    }

    public boolean isBarCodePrintItem() {
        return type.equals("BarCode");
    }

    public boolean isQRCode() {
        return type.equals("QrCode");
    }

    public boolean isDrawline() {
        return type.equals("Border");
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public int fontBold() {
        return fontBold ? 1 : 0;
    }

    public int getX() {
        // For a border, x = 10.4 mm rounds to 10 and is then moved one unit left to 9.
        if(isDrawline())return JsonUtils.getRounding(x)-1;//-1将线左移
        return JsonUtils.getRounding(x);
    }

    public int getY() {
        if(isDrawline())return JsonUtils.getRounding(y)-1;//-1将线上移
        return JsonUtils.getRounding(y);
    }
    public int getEndX() {
        if(isDrawline())return JsonUtils.getRounding(x+w)-1;//线条线宽是1px
        return JsonUtils.getRounding(x+w);
    }

    public int getEndY() {
        if(isDrawline())return JsonUtils.getRounding(y+h)-1;//线条线宽是1px
        return JsonUtils.getRounding(y+h);
    }

    public int getWidth() {
        return JsonUtils.getRounding(w);
    }

    public int getHeight() {
        return JsonUtils.getRounding(h);
    }

    public Layout.Alignment getTextAlign() {
        return alignment;
    }

    public  int getFontsize() {
        return fontsize;
    }

    public String getDataField() {
        return dataField;
    }

    public String getName() {
        return title;
    }

    public String getType() {
        return type;
    }
    //解析{名称}
    public String getPrintText(JSONObject msg) {
        // Only a value that both starts with "{" and ends with "}" is a lookup. "{name}" reads
        // "name" from msg, while "Total {x}" is returned literally. For ExpressLabelText with
        // title "To:" and value "Li", the result is "To:Li".
        if(this.dataField.startsWith("{")&&this.dataField.endsWith("}"))
        {
            String name = dataField.substring(1,this.dataField.length() - 1);//去除一个{}
            String temp=JsonUtils.getStringItem(msg,name);
            if(type.equals("ExpressLabelText")) return title+temp;//返回前缀+枚举值
            return temp;//只返回后缀枚举值；
        }
        return this.dataField;
    }
    //像素转毫米
    private static float PX2MM(int px) {
        // At 96 px per inch and 25.4 mm per inch, 48 px gives 12.7 mm; the float literal keeps the
        // division from truncating.
        return (px / 96.00f) * 25.4f;//按96dpi换算成毫米
    }
}
