/*
 * Builds the print commands for a promotion coupon slip: the coupon name and a fixed coupon word
 * as title lines, a separator, then a text template whose placeholders are filled from the coupon,
 * the expiry date and the first code of the promotion code, split into lines that each end with
 * printer.lineEnd, and a closing separator.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 联合促销单
 */
public class AlliancePromotionReceipt extends PrintJob {
    private AlliancePromotionCode promotionCode;
    private AlliancePromotionCoupon coupon;
    private String expiryDate;

    public AlliancePromotionReceipt(AlliancePromotionCode promotionCode, AlliancePromotionCoupon coupon, String expiryDate) {
        this.promotionCode = promotionCode;
        this.coupon = coupon;
        this.expiryDate = expiryDate;
    }

    /**
     * Sets the inherited printer and a new PrintStatusTracker on each call before building, so the
     * title and separator helpers work with the printer passed in.
     */
    @Override
    public synchronized List<String> toPrintStrings(EscPrinter printer) {
        this.printer = printer;
        printUtil = new PrintStatusTracker(this.printer);

        List<String> commands = new ArrayList<>();

        commands.addAll(printUtil.getTitleLines(coupon.getName() + printer.lineEnd));
        commands.addAll(printUtil.getTitleLines("优惠券" + printer.lineEnd));
        commands.add(printUtil.getSeparatorLine());
        String templateStr = "商家名称：#{商家名称}\r\n" +
                "有效日期：#{有效日期}\r\n" +
                "商家地址：#{商家地址}\r\n" +
                "#{优惠券条码}\r\n"+
                "优惠券码：#{优惠券码}\r\n" +
                "如有任何问题请联系门店服务台\r\n" +
                "优惠券使用规则：\r\n" +
                "该券只能在有效期内购买商品时使用\r\n" +
                "该券不可分次使用";
        // String.replace throws NullPointerException on a null replacement, so the coupon's
        // company and address and the expiry date must be non-null.
        templateStr = templateStr.replace("#{商家名称}", coupon.getCompany());
        templateStr = templateStr.replace("#{有效日期}", expiryDate);
        templateStr = templateStr.replace("#{商家地址}", coupon.getAddress());
        // Carriage returns are stripped so that the split on "\n" below gives lines with no
        // trailing "\r". Each line then ends with printer.lineEnd instead.
        templateStr = templateStr.replace("\r","");
        templateStr = templateStr + printer.lineEnd+"GSKDL";
        // The barcode placeholder gets the first coupon code wrapped in fixed marker text; get(0)
        // throws IndexOutOfBoundsException when the code list is empty.
        templateStr = templateStr.replace("#{优惠券条码}", "####ABCD"+promotionCode.getPromotionCouponCodeList().get(0)+"DCBA####");
        templateStr = templateStr.replace("#{优惠券码}", promotionCode.getPromotionCouponCodeList().get(0));
        String[] strArr = templateStr.split("\n");
        for (String item : strArr){
            commands.add(item + printer.lineEnd);
        }
        // This removes the last line produced by the split. When printer.lineEnd contains "\n",
        // that line is the GSKDL text appended above.
        commands.remove(commands.size()-1);
        commands.add(printUtil.getSeparatorLine());
        return commands;
    }
}
