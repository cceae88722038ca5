/*
 * Splits receipt text into rows by a width budget derived from dpi and font size. Characters that
 * TextUtils.isChinese accepts count as two units and all others as one. A lazily created shared
 * instance serves all callers.
 */
package com.prisavex.flutter_blue.print;

import java.util.ArrayList;
import java.util.List;

public class PosPrintTextUtils {
    private static PosPrintTextUtils _instance = null;

    public static PosPrintTextUtils getInstance() {
        if (_instance == null)
            _instance = new PosPrintTextUtils();
        return _instance;
    }

    /**
     * @param textInfo 打印内容
     * @param dpi      分辨率
     * @param fontSize 字体大小
     */
    public List<String> splitTextRow(String textInfo, int dpi, double fontSize) {
        int maxTextNum;
        List<String> textLines;
        // Example: dpi 384 with fontSize 1 gives 372/12 = 31, which the next line reduces to 30.
        maxTextNum = (int) ((dpi - 12) / (fontSize * 12));
        //取相应的可存放字数，超过21时减1
        maxTextNum = maxTextNum > 21 ? maxTextNum - 1 : maxTextNum;
        textLines = new ArrayList<String>();
        while (textInfo.length() > 0) {
            String texts = subString(textInfo, maxTextNum);
            // A row takes at least one character, even one wider than the budget.
            if (texts.isEmpty()) texts = textInfo.substring(0, 1);
            // The cut uses the untrimmed length, so trimming on the next line never feeds the
            // removed spaces back into the remaining text.
            textInfo = textInfo.substring(texts.length());
            textLines.add(texts.trim());
        }
        return textLines;
    }

    //按宽度截取开头部分，中文字符计2个宽度
    private String subString(String text, int maxText) {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        char[] chars = text.toCharArray();
        for (char c : chars) {
            if (TextUtils.isChinese(c)) {
                count = count + 2;
            } else {
                count = count + 1;
            }
            // "ab中文" with a budget of 3 stops at 中, where the count reaches 4, and returns "ab".
            if (count > maxText) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
