// Stand-in for the Seuic scanner SDK's ScannerFactory (a device SDK, not served): the device has
// one scanner.
package com.seuic.scanner;

import android.content.Context;

public class ScannerFactory {
    private static final Scanner scanner = new Scanner();

    public static Scanner getScanner(Context context) {
        return scanner;
    }
}
