// Stand-in for the Seuic scanner SDK's DecodeInfo (a device SDK, not served): one read.
package com.seuic.scanner;

public class DecodeInfo {
    public String barcode;
    public String codetype;
}
