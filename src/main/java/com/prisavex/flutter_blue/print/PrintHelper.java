/*
 * Builds printer commands for labels from JSON templates. parseTemplate picks a template, either
 * one of three built-in strings or one carried inside the caller's info object. It records the
 * paper size on the shared PrintMoble and wraps every template element in a PrintTemplateItem21 or
 * PrintTemplateItem22, keeping template order. The appendEscCommand, appendTscCommand and
 * appendCpclCommand methods each take one of those items plus a data object, resolve the item's
 * text and pass it with the item's geometry to PrintMoble for the matching printer language.
 * getInstance must run first, because it is the only place the shared PrintMoble is created, and
 * getWidth and getHeight report the size written by the most recent parse.
 */
package com.prisavex.flutter_blue.print;

import android.graphics.Rect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import printpp.printpp_yt.PrintPP_CPCL;

/**
 * Apart from the three template strings, an instance holds no state of its own. Everything it
 * prints goes through the static printMoble, so all callers share the paper size that the last
 * parseTemplate call set.
 */
public class PrintHelper {
    /**
     * Set once by the first getInstance call and returned unchanged by every later call.
     */
    private static PrintHelper mInstance;
    /**
     * Static, so every PrintHelper shares one PrintMoble. It is only assigned inside getInstance,
     * together with mInstance. An instance made with new PrintHelper() before getInstance has ever
     * run would find this null in every method that delegates to it.
     */
    private static PrintMoble printMoble;

    /**
     * Returns the single shared helper. The first call creates both the helper and its PrintMoble,
     * and later calls return the same pair. Because of this, the paper size stored by
     * parseTemplate is still there for getWidth, getHeight and the append methods.
     */
    public static PrintHelper getInstance() {
        // Both fields are filled in the same block, so once mInstance is non-null, printMoble is
        // non-null too, as long as construction went only through here.
        if (mInstance == null) {
            mInstance = new PrintHelper();
            // Creating the PrintMoble only here means every instance method depends on getInstance
            // having been called at least once.
            printMoble = new PrintMoble();
        }
        return mInstance;
    }

    /**
     * Built-in layout for template type 1. It has a 75 by 50 page with width and height keys and
     * an items array of five entries: four HText items and one HBarcode item. Each entry gives x,
     * y, width and height in the same units as the page, plus textAlign, fontSize and fontWidget
     * for text. Data fields mix literal text with placeholders written as <#name>, so one entry
     * can print a fixed prefix followed by a looked-up value. parseTemplate reads this shape only
     * for type 1, through PrintTemplateItem21.
     */
    private String DEFAULT_TEMPLATE1 = "" +
            "{\n" +
            "        \"name\": \"打印模板\",\n" +
            "        \"width\": 75,\n" +
            "        \"height\": 50,\n" +
            "        \"items\": [\n" +
            "            { \"name\": \"公司名称\", \"type\": \"HText\", \"x\": 2, \"y\": 1, \"width\": 70, \"height\": 4, \"datafield\": \"公司名称：<#companyname>\", \"textAlign\": \"left\", \"fontSize\": 3, \"fontWidget\": false },\n" +
            "            { \"name\": \"客户名称\", \"type\": \"HText\", \"x\": 2, \"y\": 5, \"width\": 70, \"height\": 4, \"datafield\": \"客户名称：<#dfullname>\", \"textAlign\": \"left\", \"fontSize\": 3, \"fontWidget\": false },\n" +
            "            { \"name\": \"拣货日期\", \"type\": \"HText\", \"x\": 2, \"y\": 9, \"width\": 70, \"height\": 4, \"datafield\": \"拣货日期：<#billdate>\", \"textAlign\": \"left\", \"fontSize\": 3, \"fontWidget\": false },\n" +
            "            { \"name\": \"箱号\", \"type\": \"HText\", \"x\": 2, \"y\": 18, \"width\": 70, \"height\": 12, \"datafield\": \"<#boxno>\", \"textAlign\": \"center\", \"fontSize\": 9, \"fontWidget\": false },\n" +
            "            { \"name\": \"订单编号\", \"datafield\": \"<#sourcebillcode>\", \"type\": \"HBarcode\", \"x\": 2, \"y\": 30, \"width\": 70, \"height\": 15 }\n" +
            "        ]\n" +
            "    }";

    /**
     * Built-in layout for template type 2. The page is set by pageWidth 214 and pageHeight 139.5.
     * It has 22 headerItems and 7 borderItems. Header items use dataField placeholders written as
     * {name}. The five custom entries, expressuf1 to expressuf5, are the exception: they have isuf
     * true and a plain dataField with no braces. Positions and sizes are CSS-style strings in px
     * inside style. Only the first six header items are marked visible. The barcode and QR entries
     * and all the others have visible false. All seven border items are visible rectangles. Six of
     * them match the boxes of the visible fields, and Border33 covers left 110 to 410 at top 50.
     */
    private String DEFAULT_TEMPLATE2 = "" +
            "{\"pageWidth\":214,\n" +
            "\"pageHeight\":139.5," +
            "\"headerItems\": [{\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"联系人\",\n" +
            "            \"dataField\": \"{contactor}\",\n" +
            "            \"unique_id\": \"contactor\",\n" +
            "            \"visible\": true,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"10px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            },\n" +
            "            \"titleStyle\": {\n" +
            "                \"width\": \"50px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"ExpressLabelText\",\n" +
            "            \"title\": \"联系电话\",\n" +
            "            \"dataField\": \"{phone}\",\n" +
            "            \"unique_id\": \"phone\",\n" +
            "            \"visible\": true,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"210px\",\n" +
            "                \"top\": \"10px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            },\n" +
            "            \"titleStyle\": {\n" +
            "                \"width\": 70.4,\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"联系地址\",\n" +
            "            \"dataField\": \"{addr}\",\n" +
            "            \"unique_id\": \"addr\",\n" +
            "            \"visible\": true,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"50px\",\n" +
            "                \"width\": \"400px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"寄件人姓名\",\n" +
            "            \"dataField\": \"{scontactor}\",\n" +
            "            \"unique_id\": \"scontactor\",\n" +
            "            \"visible\": true,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"90px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"寄件人电话\",\n" +
            "            \"dataField\": \"{sphone}\",\n" +
            "            \"unique_id\": \"sphone\",\n" +
            "            \"visible\": true,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"210px\",\n" +
            "                \"top\": \"90px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"寄件人地址\",\n" +
            "            \"dataField\": \"{saddr}\",\n" +
            "            \"unique_id\": \"saddr\",\n" +
            "            \"visible\": true,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"130px\",\n" +
            "                \"width\": \"400px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"内容备注\",\n" +
            "            \"dataField\": \"{remark}\",\n" +
            "            \"unique_id\": \"remark\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"单据编号\",\n" +
            "            \"dataField\": \"{billcode}\",\n" +
            "            \"unique_id\": \"billcode\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"商品金额\",\n" +
            "            \"dataField\": \"{totaltaxedmoney}\",\n" +
            "            \"unique_id\": \"totaltaxedmoney\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"费用名称\",\n" +
            "            \"dataField\": \"{feeafullname}\",\n" +
            "            \"unique_id\": \"feeafullname\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"费用金额\",\n" +
            "            \"dataField\": \"{feemoney}\",\n" +
            "            \"unique_id\": \"feemoney\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"合计金额\",\n" +
            "            \"dataField\": \"{billmoney}\",\n" +
            "            \"unique_id\": \"billmoney\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"单据日期\",\n" +
            "            \"dataField\": \"{billdate}\",\n" +
            "            \"unique_id\": \"billdate\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"优惠金额\",\n" +
            "            \"dataField\": \"{cutofftaxedmoney}\",\n" +
            "            \"unique_id\": \"cutofftaxedmoney\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"商品名称\",\n" +
            "            \"dataField\": \"{gfullnames}\",\n" +
            "            \"unique_id\": \"gfullnames\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"isuf\": false,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Text\",\n" +
            "            \"title\": \"自定义1\",\n" +
            "            \"dataField\": \"自定义1\",\n" +
            "            \"unique_id\": \"expressuf1\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": false,\n" +
            "            \"isuf\": true,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Text\",\n" +
            "            \"title\": \"自定义2\",\n" +
            "            \"dataField\": \"自定义2\",\n" +
            "            \"unique_id\": \"expressuf2\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": false,\n" +
            "            \"isuf\": true,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"LabelText\",\n" +
            "            \"title\": \"自定义3\",\n" +
            "            \"dataField\": \"自定义3\",\n" +
            "            \"unique_id\": \"expressuf3\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": false,\n" +
            "            \"isuf\": true,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Text\",\n" +
            "            \"title\": \"自定义4\",\n" +
            "            \"dataField\": \"自定义4\",\n" +
            "            \"unique_id\": \"expressuf4\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": false,\n" +
            "            \"isuf\": true,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Text\",\n" +
            "            \"title\": \"自定义5\",\n" +
            "            \"dataField\": \"自定义5\",\n" +
            "            \"unique_id\": \"expressuf5\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": false,\n" +
            "            \"isuf\": true,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"300px\",\n" +
            "                \"top\": \"300px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"38px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"BarCode\",\n" +
            "            \"title\": \"条码\",\n" +
            "            \"subtype\": \"code128\",\n" +
            "            \"dataField\": \"{orderbillcode}\",\n" +
            "            \"unique_id\": \"orderbillcode\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"24px\",\n" +
            "                \"left\": \"120px\",\n" +
            "                \"top\": \"80px\",\n" +
            "                \"width\": \"250px\",\n" +
            "                \"height\": \"250px\"\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"QrCode\",\n" +
            "            \"subtype\": \"QrCode\",\n" +
            "            \"title\": \"商品连接\",\n" +
            "            \"dataField\": \"{clerk_tel}\",\n" +
            "            \"unique_id\": \"clerk_tel\",\n" +
            "            \"visible\": false,\n" +
            "            \"iscanedit\": true,\n" +
            "            \"forcevisible\": false,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"24px\",\n" +
            "                \"left\": \"20px\",\n" +
            "                \"top\": \"135px\",\n" +
            "                \"width\": \"150px\",\n" +
            "                \"height\": \"150px\"\n" +
            "            }\n" +
            "        }\n" +
            "    ],\"borderItems\": [{\n" +
            "            \"type\": \"Border\",\n" +
            "            \"title\": \"联系人\",\n" +
            "            \"unique_id\": \"Border1\",\n" +
            "            \"visible\": true,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"10px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderSize\": 0.5,\n" +
            "                \"borderTopStyle\": 0,\n" +
            "                \"borderTopWidth\": 0.5,\n" +
            "                \"borderBottomStyle\": 0,\n" +
            "                \"borderBottomWidth\": 0.5,\n" +
            "                \"borderLeftStyle\": 0,\n" +
            "                \"borderLeftWidth\": 0.5,\n" +
            "                \"borderRightStyle\": 0,\n" +
            "                \"borderRightWidth\": 0.5\n" +
            "            }\n" +
            "        },{\n" +
            "            \"type\": \"Border\",\n" +
            "            \"title\": \"联系人\",\n" +
            "            \"unique_id\": \"Border33\",\n" +
            "            \"visible\": true,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"110px\",\n" +
            "                \"top\": \"50px\",\n" +
            "                \"width\": \"300px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0.5,\n" +
            "                \"borderTopStyle\": 0,\n" +
            "                \"borderTopWidth\": 0.5,\n" +
            "                \"borderBottomStyle\": 0,\n" +
            "                \"borderBottomWidth\": 0.5,\n" +
            "                \"borderLeftStyle\": 0,\n" +
            "                \"borderLeftWidth\": 0.5,\n" +
            "                \"borderRightStyle\": 0,\n" +
            "                \"borderRightWidth\": 0.5\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Border\",\n" +
            "            \"title\": \"联系电话\",\n" +
            "            \"unique_id\": \"Border2\",\n" +
            "            \"visible\": true,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"210px\",\n" +
            "                \"top\": \"10px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0.5,\n" +
            "                \"borderTopStyle\": 0,\n" +
            "                \"borderTopWidth\": 0.5,\n" +
            "                \"borderBottomStyle\": 0,\n" +
            "                \"borderBottomWidth\": 0.5,\n" +
            "                \"borderLeftStyle\": 0,\n" +
            "                \"borderLeftWidth\": 0.5,\n" +
            "                \"borderRightStyle\": 0,\n" +
            "                \"borderRightWidth\": 0.5\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Border\",\n" +
            "            \"title\": \"联系地址\",\n" +
            "            \"unique_id\": \"Border3\",\n" +
            "            \"visible\": true,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"50px\",\n" +
            "                \"width\": \"400px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0.5,\n" +
            "                \"borderTopStyle\": 0,\n" +
            "                \"borderTopWidth\": 0.5,\n" +
            "                \"borderBottomStyle\": 0,\n" +
            "                \"borderBottomWidth\": 0.5,\n" +
            "                \"borderLeftStyle\": 0,\n" +
            "                \"borderLeftWidth\": 0.5,\n" +
            "                \"borderRightStyle\": 0,\n" +
            "                \"borderRightWidth\": 0.5\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Border\",\n" +
            "            \"title\": \"寄件人姓名\",\n" +
            "            \"unique_id\": \"Border4\",\n" +
            "            \"visible\": true,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"90px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0.5,\n" +
            "                \"borderTopStyle\": 0,\n" +
            "                \"borderTopWidth\": 0.5,\n" +
            "                \"borderBottomStyle\": 0,\n" +
            "                \"borderBottomWidth\": 0.5,\n" +
            "                \"borderLeftStyle\": 0,\n" +
            "                \"borderLeftWidth\": 0.5,\n" +
            "                \"borderRightStyle\": 0,\n" +
            "                \"borderRightWidth\": 0.5\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Border\",\n" +
            "            \"title\": \"寄件人电话\",\n" +
            "            \"unique_id\": \"Border5\",\n" +
            "            \"visible\": true,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"210px\",\n" +
            "                \"top\": \"90px\",\n" +
            "                \"width\": \"200px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0.5,\n" +
            "                \"borderTopStyle\": 0,\n" +
            "                \"borderTopWidth\": 0.5,\n" +
            "                \"borderBottomStyle\": 0,\n" +
            "                \"borderBottomWidth\": 0.5,\n" +
            "                \"borderLeftStyle\": 0,\n" +
            "                \"borderLeftWidth\": 0.5,\n" +
            "                \"borderRightStyle\": 0,\n" +
            "                \"borderRightWidth\": 0.5\n" +
            "            }\n" +
            "        }, {\n" +
            "            \"type\": \"Border\",\n" +
            "            \"title\": \"寄件人地址\",\n" +
            "            \"unique_id\": \"Border6\",\n" +
            "            \"visible\": true,\n" +
            "            \"style\": {\n" +
            "                \"text-align\": \"left\",\n" +
            "                \"font-weight\": \"initial\",\n" +
            "                \"font-size\": \"12px\",\n" +
            "                \"left\": \"10px\",\n" +
            "                \"top\": \"130px\",\n" +
            "                \"width\": \"400px\",\n" +
            "                \"height\": \"40px\",\n" +
            "                \"borderStyle\": 0,\n" +
            "                \"borderSize\": 0.5,\n" +
            "                \"borderTopStyle\": 0,\n" +
            "                \"borderTopWidth\": 0.5,\n" +
            "                \"borderBottomStyle\": 0,\n" +
            "                \"borderBottomWidth\": 0.5,\n" +
            "                \"borderLeftStyle\": 0,\n" +
            "                \"borderLeftWidth\": 0.5,\n" +
            "                \"borderRightStyle\": 0,\n" +
            "                \"borderRightWidth\": 0.5\n" +
            "            }\n" +
            "        }\n" +
            "    ]}";

    /**
     * Built-in layout for template type 3 and for any unknown type. It uses the same pageWidth 214
     * and pageHeight 139.5 as type 2, but has only headerItems and no borderItems key. There are
     * seven items. The first is a Code128 BarCode bound to {code}, and the rest are Text items.
     * Only the first three are visible. Each item also carries a sample value, a titleStyle width
     * and style fields such as font, modulewidth 0.6 and colspanline 3. What PrintTemplateItem22
     * does with these is decided in that class.
     */
    private String DEFAULT_TEMPLATE3 = "" +
            "{\"pageWidth\":214,\n" +
            "\"pageHeight\":139.5," +
            "\"headerItems\":  [{\n" +
            "\"colspanline\": 3,\n" +
            "\"dataField\": \"{code}\",\n" +
            "\"forcevisible\": false,\n" +
            "\"iscanedit\": true,\n" +
            "\"isuf\": false,\n" +
            "\"style\": {\n" +
            "\"font\": \"微软雅黑\",\n" +
            "\"font-size\": \"12px\",\n" +
            "\"font-weight\": \"initial\",\n" +
            "\"height\": \"40px\",\n" +
            "\"left\": \"20px\",\n" +
            "\"modulewidth\": 0.6,\n" +
            "\"text-align\": \"left\",\n" +
            "\"top\": \"20px\",\n" +
            "\"width\": \"130px\"\n" +
            "},\n" +
            "\"subtype\": \"Code128\",\n" +
            "\"title\": \"货位编号\",\n" +
            "\"titleStyle\": {\n" +
            "\"width\": \"60px\"\n" +
            "},\n" +
            "\"type\": \"BarCode\",\n" +
            "\"unique_id\": \"code\",\n" +
            "\"value\": \"A-001\",\n" +
            "\"valuetype\": \"\",\n" +
            "\"visible\": true\n" +
            "}, {\n" +
            "\"colspanline\": 3,\n" +
            "\"dataField\": \"{sfullname}\",\n" +
            "\"forcevisible\": false,\n" +
            "\"iscanedit\": true,\n" +
            "\"isuf\": false,\n" +
            "\"style\": {\n" +
            "\"font\": \"微软雅黑\",\n" +
            "\"font-size\": \"12px\",\n" +
            "\"font-weight\": \"initial\",\n" +
            "\"height\": \"20px\",\n" +
            "\"left\": \"20px\",\n" +
            "\"modulewidth\": 0.6,\n" +
            "\"text-align\": \"left\",\n" +
            "\"top\": \"90px\",\n" +
            "\"width\": \"108px\"\n" +
            "},\n" +
            "\"subtype\": \"Code128\",\n" +
            "\"title\": \"所属仓库\",\n" +
            "\"titleStyle\": {\n" +
            "\"width\": \"60px\"\n" +
            "},\n" +
            "\"type\": \"Text\",\n" +
            "\"unique_id\": \"sfullname\",\n" +
            "\"value\": \"默认仓库\",\n" +
            "\"valuetype\": \"\",\n" +
            "\"visible\": true\n" +
            "}, {\n" +
            "\"colspanline\": 3,\n" +
            "\"dataField\": \"{sacode}\",\n" +
            "\"forcevisible\": false,\n" +
            "\"iscanedit\": true,\n" +
            "\"isuf\": false,\n" +
            "\"style\": {\n" +
            "\"font\": \"微软雅黑\",\n" +
            "\"font-size\": \"12px\",\n" +
            "\"font-weight\": \"initial\",\n" +
            "\"height\": \"20px\",\n" +
            "\"left\": \"19px\",\n" +
            "\"modulewidth\": 0.6,\n" +
            "\"text-align\": \"left\",\n" +
            "\"top\": \"130px\",\n" +
            "\"width\": \"108px\"\n" +
            "},\n" +
            "\"subtype\": \"Code128\",\n" +
            "\"title\": \"所属区域\",\n" +
            "\"titleStyle\": {\n" +
            "\"width\": \"60px\"\n" +
            "},\n" +
            "\"type\": \"Text\",\n" +
            "\"unique_id\": \"sacode\",\n" +
            "\"value\": \"\",\n" +
            "\"valuetype\": \"\",\n" +
            "\"visible\": true\n" +
            "}, {\n" +
            "\"colspanline\": 3,\n" +
            "\"dataField\": \"{usetypetext}\",\n" +
            "\"forcevisible\": false,\n" +
            "\"iscanedit\": true,\n" +
            "\"isuf\": false,\n" +
            "\"style\": {\n" +
            "\"font\": \"微软雅黑\",\n" +
            "\"font-size\": \"12px\",\n" +
            "\"font-weight\": \"initial\",\n" +
            "\"height\": \"20px\",\n" +
            "\"left\": \"122px\",\n" +
            "\"modulewidth\": 0.6,\n" +
            "\"text-align\": \"left\",\n" +
            "\"top\": \"80px\",\n" +
            "\"width\": \"108px\"\n" +
            "},\n" +
            "\"subtype\": \"Code128\",\n" +
            "\"title\": \"货位类型\",\n" +
            "\"titleStyle\": {\n" +
            "\"width\": \"60px\"\n" +
            "},\n" +
            "\"type\": \"Text\",\n" +
            "\"unique_id\": \"usetypetext\",\n" +
            "\"value\": \"存储位\",\n" +
            "\"valuetype\": \"\",\n" +
            "\"visible\": false\n" +
            "}, {\n" +
            "\"colspanline\": 3,\n" +
            "\"dataField\": \"{volume}\",\n" +
            "\"forcevisible\": false,\n" +
            "\"iscanedit\": true,\n" +
            "\"isuf\": false,\n" +
            "\"style\": {\n" +
            "\"font\": \"微软雅黑\",\n" +
            "\"font-size\": \"12px\",\n" +
            "\"font-weight\": \"initial\",\n" +
            "\"height\": \"40px\",\n" +
            "\"left\": \"20px\",\n" +
            "\"modulewidth\": 0.6,\n" +
            "\"text-align\": \"left\",\n" +
            "\"top\": \"5px\",\n" +
            "\"width\": \"130px\"\n" +
            "},\n" +
            "\"subtype\": \"Code128\",\n" +
            "\"title\": \"最大体积\",\n" +
            "\"titleStyle\": {\n" +
            "\"width\": \"60px\"\n" +
            "},\n" +
            "\"type\": \"Text\",\n" +
            "\"unique_id\": \"volume\",\n" +
            "\"value\": \"\",\n" +
            "\"valuetype\": \"\",\n" +
            "\"visible\": false\n" +
            "}, {\n" +
            "\"colspanline\": 3,\n" +
            "\"dataField\": \"{weight}\",\n" +
            "\"forcevisible\": false,\n" +
            "\"iscanedit\": true,\n" +
            "\"isuf\": false,\n" +
            "\"style\": {\n" +
            "\"font\": \"微软雅黑\",\n" +
            "\"font-size\": \"12px\",\n" +
            "\"font-weight\": \"initial\",\n" +
            "\"height\": \"20px\",\n" +
            "\"left\": \"122px\",\n" +
            "\"modulewidth\": 0.6,\n" +
            "\"text-align\": \"left\",\n" +
            "\"top\": \"80px\",\n" +
            "\"width\": \"108px\"\n" +
            "},\n" +
            "\"subtype\": \"Code128\",\n" +
            "\"title\": \"最大重量\",\n" +
            "\"titleStyle\": {\n" +
            "\"width\": \"60px\"\n" +
            "},\n" +
            "\"type\": \"Text\",\n" +
            "\"unique_id\": \"weight\",\n" +
            "\"value\": \"\",\n" +
            "\"valuetype\": \"\",\n" +
            "\"visible\": false\n" +
            "}, {\n" +
            "\"colspanline\": 3,\n" +
            "\"dataField\": \"{remark}\",\n" +
            "\"forcevisible\": false,\n" +
            "\"iscanedit\": true,\n" +
            "\"isuf\": false,\n" +
            "\"style\": {\n" +
            "\"font\": \"微软雅黑\",\n" +
            "\"font-size\": \"12px\",\n" +
            "\"font-weight\": \"initial\",\n" +
            "\"height\": \"20px\",\n" +
            "\"left\": \"122px\",\n" +
            "\"modulewidth\": 0.6,\n" +
            "\"text-align\": \"left\",\n" +
            "\"top\": \"80px\",\n" +
            "\"width\": \"108px\"\n" +
            "},\n" +
            "\"subtype\": \"Code128\",\n" +
            "\"title\": \"备注\",\n" +
            "\"titleStyle\": {\n" +
            "\"width\": \"60px\"\n" +
            "},\n" +
            "\"type\": \"Text\",\n" +
            "\"unique_id\": \"remark\",\n" +
            "\"value\": \"\",\n" +
            "\"valuetype\": \"\",\n" +
            "\"visible\": false\n" +
            "}]}";

    /**
     * Turns a template into a flat list of print items and stores the page size on the shared
     * PrintMoble as a side effect. The template type selects both the JSON layout (1 for the
     * items/width/height shape, anything else for the headerItems/pageWidth/pageHeight shape) and
     * the item wrapper class. For example, parseTemplate(null, 2) parses DEFAULT_TEMPLATE2, sets
     * the paper size from 214 and 139.5, and returns 29 items with the seven borders first.
     */
    public List<PrintTemplateItem> parseTemplate(JSONObject info, int templateType) {
        // Filled in template order: border items first, then the main items. This order is the
        // order in which callers meet them.
        List<PrintTemplateItem> arrList = new ArrayList<>();
        // The template object itself, taken from whichever of the three sources below applies.
        JSONObject tobj;
        // A null info means no saved template, so a built-in string is used. A non-null info must
        // carry the template under the key template, in a form that depends on the type.
        if (info == null){
            String template;
            // Only 1 and 2 have their own defaults. Every other value, including 0 and negative
            // numbers, falls through to DEFAULT_TEMPLATE3.
            if (templateType == 1) {
                template = DEFAULT_TEMPLATE1;
            } else if (templateType == 2) {
                template = DEFAULT_TEMPLATE2;
            } else {
                template = DEFAULT_TEMPLATE3;
            }
            // The constant is parsed on each call, so every call gets a new JSONObject and the
            // built-in strings themselves are never changed.
            tobj = JSON.parseObject(template);
        }else if (templateType == 1) {
            // For type 1 the template is stored in info as a JSON string, so it is read as text
            // and parsed here.
            tobj = JSON.parseObject(JsonUtils.getStringItem(info, "template"));
        } else {
            // For every other type the template is already a nested JSON object inside info and is
            // used directly, with no second parse.
            tobj = JsonUtils.getJsonItem(info, "template");
        }

        JSONArray items;
        // Stays null for type 1, whose layout has no border section, so the border loop below does
        // not run for it.
        JSONArray borderitems = null;

        // The two layouts use different key names for size and items. Each branch reads the names
        // used by the matching built-in template.
        if (templateType == 1) {
            // For type 1 the size is read as doubles, so the built-in template gives height 50 and
            // width 75. These writes go to the static PrintMoble and remain in effect until the
            // next parse, whatever that parse returns.
            printMoble.mPaperHeight = JsonUtils.getDoubleItem(tobj, "height");
            printMoble.mPaperWidth = JsonUtils.getDoubleItem(tobj, "width");
            // The items array of a type 1 template. Its entries become PrintTemplateItem21 objects
            // below.
            items = JsonUtils.getJsonArray(tobj, "items");
        } else {
            // For the other types the size is read through getIntItem. Both built-in templates 2
            // and 3 supply pageWidth 214 and pageHeight 139.5.
            printMoble.mPaperHeight = JsonUtils.getIntItem(tobj, "pageHeight");
            printMoble.mPaperWidth =  JsonUtils.getIntItem(tobj, "pageWidth");
            // headerItems supplies the main items: 22 in built-in template 2 and 7 in built-in
            // template 3.
            items = JsonUtils.getJsonArray(tobj, "headerItems");
            // Template 3 has no borderItems key. The guard below checks for both null and size 0,
            // so either result just skips the border loop.
            borderitems = JsonUtils.getJsonArray(tobj, "borderItems");
        }

        //处理模板项
        PrintTemplateItem itemObj;
        // Border entries are always wrapped as PrintTemplateItem22, whatever the type. They are
        // added before any main item, so with built-in template 2 they take indices 0 to 6.
        if(borderitems != null && borderitems.size() > 0){
            for (int i = 0; i < borderitems.size(); i++) {
                // Each array element is handed to the wrapper as it comes. The wrapper class
                // decides how to read its style, position and border fields.
                itemObj = new PrintTemplateItem22(JsonUtils.getJsonArrayItem(borderitems, i));
                arrList.add(itemObj);
            }
        }
        // An empty or missing items array leads to the null return below, even if border items
        // were already added.
        if(items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Type 1 items are read with PrintTemplateItem21. All other types use
                // PrintTemplateItem22, the same class the borders use.
                if (templateType == 1) {
                    itemObj = new PrintTemplateItem21(JsonUtils.getJsonArrayItem(items, i));
                } else {

                    itemObj = new PrintTemplateItem22(JsonUtils.getJsonArrayItem(items, i));
                }
                // Counts for the built-in templates: type 1 gives 5 entries, type 2 gives 7
                // borders plus 22 header items for 29, and type 3 gives 7.
                arrList.add(itemObj);
            }
            // The returned list is a new ArrayList made for this call, so callers may change it
            // without affecting later parses.
            return arrList;
        }else{
            // A template with no items gives null, not an empty list, and any border items
            // collected are dropped with it. Callers must check for null. The paper size written
            // above stays set even here.
            return null;
        }
    }

    /**
     * Adds one template item to an ESC command buffer. The item's type checks run in the order
     * text, barcode, QR code, and the first match decides the command. An item that matches none
     * of them, such as a drawn line or border, adds nothing to the buffer.
     */
    public void appendEscCommand(EscCommand esc, PrintTemplateItem item, JSONObject info) {
        // getPrintText(info) fills in the item's data field from info, so the same item list can
        // be reused for many records with different info objects.
        if (item.isTextPrintItem()) {
            // Text, 1D barcode and QR commands all receive the same argument list: resolved text,
            // font size, x, y, width, height, alignment and bold. Each PrintMoble method decides
            // which of these it uses.
            printMoble.appendEscTextCommand(esc, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold());
        } else if (item.isBarCodePrintItem()) {
            // Barcode items are checked only after the text check fails, so an item that reports
            // both kinds prints as text.
            printMoble.appendEsc1DCommand(esc, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold());
        } else if (item.isQRCode()) {
            // QR codes come last. Any other item kind falls out of the chain without effect.
            printMoble.appendEscQRCommand(esc, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold());
        }
    }

    /**
     * TSC version of appendEscCommand, with one more branch that draws lines. isPP only reaches
     * the text command. The barcode, QR and line commands do not take it.
     */
    public void appendTscCommand(LabelCommand tsc, PrintTemplateItem item, JSONObject info, boolean isPP) {
        if (item.isTextPrintItem()) {
            // The text command is the only one here that takes isPP. The same argument is filled
            // by is80Label in appendTscRectCommand.
            printMoble.appendTscTextCommand(tsc, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold(), isPP);
        } else if (item.isBarCodePrintItem()) {
            // Same argument list as the ESC barcode call, with the item's own box as the barcode
            // area.
            printMoble.appendTsc1DCommand(tsc, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold());
        } else if (item.isQRCode()) {
            printMoble.appendTscQRCommand(tsc, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold());
        }else if(item.isDrawline()){

            // Line thickness is the border size cast to int, with 0 replaced by 1, then doubled. A
            // border size of 0.5, as in built-in template 2, casts to 0, becomes 1 and gives
            // thickness 2, and a size of 3 gives 6. The end point comes from getEndX and getEndY,
            // while the CPCL path adds width and height to the start.
            printMoble.appendTscLineCommand(tsc,((int)item.getBorderSize()==0?1:(int)item.getBorderSize()) * 2,item.getX(),item.getY(),item.getEndX(),item.getEndY());
        }
    }

    /**
     * Draws a label that is already resolved into a caller-given rectangle. Position and size come
     * from rect, while font size, alignment and bold still come from item. When isQrCode is false
     * the label goes out as text, with is80Label passed in the place the text command takes isPP.
     * When isQrCode is true it goes through the same command appendTscCommand uses for barcode
     * items.
     */
    public void appendTscRectCommand(LabelCommand tsc, PrintTemplateItem item, String label, boolean is80Label, Rect rect, boolean isQrCode) {
        // rect.width() and rect.height() are right minus left and bottom minus top. The text box
        // is placed at rect.left and rect.top, whatever x and y the item itself holds.
        if (isQrCode == false) {
            printMoble.appendTscTextCommand(tsc, label, item.getFontsize(), rect.left, rect.top, rect.width(), rect.height(), item.getTextAlign(), item.isFontBold(), is80Label);
        } else {
            // This branch has no is80Label argument, because the 1D command takes no flag of that
            // kind.
            printMoble.appendTsc1DCommand(tsc, label, item.getFontsize(), rect.left, rect.top, rect.width(), rect.height(), item.getTextAlign(), item.isFontBold());
        }
    }

    /**
     * CPCL version of the dispatch. The text, barcode, QR and line checks run in that order and
     * the first match wins. Line items here get their end point from the item's width and height,
     * not from getEndX and getEndY.
     */
    public void appendCpclCommand(PrintPP_CPCL cpcl, PrintTemplateItem item, JSONObject info) {
        if (item.isTextPrintItem()) {
            // The CPCL text command takes bold as an int, 1 for bold and 0 for normal, so the
            // boolean is turned into that flag here. The barcode and QR calls below still take the
            // boolean.
            printMoble.appendCpclTextCommand(cpcl, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold() ? 1 : 0 /*0或1 0:普通 1:粗体*/);
        } else if (item.isBarCodePrintItem()) {
            // Same argument list as the TSC barcode call, with the CPCL buffer as the target.
            printMoble.appendCpcl1DCommand(cpcl, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold());
        } else if (item.isQRCode()) {
            // Prints the resolved QR content to standard output before the command is built.
            // Because of this, getPrintText(info) is evaluated twice for each QR item.
            System.out.println("==================   qrcode = " + item.getPrintText(info));
            printMoble.appendCpclQRCommand(cpcl, item.getPrintText(info), item.getFontsize(), item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getTextAlign(), item.isFontBold());
        }else if(item.isDrawline()){
            // Uses the same thickness rule as the TSC branch: any size that casts to 0, such as 0
            // or 0.5, gives thickness 2. The end point is the start plus width and height. An item
            // at x 10, y 20 with width 100 and height 0 draws from (10, 20) to (110, 20), and a
            // zero-width item gives a vertical line.
            printMoble.appendCpclLineCommand(cpcl,((int)item.getBorderSize()==0?1:(int)item.getBorderSize()) * 2,item.getX(),item.getY(),item.getX()+item.getWidth(),item.getY() + item.getHeight());
        }
    }

    public byte[] getQRCodeCommand(String qrCode) {
        // Passes straight to the shared PrintMoble. This form leaves the QR width to PrintMoble.
        return printMoble.getQRCodeCommand(qrCode);
    }

    public byte[] getQRCodeCommand(String qrCode, int qrCodeWidth) {
        // Same as above, with the QR width chosen by the caller and passed through unchanged.
        return printMoble.getQRCodeCommand(qrCode, qrCodeWidth);
    }

    public int getWidth() {
        // Paper width from the last parseTemplate call, cast to int, which drops any fraction: a
        // stored width of 75.9 would report 75. Before any parse it reports whatever value
        // PrintMoble started with.
        return (int) printMoble.mPaperWidth;
    }

    public int getHeight() {
        // Paper height, handled the same way. Built-in template 1 stores 50 and reports 50, and a
        // stored height such as 139.5 would report 139.
        return (int) printMoble.mPaperHeight;
    }
}
