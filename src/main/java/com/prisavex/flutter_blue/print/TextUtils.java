package com.prisavex.flutter_blue.print;

public class TextUtils {
    /** True for a Han character, which prints two columns wide. */
    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
