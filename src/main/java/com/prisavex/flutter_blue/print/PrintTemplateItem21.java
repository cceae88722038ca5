/*
 * Reads one template element from a JSON object whose position and size are plain numbers. It
 * keeps them as doubles and truncates them to int when read. The "type" string decides which kind
 * of element it is. getPrintText fills "<#field>" placeholders with values from the message. Every
 * item of this format reports itself as visible with a border size of 0.
 */
package com.prisavex.flutter_blue.print;

import android.text.Layout;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintTemplateItem21 implements PrintTemplateItem  {
    private double x;
    private double y;
    private double w;
    private double h;
    private String dataField;
    private String name;
    private String type;
    private int fontsize;
    private boolean fontBold;
    private Layout.Alignment alignment;
    /**
     * Group 1 captures the word characters between "<#" and ">", e.g. "<#orderNo>" yields
     * "orderNo"; "<#>" also matches, with an empty name.
     */
    private static final String MatchRule = "<#(\\w*)>";

    public boolean getVisible(){return  true;};
    public double getBorderSize(){return  0;};

    /**
     * The "fontWidget" key is what feeds the bold flag; the other keys map directly to fields of
     * the same meaning.
     */
    public PrintTemplateItem21(JSONObject printItem) {
        x = JsonUtils.getDoubleItem(printItem, "x");
        y = JsonUtils.getDoubleItem(printItem, "y");
        w = JsonUtils.getDoubleItem(printItem, "width");
        h = JsonUtils.getDoubleItem(printItem, "height");
        this.dataField = JsonUtils.getStringItem(printItem, "datafield");
        this.name = JsonUtils.getStringItem(printItem, "name");
        this.type = JsonUtils.getStringItem(printItem, "type");
        this.fontsize = JsonUtils.getIntItem(printItem, "fontSize");
        this.fontBold = JsonUtils.getBooleanItem(printItem, "fontWidget");
        String textalin = JsonUtils.getStringItem(printItem, "textAlign");
        setAlignment(textalin);
    }

    /**
     * Anything other than "right" or "center", including an empty string, falls back to
     * ALIGN_NORMAL; textalin must not be null because equals is called on it.
     */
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

    /**
     * The type match is exact and case-sensitive, so "htext" is not a text item; type must be
     * non-null.
     */
    public boolean isTextPrintItem() {
        return type.equals("HText");
    }

    public boolean isBarCodePrintItem() {
        return type.equals("HBarcode");
    }

    public boolean isQRCode() {
        return type.equals("QRcode");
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
        return (int) x;
    }

    public int getEndX() {
        // The cast applies after the sum, then the border end drops by one, e.g. x 10.6 and w 20.6
        // give (int)31.2 = 31, minus 1 = 30.
        if(isDrawline())return (int) (x+w)-1;//线条线宽是1px
        return (int) (x+w);
    }

    public int getEndY() {
        if(isDrawline())return (int) (y+h)-1;//线条线宽是1px
        return (int) (y+h);
    }
    public int getY() {
        return (int) y;
    }

    public int getWidth() {
        return (int) w;
    }

    public int getHeight() {
        return (int) h;
    }

    public Layout.Alignment getTextAlign() {
        return alignment;
    }

    public int getFontsize() {
        return fontsize;
    }

    public String getDataField() {
        return dataField;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Starts from the raw dataField and replaces each found placeholder with the message value.
     * String.replace changes every occurrence, so a repeated "<#id>" is filled each time. With id
     * "A1", "No:<#id>" becomes "No:A1"; text without placeholders comes back unchanged.
     */
    public String getPrintText(JSONObject msg) {
        String result = this.dataField;
        List<String> list = dataFieldMatch(this.getDataField());
        for (int i=0; i<list.size(); i++) {
            String temp = JsonUtils.getStringItem(msg, list.get(i));
            result = result.replace("<#"+list.get(i)+">",temp);
        }
        return result;
    }

    private List<String> dataFieldMatch(String str) {
        List<String> result = new ArrayList<>();
        // The pattern is compiled again on every call, and matches are collected in the order they
        // appear.
        Pattern pattern = Pattern.compile(MatchRule);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {//遍历正则表达式所有结果
            result.add(matcher.group(1)); //处理匹配的项，匹配结果分组
        }
        return result;
    }
}
