/*
 * Declares a class with no fields or methods, so it holds no data or behaviour of its own.
 */
package cn.valririo.www.vo;

public class TicketItemStandardPackage {
}
