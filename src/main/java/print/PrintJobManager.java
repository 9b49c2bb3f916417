/*
 * Runs a daemon thread that, once start is called, takes jobs from PrintQueue and renders each
 * through an EscPrinter into text lines. It converts those lines to ESC/POS bytes and writes them
 * over a TCP socket to the address set for the job's class. addOrders turns each web order it can
 * find into a receipt job and a delivery QR job on the same queue. A job that throws is marked 2,
 * put back at its index and announced with a PrintEvent; a job that prints is marked 1.
 */
package print;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dao.TakeoutOrderItemDao;
import app.printer.config.AppState;
import app.printer.config.PrintQueue;
import app.printer.rfid.EscPrinter;
import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.DeliveryQrPrinter;
import cn.valririo.www.hardware.printer.oject.LabelPrintBase;
import cn.valririo.www.hardware.printer.oject.OrderReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.PriceLabelReceipt;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.ProductListPrinter;
import cn.valririo.www.hardware.printer.oject.TableExchangePrinter;
import cn.valririo.www.hardware.printer.oject.TicketItemReceipt;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.sorting.StockFlowCheckDelivery;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;
import labelprint.LabelPrintConfig;
import log.Logger;
import settings.PosSettings;

/**
 * Hands the queued jobs to their printers while started: each job goes as ESC/POS bytes to the
 * network printer the settings name for its kind (labels, takeout orders, kitchen slips,
 * receipts). A job its printer can't take stays queued, marked failed, and the main screen's
 * print event (type 1) asks whether to try it again.
 */
public class PrintJobManager {
    private static final PrintJobManager INSTANCE = new PrintJobManager();
    /**
     * Text, QR data and barcode data are all encoded in GBK.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Matches #QR{data} or #QRC{data}. Group 1 runs up to the first closing brace, so the data
     * can't contain one.
     */
    private static final Pattern QR = Pattern.compile("#QRC?\\{([^}]*)\\}");
    /**
     * BR###data### fills group 1 and ####ABCDdataDCBA#### fills group 2. Both are lazy, so each
     * ends at the first closing marker.
     */
    private static final Pattern BARCODE = Pattern.compile("BR###(.*?)###|####ABCD(.*?)DCBA####");
    /**
     * Set by start and read by printNext under the instance lock.
     */
    private boolean started;
    private Object callback;
    private Thread consumer;

    public static PrintJobManager getInstance() {
        return INSTANCE;
    }

    /** The queue prints from now on, one job after another. */
    public synchronized void start() {
        started = true;
        // Only the first start creates the thread; later calls just set started, so there is one
        // consumer.
        if (consumer == null) {
            consumer = new Thread(this::consume, "print-queue");
            consumer.setDaemon(true);
            consumer.start();
        }
    }

    /** Web orders whose receipts are to print (for the courier): the order's receipt and its delivery QR label. */
    public synchronized void addOrders(List<? extends Productorder> orders) {
        for (Productorder order : orders) {
            ProductOrderAndItems detail = order instanceof ProductOrderAndItems ? (ProductOrderAndItems) order : null;
            // An order without lines, or not given as ProductOrderAndItems, is looked up again by
            // order number; if the lookup finds nothing, the order is skipped.
            if (detail == null || detail.getOrderItems().isEmpty()) {
                detail = app.dao.OrderDao.getInstance().findByOrderNo(order.getOrderNo());
            }
            if (detail == null) {
                continue;
            }
            // If it still has no lines, they are read from the takeout item table by the order's
            // id.
            if (detail.getOrderItems().isEmpty()) {
                detail.setOrderItems(TakeoutOrderItemDao.INSTANCE.queryItems("orderId=?", new String[]{String.valueOf(detail.getId())}));
            }
            Ticket ticket = toTicket(detail);
            List<SdkTicketItem> items = new ArrayList<>();
            for (Item line : detail.getOrderItems()) {
                SdkTicketItem item = new SdkTicketItem(line.getId());
                item.setName(line.getProductName());
                item.setSellPrice(line.getProductPrice());
                item.setQuantity(line.getProductQuantity());
                item.setTotalAmount(line.getTotalAmount() != null ? line.getTotalAmount() : line.getProductTotalAmount());
                items.add(item);
            }
            PrintQueue.instance.addJob(new OrderReceiptPrinter(ticket, items, 1));
            // For example, daySeq 12 and order "A100" give "#12 A100"; without a daySeq the name
            // is just "A100".
            String showName = (order.getDaySeq() == null ? "" : "#" + order.getDaySeq() + " ") + order.getOrderNo();
            PrintQueue.instance.addJob(new DeliveryQrPrinter(new StockFlowCheckDelivery(showName, order.getOrderNo())));
        }
    }

    /** A web order as the sale its receipt prints: its number, amount, receiver and remark. */
    private static Ticket toTicket(ProductOrderAndItems order) {
        // Only the id, cashier, order number (given twice), current time and total amount are
        // filled in; the other fields are null or 0.
        SdkTicket sdkTicket = new SdkTicket(order.getId(), AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier(),
                null, null, order.getOrderNo(), DateUtil2.getCurrentDateTime(), order.getTotalAmount(), null, null, null,
                null, 0, 0, 0, order.getOrderNo(), null);
        Ticket ticket = new Ticket(sdkTicket, order.getTotalAmount(), null, null, null, 0, 0);
        ticket.setOrderSource(text(order.getOrderSource()));
        ticket.setMarkNO(order.getDaySeq());
        ticket.setOrderName(text(order.getReceiverName()));
        ticket.setOrderTel(text(order.getReceiverTel()));
        ticket.setOrderAddress(text(order.getReceiverAddress()));
        ticket.setRemark(order.getRemark());
        return ticket;
    }

    private static String text(String value) {
        // Receiver fields become empty strings instead of null, while the remark is passed as it
        // is.
        return value == null ? "" : value;
    }

    public synchronized void setCallback(Object callback) {
        this.callback = callback;
    }

    /** Prints the next queued job (status 1; 2 when its printer failed it), or null when stopped or none waits. */
    public PrintJob printNext() {
        PrintJob job;
        // Only the started check and the take need the lock; printing runs outside it, so a slow
        // socket doesn't block addOrders or setCallback.
        synchronized (this) {
            if (!started) {
                return null;
            }
            job = PrintQueue.instance.take();
        }
        if (job != null) {
            print(job);
        }
        return job;
    }

    private void consume() {
        while (true) {
            try {
                // When nothing was printed, it waits up to a second for a job and then tries
                // again. A printed job is followed at once by the next attempt.
                if (printNext() == null) {
                    PrintQueue.instance.awaitJob(1000);
                }
            } catch (InterruptedException e) {
                // An interrupt is the only way out of the loop; any other runtime error is logged
                // and the loop goes on.
                return;
            } catch (RuntimeException e) {
                Logger.error("print queue", e);
            }
        }
    }

    private void print(PrintJob job) {
        String address = addressOf(job);
        boolean label = job instanceof LabelPrintBase || job instanceof TicketItemReceipt;
        // Line width is 48 characters when the page-size setting is 1, and 32 otherwise.
        EscPrinter printer = new EscPrinter(PosSettings.getPrinterPageSizePosition() == 1 ? 48 : 32, label);
        job.setMaxLineLen(printer.getLineWidth());
        try {
            List<String> lines = job.toPrintStrings(printer);
            // A receipt prints the copies the settings ask for; a label as many as the job says
            // (the product list label repeats itself).
            int copies = job instanceof BaseReceiptPrinter ? ((BaseReceiptPrinter) job).getPrintTimes()
                    : job instanceof LabelPrintBase && !(job instanceof ProductListPrinter) ? Math.max(1, job.getCnt()) : 1;
            // toPrintStrings can return null; a LabelPrintConfig job then builds its lines from
            // its label items.
            if (lines == null && job instanceof LabelPrintConfig) {
                lines = itemLines((LabelPrintConfig) job);
            }
            // Nothing is sent when there are no lines or copies is 0, yet the job is still marked
            // 1. For example, a label with cnt 0 prints once and one with cnt 3 prints three
            // times.
            if (lines != null && copies > 0) {
                send(address, toEscPos(lines, copies, label));
            }
            job.setStatus(1);
        } catch (IOException | RuntimeException e) {
            Logger.error("print", job.getClass().getSimpleName(), "to", address, e);
            job.setStatus(2);
            // The failed job goes back into the queue at its own index and keeps status 2.
            PrintQueue.instance.addJob(job, job.getIndex());
            // Type 1 with status 2 reports the failure, carrying the job, its uid, class and
            // index, and the address with the exception message.
            PrintEvent event = new PrintEvent();
            event.setType(1);
            event.setPrintJob(job);
            event.setUid(job.getUid());
            event.setClazz(job.getClass());
            event.setIndex(job.getIndex());
            event.setStatus(2);
            event.setPrintErrorMsg(address + ": " + e.getMessage());
            BusProvider.getInstance().post(event);
        }
    }

    /** The printer (ip:port) the settings name for the job's kind. */
    private static String addressOf(PrintJob job) {
        // The first matching branch wins, so the price-label check comes before the general label
        // check.
        String address;
        if (job instanceof PriceLabelReceipt) {
            address = PosSettings.getPriceLabelPrinterIpInfo();
        } else if (job instanceof LabelPrintBase || job instanceof TicketItemReceipt) {
            address = PosSettings.getLabelPrinterIpInfo();
        } else if (job instanceof OrderReceiptPrinter) {
            address = PosSettings.getDeliveryPrinterIpInfo();
        } else if (job instanceof TableExchangePrinter) {
            address = PosSettings.getKitchenPrinterIpInfo();
        } else {
            address = null;
        }
        // A kind whose own setting is empty, or a kind not listed here, uses the general printer
        // setting.
        return address == null || address.isEmpty() ? PosSettings.getPrinterIpInfo() : address;
    }

    private static List<String> itemLines(LabelPrintConfig label) {
        List<String> lines = new ArrayList<>();
        for (PriceLabelPrintItem item : label.getLabelItems()) {
            // A line is kept when its text is non-empty, or whenever the label doesn't skip empty
            // items. Null text is written as an empty line.
            if (item.getText() != null && !item.getText().isEmpty() || !label.skipWhenNullOrEmpty()) {
                lines.add(item.getText() == null ? "" : item.getText());
            }
        }
        lines.add("finish");
        return lines;
    }

    private static void send(String address, byte[] bytes) throws IOException {
        // A missing address or one without a colon fails as an IOException, so print handles it
        // like any failed send.
        if (address == null || !address.contains(":")) {
            throw new IOException("no printer set");
        }
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            // The connect gives up after 3 seconds, and try-with-resources closes the socket after
            // the write.
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 3000);
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    /**
     * The lines as ESC/POS: the printer reset, the text (GBK), QR codes (#QR{..}) and barcodes
     * (BR###..###) as their commands, "finish" as the end of a label; a slip ends fed and cut.
     */
    static byte[] toEscPos(List<String> lines, int copies, boolean label) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole sequence repeats for each copy, so two copies of a slip give two resets, two
        // bodies and two cuts in one send.
        for (int copy = 0; copy < copies; copy++) {
            out.write(new byte[]{0x1b, '@'});
            for (String line : lines) {
                if (line == null) {
                    continue;
                }
                if (line.equals("finish")) {
                    out.write(new byte[]{0x1d, 0x0c});
                    continue;
                }
                // Each line gets exactly one trailing newline; a line that already ends in one
                // isn't given a second.
                writeLine(out, line.endsWith("\n") ? line : line + "\n");
            }
            if (!label) {
                // ESC d 4 feeds four lines and GS V 66 0 cuts; labels skip both.
                out.write(new byte[]{0x1b, 'd', 4, 0x1d, 'V', 66, 0});
            }
        }
        return out.toByteArray();
    }

    private static void writeLine(ByteArrayOutputStream out, String line) throws IOException {
        // QR is tried before barcode. The text before and after a found code goes through
        // writeLine again, so a line holding several codes is handled one code at a time.
        Matcher qr = QR.matcher(line);
        Matcher barcode = BARCODE.matcher(line);
        if (qr.find()) {
            writeLine(out, line.substring(0, qr.start()));
            byte[] data = qr.group(1).getBytes(GBK);
            // The length counts the data plus the 3 bytes 49 80 48 and is sent low byte first, so
            // "ABC" gives 6, sent as 6 and 0. The second command below prints the stored symbol.
            int length = data.length + 3;
            out.write(new byte[]{0x1d, '(', 'k', (byte) length, (byte) (length >> 8), 49, 80, 48});
            out.write(data);
            out.write(new byte[]{0x1d, '(', 'k', 3, 0, 49, 81, 48});
            writeLine(out, line.substring(qr.end()));
        } else if (barcode.find()) {
            writeLine(out, line.substring(0, barcode.start()));
            // "{B" selects code set B for the CODE128 command (73), and the length byte includes
            // it: "BR###12345###" sends the 7 bytes "{B12345".
            byte[] data = ("{B" + (barcode.group(1) != null ? barcode.group(1) : barcode.group(2))).getBytes(GBK);
            out.write(new byte[]{0x1d, 'k', 73, (byte) data.length});
            out.write(data);
            writeLine(out, line.substring(barcode.end()));
        } else if (!line.isEmpty()) {
            // Plain text is written in GBK, and the empty pieces on either side of a code write
            // nothing.
            out.write(line.getBytes(GBK));
        }
    }
}
