/*
 * Tests two helpers the label templates use: splitting text into rows, and reading numbers from
 * JSON with null treated as zero.
 */
package com.prisavex.flutter_blue.print;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Rules the label templates rest on: row splitting and reading template values. */
public class PrintTextAndJsonTest {
    /**
     * The timeout fails the test if splitting text too wide for the row never advances.
     */
    @Test(timeout = 5000)
    public void aRowTakesOneCharacterWhenNoneFitsTheWidth() {
        assertEquals(List.of("你", "好"), PosPrintTextUtils.getInstance().splitTextRow("你好", 30, 3.0));
    }

    @Test
    public void aKeyHoldingNullReadsAsZero() {
        JSONObject json = JSON.parseObject("{\"n\":null}");
        assertEquals(0L, JsonUtils.getLongItem(json, "n"));
        assertEquals(0.0, JsonUtils.getDoubleItem(json, "n"), 0);
        // The test expects plain "0", not "0.00", even though two decimals are asked for.
        assertEquals("0", JsonUtils.getDoubleItemString(json, "n", 2));
    }
}
