/*
 * Keeps the till's in-memory list of hung orders (AppState.hangList) in step with the
 * pending-order tables of the local database. save writes a receipt and its lines as one unpaid
 * pending order, load rebuilds the whole list from those rows, and remove and deleteHangOrderTemp
 * drop an order from both places. getHangReceipts and updateOrderState look orders up by table uid
 * and by order number, and updateOrderState and load both set the show state of the table objects
 * held in AppState.restaurantAreas, which getTables hands out without copying them.
 */
package settings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dao.ProductDao;
import app.pendingorder.PendingOrderDao;
import app.pendingorder.PendingOrderItemDao;
import app.printer.config.AppState;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The hung (parked) orders of this till (AppState.hangList), by table and by order number; each
 * is kept in the database as an unpaid pending order with its lines.
 */
public class HangOrderRepo {

    /**
     * A receipt is added at most once, because the inner loop breaks at its first table whose uid
     * matches. Receipts with no table list are skipped, and the result is a new list, empty when
     * nothing matches.
     */
    public static List<HangReceipt> getHangReceipts(SdkRestaurantTable table) {
        List<HangReceipt> receipts = new ArrayList<>();
        for (HangReceipt receipt : AppState.hangList) {
            if (receipt.getSdkRestaurantTables() == null) {
                continue;
            }
            for (SdkRestaurantTable hungOn : receipt.getSdkRestaurantTables()) {
                if (hungOn.getUid() == table.getUid()) {
                    receipts.add(receipt);
                    break;
                }
            }
        }
        return receipts;
    }

    /** The order's state (2: hung on its table), which its tables show. */
    public static void updateOrderState(String orderNo, int state) {
        // Every receipt with this order number is updated, not only the first. A null orderNo
        // matches none, and a receipt without tables changes only its own state.
        for (HangReceipt receipt : AppState.hangList) {
            if (orderNo != null && orderNo.equals(receipt.getOrderNo())) {
                receipt.setState(state);
                if (receipt.getSdkRestaurantTables() != null) {
                    for (SdkRestaurantTable table : receipt.getSdkRestaurantTables()) {
                        table.setShowState(state);
                    }
                }
            }
        }
    }

    /**
     * The hung order the sale came from is paid: it leaves the hung orders and the database (one
     * taken back into the cart has left them already). The answer is posted on the event bus under
     * the tag afterwards, as a cloud request's would be.
     */
    public static void deleteHangOrderTemp(long uid, String tag) {
        // The iterator's remove drops every entry with the uid while walking the list. When no
        // entry matches, the database delete below still runs.
        for (java.util.Iterator<HangReceipt> it = AppState.hangList.iterator(); it.hasNext(); ) {
            if (it.next().getUid() == uid) {
                it.remove();
            }
        }
        PendingOrderDao.getInstance().deleteByUids(Collections.singletonList(uid));
        cn.valririo.www.http.vo.ApiRespondData<Object> answer = new cn.valririo.www.http.vo.ApiRespondData<>();
        answer.setTag(tag);
        answer.setSuccess(true);
        // The bus post goes through UiThreadUtil, so subscribers listening for the tag get the
        // success answer there rather than inside this call.
        cn.valririo.www.util.UiThreadUtil.post(() -> cn.valririo.www.otto.BusProvider.getInstance().post(answer));
    }

    /** The store's tables (AppState.restaurantAreas), each area's in turn. */
    public static List<SdkRestaurantTable> getTables() {
        // The list holds the areas' own table objects, so changing one here, as load does with its
        // show state, changes it in AppState.restaurantAreas. Areas or table lists that are null
        // are skipped, and with no areas the list is empty.
        List<SdkRestaurantTable> tables = new ArrayList<>();
        if (AppState.restaurantAreas != null) {
            for (SdkRestaurantArea area : AppState.restaurantAreas) {
                if (area.getSdkRestaurantTables() != null) {
                    tables.addAll(area.getSdkRestaurantTables());
                }
            }
        }
        return tables;
    }

    /** Keeps the hung order (replacing its earlier version) as a pending order with its lines. */
    public static void save(HangReceipt receipt) {
        PendingOrder order = new PendingOrder();
        order.setUid(receipt.getUid());
        // With no one logged in the user id is 0. The long id is cast to int.
        order.setUserId(AppState.loginUser == null ? 0 : (int) AppState.loginUser.getUserId());
        order.setSourceNumber(receipt.getOrderNo());
        order.setState(PendingOrderState.Unpaid);
        order.setTotalAmount(receipt.getAmount());
        order.setPeopleCount(receipt.getPeopleNum());
        order.setRemark(receipt.getRemark());
        order.setCreatedDateTime(receipt.getDatetime());
        order.setCashierUid(AppState.getCashierUid());
        if (receipt.getSdkCustomer() != null) {
            order.setCustomerUid(receipt.getSdkCustomer().getUid());
        }
        // Only the first table's uid and area are stored. A receipt hung on several tables
        // therefore comes back from load on that first table alone.
        if (receipt.getSdkRestaurantTables() != null && !receipt.getSdkRestaurantTables().isEmpty()) {
            order.setTableUid(receipt.getSdkRestaurantTables().get(0).getUid());
            order.setRegionUid(receipt.getSdkRestaurantTables().get(0).getRestaurantAreaUid());
        }
        // The receipt's product list must not be null, or this loop throws. Each save gives every
        // line a new uid. The order quantity is the sum of the line quantities: lines of 2 and 1.5
        // give 3.5.
        List<PendingOrderItem> items = new ArrayList<>();
        BigDecimal qty = BigDecimal.ZERO;
        for (Product product : receipt.getProducts()) {
            SdkProduct sdkProduct = product.getSdkProduct();
            PendingOrderItem item = new PendingOrderItem();
            item.setUid(NumberUtil.generateUid());
            item.setUserId(order.getUserId());
            item.setPendingOrderUid(receipt.getUid());
            item.setProductUid(sdkProduct.getUid());
            item.setProductName(sdkProduct.getName());
            item.setBarcode(sdkProduct.getBarcode());
            item.setQuantity(product.getQty());
            item.setSellPrice(sdkProduct.getSellPrice());
            item.setManualDiscount(product.getManualDiscount());
            // The line subtotal comes from the product's own amount, while the order total above
            // is the receipt's amount.
            item.setSubTotal(product.getAmount());
            items.add(item);
            qty = qty.add(product.getQty());
        }
        order.setQuantity(qty);
        PendingOrderExtend extend = new PendingOrderExtend();
        extend.setOrder(order);
        extend.setOrderItems(items);
        PendingOrderDao.getInstance().saveExtend(extend);
    }

    /** The hung order is taken back: it leaves the till's list and the database. */
    public static void remove(HangReceipt receipt) {
        AppState.hangList.remove(receipt);
        PendingOrderDao.getInstance().deleteByUids(Collections.singletonList(receipt.getUid()));
    }

    /** Reads the unpaid pending orders back into AppState.hangList (lines of products still sold). */
    public static List<HangReceipt> load() {
        // Clearing first means a second load replaces the list rather than appending duplicates.
        // Only orders whose state column equals Unpaid's state are read.
        AppState.hangList.clear();
        for (PendingOrder order : PendingOrderDao.getInstance().queryOrders("state=?", new String[]{"" + PendingOrderState.Unpaid.getState()})) {
            HangReceipt receipt = new HangReceipt();
            receipt.setUid(order.getUid());
            receipt.setOrderNo(order.getSourceNumber());
            receipt.setAmount(order.getTotalAmount());
            receipt.setPeopleNum(order.getPeopleCount());
            receipt.setCnt(order.getPeopleCount());
            receipt.setRemark(order.getRemark());
            receipt.setDatetime(order.getCreatedDateTime());
            // Each restored order, and each table it is found on, is set to state 2, hung on its
            // table.
            receipt.setState(2);
            // A customer uid of 0 means none. Otherwise only the uid is restored into a new
            // SdkCustomer.
            if (order.getCustomerUid() != 0) {
                receipt.setSdkCustomer(new SdkCustomer(order.getCustomerUid()));
            }
            List<SdkRestaurantTable> tables = new ArrayList<>();
            // When the stored table uid is no longer in any area, the table list stays empty, and
            // getHangReceipts will not find this order.
            for (SdkRestaurantTable table : getTables()) {
                if (table.getUid() == order.getTableUid()) {
                    table.setShowState(2);
                    tables.add(table);
                }
            }
            receipt.setSdkRestaurantTables(tables);
            List<Product> products = new ArrayList<>();
            // Lines whose product ProductDao no longer finds enabled are dropped. The stored total
            // is kept as it is, and a restored line takes its price from the current product.
            for (PendingOrderItem item : PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{"" + order.getUid()})) {
                SdkProduct sdkProduct = ProductDao.getInstance().findEnabledByUid(item.getProductUid());
                if (sdkProduct != null) {
                    Product product = new Product(sdkProduct, item.getQuantity());
                    if (item.getManualDiscount() != null) {
                        product.setManualDiscount(item.getManualDiscount());
                    }
                    products.add(product);
                }
            }
            receipt.setProducts(products);
            AppState.hangList.add(receipt);
        }
        // The shared list itself is returned, so a caller's changes to it change
        // AppState.hangList.
        return AppState.hangList;
    }
}
