/*
 * Maps numeric service error codes to prebuilt ErrorResult entries, held by one instance created
 * on first use. The constructor fills the table once through initData. getErrorResult reads the
 * table and builds a generic result for any code missing from it.
 */
package com.lk361.flutter_plugin_amp;

import java.util.HashMap;

public class ErrorManager {

    /**
     * Created by the first instance() call and reused afterwards.
     */
    static ErrorManager _instance;

    HashMap<Integer, ErrorResult> errorMap = new HashMap();

    /**
     * The private constructor leaves this as the only way to get the table; the first call builds
     * all entries.
     */
    static ErrorManager instance(){
        if(_instance == null) {
            _instance = new ErrorManager();
        }
        return _instance;
    }

    private ErrorManager() {
        initData();
    }
    /**
     * Adds 22 codes. Each is stored under the same number it carries, so a lookup key always
     * matches the entry's code. Putting the same code twice would keep only the later entry.
     */
    void initData() {
        ErrorResult errorResult;
        errorResult = new ErrorResult(1, "服务器内部错误", "该服务响应超时或系统内部错误，请留下联系方式");
        errorMap.put(1, errorResult);
        errorResult = new ErrorResult(8, "上传内容超过8M", "Post上传数据不能超过8M");
        errorMap.put(8, errorResult);
        errorResult = new ErrorResult(101, "AK参数不存在", "请求消息没有携带AK参数");
        errorMap.put(101, errorResult);
        errorResult = new ErrorResult(102, "MCODE参数不存在，mobile类型mcode参数必需", "对于Mobile类型的应用请求需要携带mcode参数，该错误码代表服务器没有解析到mcode");
        errorMap.put(102, errorResult);
        errorResult = new ErrorResult(200, "APP不存在，AK有误请检查再重试", "根据请求的ak，找不到对应的APP");
        errorMap.put(200, errorResult);
        // Code 201 has an empty detail text.
        errorResult = new ErrorResult(201, "APP被用户自己禁用，请在控制台解禁", "");
        errorMap.put(201, errorResult);
        errorResult = new ErrorResult(202, "APP被管理员删除", "恶意APP被管理员删除");
        errorMap.put(202, errorResult);
        errorResult = new ErrorResult(203, "APP类型错误", "当前API控制台支持Server(类型1), Mobile(类型2, 新版控制台区分为Mobile_Android(类型21)及Mobile_IPhone（类型22））及Browser（类型3），除此之外其他类型认为是APP类型错误");
        errorMap.put(203, errorResult);
        errorResult = new ErrorResult(210, "APP IP校验失败 ", "在申请SERVER类型应用的时候选择IP校验，需要填写IP白名单，如果当前请求的IP地址不在IP白名单或者不是0.0.0.0/0就认为IP校验失败");
        errorMap.put(210, errorResult);
        errorResult = new ErrorResult(211, "APP SN校验失败", "SERVER类型APP有两种校验方式IP校验和SN校验，当用户请求的SN和服务端计算出来的SN不相等的时候提示SN校验失败");
        errorMap.put(211, errorResult);
        errorResult = new ErrorResult(220, "APP Referer校验失败", "浏览器类型的APP会校验referer字段是否存且切在referer白名单里面，否则返回该错误码");
        errorMap.put(220, errorResult);
        errorResult = new ErrorResult(230, "APP Mcode码校验失败", "服务器能解析到mcode，但和数据库中不一致，请携带正确的mcode");
        errorMap.put(230, errorResult);
        errorResult = new ErrorResult(240, "APP 服务被禁用", "用户在API控制台中创建或设置某APP的时候禁用了某项服务");
        errorMap.put(240, errorResult);
        errorResult = new ErrorResult(250, "用户不存在", "根据请求的user_id, 数据库中找不到该用户的信息，请携带正确的user_id");
        errorMap.put(250, errorResult);
        errorResult = new ErrorResult(251, "用户被自己删除", "该用户处于未激活状态");
        errorMap.put(251, errorResult);
        errorResult = new ErrorResult(252, "用户被管理员删除", "恶意用户被加入黑名单");
        errorMap.put(252, errorResult);
        errorResult = new ErrorResult(260, "服务不存在", "服务器解析不到用户请求的服务名称");
        errorMap.put(260, errorResult);
        errorResult = new ErrorResult(261, "服务被禁用", "该服务已下线");
        errorMap.put(261, errorResult);
        errorResult = new ErrorResult(301, "永久配额超限，限制访问 ", "配额超限，如果想增加配额请联系我们");
        errorMap.put(301, errorResult);
        errorResult = new ErrorResult(302, "天配额超限，限制访问", "配额超限，如果想增加配额请联系我们");
        errorMap.put(302, errorResult);
        errorResult = new ErrorResult(401, "当前并发量已经超过约定并发配额，限制访问", "并发控制超限，请控制并发量或联系我们");
        errorMap.put(401, errorResult);
        errorResult = new ErrorResult(402, "当前并发量已经超过约定并发配额，并且服务总并发量也已经超过设定的总并发配额，限制访问", "并发控制超限，请控制并发量或联系我们");
        errorMap.put(402, errorResult);
    }

    /**
     * A known code returns the same stored entry on every call. A miss such as 999 builds a new
     * ErrorResult(999, "未知定义错误") with the two-argument constructor and does not add it to the
     * table, so each later miss builds a fresh one.
     */
    ErrorResult getErrorResult(int code) {
        ErrorResult result = errorMap.get(code);
        if(result == null) {
            result = new ErrorResult(code, "未知定义错误");
        }
        return result;
    }
}
