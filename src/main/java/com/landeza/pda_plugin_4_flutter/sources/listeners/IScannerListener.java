/*
 * Receives each scan outcome: the decoded text or an error message.
 */
package com.landeza.pda_plugin_4_flutter.sources.listeners;

public interface IScannerListener {
    void scanSuccess(String value);
    void scanError(String errorMsg);
}
