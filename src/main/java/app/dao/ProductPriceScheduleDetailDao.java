/*
 * Creates the table of per-product price-change details and reads back the recent ones for
 * display. queryRecentDetails joins each detail row with its product and with its schedule. It
 * keeps rows whose schedule execution time falls within the last seven days and maps each one into
 * a view object holding product name, barcode, old price, preset price and execution time. The
 * instance is created lazily on the first getInstance call, without a lock, and createTable
 * refreshes the database handle it uses.
 */
package app.dao;

import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ProductPriceScheduleDetailVo;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @Description: 商品调价任务明细表操作
 */
public class ProductPriceScheduleDetailDao {

    private static ProductPriceScheduleDetailDao instance;
    private SQLiteDatabase db;

    private ProductPriceScheduleDetailDao() {
        db = DatabaseProvider.getDatabase();
    }

    public static ProductPriceScheduleDetailDao getInstance() {
        if (instance == null) {
            instance = new ProductPriceScheduleDetailDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // Prices are declared DECIMAL(10,5). The query reads them back as strings and parses them
        // with NumberUtil, so the stored text form is what gets converted.
        db.execSQL("CREATE TABLE IF NOT EXISTS productpricescheduledetail (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ruleUid INTEGER," +
                "ruleUserId INTEGER," +
                "productUid INTEGER," +
                "oldSellPrice DECIMAL(10,5)," +
                "presetPrice DECIMAL(10,5)," +
                "sellPrice2 DECIMAL(10,5)," +
                "customerPrice DECIMAL(10,5));"
        );
        return true;
    }

    /**
     * 查询近7天商品调价任务明细
     */
    public ArrayList<ProductPriceScheduleDetailVo> queryRecentDetails() {
        ArrayList<ProductPriceScheduleDetailVo> scheduleDetailList = new ArrayList<>();

        // The date filter is a string comparison, so executionTime and the cutoff from
        // getDateStrByDayOffset(-7) must share a format that sorts in date order. Because the
        // filter tests a schedule column, detail rows with no matching schedule drop out despite
        // the left join. Rows with no matching product stay, with null name and barcode.
        // Descending id puts the newest details first.
        Cursor c = db.rawQuery("select " +
                "p.name," +
                "p.barcode," +
                "psd.oldSellPrice," +
                "psd.presetPrice," +
                "ps.executionTime " +
                "from productpricescheduledetail psd " +
                "left join product p on psd.productUid = p.uid " +
                "left join productpriceschedule ps on psd.ruleUid = ps.uid " +
                "where ps.executionTime >= '" + DateUtil2.getDateStrByDayOffset(-7) + "' " +
                "order by psd.id desc", null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Columns are read by their position in the select list above, not by table
                    // order.
                    String productName = c.getString(0);
                    String productBarcode = c.getString(1);
                    BigDecimal oldSellPrice = NumberUtil.parseBigDecimal(c.getString(2));
                    BigDecimal presetPrice = NumberUtil.parseBigDecimal(c.getString(3));
                    String executionTime = c.getString(4);

                    ProductPriceScheduleDetailVo productPriceScheduleDetail = new ProductPriceScheduleDetailVo();
                    productPriceScheduleDetail.setProductName(productName);
                    productPriceScheduleDetail.setProductBarcode(productBarcode);
                    productPriceScheduleDetail.setOldSellPrice(oldSellPrice);
                    productPriceScheduleDetail.setPresetPrice(presetPrice);
                    productPriceScheduleDetail.setExecutionTime(executionTime);
                    scheduleDetailList.add(productPriceScheduleDetail);

                    c.moveToNext();
                }
            }
            c.close();
        }
        return scheduleDetailList;
    }

}
