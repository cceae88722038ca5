// Stand-in for the PrintPP CPCL library's PrintPP_CPCL (a printer vendor library, not served): a
// small working replacement that buffers one CPCL page, a command a line, in GBK.
package printpp.printpp_yt;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrintPP_CPCL {
    private static final Charset GBK = Charset.forName("GBK");
    private final List<byte[]> commands = new ArrayList<>();

    private void add(String line) {
        commands.add((line + "\n").getBytes(GBK));
    }

    /** Starts a page of the given size in dots, at 200 dpi. */
    public void pageSetup(int width, int height) {
        add("! 0 200 200 " + height + " 1");
        add("PAGE-WIDTH " + width);
    }

    /**
     * Text in the printer's font 24 (GBK), magnified size times; rotate is 0, 90, 180 or 270
     * degrees; bold 1 sets bold.
     */
    public void drawText(int x, int y, String text, int size, int rotate, int bold, boolean reverse, boolean underline) {
        add("SETMAG " + size + " " + size);
        add("SETBOLD " + bold);
        add("UNDERLINE " + (underline ? "ON" : "OFF"));
        add((rotate == 0 ? "TEXT" : "TEXT" + rotate) + " 24 0 " + x + " " + y + " " + text);
        if (reverse) {
            add("INVERSE-LINE " + x + " " + y + " " + x + " " + (y + 24 * size) + " 24");
        }
    }

    /**
     * A Code 128 barcode (type 0) filling width dots as near as whole bar units allow, height dots
     * tall; rotate other than 0 draws it vertically.
     */
    public void drawBarCode(int x, int y, String text, int type, int rotate, int width, int height) {
        int modules = 11 * (text.length() + 3) + 2;
        int unit = Math.max(1, width / modules);
        add((rotate == 0 ? "BARCODE" : "VBARCODE") + " 128 " + unit + " 1 " + height + " " + x + " " + y + " " + text);
    }

    /** A QR code, model 2, of cells unit dots wide; rotate other than 0 draws it vertically. */
    public void drawQrCode(int x, int y, String text, int rotate, int version, int unit) {
        add((rotate == 0 ? "BARCODE" : "VBARCODE") + " QR " + x + " " + y + " M 2 U " + unit);
        add("MA," + text);
        add("ENDQR");
    }

    public void drawBox(int lineWidth, int x0, int y0, int x1, int y1) {
        add("BOX " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + lineWidth);
    }

    /**
     * Ends the page: with a gap between labels (skip, in millimetres) the printer finds the next
     * label's start. horizontal 0 prints the page as laid out, the only layout played.
     */
    public void print(int horizontal, int skip) {
        if (skip > 0) {
            add("GAP-SENSE");
            add("FORM");
        }
        add("PRINT");
    }

    public List<byte[]> getCommand() {
        return commands;
    }

    public void clearCmd() {
        commands.clear();
    }
}
