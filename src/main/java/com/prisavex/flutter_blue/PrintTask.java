/*
 * Parses the JSON sent by a Flutter call into one PrintDetail per box and answers the call
 * straight away with whether parsing worked. Printing happens later in BluePrint3 and is reported
 * separately through reportError. isValidData tells addPrintTask whether to queue the task.
 */
package com.prisavex.flutter_blue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

class PrintTask {
    boolean isValidData = false;

    String name;
    String mac;
    private String printData;
    String textCode;
    ArrayList<PrintDetail> boxList = new ArrayList<>();

    private MethodChannel.Result result;
    private FlutterBluePlugin bluePlugin;

    PrintTask(String name, String mac, String printData, String textCode, MethodChannel.Result result, FlutterBluePlugin bluePlugin) {
        this.name = name;
        this.mac = mac;
        this.printData = printData;
        this.textCode = textCode;
        this.result = result;
        this.bluePlugin = bluePlugin;
        this.parseData();
    }

    private void parseData() {
        try {
            JSONObject boxInfo = JSON.parseObject(this.printData);
            // With a boxDex array, each element yields its own box. printData is parsed again for
            // each one, so every box gets an independent value object, and the element's keys
            // overwrite those in value. For value {boxno:1, gpcode:A} and boxDex
            // [{boxno:1},{boxno:2}], this makes two boxes with boxno 1 and 2, both with gpcode A.
            if (boxInfo.containsKey("boxDex") && boxInfo.getJSONArray("boxDex") != null) {
                List<JSONObject> boxDes = JSONArray.parseArray(boxInfo.getJSONArray("boxDex").toJSONString(), JSONObject.class);
                for (int i = 0; i < boxDes.size(); i++) {
                    JSONObject innerInfo = JSON.parseObject(this.printData);
                    JSONObject obj = innerInfo.getJSONObject("value");
                    obj.putAll(boxDes.get(i));
                    innerInfo.put("value", obj);
                    this.boxList.add(new PrintDetail(innerInfo));
                }
            } else {
                this.boxList.add(new PrintDetail(boxInfo));
            }
            // true only means parsing succeeded; print outcomes arrive later through reportError.
            this.result.success(true);
            this.isValidData = true;
        } catch (Exception ex) {
            // Any failure, such as bad JSON, a missing value object or a missing box field,
            // reports parse_error with the raw data, answers false and leaves the task invalid, so
            // addPrintTask does not queue it.
            uploadExceptionInfo(ex);
            this.result.success(false);
            this.isValidData = false;
        }
    }

    private void uploadExceptionInfo(Exception e) {
        JSONObject info = new JSONObject();
        info.put("status", "fail");
        info.put("type", "parse_error");
        info.put("error", e.getMessage());
        info.put("data", this.printData);
        bluePlugin.reportError(info.toJSONString(), 1000);
    }
}
