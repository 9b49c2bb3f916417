/*
 * Shows product rows for picking items in an RFID check adjust list, from a Cursor whose product
 * columns carry a "product." prefix. newView inflates a row and keeps a ViewHolder as its tag.
 * bindView reads the columns and passes them to the holder. The holder sets the checkbox level
 * from the selected uid list, shows the read quantity beside the book quantity, and then asks
 * DataCenter for a saved adjust record. When a record exists, bindCheckStatus puts the adjusted
 * quantity in place and moves the earlier text onto the del_line background. setSelectedUids must
 * be called before any row binds, and setCheckMode chooses that earlier text.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;

import log.Logger;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.ProductSellAdjust;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.printer.config.CurrencyConfig;
import app.printer.config.AppState;

import app.dao.DataCenter;

import cn.valririo.www.app.ManagerApp;
import common.DisplayUtil;

import text.ProductNameBuilder;

public class SelectProductCursorAdapter extends CursorAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Set once from a fixed authority id; when it is false, the book quantity is masked.
     */
    private boolean accountStockEnabled;

    /**
     * Uids of checked products. Every bind calls contains on this list, so it must be non-null
     * before the list binds rows.
     */
    private ArrayList<Long> selectedUids;
    /**
     * Only the value 3 changes behaviour, inside bindCheckStatus. Any other value, including the
     * default 0, shows the not-checked text.
     */
    private int checkMode;

    public SelectProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        accountStockEnabled = AppState.hasAuth(1369619075620456481L);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // These column names carry the product. prefix, unlike batchNo, realStock and the unit
        // columns, so the cursor's columns must be named that way.
        long productUId = cursor.getLong(cursor.getColumnIndex("product.uid"));
        int batchIndex = cursor.getColumnIndex("batchNo");
        String batchNo = null;

        if (batchIndex > -1) {
            batchNo = cursor.getString(batchIndex);
        }

        String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));

        String productName = cursor.getString(cursor.getColumnIndex("product.name"));

        BigDecimal accounting = null;
        // oldStock is the book quantity shown after the read one; when the column is absent, it
        // stays null.
        int accountingIdx = cursor.getColumnIndex("oldStock");
        if (accountingIdx > -1) {
            String accountingStr = cursor.getString(accountingIdx);
            accounting = NumberUtil.toBigDecimal(accountingStr);
        }

        String productUnitName = null;
        String baseUnitName = null;
        BigDecimal real = null;
        int productUnitNameIdx = cursor.getColumnIndex("realStock");
        if (productUnitNameIdx != -1) {
            productUnitName = cursor.getString(cursor.getColumnIndex("productUnitName"));
            String realeStockStr = cursor.getString(productUnitNameIdx);
            // The parsed realStock becomes the row's read quantity. Without that column it stays
            // null, and the row shows as not checked.
            real = NumberUtil.toBigDecimal(realeStockStr);
        }


        // The base unit falls back to the product unit and then to an empty string, so it is never
        // null.
        int baseUnitNameIdx = cursor.getColumnIndex("baseUnitName");
        if (baseUnitNameIdx > -1) {
            baseUnitName = cursor.getString(baseUnitNameIdx);
        } else {
            baseUnitName = productUnitName;
        }

        if (baseUnitName == null) {
            baseUnitName = "";
        }

        BigDecimal exchangeQuantity = null;
        int exchangeQuantityIdx = cursor.getColumnIndex("exchangeQuantity");
        if (exchangeQuantityIdx > -1 && !cursor.isNull(exchangeQuantityIdx)) {
            String exchangeQuantityStr = cursor.getString(exchangeQuantityIdx);
            exchangeQuantity = NumberUtil.toBigDecimal(exchangeQuantityStr);
        }

        BigDecimal sellPrice = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("sellPrice")));

        Logger.logPair("ProductCheckCursorAdapter batchNo = " , batchNo);
        SpannableStringBuilder productNameSp = ProductNameBuilder.build(productName, StringUtil.isNotEmpty(batchNo));

        // AppState.account and its industry must be non-null. A non-empty attribute4 replaces the
        // barcode text. The image loader still receives the real barcode.
        String barcodeText = barcode;
        if (AppState.loginUser.getIndustry().equals("\u670d\u88c5\u978b\u5e3d")) {
            int attribute4Idx = cursor.getColumnIndex("attribute4");
            if (attribute4Idx > -1) {
                String attribute4 = cursor.getString(attribute4Idx);
                if (StringUtil.isNotEmpty(attribute4)) {
                    barcodeText = context.getString(R.string.goods_number_ph, attribute4);
                }
            }
        }


        holder.bindProduct(productUId, barcode, productNameSp, real, productUnitName, exchangeQuantity, accounting, batchNo, baseUnitName, sellPrice);
        // Must run after bindProduct, which writes the raw barcode, so that the attribute4 text
        // wins when it is chosen.
        holder.barcodeTv.setText(barcodeText);
        // attribute2 is read on the assumption that it exists whenever attribute1 does. Without
        // attribute1, extTv is left as it was.
        if (cursor.getColumnIndex("attribute1") > -1) {
            holder.bindExtInfo(cursor.getString(cursor.getColumnIndex("attribute1")), cursor.getString(cursor.getColumnIndex("attribute2")));
        }

        // The batch number is kept under its own key beside the holder, for code that has only the
        // row view.
        view.setTag(R.id.batch_no, batchNo);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.adapter_rfid_product_adjust_select, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    public void setSelectedUids(ArrayList<Long> selectedUids) {
        this.selectedUids = selectedUids;
    }

    class ViewHolder {
        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.check_str_tv)
        TextView check_str_tv;
        @Bind(R.id.checked_stock_tv)
        TextView stockTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.batch_no_tv)
        TextView batch_no_tv;
        @Bind(R.id.checkbox_iv)
        ImageView checkbox_iv;
        @Bind(R.id.sell_price_tv)
        TextView sell_price_tv;

        long uid = -1;

        BigDecimal stock;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }


        void bindProduct(long productUid, String barcode, SpannableStringBuilder productName, BigDecimal readStock, String unitName, @Nullable BigDecimal exchangeQuantity,
                         BigDecimal adjustStock, String batchNo, String baseUnitName, BigDecimal sellPrice) {
            this.uid = productUid;

            barcodeTv.setText(barcode);

            nameTv.setText(productName);

            stock = readStock;

            // contains boxes productUid and compares with equals in a linear scan. A selected uid
            // gets image level 2; any other uid gets level 0.
            if (selectedUids.contains(productUid)) {
                checkbox_iv.setImageLevel(2);
            } else {
                checkbox_iv.setImageLevel(0);
            }

            // readStock is passed as bindStock's stock, and adjustStock as its oldStock, the book
            // quantity.
            bindStock(productUid, readStock, unitName, exchangeQuantity, adjustStock, baseUnitName, sellPrice);

            batch_no_tv.setVisibility(View.GONE);
            AmountFormatter.loadProductImage(img, barcode, ManagerApp.getImageLoader());
        }

        /**
         * Joins attribute1 and attribute2 with '-', dropping null, empty, y and n values in any
         * case. For example, ("Blue", "N") gives "Blue" and ("Blue", "42") gives "Blue-42"; when
         * both values are dropped, the view is hidden.
         */
        void bindExtInfo(String attribute1, String attribute2) {
            StringBuilder sb = new StringBuilder(32);
            if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
                sb.append(attribute1);
            }

            if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
                if (sb.length() == 0) {
                    sb.append(attribute2);
                } else {
                    sb.append("-").append(attribute2);
                }
            }

            if (sb.length() > 0) {
                extTv.setText(sb.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }
        }

        /**
         * Must run only after bindStock has filled stockTv and originalStockTv, because mode 3
         * builds its text from those views before overwriting them. For example, with a read count
         * and visible book text, originalStockTv ends up with check_item_cnt_str, the read text, a
         * space and the book text, while stockTv shows the adjusted quantity in red.
         */
        private void bindCheckStatus(String unitName, BigDecimal adjustQuantity) {
            String checkStatus;
            if (checkMode == 3) {
                checkStatus = context.getString(R.string.check_item_cnt_str) + stockTv.getText().toString();
                if (originalStockTv.getVisibility() == View.VISIBLE) {
                    checkStatus += " " + originalStockTv.getText().toString();
                }

            } else {
                checkStatus = context.getString(R.string.has_not_check);
            }

            // The adjust label, the red quantity and the del_line background are set the same way
            // whichever mode built the text.
            check_str_tv.setText(R.string.adjust);
            check_str_tv.setTextColor(DisplayUtil.getColor(R.color.themeRed));
            check_str_tv.setVisibility(View.VISIBLE);

            stockTv.setText(NumberUtil.format(adjustQuantity));
            stockTv.setTextColor(DisplayUtil.getColor(R.color.themeRed));

            originalStockTv.setText(checkStatus);
            originalStockTv.setBackgroundResource(R.drawable.del_line);
            originalStockTv.setVisibility(View.VISIBLE);
        }

        void bindStock(long productUid, BigDecimal stock, String unitName, @Nullable BigDecimal exchangeQuantity,
                       BigDecimal oldStock, String baseUnitName, BigDecimal sellPrice) {
            this.stock = stock;

            // A null unit becomes empty so that the read text never ends in "null".
            if (unitName == null) {
                unitName = "";
            }
            if (stock != null) {
                stockTv.setText(NumberUtil.format(stock) + unitName);
                stockTv.setTextColor(DisplayUtil.getColor(R.color.check_product_stock_status_tv));

                originalStockTv.setText("");
                originalStockTv.setVisibility(View.VISIBLE);

                sell_price_tv.setText(CurrencyConfig.symbol + NumberUtil.format(sellPrice));

                // Without the authority, the book quantity is masked as "***". With it, the label,
                // the formatted oldStock and the base unit are shown.
                if (accountStockEnabled) {
                    originalStockTv.setText("\u8d26\u9762 " + NumberUtil.format(oldStock) + baseUnitName);
                } else {
                    originalStockTv.setText("***");
                }
            } else {
                // With no read count, the quantity view shows the not-checked text in gray and the
                // book text is hidden, though the price still shows.
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setTextColor(DisplayUtil.getColor(R.color.pp_gray));

                originalStockTv.setVisibility(View.GONE);

                sell_price_tv.setText(CurrencyConfig.symbol + NumberUtil.format(sellPrice));
            }
            // One DataCenter query runs per bound row, by product uid, and only the first record's
            // adjust quantity and unit are used.
            ArrayList<ProductSellAdjust> productSellAdjusts = DataCenter.instance.query("productUid=?", new String[]{productUid + ""});
            if (ListUtil.isNotEmpty(productSellAdjusts)){
                BigDecimal lastCheckAdjustStock = productSellAdjusts.get(0).getAdjustQty();
                String stockUnitName = productSellAdjusts.get(0).getProductUnitName();
                if (stockUnitName == null){
                    stockUnitName = "";
                }
                Logger.log("lastCheckAdjustStock 222:"+lastCheckAdjustStock);
                bindCheckStatus(stockUnitName, lastCheckAdjustStock);
            } else {
                // Without an adjust record, the check label appears in gray, and only for rows
                // that have a read count.
                if (stock != null) {
                    check_str_tv.setText(R.string.check_item_cnt_str);
                    check_str_tv.setTextColor(DisplayUtil.getColor(R.color.gray02));
                    check_str_tv.setVisibility(View.VISIBLE);
                }else {
                    check_str_tv.setVisibility(View.GONE);
                }
            }
        }
    }
}
