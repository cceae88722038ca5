/*
 * Null-tolerant accessors over fastjson JSONObject values, returning fixed defaults such as "",
 * "0", 0 or false instead of failing when the key is absent. getRounding is also here, and its
 * behaviour depends on the shared static isHPrint flag. Not every accessor checks the object
 * itself for null, so a null object gets a default only where a null check is shown.
 */
package com.prisavex.flutter_blue.print;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonUtils {
    /**
     * Process-wide switch read by getRounding, so setting it changes rounding for every caller.
     */
    public static boolean isHPrint = false;

    public static boolean putItem(JSONObject json, String key, Object value) {
        // Boxed primitives are rebuilt from their string form before being stored, and every call
        // returns true.
        if (value instanceof String) {
            json.put(key, String.valueOf(value));
        } else if (value instanceof Boolean) {
            json.put(key, Boolean.valueOf(String.valueOf(value)));
        } else if (value instanceof Integer) {
            json.put(key, Integer.valueOf(String.valueOf(value)));
        } else if (value instanceof Long) {
            json.put(key, Long.valueOf(String.valueOf(value)));
        } else if (value instanceof Double) {
            json.put(key, Double.valueOf(String.valueOf(value)));
        } else {
            json.put(key, value);
        }
        return true;
    }

    public static String getStringItem(JSONObject json, String key) {
        if (json == null) {
            return "";
        }
        if (json.containsKey(key)) {
            String value = json.getString(key);
            if (value == null) {
                return "";
            } else {
                return value;
            }
        } else {
            return "";
        }
    }

    public static String getStringItemInt(JSONObject json, String key) {
        if (json == null) {
            return "0";
        }
        // A key that holds JSON null yields null here, because only an absent key maps to "0".
        if (json.containsKey(key)) {
            return json.getString(key);
        } else {
            return "0";
        }
    }

    public static String getStringItemString(JSONObject json, String key, String key1) {
        if (json == null) {
            return "0";
        }
        String value = "0";
        // key1 wins when both keys are set, and values of "" or "0" are skipped: {a:"5", b:"7"}
        // returns "7", while {a:"5", b:"0"} returns "5".
        if (json.containsKey(key)) {
            if (!android.text.TextUtils.isEmpty(json.getString(key)) && !json.getString(key).equals("0")) {
                value = json.getString(key);
            }
        }
        if (json.containsKey(key1)) {
            if (!android.text.TextUtils.isEmpty(json.getString(key1)) && !json.getString(key1).equals("0")) {
                value = json.getString(key1);
            }
        }
        return value;
    }

    public static int getIntItem(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        if (json.containsKey(key)) {
            // A missing key gives 0, and getIntValue also turns a JSON null into 0.
            return json.getIntValue(key);
        } else {
            return 0;
        }
    }

    public static String getIntItemString(JSONObject json, String key) {
        return String.valueOf(getIntItem(json, key));
    }

    public static long getLongItem(JSONObject json, String key) {
        if (json == null) {
            return 0L;
        }
        if (json.containsKey(key)) {
            return json.getLongValue(key);
        } else {
            return 0L;
        }
    }

    public static double getDoubleItem(JSONObject json, String key) {
        if (json == null) {
            return 0.00;
        }
        if (json.containsKey(key)) {
            return json.getDoubleValue(key);
        } else {
            return 0.00;
        }
    }

    public static String getDoubleItemString(JSONObject json, String key, long number) {
        if (json == null) {
            return "0";
        }
        if (json.containsKey(key)) {
            // The format follows the default locale and uses its grouping, so in an English locale
            // 1234.567 with number 2 becomes "1,234.57".
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits((int) number);
            return format.format(json.getDoubleValue(key));
        } else {
            return "0";
        }
    }

    public static Boolean getBooleanItem(JSONObject json, String key) {
        // Unlike most getters here, a null json throws NullPointerException, and a key holding
        // JSON null returns null rather than false.
        if (json.containsKey(key)) {
            return json.getBoolean(key);
        } else {
            return false;
        }
    }

    /**
     * 返回字符串中第一段连续数字
     */
    public static int getStringandInt(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        // Example: "abc123def45" gives 123. Content with no digits makes group throw
        // IllegalStateException, and a run of digits beyond int range makes parseInt throw.
        matcher.find();
        return Integer.parseInt(matcher.group());
    }

    public static JSONObject getJsonItem(JSONObject json, String key) {
        // Requires a non-null json, and an absent key returns null.
        if (json.containsKey(key)) {
            return json.getJSONObject(key);
        } else {
            return null;
        }
    }

    public static boolean containsKey(JSONObject json, String key) {
        if (json == null) {
            return false;
        }
        if (json.containsKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    public static JSONObject getJsonArrayItem(List<JSONObject> array, int index) {
        // An index past the end returns null instead of throwing, but a negative index still
        // throws from get.
        if (array.size() > index) {
            return array.get(index);
        } else {
            return null;
        }
    }

    public static JSONObject getJsonArrayItem(JSONArray array, int index) {
        // No bounds check here, unlike the List overload.
        return array.getJSONObject(index);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        if (json.containsKey(key)) {
            return json.getJSONArray(key);
        } else {
            return null;
        }
    }

    public static JSONObject convertToJSONObject(String string) {
        return JSON.parseObject(string);
    }

    public static String convertToString(JSONObject json) {
        if (json == null) {
            return "";
        }
        return json.toString();
    }

    /**
     * H 打印机时向上取整，否则四舍五入
     */
    public static int getRounding(double number) {
        if (isHPrint) {
            // Ceiling path: 2.1 gives 3 and -2.5 gives -2, because the int cast truncates toward
            // zero and one is added only when the cast fell below the number.
            int result = (int) number;
            return result < number ? result + 1 : result;
        }
        // Rounds half up: 2.5 gives 3 and 2.4 gives 2.
        return (int) Math.round(number);
    }

}
