package common;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.android_phone_pos.activity.appointment.PicturePreviewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscount;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayAmountInputActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.payment.CouponSelectActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.payment.CustomerCardsActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.payment.MultiCodeCustomerActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.payment.PayActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.payment.PayCodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.payment.TerminalPayActivity;
import cn.valririo.www.android_phone_pos.activity.comm.PopMultiChoiceActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangOrdersActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopComboProductActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopPresetProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductAddActivity;
import cn.valririo.www.android_phone_pos.activity.checkZero.CheckZeroLogActivity;
import cn.valririo.www.android_phone_pos.activity.main.EditFunctionActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainMenuActivity;
import cn.valririo.www.android_phone_pos.activity.comm.DateTimeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.comm.SingleSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopBlindHandover;
import cn.valririo.www.android_phone_pos.activity.main.PopNoCodeProduct;
import cn.valririo.www.android_phone_pos.activity.main.PopProductDiscountActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.activity.product.CheckConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductAdjustPriceActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopSerialNumberInputActivity;
import cn.valririo.www.android_phone_pos.activity.product.ColorSizeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProductColorSize;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductProperty;
import cn.valririo.www.vo.SdkSupplier;

/**
 * Opens the app's screens, one member per screen, with the request code the opener's
 * onActivityResult reads. The members after "Screens of the larger program" stand for screens
 * this code does not hold: they open nothing, or, where the caller reads the result, the plainest
 * screen that gives it.
 */
public class PayNavigator {
    private static final String ACTIVITY = "cn.valririo.www.android_phone_pos.activity.";

    private static Intent screen(Activity activity, String name) {
        return new Intent().setClassName(activity, ACTIVITY + name);
    }

    /** Starts an intent the caller built (its class named there). */
    public static void openActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** The checkout of the current cart; the result comes back on request 15. */
    public static void openCheckout(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CheckoutNewActivity.class), 15);
    }

    /** The checkout opened with the caller's extras (a deposit: receiveTheDeposit, prepayAmount, ...); request 15. */
    public static void goCheckout(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 15);
    }

    /** The whole-order discount pop-up (extra "discount", the discount now). */
    public static void openDiscountPage(Activity activity, BigDecimal discount) {
        Intent intent = new Intent(activity, PopCheckoutDiscount.class);
        intent.putExtra("discount", discount);
        activity.startActivityForResult(intent, 25);
    }

    /** An amount typed for a pay method (the offered amount first); it comes back as "amount" with its "payMethod". */
    private static void inputAmount(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount, String title, int requestCode) {
        Intent intent = new Intent(activity, PopPayAmountInputActivity.class);
        intent.putExtra("payMethod", payMethod);
        intent.putExtra("amount", amount);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A combined payment's amount for one method (request 217). */
    public static void openPayMethod(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal maxAmount) {
        inputAmount(activity, payMethod, amount, payMethod.getDisplayName(), 217);
    }

    public static void openPay(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal maxAmount) {
        inputAmount(activity, payMethod, amount, payMethod.getDisplayName(), 217);
    }

    public static void showPayAmountInput(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal maxAmount) {
        inputAmount(activity, payMethod, amount, payMethod.getDisplayName(), 217);
    }

    /** The cash tendered in a single payment (request 275: "useAmount"; change is what it exceeds the amount by). */
    public static void openOnlinePay(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal maxAmount, boolean single) {
        inputAmount(activity, payMethod, amount, payMethod.getDisplayName(), 275);
    }

    /** The points the customer pays with (request 17: "usePoint"). */
    public static void navigateToPoints(Activity activity, BigDecimal pointValue, long customerUid, BigDecimal total) {
        inputAmount(activity, null, pointValue.min(total), activity.getString(R.string.hys_customer_integral), 17);
    }

    public static void toPointExchange(Activity activity, BigDecimal points, String payName, BigDecimal total) {
        inputAmount(activity, null, points, payName, 17);
    }

    public static void showPointPay(Activity activity, BigDecimal usablePoint, BigDecimal maxPoint, BigDecimal amount) {
        inputAmount(activity, null, usablePoint.min(amount), activity.getString(R.string.hys_customer_integral), 17);
    }

    /** The deposit taken now (request 296: "curerentAmount"). */
    public static void toPrepayAmountInput(Activity activity, BigDecimal amount, BigDecimal total, String title) {
        inputAmount(activity, null, amount, title, 296);
    }

    /** The ticket's remark (and, for 1058, its mark number), on the request given. */
    public static void openRemarkInput(Activity activity, String remark, int requestCode) {
        Intent intent = new Intent(activity, PopRemarkAndMarkNoActivity.class);
        intent.putExtra("intent_type", 2);
        intent.putExtra("intent_remark", remark);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The sale's guiders chosen from the store's (request 41: "sdkGuiders"; "target" as given). */
    public static void openGuiderSelect(Activity activity, List<SdkGuider> guiders, boolean single, int target, Object extra) {
        ArrayList<SdkGuider> items = new ArrayList<>(AppState.sdkGuiders);
        String[] names = new String[items.size()];
        boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
            checked[i] = guiders != null && guiders.contains(items.get(i));
        }
        openChoice(activity, items, names, checked, "sdkGuiders", target, 41);
    }

    /** The ticket's tags chosen from the store's (request 225: "userTicketTagList"; "target" as given). */
    public static void openExtSelect(Activity activity, List<SyncUserTicketTag> chosen, int target) {
        ArrayList<SdkProductProperty> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        boolean[] checked = new boolean[AppState.userTicketTags.size()];
        for (SyncUserTicketTag tag : AppState.userTicketTags) {
            SdkProductProperty property = new SdkProductProperty();
            property.setUid(tag.getUid());
            property.setGroupUid(tag.getGroupUid());
            property.setName(tag.getName());
            for (SyncUserTicketTag one : chosen) {
                checked[items.size()] |= one.getUid() == tag.getUid();
            }
            items.add(property);
            names.add(tag.getName());
        }
        openChoice(activity, items, names.toArray(new String[0]), checked, "userTicketTagList", target, 225);
    }

    private static void openChoice(Activity activity, ArrayList<? extends java.io.Serializable> items, String[] names, boolean[] checked, String resultKey, int target, int requestCode) {
        Intent intent = new Intent(activity, PopMultiChoiceActivity.class);
        intent.putExtra("items", items);
        intent.putExtra("names", names);
        intent.putExtra("checked", checked);
        intent.putExtra("resultKey", resultKey);
        intent.putExtra("target", target);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A product's detail page (extra "product"); the edited line comes back on request 9. */
    public static void openProductDetail(Activity activity, Intent intent) {
        if (intent.getComponent() == null) {
            intent.setClass(activity, ProductDetailActivity.class);
        }
        activity.startActivityForResult(intent, 9);
    }

    public static void openProductDetail(Activity activity, Product product) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("product", product);
        openProductDetail(activity, intent);
    }

    /** A cart line's detail page; "position" is the line's place in the cart. */
    public static void openProductDetail(Activity activity, Product product, int position) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", position);
        openProductDetail(activity, intent);
    }

    /** The manual discount of a line (extra "product"); the discounted line comes back on request 13. */
    public static void toProductDiscount(Activity activity, Product product) {
        Intent intent = new Intent(activity, PopProductDiscountActivity.class);
        intent.putExtra("product", product);
        activity.startActivityForResult(intent, 13);
    }

    /** The stock-check editor of a product (request 22). */
    public static void goToProductCheck(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 22);
    }

    /**
     * The flow-out editor of a product (request 22: its edited line comes back where the main
     * screen takes the quantity editors' lines; 18 is the product picker's answer).
     */
    public static void startPopActivity(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 22);
    }

    /** The blind-handover amount (request 94). */
    public static void goToHandoverSelect(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PopBlindHandover.class), 94);
    }

    /** A product without a barcode, sold at a typed price (request 14). */
    public static void goToProductAdd(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PopNoCodeProduct.class), 14);
    }

    /** The category choice (request 21). */
    public static void openChooseCategory(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 21);
    }

    /** The product picker for a code that matches several products (request 8). */
    public static void openPopProductSelect(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 8);
    }

    /** The table choice for a hung order (request 16). */
    public static void openHangTable(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 16);
    }

    /** The customer's detail page (request 27). */
    public static void goToCustomerDetail(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 27);
    }

    /** A product's images, full size, from the one at position. */
    public static void toProductImages(Activity activity, Product product, int position) {
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    // Screens of the larger program that this code does not hold.

    /** One choice of the items; the position chosen comes back on request 75 (extra "defaultPosition"). */
    public static void startSelectActivity(Activity activity, String title, String[] items, int selectedIndex, boolean showCancel) {
        Intent intent = new Intent(activity, SingleSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("defaultPosition", selectedIndex);
        intent.putExtra("showCancel", showCancel);
        activity.startActivityForResult(intent, 75);
    }

    /** A colour (type 1) or size (type 2) of a clothing style's list; the choice comes back on request 181. */
    public static void startColorSizeSelect(Activity activity, int type, java.util.ArrayList<SdkProductColorSize> choices, SdkProductColorSize selected) {
        String[] names = new String[choices.size()];
        int selectedIndex = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).getName();
            if (selected != null && names[i].equals(selected.getName())) {
                selectedIndex = i;
            }
        }
        Intent intent = new Intent(activity, ColorSizeSelectActivity.class);
        intent.putExtra("title", activity.getString(type == 1 ? R.string.color_select : R.string.size_select));
        intent.putExtra("items", names);
        intent.putExtra("defaultPosition", selectedIndex);
        intent.putExtra("intentType", type);
        intent.putExtra("intentList", choices);
        activity.startActivityForResult(intent, 181);
    }

    /** A day between minDate and maxDate (yyyy-MM-dd) and a time; they come back on request 289 ("defaultDate", "startTime"). */
    public static void goDateTimeSelect(Activity activity, String date, String startTime, String endTime, String minDate, String maxDate) {
        Intent intent = new Intent(activity, DateTimeSelectActivity.class);
        intent.putExtra("defaultDate", date);
        intent.putExtra("startTime", startTime);
        intent.putExtra("minDate", minDate);
        intent.putExtra("maxDate", maxDate);
        activity.startActivityForResult(intent, 289);
    }

    /** The main menu; the chosen entry's code comes back on request 7 (extra "menu"). */
    public static void openMenu(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MainMenuActivity.class), 7);
    }

    public static void openLogin(Activity activity) {
    }

    public static void openWelcome(Activity activity) {
    }

    public static void openAuthPage(Activity activity) {
    }

    public static void openCameraMode(Activity activity) {
    }

    public static void openScannerMode(Activity activity) {
    }

    public static void openRfidMode(Activity activity) {
    }

    public static void openScan(Activity activity) {
    }

    public static void openScanPage(Activity activity) {
    }

    public static void openSearch(Activity activity) {
    }

    public static void openFind(Activity activity) {
    }

    public static void openCategory(Activity activity) {
    }

    public static void openCaseProduct(Activity activity, Product product) {
    }

    public static void openProductEdit(Activity activity, Product product) {
    }

    public static void toProductQuantity(Activity activity, Product product) {
    }

    public static void openProductSelect(Activity activity, Product product) {
    }

    public static void openTagProduct(Activity activity, Product product, Object tagType) {
    }

    /** The lines of the combo chosen (sellingData.selectedComboGroup), put in the cart from there. */
    public static void openComboProduct(Activity activity, String name, Object products, BigDecimal price, BigDecimal maxPrice, int position, Object selected) {
        activity.startActivity(new Intent(activity, PopComboProductActivity.class));
    }

    /** The discard editor of a product; the line comes back on request 108. */
    public static void openDiscardProduct(Activity activity, Product product) {
        Intent intent = new Intent(activity, PopProductDiscardActivity.class);
        intent.putExtra("product", product);
        activity.startActivityForResult(intent, 108);
    }

    /** The new price of an adjust-price line; the line comes back on request 108, as the list's editors' do. */
    public static void startAdjustPrice(Activity activity, Product product) {
        activity.startActivityForResult(new Intent(activity, PopProductAdjustPriceActivity.class).putExtra("product", product), 108);
    }

    /** The serial numbers of a flow-out line; the line comes back on request 311. */
    public static void startSnInput(Activity activity, Product product) {
        activity.startActivityForResult(new Intent(activity, PopSerialNumberInputActivity.class).putExtra("product", product), 311);
    }

    /** The stock check's confirm for a category (-999: all); confirmed, it answers request 23. */
    public static void openCheckConfirm(Activity activity, long checkCount) {
        activity.startActivityForResult(new Intent(activity, CheckConfirmActivity.class).putExtra("categoryUid", checkCount), 23);
    }

    /** The zero check's confirm, its log's confirm form; confirmed, it answers request 92. */
    public static void openCheckZeroConfirm(Activity activity, int checkCount) {
        activity.startActivityForResult(new Intent(activity, CheckZeroLogActivity.class).putExtra("confirm", true), 92);
    }

    /** The flow out's confirm; confirmed, it answers request 92, where the main screen leaves the flow out. */
    public static void startFlowOutConfirm(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FlowOutConfirmActivity.class), 92);
    }

    public static void startFlowOutPrompt(Activity activity) {
    }

    public static void openFlowRequest(Activity activity) {
    }

    public static void openDiscountPage(Activity activity, boolean entire) {
    }

    /** The sale's customer's coupons (request 201: those taken are the sale's promotionCoupons). */
    public static void openCoupon(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CouponSelectActivity.class), 201);
    }

    public static void openCustomer(Activity activity, Object customer) {
    }

    /** The cloud's customer search; the customer chosen goes on the sale (request 27). */
    public static void goToCustomerSearch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CustomerSearchActivity.class), 27);
    }

    public static void openVip(Activity activity) {
    }

    public static void openPayment(Activity activity) {
    }

    public static void openTransfer(Activity activity, Object data) {
    }

    public static void openRefundPage(Activity activity) {
    }

    /**
     * The refund of a finished sale (request 57: RESULT_OK once it is refunded): the plainest
     * refund screen over the sale's lines still to refund (refunded: the money refunded so far,
     * remainingAmount: what is left of the sale's).
     */
    public static void toRefund(Activity activity, cn.valririo.www.mo.Ticket ticket, BigDecimal refunded, BigDecimal remainingAmount) {
        Intent intent = new Intent(activity, cn.valririo.www.android_phone_pos.activity.history.HistoryRefundActivity.class);
        intent.putExtra("sellTicketUid", ticket.getSdkTicket().getUid());
        intent.putExtra("totalAmount", refunded);
        intent.putExtra("remainingAmount", remainingAmount);
        activity.startActivityForResult(intent, 57);
    }

    public static void openHandover(Activity activity) {
    }

    public static void openShift(Activity activity) {
    }

    public static void openRegister(Activity activity) {
    }

    public static void openStatistics(Activity activity) {
    }

    public static void openReport(Activity activity) {
    }

    public static void openOrderList(Activity activity) {
    }

    public static void openNotice(Activity activity) {
    }

    public static void openSuggest(Activity activity) {
    }

    public static void openSort(Activity activity) {
    }

    public static void openSettings(Activity activity) {
    }

    public static void openPrintSetting(Activity activity) {
    }

    public static void openPrintConfig(Activity activity) {
    }

    public static void openPage(Activity activity, Object page) {
    }

    public static void toCount(Activity activity, Object data, int scope) {
    }

    /** The keyword search over the products (of categoryUid, -999 all); the product comes back on request 18. */
    public static void toSearch(Activity activity, long categoryUid, int searchType) {
        Intent intent = new Intent(activity, ProductSearchActivity.class);
        intent.putExtra("categoryUid", categoryUid);
        activity.startActivityForResult(intent, 18);
    }

    /** A new product for an unknown code (data); saved, it comes back with its price on request 11. */
    public static void toInputData(Activity activity, String data) {
        Intent intent = new Intent(activity, PopProductAddActivity.class);
        intent.putExtra("barcode", data);
        activity.startActivityForResult(intent, 11);
    }

    /** The pick among the cart lines in sellingData.hangItems (request 170). */
    public static void toProductChoice(Activity activity, Object product) {
        Intent intent = new Intent(activity, PopPresetProductSelectActivity.class);
        intent.putExtra("preBarcode", ((Product) product).getSdkProduct().getBarcode());
        activity.startActivityForResult(intent, 170);
    }

    /** The table (and remark) the sale is hung on, set in sellingData for confirmHangTable. */
    public static void toHang(Activity activity, Object table) {
        openHangTable(activity, new Intent(activity, HangTableActivity.class));
    }

    /** The hung orders of this till: one taken back (merged on resume) or added to (result 440), request 50. */
    public static void toHangOrders(Activity activity) {
        activity.startActivityForResult(new Intent(activity, HangOrdersActivity.class), 50);
    }

    /** Reads the hung orders from the database; result 176 when there are some (request 176). */
    public static void toHangOrderQuery(Activity activity) {
        activity.startActivityForResult(new Intent(activity, HangOrdersActivity.class).putExtra("query", true), 176);
    }

    public static void toSelfOrders(Activity activity, boolean autoHang) {
    }

    public static void toTakeout(Activity activity) {
    }

    public static void toMessages(Activity activity) {
    }

    public static void toComments(Activity activity) {
    }

    public static void toNotices(Activity activity) {
    }

    public static void toNetStatus(Activity activity) {
    }

    public static void toDiscountRules(Activity activity) {
    }

    /** The list of the discard (request 109) or adjust-price (mode 12, request 110) mode. */
    public static void toEditFunction(Activity activity) {
        activity.startActivityForResult(new Intent(activity, EditFunctionActivity.class), AppState.session.mode == 12 ? 110 : 109);
    }

    public static void toFlowFunction(Activity activity) {
    }

    public static void toPhotoPicker(Activity activity, Intent intent) {
    }

    public static void toSerialNumberInput(Activity activity, Intent intent) {
    }

    public static void toProductSnEdit(Activity activity, Product product) {
    }

    public static void toProductBatch(Activity activity, Product product, int isFromStock) {
    }

    public static void toProductBatch(Activity activity, Product product, int isFromStock, boolean addProduct) {
    }

    public static void toSupplierChoose(Activity activity, SdkSupplier supplier) {
    }

    public static void toSupplierSelect(Activity activity, SdkSupplier supplier, long productUid, long supplierUid, String tagFrom) {
    }

    public static void toDatePicker(Activity activity, int type, String title, Object selected) {
    }

    public static void toSingleChoiceWithExtra(Activity activity, String title, String[] items, int selectedIndex, boolean showCancel, Intent extra) {
    }

    public static void toProductStock(Activity activity, Product product) {
    }

    public static void toGuiderChoose(Activity activity, Intent intent) {
    }

    public static void toNumberInput(Activity activity, int type, String number, String title) {
    }

    public static void toRemark(Activity activity, String remark, int type) {
    }

    public static void toProductEdit(Activity activity, Intent intent) {
    }

    public static void toShoppingCard(Activity activity, Product product) {
    }

    public static void toWholesaleGift(Activity activity, Product product) {
    }

    public static void toGiftQty(Activity activity, Product product, BigDecimal giftQty) {
    }

    // The checkout's screens of the larger program that this code does not hold.

    private static void toTerminal(Activity activity, String kind, SdkCustomerPayMethod payMethod, BigDecimal amount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TerminalPayActivity.class).putExtra("kind", kind)
                .putExtra("payMethod", payMethod).putExtra("amount", amount), requestCode);
    }

    /** The online payment's card swiped on the till's card terminal (request 389: RESULT_OK once paid). */
    public static void toSwipeCard(Activity activity) {
        toTerminal(activity, "card", checkout.CheckoutData.getOnlinePayMethod(), checkout.CheckoutData.getOnlinePayAmount(), 389);
    }

    /** The Adyen terminal's payment (request 2022: "surcharge", "localOrderNo"). */
    public static void toAdyenPay(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount) {
        toTerminal(activity, "adyen", payMethod, amount, 2022);
    }

    /** The AllInHK terminal's payment (request 389: RESULT_OK once paid). */
    public static void toAllInHkPay(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount) {
        toTerminal(activity, "allInHk", payMethod, amount, 389);
    }

    /** The online payment of the amount, on the online pay screen (request 378: RESULT_OK with its "paymentPayResponse" once paid). */
    public static void toPayMethod(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean single) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("payMethod", payMethod).putExtra("amount", amount), 378);
    }

    /** The payer's code for an online pay method (request 220: "data", with "payMethod" and "amount"). */
    public static void openPayDialog(Activity activity, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean single) {
        activity.startActivityForResult(new Intent(activity, PayCodeActivity.class).putExtra("payMethod", payMethod).putExtra("amount", amount), 220);
    }

    /** One of the customer's shopping cards (request 233: "shoppingCardSelect"). */
    public static void openShoppingCardPicker(Activity activity, List<?> cards, Object selected) {
        activity.startActivityForResult(new Intent(activity, CustomerCardsActivity.class).putExtra("kind", "shoppingCards")
                .putExtra("cards", new ArrayList<>(cards)), 233);
    }

    /** The customer's prepaid card that pays the amount (request 217: the "payMethod" and its "amount"). */
    public static void openPrepaidPay(Activity activity, SdkCustomerPayMethod payMethod, String amount, Object card, boolean appointment) {
        activity.startActivityForResult(new Intent(activity, CustomerCardsActivity.class).putExtra("kind", "prepaidCards")
                .putExtra("payMethod", payMethod).putExtra("amount", amount), 217);
    }

    public static void showPayRedirect(Activity activity) {
    }

    public static void toCustomerAuth(Activity activity, Object customer, int authType) {
    }

    /** The customer of a travel pay code (request 405: "data", the customer, or none). */
    public static void openMultiCodeCustomer(Activity activity, Object customer) {
        activity.startActivityForResult(new Intent(activity, MultiCodeCustomerActivity.class).putExtra("customer", (java.io.Serializable) customer), 405);
    }

    public static void goHome(Activity activity) {
    }
}
