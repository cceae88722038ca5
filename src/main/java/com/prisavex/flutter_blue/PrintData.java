/*
 * Accumulates command strings; getData returns everything added since the last clear or read and
 * starts a new empty buffer.
 */
package com.prisavex.flutter_blue;

class PrintData {
    private StringBuilder builder = new StringBuilder();

    void clear() {
        this.builder = new StringBuilder();
    }

    void add(String cmd) {
        builder.append(cmd);
    }

    String getData() {
        String data = this.builder.toString();
        this.builder = new StringBuilder();
        return data;
    }
}
