/*
 * Declares a class that holds no fields or methods.
 */
package cn.valririo.www.vo;

public class CashCouponPaySummary {
}
