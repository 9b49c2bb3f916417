package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.dao.OrderDao;
import app.dao.TakeoutOrderItemDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.PrintQueue;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.TicketItemReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import printer.NetworkPrinter;
import session.SessionUtil;
import settings.PosSettings;

/**
 * Receipts and labels reach the printers the settings name (stand-ins listening on 127.0.0.1):
 * the main screen starts the print queue, the handover, the label print, takeout delivery and
 * the sale's item slips queue their jobs; a print the printer could not take is retried from
 * the main screen's print error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    private NetworkPrinter receiptPrinter;
    private NetworkPrinter labelPrinter;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        receiptPrinter = NetworkPrinter.start(0);
        labelPrinter = NetworkPrinter.start(0);
        PosSettings.put("printerIpInfo", "127.0.0.1:" + receiptPrinter.port());
        PosSettings.put("deliveryPrinterIpInfo", "127.0.0.1:" + receiptPrinter.port());
        PosSettings.put("labelPrinterIpInfo", "127.0.0.1:" + labelPrinter.port());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() throws IOException {
        controller.pause().stop().destroy();
        receiptPrinter.close();
        labelPrinter.close();
        Arrays.fill(AppConfig.printFlags, false);
        AppState.deliverBeans.clear();
        ActionGuard.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Product product(String name, String price, String qty) {
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        SdkProduct sdkProduct = new SdkProduct(7, category, null, null, name, "6907", BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
        Product product = new Product(sdkProduct, new BigDecimal(qty));
        product.setAmount(new BigDecimal(price).multiply(new BigDecimal(qty)));
        return product;
    }

    private void printLabel(Product product) {
        AppConfig.printFlags[1] = true;
        AppConfig.printFlags[2] = true;
        activity.onActivityResult(84, Activity.RESULT_OK, new Intent().putExtra("product", product));
    }

    @Test
    public void theHandoverPrintsTheSlipAndTheCashierSummary() throws InterruptedException {
        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethodCode(1);
        cash.setPayMethod("Cash");
        cash.setAmount(new BigDecimal("12.50"));
        AppState.cashierData.saveReceiptData(false, false, new BigDecimal("12.50"), Collections.singletonList(cash),
                null, null, null, null, 1, null, null, null);

        SessionUtil.logout(true);

        assertTrue(receiptPrinter.text(), receiptPrinter.waitFor("Cashier summary", 10000));
        String slip = receiptPrinter.text();
        assertTrue(slip, slip.contains("Handover"));
        assertTrue(slip, slip.contains("Cashier: Cashier-1001"));
        assertTrue(slip, slip.matches("(?s).*Sales amount +12\\.50.*"));
        assertTrue(slip, slip.matches("(?s).*Cash sale +12\\.50.*"));
    }

    @Test
    public void aLabelPrintedFromTheLabelPrintReachesTheLabelPrinter() throws InterruptedException {
        printLabel(product("Cola", "3.5", "2"));

        assertTrue(labelPrinter.text(), labelPrinter.waitFor("\u001d\u000c", 10000));
        String labels = labelPrinter.text();
        assertTrue(labels, labels.contains("Cola"));
        assertTrue(labels, labels.contains("3.50"));
        // two of the product, two labels
        assertTrue(labels, labels.indexOf("Cola") != labels.lastIndexOf("Cola"));
    }

    @Test
    public void aTakeoutOrderSentOutPrintsItsReceiptAndItsDeliveryQrCode() throws InterruptedException {
        ProductOrderAndItems order = new ProductOrderAndItems();
        order.setOrderNo("W20260101001");
        order.setOrderSource("Web shop");
        order.setDaySeq("12");
        order.setReceiverName("Li Lei");
        order.setReceiverAddress("1 Park Road");
        order.setTotalAmount(new BigDecimal("19"));
        OrderDao.getInstance().save(order);
        long orderId = OrderDao.getInstance().findByOrderNo("W20260101001").getId();
        Item line = new Item();
        line.setId(1);
        line.setOrderId(orderId);
        line.setProductName("Noodles");
        line.setProductPrice(new BigDecimal("9.5"));
        line.setProductQuantity(new BigDecimal("2"));
        line.setTotalAmount(new BigDecimal("19"));
        TakeoutOrderItemDao.INSTANCE.insertItem(line);
        DeliverBean self = new DeliverBean();
        self.setType("Own courier");
        self.setTypeId(0);
        AppState.deliverBeans.add(self);

        activity.selectDeliverType("W20260101001");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(receiptPrinter.text(), receiptPrinter.waitFor("Li Lei", 10000));
        String receipt = receiptPrinter.text();
        assertTrue(receipt, receipt.contains("W20260101001"));
        assertTrue(receipt, receipt.contains("Noodles"));
        assertTrue(receipt, receipt.contains("1 Park Road"));
        assertTrue(labelPrinter.text(), labelPrinter.waitFor("1P0W20260101001", 10000));
    }

    /** A sale as the checkout ends it: 13.50, paid 20.00 in cash. */
    private static Ticket sale() {
        SdkTicket sdkTicket = new SdkTicket(88, AppState.cashierData.getLoginCashier(), null, null, "S0088",
                "2026-01-01 12:00:00", new BigDecimal("13.5"), null, null, null, null, 0, 0, 0, null, null);
        Ticket ticket = new Ticket(sdkTicket, new BigDecimal("20"), new BigDecimal("6.5"), null, null, 0, 0);
        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethodCode(1);
        cash.setPayMethod("Cash");
        cash.setAmount(new BigDecimal("20"));
        ticket.setSdkTicketpayments(Collections.singletonList(cash));
        return ticket;
    }

    @Test
    public void aSaleReceiptPrintsItsLinesTotalAndPayment() throws InterruptedException {
        PrintQueue.instance.addJob(new BaseReceiptPrinter(sale(), Arrays.asList(product("Tea", "4.5", "1"), product("Cake", "9", "1")), 0, null));

        assertTrue(receiptPrinter.text(), receiptPrinter.waitFor("Change: 6.50", 10000));
        String receipt = receiptPrinter.text();
        assertTrue(receipt, receipt.contains("No: S0088") && receipt.contains("Cashier: Cashier"));
        assertTrue(receipt, receipt.matches("(?s).*Cake +9\\.00 1 9\\.00.*"));
        assertTrue(receipt, receipt.contains("Total: 13.50") && receipt.contains("Pay: Cash:20.00"));
    }

    @Test
    public void theSalesItemSlipsPrintOnePerProduct() throws InterruptedException {
        PrintQueue.instance.addJob(new TicketItemReceipt(sale(), Arrays.asList(product("Tea", "4.5", "1"), product("Cake", "9", "1")), 0L));

        assertTrue(labelPrinter.text(), labelPrinter.waitFor("Cake", 10000));
        String slips = labelPrinter.text();
        assertTrue(slips, slips.contains("S0088"));
        assertTrue(slips, slips.contains("1/2") && slips.contains("Tea") && slips.contains("2/2"));
        assertTrue(slips, slips.contains("\u001dVB\u0003"));
    }

    @Test
    public void aLabelThePrinterCouldNotTakeIsRetriedFromThePrintErrorDialog() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PosSettings.put("labelPrinterIpInfo", "127.0.0.1:" + port);
        printLabel(product("Juice", "5", "1"));
        WarningDialogFragment dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            idle();
            dialog = (WarningDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        }
        assertNotNull(dialog);

        try (NetworkPrinter printer = NetworkPrinter.start(port)) {
            dialog.getDialog().findViewById(R.id.ok_btn).performClick();
            idle();
            assertTrue(printer.text(), printer.waitFor("Juice", 10000));
        }
    }
}
