/*
 * Builds text label lines for a list of products, one label per product, each starting with an
 * optional centred store-name header shared by every label. The boolean options array selects
 * fields by index: store name, name, price, barcode text, barcode marker line, attributes, unit,
 * print time, shelf life, member price and remark. toPrintStrings must set the printer and status
 * tracker before buildLines, which measures and splits text through them. Each label ends with a
 * finish marker line and is repeated for its copies.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import res.GiftStringRes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProductListPrinter extends LabelPrintBase {
    private List<Product> products;
    private boolean[] options;
    private String footer;
    /**
     * When non-null, this value is printed as a quantity line on every label and turns off the
     * per-product copy repetition.
     */
    private BigDecimal quantity;

    public ProductListPrinter(List<Product> products, boolean[] options, String footer) {
        this.products = products;
        this.options = options;
        this.footer = footer;

        // Only the first product's uid and truncated quantity go into the inherited uid and cnt
        // fields, so the list must hold at least one product.
        uid = products.get(0).getSdkProduct().getUid();
        cnt = products.get(0).getQty().intValue();
    }

    public List<String> buildLines(int maxWith) {
        List<String> printLines = new LinkedList<String>();
        List<String> ssList = new LinkedList<String>();

        // Add store name	#店名
        if (options[0]) {
            // A name wider than maxWith is split over several lines; a shorter one is centred with
            // (maxWith - width) / 2 leading spaces. For example, width 20 on a 32-unit line gets 6
            // spaces.
            String companyName = AppState.loginUser == null ? "" : AppState.loginUser.getCompany();
            if (companyName != null && !companyName.equals("")) {
                int pix = StringUtil.printWidth(companyName, printer);
                if (pix > maxWith) {
                    ssList.addAll(printUtil.splitLines(companyName, maxWith));
                } else {
                    int spaceLen = (maxWith - pix) / 2;
                    StringBuffer sb = new StringBuffer(maxWith);
                    for (int i = 0; i < spaceLen; i++)
                        sb.append(" ");
                    sb.append(companyName);
                    ssList.add(sb.toString());
                }
            }
        }

        Logger.info("KKKKKKK");
        if (products != null && products.size() > 0) {
            Logger.info("KKKKKKK Products = " + products);
            int productCount = products.size();
            for (int j = 0; j < productCount; j++) {
                Product product = products.get(j);
                List<String> printList = new LinkedList<String>();
                SdkProduct sdkProduct = product.getSdkProduct();
                // Each label starts with a copy of the shared header lines.
                printList.addAll(ssList);

                // Add product name	#品名
                if (options[1]) {
                    printList.add(getResourceString(GiftStringRes.table_receipt_name) + " " + sdkProduct.getName());
                }

                // Add product price
                if (options[2]) {
                    // The price is rounded half-up to two decimals, so 3.145 prints 3.15.
                    printList.add(getResourceString(GiftStringRes.table_receipt_price) + " " + sdkProduct.getSellPrice().setScale(2, RoundingMode.HALF_UP));
                }

                if (quantity != null) {
                    printList.add(getResourceString(GiftStringRes.qty) + " " + quantity);
                }

                // Add product barcode	#条码
                if (options[3]) {
                    printList.add(getResourceString(GiftStringRes.barcode) + " " + sdkProduct.getBarcode());
                }

                if (options[4]) {
                    // The barcode goes on its own line between BR### markers, separate from the
                    // plain barcode text line.
                    printList.add("BR###" + sdkProduct.getBarcode() + "###");
                }

                // Print product attributes	#商品属性
                if (options[5]) {
                    String a1 = sdkProduct.getAttribute1();
                    String a2 = sdkProduct.getAttribute2();
                    // Attribute values of y or n, in any case, are dropped. The rest are joined
                    // with a comma, so red and L give red,L.
                    if (!(a1 == null) && (a1.equalsIgnoreCase("y") || a1.equalsIgnoreCase("n"))) {
                        a1 = null;
                    }
                    if (!(a2 == null) && (a2.equalsIgnoreCase("y") || a2.equalsIgnoreCase("n"))) {
                        a2 = null;
                    }
                    StringBuilder sb = new StringBuilder(10);

                    if (!StringUtil.isEmpty(a1) || !StringUtil.isEmpty(a2)) {
                        boolean mark = false;
                        if (!StringUtil.isEmpty(a1)) {
                            sb.append(a1);
                            mark = true;
                        }

                        if (!StringUtil.isEmpty(a2)) {
                            if (mark) {
                                sb.append(",");
                            }
                            sb.append(a2);
                        }
                    }

                    if (sb.length() > 0) {
                        printList.add(sb.toString());
                    }
                }

                // Add product unit	#单位
                if (options[6]) {
                    // In industry mode 9, a product unit name prints as 1 followed by that name,
                    // e.g. 1box. Otherwise, and in every other mode, the base unit's exchange
                    // quantity and name are printed when a base unit exists.
                    if (AppConfig.industryMode == 9) {
                        if (product.getProductUnitName() != null) {
                            printList.add(getResourceString(GiftStringRes.unit) + " " + 1 + product.getProductUnitName());
                        } else {
                            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                            if (baseUnit != null) {
                                printList.add(getResourceString(GiftStringRes.unit) + " " + NumberUtil.formatAmount(baseUnit.getExchangeQuantity()) + baseUnit.getSyncProductUnit().getName());
                            }
                        }
                    } else {
                        SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                        if (baseUnit != null) {
                            printList.add(getResourceString(GiftStringRes.unit) + " " + NumberUtil.formatAmount(baseUnit.getExchangeQuantity()) + baseUnit.getSyncProductUnit().getName());
                        }
                    }
                }


                // Add print time	#打印时间
                if (options[7]) {
                    printList.add(getResourceString(GiftStringRes.time_str) + " " + DateUtil2.getNowDateTimeStr());
                }

                if (options[8]) {
                    int shelfLife = sdkProduct.getShelfLife();
                    // Only a positive shelf life is printed.
                    if (shelfLife > 0) {
                        printList.add(ManagerApp.getInstance().getString(GiftStringRes.shelf_life, shelfLife));
                    }
                }

                if (options[9]) {
                    BigDecimal customerPrice = sdkProduct.getCustomerPrice();
                    // A missing or zero member price prints nothing.
                    if (customerPrice != null && customerPrice.compareTo(BigDecimal.ZERO) != 0) {
                        printList.add(ManagerApp.getInstance().getString(GiftStringRes.customer_price) + " " + NumberUtil.formatAmount(customerPrice));
                    }
                }

                if (options[10]) {
                    String remarkStr = sdkProduct.getDescription();
                    // An empty description prints the null_str resource text, and the remark is
                    // split to fit maxWith.
                    remarkStr = getResourceString(GiftStringRes.remark) + " " + (StringUtil.isEmpty(remarkStr) ? getResourceString(GiftStringRes.null_str) : remarkStr);
                    printList.addAll(printUtil.splitLines(remarkStr, maxWith));
                }

                // Add customized information	#自定义字符
                if (StringUtil.isNotEmpty(footer)) {
                    printList.add(footer);
                }

                printList.add("finish");
                printLines.addAll(printList);

                // Repeat the label for the remaining copies
                if (quantity == null) {
                    // Copies: a null qty means two copies in total, qty 3 adds two more copies,
                    // and qty 0 or less leaves one. intValue truncates, so 2.5 counts as 2.
                    int baseCount = product.getQty() == null ? 2 : product.getQty().intValue();
                    for (int i = 0; i < baseCount - 1; i++) {
                        List<String> tempForCount = new LinkedList<String>();
                        Iterator<String> itor = printList.iterator();
                        while (itor.hasNext()) {
                            tempForCount.add(itor.next());
                            if (tempForCount.equals("finish")) {
                                break;
                            }
                        }
                        printLines.addAll(tempForCount);
                    }
                }
            }
        }

        return printLines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(EscPrinter escPrinter) {
        this.printer = escPrinter;
        printUtil = new PrintStatusTracker(escPrinter);

        ArrayList<String> sl = new ArrayList<String>();
        // maxLineLen from the base class bounds the centring and line splitting.
        List<String> lines = buildLines(maxLineLen);
        sl.addAll(lines);
        return sl;
    }
}
