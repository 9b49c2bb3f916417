/*
 * Declares an empty final class with no members of its own.
 */
package cn.valririo.www.hardware.printer.oject;

public final class PrintPlaceholder {
}
