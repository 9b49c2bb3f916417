/*
 * Shows product rows of an RFID check list from a Cursor. newView inflates a row and keeps a
 * ViewHolder as its tag. bindView reads the product's columns, several of them optional, and
 * passes them to the holder. The holder fills in the barcode, name, price, image and the
 * remainStock quantity through wait_read_qty_pd. The read quantity appears only when the map from
 * setStockMap has an entry for the row's uid, so that map must be set before any row binds. Each
 * row also carries its batch number under the R.id.batch_no tag.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;

import log.Logger;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.Map;

import app.printer.config.CurrencyConfig;
import app.printer.config.AppState;

import cn.valririo.www.app.ManagerApp;
import common.DisplayUtil;

import text.ProductNameBuilder;

public class CheckProductCursorAdapter extends CursorAdapter {

    /**
     * Read quantities keyed by product uid. bindProduct calls get on this map for every row, so it
     * must be non-null by then. A uid with no entry hides the read-quantity block.
     */
    private Map<Long, BigDecimal> stockMap;

    private Context context;
    private LayoutInflater inflater;
    private boolean accountStockEnabled;

    public CheckProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Checked once here against a fixed authority id, so later changes to the user's rights do
        // not reach an adapter that is already built.
        accountStockEnabled = AppState.hasAuth(1369619075620456481L);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter hands bindView only views that newView created, so the tag is always this
        // adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();

        // getColumnIndex returns -1 for an absent column. So uid, barcode, name and sellPrice must
        // exist, while the columns read behind an index check may be left out.
        long productUId = cursor.getLong(cursor.getColumnIndex("uid"));
        int batchIndex = cursor.getColumnIndex("batchNo");
        String batchNo = null;

        if (batchIndex > -1) {
            batchNo = cursor.getString(batchIndex);
        }

        String barcode = cursor.getString(cursor.getColumnIndex("barcode"));

        String productName = cursor.getString(cursor.getColumnIndex("name"));

        BigDecimal accounting = null;
        int accountingIdx = cursor.getColumnIndex("remainStock");
        if (accountingIdx > -1) {
            String accountingStr = cursor.getString(accountingIdx);
            accounting = NumberUtil.toBigDecimal(accountingStr);
        }

        String productUnitName = null;
        String baseUnitName = null;
        // productUnitName is read only when realStock is present, and this branch expects the
        // productUnitName column to exist in that case.
        int productUnitNameIdx = cursor.getColumnIndex("realStock");
        if (productUnitNameIdx != -1) {
            productUnitName = cursor.getString(cursor.getColumnIndex("productUnitName"));
            String realeStockStr = cursor.getString(productUnitNameIdx);
            BigDecimal real = NumberUtil.toBigDecimal(realeStockStr);
        }


        // The base unit falls back to the product unit and then to an empty string, so it is never
        // null when it reaches the holder.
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
        // A missing column and an SQL NULL both leave exchangeQuantity null, which the holder's
        // parameters accept.
        if (exchangeQuantityIdx > -1 && !cursor.isNull(exchangeQuantityIdx)) {
            String exchangeQuantityStr = cursor.getString(exchangeQuantityIdx);
            exchangeQuantity = NumberUtil.toBigDecimal(exchangeQuantityStr);
        }

        BigDecimal sellPrice = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("sellPrice")));

        Logger.logPair("ProductCheckCursorAdapter batchNo = ", batchNo);
        // A non-empty batchNo only changes how the name span is built; the batch text view stays
        // hidden.
        SpannableStringBuilder productNameSp = ProductNameBuilder.build(productName, StringUtil.isNotEmpty(batchNo));

        // AppState.account and its industry must be non-null here. For a matching industry, a
        // non-empty attribute4 replaces the barcode text. The image loader still receives the
        // real barcode.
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


        // bindProduct writes the raw barcode into barcodeTv, so this setText has to follow it for
        // the attribute4 text to show.
        holder.bindProduct(productUId, barcode, productNameSp, productUnitName, exchangeQuantity, accounting, batchNo, baseUnitName, sellPrice);
        holder.barcodeTv.setText(barcodeText);
        // Only attribute1's presence is checked before attribute2 is read, so the two columns are
        // expected together. Without them, extTv is not touched on this bind.
        if (cursor.getColumnIndex("attribute1") > -1) {
            holder.bindExtInfo(cursor.getString(cursor.getColumnIndex("attribute1")), cursor.getString(cursor.getColumnIndex("attribute2")));
        }

        // Kept under its own key, beside the holder in the default tag, so code that holds just
        // the row view can read the batch number.
        view.setTag(R.id.batch_no, batchNo);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.adapter_rfid_product_adjust_check, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    public void setStockMap(Map<Long, BigDecimal> stockMap) {
        this.stockMap = stockMap;
    }

    class ViewHolder {
        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.read_stock_ll)
        LinearLayout read_stock_ll;
        @Bind(R.id.read_stock_tv)
        TextView read_stock_tv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.remain_stock_tv)
        TextView remain_stock_tv;
        @Bind(R.id.batch_no_tv)
        TextView batch_no_tv;
        @Bind(R.id.sell_price_tv)
        TextView sell_price_tv;

        long uid = -1;

        BigDecimal stock;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }


        void bindProduct(long productUid, String barcode, SpannableStringBuilder productName, String unitName, @Nullable BigDecimal exchangeQuantity, BigDecimal remainStock, String batchNo, String baseUnitName, BigDecimal sellPrice) {
            this.uid = productUid;

            barcodeTv.setText(barcode);

            nameTv.setText(productName);

            sell_price_tv.setText(CurrencyConfig.symbol + NumberUtil.format(sellPrice));

            remain_stock_tv.setText(context.getString(R.string.wait_read_qty_pd, NumberUtil.formatQuantity(remainStock)));

            // For example, a uid missing from the map makes this lookup give null, and bindStock
            // then hides the read block, leaving only the remaining quantity.
            BigDecimal stock = stockMap.get(productUid);
            bindStock(productUid, stock, unitName, exchangeQuantity, baseUnitName);

            batch_no_tv.setVisibility(View.GONE);

            AmountFormatter.loadProductImage(img, barcode, ManagerApp.getImageLoader());
        }

        /**
         * Joins attribute1 and attribute2 with '-', skipping null, empty and y/n values in any
         * case. For example, ("Red", "Y") gives "Red", ("Red", "XL") gives "Red-XL", and ("n", "")
         * hides the view.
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

        void bindStock(long productUid, @Nullable BigDecimal stock, String unitName, @Nullable BigDecimal exchangeQuantity, @Nullable String baseUnitName) {
            this.stock = stock;

            if (stock != null) {
                read_stock_tv.setText(NumberUtil.formatQuantity(stock));

                read_stock_ll.setVisibility(View.VISIBLE);
            } else {
                read_stock_ll.setVisibility(View.GONE);
            }
        }
    }
}
