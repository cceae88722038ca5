/*
 * Kinds of print job that a device reports through getPrintType. HPrinter starts as TICKET.
 */
package com.prisavex.flutter_blue.device;

enum PrintType {
    TAG,
    TICKET
}
