/*
 * Fills each row of a product-check summary list from a cursor, showing barcode or goods number,
 * name, checked stock, downloaded stock, sell price and the money value of any stock difference.
 * newView inflates the row and attaches a ViewHolder as the view's tag. bindView reads the
 * columns, many of them optional, and hands them to the holder's bindData and setExtText. The
 * holder looks up adjustment data for the current plan in DataCenter or CheckDao, compares the
 * checked stock less any adjustment with the original stock, and restyles the stock views.
 * Difference details appear only when the showDiff permission, fixed at construction, is held.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;

import log.Logger;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.ProductSellAdjust;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;

import check.CheckState;

import app.dao.CheckDao;
import app.dao.DataCenter;

import resource.ResourceUtil;

import span.NameSpanUtil;

public class SummaryProductCursorAdapter extends CursorAdapter {
  private Context context;
  private LayoutInflater inflater;
  /**
   * Read once in the constructor from AppState.hasPermission, so a permission change takes effect
   * only in a new adapter.
   */
  private boolean showDiff;

  public SummaryProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
    super(context, c, autoRequery);
    this.context = context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.showDiff = AppState.hasPermission(1369619075620456481L);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // The holder was attached by newView, so every row view reaching here already carries one.
    ViewHolder holder = (ViewHolder) view.getTag();
    long sdkProductUid = cursor.getLong(cursor.getColumnIndex("product.uid"));
    //批号
    String batchNo = null;
    // Optional columns are probed with getColumnIndex, which returns -1 when the cursor lacks
    // them, so one adapter serves queries with and without batch, stock and unit columns; the uid,
    // barcode, name and sellPrice columns are read without that check.
    int batchNoColumnIndex = cursor.getColumnIndex("batchNo");
    if (batchNoColumnIndex > -1) {
      batchNo = cursor.getString(batchNoColumnIndex);
    }

    String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
    String productName = cursor.getString(cursor.getColumnIndex("product.name"));
    BigDecimal originalStock = null;
    int oldStockColumnIndex = cursor.getColumnIndex("oldStock");
    if (oldStockColumnIndex > -1) {
      originalStock = NumberUtil.parse(cursor.getString(oldStockColumnIndex));
    }

    BigDecimal checkedStock = null;
    String productUnitName = null;
    // productUnitName is read only when realStock exists; without that column checkedStock stays
    // null and the row is shown as not yet checked.
    int recheckStockColumnIndex = cursor.getColumnIndex("realStock");
    if (recheckStockColumnIndex != -1) {
      productUnitName = cursor.getString(cursor.getColumnIndex("productUnitName"));
      checkedStock = NumberUtil.parseOrDefault(cursor.getString(recheckStockColumnIndex), null);
    }

    // The base unit falls back to the product unit, then to an empty string, so later
    // concatenation never appends null.
    String baseUnitName = productUnitName;
    int baseUnitColIndex = cursor.getColumnIndex("baseUnitName");
    if (baseUnitColIndex > -1) {
      baseUnitName = cursor.getString(baseUnitColIndex);
    }
    if (baseUnitName == null) {
      baseUnitName = "";
    }
    BigDecimal exchangeQuantity = null;
    int exchangeQuantityColumnIndex = cursor.getColumnIndex("exchangeQuantity");
    // A null exchangeQuantity is skipped so bindStockInfo works the money difference in plain
    // units.
    if (exchangeQuantityColumnIndex > -1 && !cursor.isNull(exchangeQuantityColumnIndex)) {
      exchangeQuantity = NumberUtil.parse(cursor.getString(exchangeQuantityColumnIndex));
    }

    Logger.info("ProductCheckCursorAdapter batchNo = ", batchNo);
    SpannableStringBuilder nameSb = NameSpanUtil.build(productName, StringUtil.isNotEmpty(batchNo));

    String goodsNumber = null;
    // For the clothing industry a non-empty attribute4 is formatted into a goods number that
    // bindData shows in place of the barcode.
    if (IndustryCheckKt.isClothingIndustry()) {
      int columnIndex = cursor.getColumnIndex("attribute4");
      if (columnIndex > -1) {
        String attribute4 = cursor.getString(columnIndex);
        if (StringUtil.isNotEmpty(attribute4)) {
          goodsNumber = context.getString(R.string.goods_number_ph, attribute4);
        }
      }
    }
    BigDecimal sellPrice = NumberUtil.parse(cursor.getString(cursor.getColumnIndex("sellPrice")));

    holder.bindData(sdkProductUid, barcode, nameSb, checkedStock, productUnitName, exchangeQuantity, originalStock, batchNo, baseUnitName, sellPrice, goodsNumber);

    // attribute2 is read only when the attribute1 column exists.
    int attr1ColumnIndex = cursor.getColumnIndex("attribute1");
    if (attr1ColumnIndex > -1) {
      holder.setExtText(
              cursor.getString(attr1ColumnIndex),
              cursor.getString(cursor.getColumnIndex("attribute2"))
      );
    }

    // Stores the batch number on the row under a keyed tag, separate from the ViewHolder tag, so
    // code holding the row view can read it with getTag(R.id.batch_no).
    view.setTag(R.id.batch_no, batchNo);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // attachToRoot is false because the list view adds the row itself; the holder binds its fields
    // once here and bindView reuses them.
    View view = inflater.inflate(R.layout.adapter_check_simple_product, parent, false);
    ViewHolder holder = new ViewHolder(view);

    view.setTag(holder);

    return view;
  }

  /**
   * Holds one row's views plus the last bound product uid and checked stock; bindStockInfo writes
   * checkedStock and setStockText reads it.
   */
  class ViewHolder {
    @Bind(R.id.img)
    NetworkImageView img;

    @Bind(R.id.barcode_tv)
    TextView barcodeTv;

    @Bind(R.id.name_tv)
    TextView nameTv;

    @Bind(R.id.checked_stock_tv)
    TextView stockTv;

    @Bind(R.id.ext_tv)
    TextView extTv;

    @Bind(R.id.original_stock_tv)
    TextView originalStockTv;

    @Bind(R.id.batch_no_tv)
    TextView batch_no_tv;

    @Bind(R.id.batch_arrow_iv)
    ImageView batch_arrow_iv;

    @Bind(R.id.diff_money_tv)
    TextView diff_money_tv;

    @Bind(R.id.sell_price_tv)
    TextView sell_price_tv;

    /**
     * Stays -1 until bindData first runs.
     */
    long productUid = -1;


    BigDecimal checkedStock;

    ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }

    //载入进出货调整后的库存
    @Nullable
    private Triple<BigDecimal, String, BigDecimal> loadAdjustStock(long productUid, String productUnitName) {
      // For the listed plan types, sums every ProductSellAdjust row for the product: first is
      // total adjustQty, second the first row's unit name or empty, third total subQty. For
      // example adjustQty 3 and 2 with subQty 1 and 4 give (5, unit, 5). Other plans take the
      // first SdkProductCK row for this plan, participant and product, returning its updateStock,
      // the caller's unit and zero. Null means no rows were found.
      int planType = CheckState.currentPlan.getPlanType();
      if (planType == -9999 || planType == -9998 || planType == -9997 || planType == -9991 || planType == -9989 || planType == -9994 || planType == -9993) {
        ArrayList<ProductSellAdjust> productSellAdjusts = DataCenter.instance.query("productUid=?", new String[]{productUid + ""});
        if (ListUtil.isNotEmpty(productSellAdjusts)) {
          BigDecimal totalAdjustStock = BigDecimal.ZERO;
          BigDecimal totalOriginalStock = BigDecimal.ZERO;
          for (ProductSellAdjust adjust : productSellAdjusts) {
            totalAdjustStock = totalAdjustStock.add(adjust.getAdjustQty());
            totalOriginalStock = totalOriginalStock.add(adjust.getSubQty());
          }
          String adjustUnitName = productSellAdjusts.get(0).getProductUnitName();
          Logger.debug("lastCheckAdjustStock 222:" + totalAdjustStock);
          return new Triple<>(totalAdjustStock, adjustUnitName != null ? adjustUnitName : "", totalOriginalStock);
        }
      } else {
        //盘点
        List<SdkProductCK> allSdkProductCKs = CheckDao.getInstance().query("planUid=? AND participantUid=? AND uid=?", new String[]{CheckState.currentPlan.getUid() + "", CheckState.getParticipantUid() + "", productUid + ""});
        if (ListUtil.isNotEmpty(allSdkProductCKs)) {
          SdkProductCK sdkProductCK = allSdkProductCKs.get(0);
          BigDecimal lastAdjustStock = sdkProductCK.getUpdateStock();
          Logger.debug("lastCheckAdjustStock:" + lastAdjustStock);
          return new Triple<BigDecimal, String, BigDecimal>(lastAdjustStock, productUnitName, BigDecimal.ZERO);
        }
      }
      return null;
    }

    private void setStockText(String productUnitName, BigDecimal adjuetStock) {
      //原有内容仅保留一个
      String originalStockStr = null;
      // The text already shown is kept before being overwritten: with a checked stock it is the
      // stock line plus the original line when visible, otherwise only the visible original line.
      // This relies on bindStockInfo having set both views first.
      if (checkedStock != null) {
        originalStockStr = stockTv.getText().toString();
        if (originalStockTv.getVisibility() == View.VISIBLE) {
          originalStockStr = originalStockStr + " " + originalStockTv.getText().toString();
        }
      } else {
        if (originalStockTv.getVisibility() == View.VISIBLE) {
          originalStockStr = originalStockTv.getText().toString();
        }
      }
      // The adjusted stock replaces the stock line in themeRed, and the previous text moves to
      // originalStockTv with the del_line background.
      stockTv.setText(context.getString(R.string.check_adjust_stock, NumberUtil.format(adjuetStock) + productUnitName));
      stockTv.setTextColor(ResourceUtil.getColor(R.color.themeRed));
      originalStockTv.setText(originalStockStr);
      originalStockTv.setBackgroundResource(R.drawable.del_line);
      originalStockTv.setVisibility(View.VISIBLE);
    }

    private void updateOriginalStock(@NonNull BigDecimal checkedStock, @Nullable Triple<BigDecimal, String, BigDecimal> adjustStockData) {
      // Without adjustment data only the del_line background is cleared, keeping the texts set by
      // bindStockInfo. With data the shown value is checkedStock minus the third element, for
      // example 12 minus 2 shows 10; the first element is not used here, and in the SdkProductCK
      // case the third is zero so checkedStock shows unchanged.
      if (adjustStockData == null) {
        originalStockTv.setBackgroundResource(0);
        return;
      }
      BigDecimal totalCheckStock = checkedStock.subtract(adjustStockData.getThird());
      setStockText(adjustStockData.getSecond(), totalCheckStock);
    }

    void bindData(long productUid, String barcode, SpannableStringBuilder nameSb, @Nullable BigDecimal checkedStock, String productUnitName,
                  @Nullable BigDecimal exchangeQuantity, BigDecimal originalStock, String batchNo, String baseUnitName, BigDecimal sellPrice, String goodsNO) {
      this.productUid = productUid;

      // The goods number replaces the barcode only when bindView built it, which happens only for
      // the clothing industry.
      if (IndustryCheckKt.isClothingIndustry() && goodsNO != null) {
        barcodeTv.setText(goodsNO);
      } else {
        barcodeTv.setText(barcode);
      }

      nameTv.setText(nameSb);
      this.checkedStock = checkedStock;
      bindStockInfo(productUid, checkedStock, productUnitName, exchangeQuantity, originalStock, baseUnitName, sellPrice);
      // The batch arrow shows when the row has a batch number or when batches are enabled for the
      // check; batch_no_tv is hidden in every case.
      if (StringUtil.isEmpty(batchNo)) {
        if (CheckState.batchEnabled) {
          batch_arrow_iv.setVisibility(View.VISIBLE);
        } else {
          batch_arrow_iv.setVisibility(View.GONE);
        }
      } else {
        batch_arrow_iv.setVisibility(View.VISIBLE);
      }
      batch_no_tv.setVisibility(View.GONE);

      // 图片显示
      AmountFormatter.loadImage(img, barcode, ResourceUtil.getDefaultImage());
    }

    void setExtText(String attr1, String attr2) {
      StringBuilder sb = new StringBuilder(32);
      // Each attribute is dropped when null, empty, or a bare y or n in any case, and the rest are
      // joined with a hyphen. For example ("Red", "XL") shows Red-XL, ("Red", "N") shows Red, and
      // ("y", null) hides the view.
      if (attr1 != null && !attr1.equals("") && !attr1.equalsIgnoreCase("y") && !attr1.equalsIgnoreCase("n")) {
        sb.append(attr1);
      }
      if (attr2 != null && !attr2.equals("") && !attr2.equalsIgnoreCase("y") && !attr2.equalsIgnoreCase("n")) {
        if (sb.length() == 0) {
          sb.append(attr2);
        } else {
          sb.append("-");
          sb.append(attr2);
        }
      }

      if (sb.length() > 0) {
        extTv.setText(sb.toString());
        extTv.setVisibility(View.VISIBLE);
      } else {
        extTv.setVisibility(View.GONE);
      }
    }

    void bindStockInfo(long productUid, @Nullable BigDecimal checkedStock, String productUnitName, @Nullable BigDecimal exchangeQuantity, BigDecimal originalStock, String baseUnitName, BigDecimal sellPrice) {
      this.checkedStock = checkedStock;
      // A null unit becomes empty so it can be appended to formatted numbers.
      if (productUnitName == null) {
        productUnitName = "";
      }
      //获取调整后的库存
      Triple<BigDecimal, String, BigDecimal> adjustStockData = loadAdjustStock(productUid, productUnitName);
      // The adjustment is loaded before any view changes because both the difference check and the
      // final updateOriginalStock call use it.
      if (checkedStock != null) {
        stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtil.format(checkedStock) + productUnitName));
        stockTv.setTextColor(ResourceUtil.getColor(R.color.check_product_stock_status_tv));
        originalStockTv.setText("");
        sell_price_tv.setText(CurrencyConfig.symbol + NumberUtil.format(sellPrice));

        if (showDiff) {
          //需要减去调整的库存
          BigDecimal totalCheckStock = checkedStock;
          if (adjustStockData != null) {
            totalCheckStock = totalCheckStock.subtract(adjustStockData.getThird());
          }
          // 盘点库存 与 原始库存 比较
          if (totalCheckStock.compareTo(originalStock) == 0) {
            stockTv.setSelected(false);
            stockTv.setActivated(false);
            originalStockTv.setVisibility(View.GONE);
            diff_money_tv.setVisibility(View.GONE);
          } else if (totalCheckStock.compareTo(originalStock) > 0) {
            stockTv.setSelected(false);
            stockTv.setActivated(true);
            originalStockTv.setText(ResourceUtil.getString(R.string.adapter_download_stock, NumberUtil.format(originalStock) + baseUnitName));
            originalStockTv.setBackgroundResource(R.drawable.del_line);
            originalStockTv.setVisibility(View.VISIBLE);

            //此时为我们补了多少货
            BigDecimal diff = (exchangeQuantity == null ? (totalCheckStock.subtract(originalStock)) : (totalCheckStock.multiply(exchangeQuantity).subtract(originalStock)));

            BigDecimal resultMoney = sellPrice.multiply(diff);

            diff_money_tv.setText("+" + CurrencyConfig.symbol + NumberUtil.format(resultMoney));
            diff_money_tv.setActivated(false);
            diff_money_tv.setVisibility(View.VISIBLE);

          } else {
            stockTv.setSelected(true);
            stockTv.setActivated(false);
            originalStockTv.setText(ResourceUtil.getString(R.string.adapter_download_stock, NumberUtil.format(originalStock) + baseUnitName));
            originalStockTv.setBackgroundResource(R.drawable.del_line);
            originalStockTv.setVisibility(View.VISIBLE);

            // Mirror of the surplus case: original 15, total 10 and no exchangeQuantity give 5, so
            // sellPrice 5 shows − symbol 25; diff_money_tv is activated here but not in the
            // surplus case.
            BigDecimal diff = (exchangeQuantity == null ? (originalStock.subtract(totalCheckStock)) : (originalStock.subtract(totalCheckStock.multiply(exchangeQuantity))));

            BigDecimal resultMoney = sellPrice.multiply(diff);

            diff_money_tv.setText("-" + CurrencyConfig.symbol + NumberUtil.format(resultMoney));
            diff_money_tv.setActivated(true);
            diff_money_tv.setVisibility(View.VISIBLE);
          }
        } else {
          stockTv.setSelected(false);
          stockTv.setActivated(false);
          originalStockTv.setVisibility(View.GONE);
          diff_money_tv.setVisibility(View.GONE);
        }

      } else {
        // An unchecked row has no difference; its downloaded stock is shown only with the showDiff
        // permission.
        stockTv.setText(context.getString(R.string.has_not_check));
        stockTv.setTextColor(ResourceUtil.getColor(R.color.pp_gray));
        if (showDiff) {
          originalStockTv.setText(ResourceUtil.getString(R.string.adapter_download_stock, NumberUtil.format(originalStock) + baseUnitName));
          originalStockTv.setVisibility(View.VISIBLE);
        } else {
          originalStockTv.setVisibility(View.GONE);
        }
        diff_money_tv.setVisibility(View.GONE);
        sell_price_tv.setText(CurrencyConfig.symbol + NumberUtil.format(sellPrice));
      }
      // Runs last because setStockText captures the texts set above. With adjustment data it
      // rewrites the stock line; otherwise it only clears the del_line background, as unchecked
      // rows do too, since a recycled view may still carry it.
      if (checkedStock != null) {
        updateOriginalStock(checkedStock, adjustStockData);
      } else {
        originalStockTv.setBackgroundResource(0);
      }
    }
  }
}
