package cn.valririo.www.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import cn.valririo.www.vo.ItemAttribute;

/** Amounts and times as the database stores them (text). */
public class AmountFormatter {

    /** A stored decimal; null or unreadable text reads as zero. */
    public static BigDecimal parseDecimal(String value) {
        return NumberUtil.parseDecimal(value);
    }

    public static String formatDateTime(Date date) {
        return DateUtil2.formatDateTime(date);
    }

    /** The cover picture of the product of the barcode, through the loader; the default picture without one. */
    public static void loadProductImage(com.android.volley.toolbox.NetworkImageView img, String barcode,
                                        com.android.volley.toolbox.ImageLoader loader) {
        img.setDefaultImageResId(common.DisplayUtil.getDefaultProductImage());
        img.setErrorImageResId(common.DisplayUtil.getDefaultProductImage());
        String path = null;
        for (cn.valririo.www.vo.SdkProductImage image : app.dao.ProductImageCache.getInstance()
                .queryImages("barcode=? AND isCover=1", new String[]{barcode})) {
            if (StringUtil.isNotEmpty(image.getPath())) {
                path = ImageUrlUtil.fixImagePath(image.getPath());
            }
        }
        img.setImageUrl(path == null ? null : api.ApiConfig.imageUrlPrefix + path, loader);
    }

    /** A stored amount; null or unreadable text reads as zero. */
    public static BigDecimal parseAmount(String value) {
        return NumberUtil.parseDecimal(value);
    }

    /** Writes each attribute's price text as an amount with two places; other texts stay. */
    public static void formatAttributes(List<ItemAttribute> attributes) {
        if (attributes == null) {
            return;
        }
        for (ItemAttribute attribute : attributes) {
            String value = attribute.getAttributeValue();
            if (value != null && value.trim().matches("-?\\d+(\\.\\d+)?")) {
                attribute.setAttributeValue(NumberUtil.formatAmount(NumberUtil.parseDecimal(value)));
            }
        }
    }

    /** The tags a product starts with when none are chosen: the catalogue marks none as default. */
    public static List<cn.valririo.www.vo.SdkProductAttribute> getDefaultTags(cn.valririo.www.mo.Product product) {
        return new java.util.ArrayList<>();
    }

    /** A view's name for the log: its id's resource name. */
    public static String viewName(android.view.View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    public static String format(BigDecimal amount) {
        return amount == null ? "" : NumberUtil.formatAmount(amount);
    }

    /** The discount rows of the pay summary: the whole-order discount, as what it takes off. */
    public static void addDiscountPayInfos(cn.leapad.valririo.checkout.discount.DiscountResult result,
                                           List<cn.valririo.www.mo.pay_data.PayInfoData> payInfoList, boolean editing) {
        BigDecimal off = checkout.CheckoutData.getTotalAmount().subtract(result.getTotalAmount());
        if (off.signum() != 0) {
            cn.valririo.www.mo.pay_data.PayInfoData info = new cn.valririo.www.mo.pay_data.PayInfoData();
            info.setName(cn.valririo.www.app.ManagerApp.getInstance().getString(cn.valririo.www.android_phone_pos.elc.R.string.pay_order_discount));
            info.setInfo(NumberUtil.format(checkout.CheckoutData.getDiscount()) + "%");
            info.setResult(off.negate());
            info.setType(0);
            info.setDiscountType(cn.leapad.valririo.checkout.vo.DiscountType.ENTIRE_DISCOUNT);
            payInfoList.add(info);
        }
    }

    /** The web order's figures on its ticket before it prints: where it came from, its number of the day, its shipping fee. */
    public static void applyWebOrder(cn.valririo.www.mo.Ticket ticket, cn.valririo.www.vo.web_order.ProductOrderAndItems webOrder) {
        ticket.setWebOriginalOrderSource(webOrder.getOrderSource());
        ticket.setDaySeq(webOrder.getDaySeq());
        if (webOrder.getShippingFee() != null) {
            ticket.getSdkTicket().setShippingFee(webOrder.getShippingFee());
        }
    }

    /** A stored text as it prints: no text prints as nothing, its line ends as LF. */
    public static String normalize(String text) {
        return text == null ? "" : text.replace("\r\n", "\n");
    }

    /** A stored name on one printed line: its line breaks become spaces. */
    public static String formatName(String name) {
        return normalize(name).replace('\n', ' ').trim();
    }
}
