/*
 * Builds a TSPL command buffer for label printers. Each add method appends one command line ending
 * in CR LF, encoded in the receipt charset, so commands go out in the order they were called. The
 * enums carry the value each option writes into its command. getCommand returns the live buffer,
 * which Utils turns into bytes.
 */
package com.prisavex.flutter_blue.print;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * TSPL label commands, collected in order in a byte buffer. Sizes and gaps are millimetres,
 * positions dots.
 */
public class LabelCommand {

    public enum DIRECTION {
        FORWARD(0);
        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);
        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum RESPONSE_MODE {
        ON("ON");
        private final String value;

        RESPONSE_MODE(String value) {
            this.value = value;
        }
    }

    public enum BITMAP_MODE {
        OVERWRITE(0);
        private final int value;

        BITMAP_MODE(int value) {
            this.value = value;
        }
    }

    public enum BARCODETYPE {
        CODE128("128");
        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }
    }

    public enum READABEL {
        DISABLE(0);
        private final int value;

        READABEL(int value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0);
        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");
        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum FONTMUL {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8, MUL_9, MUL_10;

        /**
         * Multipliers 1 to 10 come from the constant's position, so MUL_2 writes 2.
         */
        int value() {
            return ordinal() + 1;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    private void addLine(String line) {
        // Every command line ends in CR LF. Text is encoded with EscCommand's charset, so Chinese
        // text in TEXT commands is sent in the same encoding as on receipts.
        add((line + "\r\n").getBytes(EscCommand.CHARSET));
    }

    public void addSize(int width, int height) {
        addLine("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        addLine("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addLine("DIRECTION " + direction.value + "," + mirror.value);
    }

    /** Has the printer report its status by itself. */
    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        addLine("SET RESPONSE " + mode.value);
    }

    public void addReference(int x, int y) {
        addLine("REFERENCE " + x + "," + y);
    }

    public void addTear(EscCommand.ENABLE enable) {
        // Writes the constant's name, so ON gives "SET TEAR ON".
        addLine("SET TEAR " + enable.name());
    }

    public void addCls() {
        addLine("CLS");
    }

    public void addPrint(int sets, int copies) {
        addLine("PRINT " + sets + "," + copies);
    }

    /** Feeds to the start of the next label. */
    public void addForm() {
        addLine("FORM");
    }

    /**
     * The bitmap scaled to width dots, its height in proportion, one bit a dot: 0 prints, 1 is left
     * blank; the dots ImageUtils prints on a receipt print here too.
     */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int width, Bitmap bitmap) {
        // The height scales with the width: a 200 by 100 bitmap at width 384 becomes 384 by 192.
        // The max keeps a very flat bitmap at least one row high.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Rows are padded to whole bytes: width 384 takes 48 bytes, and width 385 takes 49.
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < widthBytes * 8; col++) {
                if (ImageUtils.px2Byte(col, row, scaled) == 0) {
                    // Bit 7 of each byte is the leftmost dot; for example, column 10 sets 0x20 in
                    // byte 1 of its row.
                    data[row * widthBytes + col / 8] |= (byte) (0x80 >> (col % 8));
                }
            }
        }
        // The header gives the width in bytes and the height in rows. The raw bits follow without
        // quoting, and the empty line after them adds the CR LF that ends the command.
        add(("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode.value + ",")
                .getBytes(EscCommand.CHARSET));
        add(data);
        addLine("");
    }

    /** A barcode with narrow and wide bars of 2 dots. */
    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation, String content) {
        // For CODE128 at 10,20 with height 80 and DISABLE, this writes BARCODE
        // 10,20,"128",80,0,0,2,2,"…".
        addLine("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.value + ","
                + rotation.value + ",2,2,\"" + content + "\"");
    }

    public void addBox(int x, int y, int xEnd, int yEnd, int thickness) {
        addLine("BOX " + x + "," + y + "," + xEnd + "," + yEnd + "," + thickness);
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
        // Scales are written as 1 to 10 through value(), so MUL_1 keeps the font's own size.
        addLine("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xScale.value() + ","
                + yScale.value() + ",\"" + text + "\"");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
