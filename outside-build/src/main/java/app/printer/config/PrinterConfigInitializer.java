/*
 * Keeps the printer layer's shared static state in step with the rest of the app.
 * refreshUsbDeviceList rebuilds AppState.usbInfos from the local USB store and the attached
 * devices. initPrinterConfig copies account data, store query results, settings, resource values
 * and device checks into PrintQueue fields. On its first call with a valid account,
 * initPrinterConfig also installs a LogHub on PrintQueue and six callback objects on LogHub's
 * static fields. The print layer calls back through these objects to choose job types, persist
 * queues and printers, post bus events, handle images, log and build barcodes. Calling
 * refreshUsbDeviceList before initPrinterConfig lets PrintQueue.usbInfos pick up the rebuilt list.
 */
package app.printer.config;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsTracker;

import applog.Logger;

import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.AlliancePromotionReceipt;
import cn.valririo.www.hardware.printer.oject.AppointmentPrintJob;
import cn.valririo.www.hardware.printer.oject.BankTicketPrinter;
import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.BatchLabel;
import cn.valririo.www.hardware.printer.oject.BookingReceipt;
import cn.valririo.www.hardware.printer.oject.BuzzerJob;
import cn.valririo.www.hardware.printer.oject.CameraReceipt;
import cn.valririo.www.hardware.printer.oject.CancelReceipt;
import cn.valririo.www.hardware.printer.oject.CardRefundReceipt;
import cn.valririo.www.hardware.printer.oject.CashDrawerJob;
import cn.valririo.www.hardware.printer.oject.CashInOutReceipt;
import cn.valririo.www.hardware.printer.oject.CashierSummaryPrinter;
import cn.valririo.www.hardware.printer.oject.CheckoutReceipt;
import cn.valririo.www.hardware.printer.oject.ConfirmPickupReceipt;
import cn.valririo.www.hardware.printer.oject.CouponReceipt;
import cn.valririo.www.hardware.printer.oject.CreditReceipt;
import cn.valririo.www.hardware.printer.oject.CustomLabel;
import cn.valririo.www.hardware.printer.oject.DailySummaryReceipt;
import cn.valririo.www.hardware.printer.oject.DeliveryQrPrinter;
import cn.valririo.www.hardware.printer.oject.DeliveryReceipt;
import cn.valririo.www.hardware.printer.oject.DepositReceipt;
import cn.valririo.www.hardware.printer.oject.DrawReceipt;
import cn.valririo.www.hardware.printer.oject.DrawerLogReceipt;
import cn.valririo.www.hardware.printer.oject.EnterOrderReceipt;
import cn.valririo.www.hardware.printer.oject.ExchangeReceipt;
import cn.valririo.www.hardware.printer.oject.FinanceReceipt;
import cn.valririo.www.hardware.printer.oject.GiftCardReceipt;
import cn.valririo.www.hardware.printer.oject.HandoverPrintStrings;
import cn.valririo.www.hardware.printer.oject.HangOrderReceipt;
import cn.valririo.www.hardware.printer.oject.InventoryReceipt;
import cn.valririo.www.hardware.printer.oject.KitchenSummaryTicket;
import cn.valririo.www.hardware.printer.oject.KitchenTicket;
import cn.valririo.www.hardware.printer.oject.LotteryReceipt;
import cn.valririo.www.hardware.printer.oject.MemberCardReceipt;
import cn.valririo.www.hardware.printer.oject.MemberInfoReceipt;
import cn.valririo.www.hardware.printer.oject.MemberRechargeReceipt;
import cn.valririo.www.hardware.printer.oject.MessageReceipt;
import cn.valririo.www.hardware.printer.oject.MultiProductQrPrinter;
import cn.valririo.www.hardware.printer.oject.NoBitmapPrintJob;
import cn.valririo.www.hardware.printer.oject.OrderLabel;
import cn.valririo.www.hardware.printer.oject.OrderReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.PackageLabel;
import cn.valririo.www.hardware.printer.oject.PackageReceipt;
import cn.valririo.www.hardware.printer.oject.PassProductReceipt;
import cn.valririo.www.hardware.printer.oject.PickupReceipt;
import cn.valririo.www.hardware.printer.oject.PointsReceipt;
import cn.valririo.www.hardware.printer.oject.PrepaidCardReceipt;
import cn.valririo.www.hardware.printer.oject.PrepaidOrderReceipt;
import cn.valririo.www.hardware.printer.oject.PriceLabelReceipt;
import cn.valririo.www.hardware.printer.oject.PrintBitmapRequest;
import cn.valririo.www.hardware.printer.oject.ProductBackupReceipt;
import cn.valririo.www.hardware.printer.oject.ProductBarcodeLabel;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter;
import cn.valririo.www.hardware.printer.oject.ProductLinesReceipt;
import cn.valririo.www.hardware.printer.oject.ProductListPrinter;
import cn.valririo.www.hardware.printer.oject.PurchaseReceipt;
import cn.valririo.www.hardware.printer.oject.RebateReceipt;
import cn.valririo.www.hardware.printer.oject.ReceiptLineStyle;
import cn.valririo.www.hardware.printer.oject.RefundReceipt;
import cn.valririo.www.hardware.printer.oject.ReservationReceipt;
import cn.valririo.www.hardware.printer.oject.ReturnReceipt;
import cn.valririo.www.hardware.printer.oject.ReverseOrderReceipt;
import cn.valririo.www.hardware.printer.oject.RfidLabel;
import cn.valririo.www.hardware.printer.oject.SaleReceipt;
import cn.valririo.www.hardware.printer.oject.SelfCheckoutReceipt;
import cn.valririo.www.hardware.printer.oject.ServiceReceipt;
import cn.valririo.www.hardware.printer.oject.ShelfLabel;
import cn.valririo.www.hardware.printer.oject.ShiftReceipt;
import cn.valririo.www.hardware.printer.oject.StockReceipt;
import cn.valririo.www.hardware.printer.oject.SupplierReceipt;
import cn.valririo.www.hardware.printer.oject.TableExchangePrinter;
import cn.valririo.www.hardware.printer.oject.TableNumberReceipt;
import cn.valririo.www.hardware.printer.oject.TakeawayReceipt;
import cn.valririo.www.hardware.printer.oject.TakeoutLabel;
import cn.valririo.www.hardware.printer.oject.TestPageReceipt;
import cn.valririo.www.hardware.printer.oject.TicketTemplateReceipt;
import cn.valririo.www.hardware.printer.oject.TransferReceipt;
import cn.valririo.www.hardware.printer.oject.WeighingLabel;
import cn.valririo.www.mo.BleDeviceExt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.mo.SdkPrinterJob;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.OpenDrawerEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.AddressUtil;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.ImageUrlUtil;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.UsbDeviceUtil;
import cn.valririo.www.vo.SdkUser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.google.zxing.client.android.encode.QuickEANEncoder;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import api.ApiConfig;
import core.TaskExecutor;

import imaging.BitmapProcessor;
import imaging.ImageEncoder;

import java.util.ArrayList;
import java.util.List;

import printbridge.AppLogger;
import printbridge.LogHub;
import printbridge.PrinterBarcodeCallback;
import printbridge.PrinterCallbackHost;
import printbridge.PrinterEventCallback;
import printbridge.PrinterFileCallback;
import printbridge.PrinterImageCallback;
import printbridge.PrinterLogCallback;

import app.printer.rfid.BasePrinter;
import printing.BeepJob;
import printing.BitmapJob;
import printing.CommandJob;
import printing.CutPaperJob;
import printing.ImageJob;
import printing.LabelTemplateJob;
import printing.LineFormatter;
import printing.OpenDrawerJob;
import printing.PriceTagPrinter;
import printing.PrintJobRule;
import printing.RawTextJob;
import printing.ReceiptPrinter;
import app.printer.rfid.RfidBluetoothLabelPrinter;
import printing.StatusQueryJob;
import printing.TestPrintJob;

import res.ArrayResources;
import res.GiftStringRes;

import settings.ConfigUpdater;
import settings.ImageCompressConfig;
import settings.PosSettings;

import app.dao.BlePrinterStore;
import store.CloudPrinterBinder;
import app.dao.CloudPrinterStore;
import app.dao.PrinterDeviceStore;
import store.PrinterJobQueue;
import app.dao.PrinterSettingsStore;
import app.dao.ProductStore;
import store.UsbPrinterInfoStore;

import tickets.GroupBuyTicket;
import tickets.ParkingTicket;
import tickets.QueueTicket;
import tickets.TableTicket;
import tickets.WaitlistTicket;

import vouchers.VoucherReceipt;

/**
 * 负责将 ManagerApp / AppState / AppConfig / PosSettings 等外部数据源
 * 同步到 PrintQueue 静态字段中。
 */
public class PrinterConfigInitializer {

    //更新UsbDevice列表
    public static void refreshUsbDeviceList() {
        // Rebuilds AppState.usbInfos. With a valid account, pending USB entries are saved first;
        // the list is then the stored entries followed by live devices not already stored. Without
        // a valid account, the list is created once from the live devices and left unchanged on
        // later calls.
        List<SdkUsbInfo> usbList = ManagerApp.hardwareHelper.getUsbInfos();
        // This is the same account test that initPrinterConfig applies. Only in this branch are
        // pending entries written and the local USB store read. The live list in usbList was
        // fetched before the test, so both branches use the same snapshot of attached devices.
        if (AppState.valririoAccount != null && AppState.valririoAccount.isCorrect()) {
            // Pending entries are saved before the store is queried below, so the read that fills
            // usbs2 happens after these writes. An empty pending list skips the loop and leaves
            // the store unchanged.
            List<SdkUsbInfo> usbs = ManagerApp.hardwareHelper.getPendingUsbInfos();
            for (SdkUsbInfo usb : usbs) {
                UsbPrinterInfoStore.getInstance().save(usb);
            }
            // A null selection and null arguments read every stored row. The result is passed to
            // addAll on the next lines without a null check, so the store must return a list, even
            // if it is empty.
            List<SdkUsbInfo> usbs2 = UsbPrinterInfoStore.getInstance().query(null, null);
            // A new list object is assigned rather than the old one being cleared. Any holder of
            // the previous list keeps seeing the earlier contents.
            AppState.usbInfos = new ArrayList<>();
            AppState.usbInfos.addAll(usbs2);
            // With no live devices, or a null live list, the result is just the stored entries.
            if (ListUtil.isNotEmpty(usbList)) {
                // Example: stored [A, B] and live [B, C] give [A, B, C], with stored entries first
                // and new live devices in their live order. Stored [] and live [B, C] give [B, C],
                // without the per-item check.
                if (ListUtil.isNotEmpty(usbs2)) {
                    // 只补充尚未保存过的设备
                    for (SdkUsbInfo info : usbList) {
                        // contains relies on SdkUsbInfo.equals. A live device equal to a stored
                        // one is skipped, so it is not listed twice.
                        if (!usbs2.contains(info)) {
                            AppState.usbInfos.add(info);
                        }
                    }
                } else {
                    // Nothing is stored yet, so there is nothing to compare against, and the whole
                    // live list is appended in one step.
                    AppState.usbInfos.addAll(usbList);
                }
            }
        } else {
            // Once the list is non-null, it is not refreshed here without a valid account, even if
            // attached devices change.
            if (AppState.usbInfos == null) {
                // The empty list is created first, so AppState.usbInfos is non-null after this
                // call even when no USB information is available.
                AppState.usbInfos = new ArrayList<>();
                // addAll throws NullPointerException for a null collection, so this guard is what
                // keeps a device with no USB information from failing here.
                if (ManagerApp.hardwareHelper.getUsbInfos() != null) {
                    AppState.usbInfos.addAll(usbList);
                }
            }
        }
    }

    /**
     * Copies external settings into PrintQueue statics. Context and gson are always set.
     * Everything else is set only when the account is present and passes isCorrect; otherwise
     * those statics keep whatever they held before. Repeated calls overwrite the fields each time
     * but install the callbacks only once.
     */
    public static void initPrinterConfig() {
        // These two assignments run before the account check, so they are filled in even when
        // every other field below is left untouched.
        PrintQueue.context = ManagerApp.getInstance();
        PrintQueue.gson = JsonUtils.getGson();
        if (AppState.valririoAccount != null && AppState.valririoAccount.isCorrect()) {
            // These lists are queried from the local stores on every call, so they reflect the
            // stores at the moment of the call.
            PrintQueue.enabledPrinters = PrinterDeviceStore.getInstance().queryEnabled();
            // The enabled printers and all printers come from two separate queries. Both are read
            // again on every call.
            PrintQueue.allPrinters = PrinterDeviceStore.getInstance().queryAll();
            // As with the USB store, a null selection and null arguments read all rows. Products
            // and printer settings are therefore full snapshots taken at call time.
            PrintQueue.products = ProductStore.getInstance().query(null, null);
            PrintQueue.printerSettings = PrinterSettingsStore.INSTANCE.query(null, null);
            PrintQueue.deviceUid = ManagerApp.deviceUid;
            PrintQueue.storeUid = AppState.storeUid;
            PrintQueue.account = AppState.valririoAccount.getAccount();
            // The credentials are copied into plain PrintQueue fields, so the print layer reads
            // them from PrintQueue. A change in AppState reaches the print layer only after the
            // next call.
            PrintQueue.password = AppState.valririoAccount.getPassword();
            PrintQueue.imageFolder = ImageCompressConfig.imageFolder;
            PrintQueue.compressFolder = ImageCompressConfig.compressFolder;
            PrintQueue.versionName = AppConfig.versionName;
            // The API host and image prefix are copied by value. A later change in ApiConfig
            // affects printing only after initPrinterConfig runs again.
            PrintQueue.baseUrl = ApiConfig.host;
            PrintQueue.imageBaseUrl = ApiConfig.imageUrlPrefix;
            int pagePosition = PosSettings.getPrinterPageSizePosition();
            // Position 0 maps to a page size of 8. Any other position is used directly as the
            // size, so position 5 gives 5.
            if (pagePosition == 0) {
                PrintQueue.pageSize = 8;
            } else {
                PrintQueue.pageSize = pagePosition;
            }

            // The speed setting is an index into the printer_speeds array, so an index past its
            // end throws ArrayIndexOutOfBoundsException. The entry equal to the no_speed_limit
            // string becomes Integer.MAX_VALUE. Every other entry must parse as an integer, or
            // parseInt throws NumberFormatException.
            String speedText = ManagerApp.getInstance().getResources().getStringArray(ArrayResources.printer_speeds)[PosSettings.getPrinterSpeedPosition()];
            // Both strings come from app resources, so this match holds only when the array entry
            // and the no_speed_limit text are exactly the same in the active locale. A translation
            // mismatch sends the text to parseInt instead.
            if (ManagerApp.getInstance().getString(GiftStringRes.no_speed_limit).equals(speedText)) {
                PrintQueue.printSpeed = Integer.MAX_VALUE;
            } else {
                PrintQueue.printSpeed = Integer.parseInt(speedText);
            }

            // Both baud rate settings are indexes into baudrate_values, not rates themselves. The
            // chosen entry is parsed, so each entry must be a plain integer string, and each index
            // must lie inside the array.
            String[] baudrates = ManagerApp.getInstance().getResources().getStringArray(ArrayResources.baudrate_values);
            int baudrate = PosSettings.getBaudrate();
            int lableBaudrate = PosSettings.getLableBaudrate();
            // For example, with an array of {"9600", "115200"} and a stored index of 1,
            // PrintQueue.baudrate becomes 115200.
            PrintQueue.baudrate = Integer.parseInt(baudrates[baudrate]);
            // Receipt and label printers index the same array, so the two settings choose from one
            // shared list of rates. Each can still pick a different entry.
            PrintQueue.labelBaudrate = Integer.parseInt(baudrates[lableBaudrate]);

            // The port list is asked from the hardware helper on every call, not cached here.
            PrintQueue.printerPorts = ManagerApp.hardwareHelper.getPrinterPorts();

            // The ROM type is read once and reused by several device checks below. The
            // isCashBoxDevice callback also captures this local.
            String romType = ActionGuard.getRomType();
            // AppConfig.channel is dereferenced here and in later checks, so it must be non-null.
            // The ROM match ignores case, so "RK3288" also matches.
            PrintQueue.isSunmiRk = AppConfig.channel.equals("sunmi") && ("rk3368".equalsIgnoreCase(romType) || "rk3288".equalsIgnoreCase(romType));

            // Only industry type 3 sets this flag. isCatering further down is computed by a
            // separate helper, so the two are not derived from the same expression.
            PrintQueue.isCateringIndustry = AppConfig.industryType == 3;

            // True when any of these holds: the industry type is neither 0 nor 4; no kitchen
            // display is configured (count 0 and flag off); or the kitchen printer use type is 0.
            // For example, industry 0 with one kitchen display and use type 1 gives false.
            PrintQueue.useKitchenPrinter = (AppConfig.industryType != 0 && AppConfig.industryType != 4)
                    || (AppConfig.kitchenDisplayCount == 0 && !AppConfig.useKitchenDisplay)
                    || PosSettings.getKitchenPrinterUseType() == 0;

            // Both conditions must hold: an OEM build, and a channel that matches exactly, with
            // case counted.
            PrintQueue.isLandiErp = AppConfig.isOemBuild && AppConfig.channel.equals("landiERP");

            // Only industry type 1 sets this flag. isRetail further down comes from a separate
            // helper.
            PrintQueue.isRetailIndustry = 1 == AppConfig.industryType;

            // The network, serial and device-type settings for each printer role are copied as
            // stored, and each is read again from PosSettings on every call.
            PrintQueue.printerIpInfo = PosSettings.getPrinterIpInfo();

            PrintQueue.deliveryPrinterIpInfo = PosSettings.getDeliveryPrinterIpInfo();

            PrintQueue.labelPrinterIpInfo = PosSettings.getLabelPrinterIpInfo();

            PrintQueue.serialPrinterPort = PosSettings.getSerialPrinterPort();

            PrintQueue.serialLabelPrinterPort = PosSettings.getSerialLabelPrinterPort();

            PrintQueue.priceLabelPrinterIpInfo = PosSettings.getPriceLabelPrinterIpInfo();

            PrintQueue.tablePrinterUseType = PosSettings.getTablePrinterUseType();

            // The table printer's IP info is read through getTablePrinterIpInfo3, unlike the other
            // roles, which use their plain getters.
            PrintQueue.tablePrinterIpInfo = PosSettings.getTablePrinterIpInfo3();

            PrintQueue.kitchenPrinterIpInfo = PosSettings.getKitchenPrinterIpInfo();

            PrintQueue.kitchenPrinterIpInfo1 = PosSettings.getKitchenPrinterIpInfo1();

            PrintQueue.kitchenPrinterIpInfo2 = PosSettings.getKitchenPrinterIpInfo2();

            PrintQueue.kitchenPrinterIpInfo3 = PosSettings.getKitchenPrinterIpInfo3();

            // Device types are fetched for uids 0 through 3, one for each of the four kitchen IP
            // info slots above. getPrinterDeviceType in the LogHub reads the same setting for any
            // uid at the moment it is called.
            PrintQueue.kitchenPrinterDeviceType0 = PosSettings.getKitchenPrinterDeviceType(0L);

            PrintQueue.kitchenPrinterDeviceType1 = PosSettings.getKitchenPrinterDeviceType(1L);

            PrintQueue.kitchenPrinterDeviceType2 = PosSettings.getKitchenPrinterDeviceType(2L);

            PrintQueue.kitchenPrinterDeviceType3 = PosSettings.getKitchenPrinterDeviceType(3L);

            // This is the same setting that useKitchenPrinter tested above. getPrinterJobRules
            // later reads it back from PrintQueue to decide whether receipt printers also take
            // kitchen jobs.
            PrintQueue.kitchenPrinterUseType = PosSettings.getKitchenPrinterUseType();

            PrintQueue.printReceiptBarcode = AppConfig.printReceiptBarcode;

            // Of the three logging flags, writePrinterLog is the one the log callback reads on
            // each info or error call to choose its logger.
            PrintQueue.printerDebug = AppConfig.printerDebug;
            PrintQueue.printerVerbose = AppConfig.printerVerbose;
            PrintQueue.writePrinterLog = AppConfig.writePrinterLog;

            PrintQueue.printLogo = AppConfig.printLogo;

            PrintQueue.printQrCode = AppConfig.printQrCode;

            PrintQueue.printMemberInfo = AppConfig.printMemberInfo;

            PrintQueue.printSignature = AppConfig.printSignature;

            // isRetail comes from IndustryCheckKt and is kept separate from isRetailIndustry,
            // which only tests type 1.
            PrintQueue.isRetail = IndustryCheckKt.isRetail();

            PrintQueue.printProductBarcode = AppConfig.printProductBarcode;

            PrintQueue.printProductUnit = AppConfig.printProductUnit;

            PrintQueue.printProductRemark = AppConfig.printProductRemark;

            PrintQueue.printDiscount = AppConfig.printDiscount;

            PrintQueue.printOriginalPrice = AppConfig.printOriginalPrice;

            PrintQueue.printPoints = AppConfig.printPoints;

            // PrintQueue holds the same list object as AppState.usbInfos, not a copy.
            // refreshUsbDeviceList assigns a new list to AppState.usbInfos, so PrintQueue keeps
            // the old list until this method runs again.
            PrintQueue.usbInfos = AppState.usbInfos;

            // Like usbInfos, this assignment shares the AppState list object itself, so changes
            // made to that object are visible through both fields.
            PrintQueue.bluetoothPrinters = AppState.bluetoothPrinters;

            PrintQueue.receiptWidth = AppConfig.receiptWidth;

            PrintQueue.labelDirection = AppConfig.labelDirection;

            PrintQueue.printTableNumber = AppConfig.printTableNumber;

            PrintQueue.printCashierName = AppConfig.printCashierName;

            // The setting counts extra copies, so one is added for the main receipt: a setting of
            // 1 prints 2. The kitchen, label and table copy counts are used as stored.
            PrintQueue.receiptCopies = AppConfig.extraReceiptCopies + 1;
            PrintQueue.kitchenCopies = AppConfig.kitchenCopies;
            PrintQueue.labelCopies = AppConfig.labelCopies;
            PrintQueue.tableCopies = AppConfig.tableCopies;

            // The label dimensions and gap are copied as raw numbers, with no unit conversion or
            // range check here.
            PrintQueue.labelWidth = AppConfig.labelWidth;
            PrintQueue.labelHeight = AppConfig.labelHeight;
            PrintQueue.labelGap = AppConfig.labelGap;

            PrintQueue.printRemark = AppConfig.printRemark;

            // This shares the AppState template list object by reference, like the other lists
            // above.
            PrintQueue.labelTemplates = AppState.labelTemplates;

            // The channel comparison ignores case, so any capitalization of the same name sets the
            // flag.
            PrintQueue.isIMachineAp02 = "iMachineAP02".equalsIgnoreCase(AppConfig.channel);

            // Exactly six channel names count, each compared without regard to case. Any other
            // channel leaves the flag false.
            PrintQueue.isSelfServiceChannel = "selfRetail".equalsIgnoreCase(AppConfig.channel)
                    || "abcpSelfRetail".equalsIgnoreCase(AppConfig.channel)
                    || "zspotSelfRetail".equalsIgnoreCase(AppConfig.channel)
                    || "guoquanSelfRetail".equalsIgnoreCase(AppConfig.channel)
                    || "elc".equalsIgnoreCase(AppConfig.channel)
                    || "selfhelpH5".equalsIgnoreCase(AppConfig.channel);

            PrintQueue.hideCustomerPhone = AppConfig.hideCustomerPhone;

            // romType is dereferenced here, so ActionGuard.getRomType() must not return null. The
            // kybiopos channel only counts on Android 11 (API 30) or later.
            PrintQueue.useSystemPrinter = Build.MANUFACTURER.equalsIgnoreCase("neostra")
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AppConfig.channel.equalsIgnoreCase("kybiopos"))
                    || romType.equalsIgnoreCase("imin")
                    || AppConfig.channel.equalsIgnoreCase("imin")
                    || AppConfig.channel.equalsIgnoreCase("yimin")
                    || AppConfig.channel.startsWith("valririoYimin")
                    || AppConfig.isSelfServiceDevice();

            // contains is case-sensitive, so only an upper-case "F700" in the ROM type matches,
            // while the channel check ignores case.
            PrintQueue.useEjtonePrinter = romType.contains("F700")
                    || AppConfig.channel.equalsIgnoreCase("ejtone");

            // This comes from a helper and is kept separate from isCateringIndustry, which only
            // tests type 3.
            PrintQueue.isCatering = IndustryCheckKt.isCatering();

            // The font sizes and print delay are copied without range checks, so whatever
            // AppConfig holds reaches the printers unchanged.
            PrintQueue.kitchenFontSize = AppConfig.kitchenFontSize;
            PrintQueue.labelFontSize = AppConfig.labelFontSize;
            PrintQueue.receiptFontSize = AppConfig.receiptFontSize;
            PrintQueue.printDelay = AppConfig.printDelay;

            PrintQueue.lineSpacing = AppConfig.lineSpacing;

            // Both label barcode options come from PosSettings and are refreshed on every call,
            // like the other field copies.
            PrintQueue.labelPrintBarcodeUseCmd = PosSettings.isLabelPrintBarcodeUseCmd();
            PrintQueue.labelPrintBarcodeUseEan13 = PosSettings.isLabelPrintBarcodeUseEan13();

            // Only the field copies above are refreshed on every call. The callbacks below are
            // created once, on the first call with a valid account, and later calls return here.
            // Those callbacks read PrintQueue, AppState and AppConfig when they run, so they see
            // updated values. The exception is isCashBoxDevice, which keeps the romType captured
            // on that first call.
            if (PrintQueue.logHub != null) {
                return;
            }

            // The LogHub tells the print layer which job types each printer accepts, builds the
            // store header and footer text, and gives access to stored Bluetooth printers and
            // kitchen device types.
            PrintQueue.logHub = new LogHub() {

                @Override
                @Nullable
                public List<PrintJobRule> getJobRules(int printerCategory, int subType, int printType, long printMode) {
                    List<PrintJobRule> ret = new ArrayList<>(4);
                    if (printerCategory == 0) {
                        // Only kitchen jobs keep the mode the caller passed. Types 1 and 2 are
                        // forced to mode 0.
                        if (printType != 3) {
                            printMode = 0L;
                        }
                        // Print types other than 1, 2 and 3 add nothing here, so category 0 with
                        // type 4 returns an empty list.
                        if (printType == 1) {
                            ret.add(new PrintJobRule(TableNumberReceipt.class, printMode));
                        } else if (printType == 2) {
                            ret.add(new PrintJobRule(OrderReceiptPrinter.class, printMode));
                        } else if (printType == 3) {
                            // Subtype 1 gets only the KitchenOrder rule; any other subtype gets
                            // the ticket, table exchange and summary rules together.
                            if (subType == 1) {
                                ret.add(new PrintJobRule(KitchenOrder.class, printMode));
                            } else {
                                ret.add(new PrintJobRule(KitchenTicket.class, printMode));
                                ret.add(new PrintJobRule(TableExchangePrinter.class, printMode));
                                ret.add(new PrintJobRule(KitchenSummaryTicket.class, printMode));
                            }
                        }
                    } else if (printerCategory == 1 || printerCategory == 2) {
                        // In the label categories printMode is never changed and passes through.
                        // Type 4 picks price labels, and every other type, including 0, picks
                        // ReceiptLineStyle.
                        if (printType == 4) {
                            ret.add(new PrintJobRule(PriceLabelReceipt.class, printMode));
                        } else {
                            ret.add(new PrintJobRule(ReceiptLineStyle.class, printMode));
                        }
                    }
                    // The result is never null, but it may be empty for the category and type
                    // combinations that add nothing.
                    return ret;
                }

                @Override
                public ArrayList<String> buildFooterLines(LineFormatter printer, boolean printHeader) {
                    ArrayList<String> printLines = new ArrayList<>();
                    SdkUser sdkUser = AppState.sdkUser;
                    if (sdkUser != null) {
                        if (printHeader) {
                            // The address is printed only when the caller asks for it. The phone
                            // line below does not depend on printHeader.
                            String address = AddressUtil.format(sdkUser.getAddress());
                            // A null or empty formatted address is skipped, so no label is printed
                            // without a value.
                            if (address != null && !address.equals("")) {
                                // The label and the value are joined with a full-width colon and
                                // then wrapped, so a long address can take several lines.
                                printLines.addAll(printer.wrapText(ManagerApp.getInstance().getString(GiftStringRes.address) + "：" + address));
                            }
                        }
                        String tel = sdkUser.getTel();
                        if (tel != null && !tel.equals("")) {
                            printLines.addAll(printer.wrapText(ManagerApp.getInstance().getString(GiftStringRes.tel) + "：" + tel));
                        }
                    }

                    // The divider separates contact lines from the closing message and is left out
                    // when there are none, so the footer never starts with a divider.
                    if (printLines.size() > 0) {
                        printLines.add(printer.dividerLine());
                    }

                    // The welcome text is looked up even when a store message replaces it below.
                    String welcome = ManagerApp.getInstance().getString(GiftStringRes.welcome);
                    SyncUserOption syncUserOption = AppState.syncUserOption;
                    // A missing sync option counts as having no message. The empty string then
                    // leads to the welcome line, in the same way as a null or empty message from
                    // the option.
                    String ticketReceiptMessage = syncUserOption == null ? "" : syncUserOption.getTicketReceiptMessage();
                    // A store-defined receipt message replaces the welcome line. It is wrapped to
                    // the line width, while the welcome text is centered.
                    if (ticketReceiptMessage == null || ticketReceiptMessage.equals("")) {
                        printLines.addAll(printer.centerText(welcome));
                    } else {
                        printLines.addAll(printer.wrapText(ticketReceiptMessage));
                    }
                    return printLines;
                }

                @Override
                public void saveBleDevice(BleDeviceExt bleDeviceExt) {
                    BlePrinterStore.INSTANCE.save(bleDeviceExt);
                }

                @Override
                public ArrayList<BleDeviceExt> queryBleDevices(long targetUid, boolean isVersion3) {
                    // The query binds the uid as its decimal string and the version flag as "1" or
                    // "0".
                    return BlePrinterStore.INSTANCE.query("targetUid=? AND isVersion3=?", new String[]{"" + targetUid, isVersion3 ? "1" : "0"});
                }

                @Override
                public String formatAmount(String value) {
                    return AmountFormatter.format(value);
                }

                @Override
                @Nullable
                public List<PrintJobRule> getPrinterJobRules(BasePrinter iFeiePrinter, long printMode, int printType) {
                    // 16 is only the starting capacity. The default receipt branch adds far more
                    // rules, and the list grows as needed.
                    List<PrintJobRule> ret = new ArrayList<>(16);

                    if (iFeiePrinter instanceof ReceiptPrinter) {
                        // 只有类型 3 保留传入的打印模式
                        if (printType != 3) {
                            printMode = 0L;
                        }
                        // Here type 3 adds the ticket and table exchange rules with no subtype
                        // split and no summary ticket, which differs from category 0 in
                        // getJobRules.
                        if (printType == 1) {
                            ret.add(new PrintJobRule(TableNumberReceipt.class, printMode));
                        } else if (printType == 2) {
                            ret.add(new PrintJobRule(OrderReceiptPrinter.class, printMode));
                        } else if (printType == 3) {
                            ret.add(new PrintJobRule(KitchenTicket.class, printMode));
                            ret.add(new PrintJobRule(TableExchangePrinter.class, printMode));
                        } else {
                            // This branch covers every print type other than 1, 2 and 3, including
                            // 0. Because printType is never 3 here, printMode has already been
                            // reset to 0, so every general rule in this list is registered with
                            // mode 0.
                            ret.add(new PrintJobRule(SaleReceipt.class, printMode));
                            ret.add(new PrintJobRule(HandoverPrintStrings.class, printMode));
                            ret.add(new PrintJobRule(RefundReceipt.class, printMode));
                            ret.add(new PrintJobRule(MemberRechargeReceipt.class, printMode));
                            ret.add(new PrintJobRule(MemberInfoReceipt.class, printMode));
                            ret.add(new PrintJobRule(CashInOutReceipt.class, printMode));

                            ret.add(new PrintJobRule(BaseReceiptPrinter.class, printMode));
                            ret.add(new PrintJobRule(CouponReceipt.class, printMode));
                            ret.add(new PrintJobRule(DailySummaryReceipt.class, printMode));
                            ret.add(new PrintJobRule(ShiftReceipt.class, printMode));
                            ret.add(new PrintJobRule(DeliveryReceipt.class, printMode));
                            ret.add(new PrintJobRule(TakeawayReceipt.class, printMode));
                            ret.add(new PrintJobRule(PickupReceipt.class, printMode));
                            ret.add(new PrintJobRule(ReturnReceipt.class, printMode));

                            ret.add(new PrintJobRule(CashierSummaryPrinter.class, printMode));
                            ret.add(new PrintJobRule(AlliancePromotionReceipt.class, printMode));

                            ret.add(new PrintJobRule(CreditReceipt.class, printMode));

                            ret.add(new PrintJobRule(DepositReceipt.class, printMode));

                            ret.add(new PrintJobRule(StockReceipt.class, printMode));
                            ret.add(new PrintJobRule(VoucherReceipt.class, printMode));

                            ret.add(new PrintJobRule(GiftCardReceipt.class, printMode));

                            ret.add(new PrintJobRule(PointsReceipt.class, printMode));
                            ret.add(new PrintJobRule(BookingReceipt.class, printMode));
                            ret.add(new PrintJobRule(PassProductReceipt.class, printMode));
                            ret.add(new PrintJobRule(PrepaidCardReceipt.class, printMode));

                            ret.add(new PrintJobRule(SupplierReceipt.class, printMode));
                            ret.add(new PrintJobRule(PurchaseReceipt.class, printMode));
                            ret.add(new PrintJobRule(TransferReceipt.class, printMode));

                            ret.add(new PrintJobRule(InventoryReceipt.class, printMode));
                            ret.add(new PrintJobRule(CheckoutReceipt.class, printMode));
                            ret.add(new PrintJobRule(ServiceReceipt.class, printMode));
                            ret.add(new PrintJobRule(CardRefundReceipt.class, printMode));
                            ret.add(new PrintJobRule(ExchangeReceipt.class, printMode));

                            ret.add(new PrintJobRule(BankTicketPrinter.class, printMode));
                            ret.add(new PrintJobRule(LotteryReceipt.class, printMode));

                            ret.add(new PrintJobRule(MessageReceipt.class, printMode));
                            ret.add(new PrintJobRule(PackageReceipt.class, printMode));
                            ret.add(new PrintJobRule(HangOrderReceipt.class, printMode));
                            ret.add(new PrintJobRule(CancelReceipt.class, printMode));
                            ret.add(new PrintJobRule(ProductLinesReceipt.class, printMode));
                            ret.add(new PrintJobRule(AppointmentPrintJob.class, printMode));
                            ret.add(new PrintJobRule(ReservationReceipt.class, printMode));
                            ret.add(new PrintJobRule(TestPageReceipt.class, printMode));
                            ret.add(new PrintJobRule(DrawerLogReceipt.class, printMode));
                            ret.add(new PrintJobRule(SelfCheckoutReceipt.class, printMode));

                            ret.add(new PrintJobRule(TicketTemplateReceipt.class, printMode));
                            ret.add(new PrintJobRule(ConfirmPickupReceipt.class, printMode));
                            ret.add(new PrintJobRule(ReverseOrderReceipt.class, printMode));
                            ret.add(new PrintJobRule(CameraReceipt.class, printMode));

                            ret.add(new PrintJobRule(GroupBuyTicket.class, printMode));
                            ret.add(new PrintJobRule(ParkingTicket.class, printMode));
                            ret.add(new PrintJobRule(QueueTicket.class, printMode));
                            ret.add(new PrintJobRule(TableTicket.class, printMode));
                            ret.add(new PrintJobRule(WaitlistTicket.class, printMode));

                            ret.add(new PrintJobRule(RawTextJob.class, printMode));
                            ret.add(new PrintJobRule(MemberCardReceipt.class, printMode));
                            ret.add(new PrintJobRule(ImageJob.class, printMode));
                            ret.add(new PrintJobRule(RebateReceipt.class, printMode));
                            ret.add(new PrintJobRule(FinanceReceipt.class, printMode));

                            ret.add(new PrintJobRule(ProductBackupReceipt.class, printMode));
                            ret.add(new PrintJobRule(DrawReceipt.class, printMode));
                            ret.add(new PrintJobRule(EnterOrderReceipt.class, printMode));
                            ret.add(new PrintJobRule(PrepaidOrderReceipt.class, printMode));

                            ret.add(new PrintJobRule(CommandJob.class, printMode));
                            ret.add(new PrintJobRule(CutPaperJob.class, printMode));
                            ret.add(new PrintJobRule(BeepJob.class, printMode));
                            ret.add(new PrintJobRule(BitmapJob.class, printMode));

                            // Device control jobs are always registered with mode 0, whatever
                            // printMode was passed in.
                            ret.add(new PrintJobRule(OpenDrawerJob.class, 0L));
                            ret.add(new PrintJobRule(StatusQueryJob.class, 0L));
                            ret.add(new PrintJobRule(TestPrintJob.class, 0L));
                            ret.add(new PrintJobRule(CashDrawerJob.class, 0L));
                            ret.add(new PrintJobRule(NoBitmapPrintJob.class, 0L));
                            ret.add(new PrintJobRule(BuzzerJob.class, 0L));

                            // These use types are read from PrintQueue at call time, so a changed
                            // setting applies after the next initPrinterConfig. When the table
                            // printer use type is 0, the receipt printer also takes table number
                            // receipts.
                            if (PrintQueue.tablePrinterUseType == 0) {
                                // Example: with tablePrinterUseType 1 and kitchenPrinterUseType 0,
                                // the default branch adds only the two kitchen rules after the
                                // fixed list. With both use types at 0, it adds all three extra
                                // rules.
                                ret.add(new PrintJobRule(TableNumberReceipt.class, printMode));
                            }

                            // When the kitchen printer use type is 0, the receipt printer also
                            // takes kitchen and table exchange jobs. Those rules use the fixed
                            // mode 10000L instead of printMode.
                            if (PrintQueue.kitchenPrinterUseType == 0) {
                                ret.add(new PrintJobRule(KitchenTicket.class, 10000L));
                                ret.add(new PrintJobRule(TableExchangePrinter.class, 10000L));
                            }
                        }
                    } else {
                        // Unlike the receipt branch, this tests printMode itself rather than
                        // printType. Mode 3 becomes 0 and every other mode passes through
                        // unchanged.
                        if (printMode == 3L)
                            printMode = 0L;

                        // PriceTagPrinter and RfidBluetoothLabelPrinter each get a single job
                        // type. Every other label printer gets the general label list, which also
                        // includes price and RFID labels.
                        if (iFeiePrinter instanceof PriceTagPrinter) {
                            ret.add(new PrintJobRule(PriceLabelReceipt.class, printMode));
                        } else if (iFeiePrinter instanceof RfidBluetoothLabelPrinter) {
                            ret.add(new PrintJobRule(RfidLabel.class, printMode));
                        } else {
                            // Example: a plain label printer called with mode 3 gets every rule
                            // below with mode 0. Called with mode 7, it gets them all with mode 7.
                            ret.add(new PrintJobRule(ProductBarcodeLabel.class, printMode));
                            ret.add(new PrintJobRule(ProductListPrinter.class, printMode));
                            ret.add(new PrintJobRule(ReceiptLineStyle.class, printMode));
                            ret.add(new PrintJobRule(RfidLabel.class, printMode));
                            ret.add(new PrintJobRule(OrderLabel.class, printMode));
                            ret.add(new PrintJobRule(TakeoutLabel.class, printMode));
                            ret.add(new PrintJobRule(ProductLabelPrinter.class, printMode));
                            ret.add(new PrintJobRule(PriceLabelReceipt.class, printMode));
                            ret.add(new PrintJobRule(WeighingLabel.class, printMode));
                            ret.add(new PrintJobRule(DeliveryQrPrinter.class, printMode));
                            ret.add(new PrintJobRule(LabelTemplateJob.class, printMode));
                            ret.add(new PrintJobRule(MultiProductQrPrinter.class, printMode));
                            ret.add(new PrintJobRule(ShelfLabel.class, printMode));
                            ret.add(new PrintJobRule(BatchLabel.class, printMode));
                            ret.add(new PrintJobRule(PackageLabel.class, printMode));
                            ret.add(new PrintJobRule(CustomLabel.class, printMode));

                            ret.add(new PrintJobRule(PackageLabel.class, printMode));
                        }
                    }

                    // Every branch above adds at least one rule, so this method always returns a
                    // non-empty list.
                    return ret;
                }

                @Override
                public ArrayList<String> buildHeaderLines(LineFormatter printer) {
                    SdkUser sdkUser = AppState.sdkUser;
                    // A missing user still goes through centerText with an empty string rather
                    // than returning an empty list.
                    if (sdkUser == null) {
                        return printer.centerText("");
                    }

                    return printer.centerText(sdkUser.getCompany());
                }

                @Override
                public int getPrinterDeviceType(long targetUid) {
                    // The uid is forwarded as the key. The per-uid setting that initPrinterConfig
                    // copies only for uids 0 to 3 can be read here for any uid, at the moment of
                    // the call.
                    return PosSettings.getKitchenPrinterDeviceType(targetUid);
                }
            };

            // Storage hooks: the print layer adds, removes, clears and queries its job queue, and
            // saves and queries cloud printers, through these methods. Each forwards to the
            // matching local store or the cloud binder.
            LogHub.callbackHost = new PrinterCallbackHost() {
                @Override
                public void clearPrinterJobs() {
                    PrinterJobQueue.getInstance().clear();
                }

                @Override
                public String getUsbDeviceKey(UsbDevice usbDevice) {
                    return UsbDeviceUtil.getDeviceKey(usbDevice);
                }

                @Override
                public void removePrinterJob(SdkPrinterJob sdkPrinterJob) {
                    PrinterJobQueue.getInstance().remove(sdkPrinterJob);
                }

                @Override
                public void addPrinterJob(SdkPrinterJob sdkPrinterJob) {
                    PrinterJobQueue.getInstance().add(sdkPrinterJob);
                }

                @Override
                public List<SdkPrinterJob> queryPrinterJobs(String where, String[] ags) {
                    // The where clause and its arguments are forwarded unchanged, in the same
                    // selection-plus-arguments form that queryBleDevices builds above.
                    return PrinterJobQueue.getInstance().query(where, ags);
                }

                @Override
                public void saveCloudPrinter(SdkCloudPrinter sdkCloudPrinter) {
                    CloudPrinterStore.getInstance().save(sdkCloudPrinter);
                }

                @Override
                public ArrayList<SdkCloudPrinter> queryCloudPrinters(String where, String[] ags) {
                    return CloudPrinterStore.getInstance().query(where, ags);
                }

                @Override
                public void sendToCloudPrinter(PrintBitmapRequest printBitmapRequest) {
                    CloudPrinterBinder.getInstance().send(printBitmapRequest);
                }

                @Override
                public List<String> getExtraSerialPorts() {
                    ArrayList<String> printerPortList = new ArrayList<>(4);
                    // Only SUNMI-brand devices whose model contains "D3" get the extra port. The
                    // brand match is exact and case-sensitive. Every other device gets an empty
                    // list, never null.
                    if ("SUNMI".equals(Build.BRAND) && Build.MODEL != null && Build.MODEL.contains("D3")) {
                        printerPortList.add("/dev/ttyHS1");
                    }
                    return printerPortList;
                }
            };
            // Event hooks: the print layer sends settings, drawer, init, toast and device events
            // through these onto the app's event bus. It also uses them for background execution,
            // broadcasts and device checks.
            LogHub.eventCallback = new PrinterEventCallback() {
                @Override
                public void postSettingEvent(final int printerType, long printerUid, final int reverseCnt) {
                    // The printer type, uid and count are packed into one SettingEvent, and bus
                    // subscribers read them back from it.
                    SettingEvent settingEvent = new SettingEvent();
                    settingEvent.setType(printerType);
                    settingEvent.setUid(printerUid);
                    settingEvent.setValueInt(reverseCnt);
                    BusProvider.getInstance().post(settingEvent);
                }

                @Override
                public Point getQrCodeSize() {
                    // The default QR size is 300 by 300. The elc and selfhelpH5 channels use 700
                    // by 400, checked against AppConfig.channel at call time.
                    int width = 300;
                    int height = 300;
                    if ("elc".equalsIgnoreCase(AppConfig.channel) || "selfhelpH5".equalsIgnoreCase(AppConfig.channel)) {
                        width = 700;
                        height = 400;
                    }
                    return new Point(width, height);
                }

                @Override
                public void openDrawer() {
                    // The log line is written before the event is posted, so every drawer request
                    // is recorded whatever the subscribers do.
                    AppLogger.getInstance().info("PrinterConfigManager openDrawerEvent()");
                    BusProvider.getInstance().post(new OpenDrawerEvent());
                }

                @Override
                public void postInitEvent() {
                    InitEvent initEvent = new InitEvent();
                    // This callback only ever sends init type 0.
                    initEvent.setType(0);
                    BusProvider.getInstance().post(initEvent);
                }

                @Override
                public void showMoneyToast(int printMoneyType, int printMoneyCount) {
                    ToastEvent toastEvent = new ToastEvent(1);
                    // The count goes in data1 and the type in data2, both as decimal strings.
                    toastEvent.setData1("" + printMoneyCount);
                    toastEvent.setData2("" + printMoneyType);
                    BusProvider.getInstance().post(toastEvent);
                }

                @Override
                public void post(Object o) {
                    // Any object can be posted, so the caller chooses the event type.
                    // onDeviceStatus below sends its DeviceEvent through this method.
                    BusProvider.getInstance().post(o);
                }

                @Override
                public void showToast(String data) {
                    BusProvider.getInstance().post(new ToastEvent(data));
                }

                @Override
                public void runInBackground(Runnable runnable) {
                    // The runnable is handed to the shared executor, and this method returns
                    // without waiting for it.
                    TaskExecutor.getInstance().execute(runnable);
                }

                @Override
                public void sendBroadcast(Intent intent) {
                    // The broadcast is sent from the application object, so the call does not need
                    // an activity context.
                    ManagerApp.getInstance().sendBroadcast(intent);
                }

                @Override
                public boolean onDeviceStatus(BasePrinter printer, final int deviceType, String msg) {
                    // On Sunmi RK devices, status changes are neither recorded nor posted. This is
                    // the only path that returns false.
                    if (PrintQueue.isSunmiRk) {
                        return false;
                    }

                    DeviceEvent d = new DeviceEvent();
                    d.setDevice(0);
                    // The printer is dereferenced without a check, so it must be non-null. Its
                    // name, index and display name are copied into the event at this moment.
                    d.setDeviceName(printer.getDeviceName());
                    d.setType(deviceType);
                    d.setIndex(printer.getIndex());
                    d.setMsg(msg);
                    d.setShowName(printer.getShowName());
                    // The event is recorded in AppState before it is posted on the bus.
                    AppState.recordDeviceEvent(d);
                    // The event goes through the post method of this same callback, which forwards
                    // it to the bus.
                    post(d);
                    return true;
                }

                @Override
                public boolean isCashBoxDevice() {
                    // romType is the local captured when this callback was built. Later calls to
                    // initPrinterConfig return before reaching the callbacks, so this check never
                    // sees a newer ROM type.
                    return romType.equalsIgnoreCase("HT326")
                            || AppConfig.channel.equals("HcdPosCashBox");
                }
            };
            // File hooks: the image cache check and bitmap saving are forwarded to
            // ImageCompressConfig and ImageUrlUtil unchanged.
            LogHub.fileCallback = new PrinterFileCallback() {
                @Override
                public boolean isCached(String url) {
                    return ImageCompressConfig.isCached(url);
                }

                @Override
                public void saveBitmap(Bitmap bm, String name) {
                    ImageUrlUtil.saveBitmap(bm, name);
                }
            };

            // Image hooks: loading, processing and encoding are forwarded to helpers. encodeBitmap
            // builds a new ImageEncoder for each call, so no encoder instance is shared between
            // images.
            LogHub.imageCallback = new PrinterImageCallback() {

                @Override
                public Bitmap loadBitmap(String path, int rotation, int minLen) {
                    return ImageUrlUtil.loadBitmap(path, rotation, minLen);
                }

                @NonNull
                @Override
                public Bitmap processBitmap(Bitmap b) {
                    return BitmapProcessor.process(b);
                }

                @NonNull
                @Override
                public byte[] encodeBitmap(Bitmap bitmap, int reverseCnt, String algorithm) {
                    return new ImageEncoder().encode(bitmap, reverseCnt, algorithm);
                }
            };
            // Log hooks: usage reports go to ConfigUpdater, print events go to AnalyticsTracker,
            // and debug, info and error lines go to one of two loggers.
            LogHub.logCallback = new PrinterLogCallback() {
                @Override
                public void report(String count) {
                    ConfigUpdater.report(count);
                }

                @Override
                public void reportDeviceInfo() {
                    // Device info is gathered when this method runs, not when the callback was
                    // built.
                    ConfigUpdater.reportDeviceInfo(ActionGuard.getDeviceInfo());
                }

                @Override
                public void trackPrintEvent() {
                    // Both tracking methods use fixed ids. This one passes only a null extra,
                    // while trackPrintValue below passes the given count with its own id.
                    AnalyticsTracker.getInstance().track(11000013L, null);
                }

                @Override
                public void trackPrintValue(int buzInPrinter) {
                    AnalyticsTracker.getInstance().trackValue(11000014L, buzInPrinter, null);
                }

                @Override
                public void debug(Object... r) {
                    // Debug output ignores writePrinterLog and always goes to Logger.
                    Logger.log(r);
                }

                @Override
                public void info(Object... r) {
                    // writePrinterLog is read on every call, so the choice of logger follows the
                    // latest initPrinterConfig. Debug output always goes to Logger only.
                    if (PrintQueue.writePrinterLog) {
                        AppLogger.getInstance().info(r);
                        return;
                    }
                    Logger.log(r);
                }

                @Override
                public void error(Object... r) {
                    // Errors follow the same routing as info: the app logger when writePrinterLog
                    // is set, otherwise Logger.
                    if (PrintQueue.writePrinterLog) {
                        AppLogger.getInstance().error(r);
                        return;
                    }
                    Logger.log(r);
                }
            };

            // Barcode hooks: validation and bitmap creation are forwarded to the encoder classes
            // from the zxing encode package, with arguments passed through unchanged.
            LogHub.barcodeCallback = new PrinterBarcodeCallback() {
                @Override
                public boolean isEanCode(String r) {
                    // The string is forwarded as is, with no null or format check in this method.
                    return QuickEANEncoder.e(r);
                }

                @Override
                public Bitmap createEanBarcode(String r) {
                    return QuickEANEncoder.a(r);
                }

                @Override
                public Bitmap createQrCode(String r, int result) {
                    // A WriterException yields null, so callers must handle a missing bitmap.
                    // Error correction is fixed at level L.
                    try {
                        return new QRCodeEncoder(r, result, BarcodeFormat.QR_CODE, ErrorCorrectionLevel.L, 0).a();
                    } catch (WriterException writerException) {
                        // The stack trace goes to standard error through printStackTrace, not
                        // through the log callback above.
                        writerException.printStackTrace();
                        return null;
                    }
                }

                @Override
                public Bitmap createQuickQrCode(String r, int i) {
                    return QuickQRcodeEncoder.a(r, i);
                }

                @Override
                public Bitmap createBarcodeWithPaint(String show, int width, int height, boolean isMulti, TextPaint textPaint) {
                    return QuickEANEncoder.d(show, width, height, isMulti, textPaint);
                }

                @Override
                public Bitmap createBarcode(String show, int width, int height, boolean isMulti) {
                    return QuickEANEncoder.c(show, width, height, isMulti);
                }

                @Override
                public int getQrCodeWidth() {
                    // The width and height come from static calls on the encoder class. They do
                    // not depend on the size passed to createQuickQrCode.
                    return QuickQRcodeEncoder.b();
                }

                @Override
                public int getQrCodeHeight() {
                    return QuickQRcodeEncoder.c();
                }
            };
        }
    }
}
