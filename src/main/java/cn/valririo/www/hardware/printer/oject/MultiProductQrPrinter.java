/*
 * Fills a label template for several products at once: a store name, the product count, the summed
 * amount and one QR token whose content joins each product's barcode. Each placeholder is replaced
 * only when the template holds it. template and products must be set before toPrintStrings runs.
 * The result is the filled template passed through applyFinalTokens, followed by the literal line
 * finish.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ScaleBarcodeUtil;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.rfid.EscPrinter;

/**
 * 多品一签二维码打印对象。
 * <p>
 * 将一组商品的二维码和聚合信息（总件数、总金额）填入模板占位符后生成打印指令，
 * 末尾附加 "finish" 标记。
 * </p>
 */
public class MultiProductQrPrinter extends LabelPrintBase {
    /** 多品一签模板字符串 */
    private String template;
    /** 商品列表 */
    private List<Product> products;
    /** 自定义店名（为空时使用默认店名） */
    private String shopName;

    /**
     * 将多品一签数据转换为打印字符串列表。
     *
     * @param printerCommander 打印机命令生成器
     * @return 打印指令列表，末尾包含 "finish" 标记
     */
    @Override
    public List<String> toPrintStrings(EscPrinter printerCommander) {
        List<String> lines = new LinkedList<>();
        String content = template;

        // 第一步：替换店名占位符
        if (content.contains("#{店名}")) {
            // A null login user gives an empty default name, and a non-empty shopName takes
            // precedence over it.
            SdkUser sdkUser = AppState.loginUser;
            String defaultShopName = sdkUser == null ? "" : sdkUser.getCompany();
            content = content.replace(
                    "#{店名}",
                    TextUtils.isEmpty(shopName) ? defaultShopName : shopName
            );
        }

        // 第二步：遍历商品列表，拼接二维码并累计总金额
        BigDecimal totalAmount = BigDecimal.ZERO;
        StringBuilder qrBuilder = new StringBuilder();
        // Barcodes are joined with CRLF only between items, so three products give two breaks and
        // none at the end, while amounts are summed. Example: 2.50, 1.00 and 4.00 give 7.50.
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            totalAmount = totalAmount.add(product.getAmount());
            qrBuilder.append(ScaleBarcodeUtil.buildBarcode(product, AppConfig.defaultBarcodeType));
            // 非最后一个商品之间换行分隔
            if (i != products.size() - 1) {
                qrBuilder.append("\r\n");
            }
        }

        // 替换总件数占位符
        if (template.contains("#{总件数}")) {
            // The count is the number of list entries, not a quantity field, so three entries
            // print 3.
            content = content.replace(
                    "#{总件数}",
                    products.size() + ""
            );
        }
        // 替换总金额占位符
        if (template.contains("#{总金额}")) {
            content = content.replace(
                    "#{总金额}",
                    NumberUtil.formatAmount(totalAmount)
            );
        }
        // 替换多品一签二维码占位符
        if (template.contains("#{多品一签二维码}")) {
            content = content.replace(
                    "#{多品一签二维码}",
                    "#QRC{" + qrBuilder + "}"
            );
        }

        lines.add(applyFinalTokens(content));
        // 标记打印结束
        lines.add("finish");
        return lines;
    }
}
