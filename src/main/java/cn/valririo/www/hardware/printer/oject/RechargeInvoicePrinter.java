/*
 * Prints an invoicing ticket: a centred title, two given text lines, a spacer, a centred scan
 * prompt and a QR token holding a recharge invoicing URL. The URL combines the API host, the
 * account of the logged-in user and the uid passed to the constructor.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.printer.config.AppState;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import res.GiftStringRes;

/**
 * 开票打印
 * <p>
 * 用于打印开票二维码的小票内容，包含标题、两行信息和开票二维码。
 * </p>
 */
public class RechargeInvoicePrinter extends PrintJob {
    /** 小票标题 */
    private String title;
    /** 第一行信息 */
    private String firstLine;
    /** 第二行信息 */
    private String secondLine;
    /** 开票链接中使用的 uid */
    private long uid;

    public RechargeInvoicePrinter(String title, String firstLine, String secondLine, long uid) {
        this.title = title;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.uid = uid;
    }

    /**
     * 构建扫码开票的完整 URL。
     *
     * @return 开票链接
     */
    public String buildRechargeUrl() {
        // AppState.loginUser must be non-null here. Example: uid 88 adds uid=88, and the URL
        // always ends with #/.
        return ApiConfig.host
                + "inv/recharge?account=" + AppState.loginUser.getAccount()
                + "&uid=" + uid + "#/";
    }

    @Override
    public List<String> toPrintStrings(EscPrinter printerCommander) {
        // The inherited fields must be set before the centerLines calls below use the tracker.
        printer = printerCommander;
        printUtil = new PrintStatusTracker(printerCommander);

        List<String> lines = new ArrayList<>();
        lines.addAll(printUtil.centerLines(title));
        lines.add(firstLine + printerCommander.lineEnd);
        lines.add(secondLine + printerCommander.lineEnd);
        lines.add(" " + printerCommander.lineEnd);
        lines.addAll(printUtil.centerLines(getResourceString(GiftStringRes.scan_code_for_invoicing)));
        lines.add("#QR{" + buildRechargeUrl() + "}");
        return lines;
    }
}
