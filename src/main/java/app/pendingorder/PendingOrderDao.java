/*
 * Stores pending orders in the pendingOrder table and keeps their item, payment, refund-item and
 * additional rows in step through the matching DAOs. toContentValues turns an order into columns
 * for insert and update, and queryOrders turns rows back into orders by fixed column position, so
 * the column order in createTables and the read indices must match. Single saves try an update by
 * uid and fall back to an insert. The batch paths (replaceTableOrders, saveAll, syncBatch) and the
 * delete-and-reset paths run on the shared db handle inside one transaction and mark it successful
 * only when every step reports success. Callers get the one instance through getInstance.
 */
package app.pendingorder;

import android.content.ContentValues;
import android.text.TextUtils;

import app.dao.DatabaseProvider;
import log.AppLogger;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderAdditionalInfo;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.hostclient.objects.ServiceFeeInfo;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.JsonUtils;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PendingOrder数据访问对象
 * 负责PendingOrder及其关联数据的数据库操作
 */
public class PendingOrderDao {

    // ==================== 单例模式 ====================
    private SQLiteDatabase db = DatabaseProvider.getDatabase();

    /**
     * Building the object runs the db field initializer, so every method uses the handle
     * DatabaseProvider returned on the first getInstance call, until createTables swaps it.
     */
    private PendingOrderDao() {
        // 私有构造函数，防止外部实例化
    }

    /**
     * 将PendingOrder对象转换为ContentValues
     * @param order PendingOrder对象
     * @param includeFullRowVersion 是否包含fullRowVersion字段
     * @return ContentValues对象
     */
    private ContentValues toContentValues(PendingOrder order, boolean includeFullRowVersion) {
        // Shared by insertOrder and updateOrder. Keys are the column names of createTables, and
        // decimal values pass through NumberUtil's format helpers before storing. A key left out
        // of the map is not touched by an update and stays at its default on insert.
        ContentValues values = new ContentValues();
        values.put("userId", order.getUserId());
        values.put("uid", order.getUid());
        values.put("wipeZero", NumberUtil.formatDecimal(order.getWipeZero()));
        values.put("discount", NumberUtil.formatDiscount(order.getDiscount()));
        values.put("promotionDiscount", NumberUtil.formatDiscount(order.getPromotionDiscount()));
        values.put("manualDiscount", NumberUtil.formatDiscount(order.getManualDiscount()));
        values.put("serviceFee", NumberUtil.formatDecimal(order.getServiceFee()));
        values.put("totalProfit", NumberUtil.formatDecimal(order.getTotalProfit()));
        values.put("totalAmount", NumberUtil.formatDecimal(order.getTotalAmount()));
        values.put("unpaidAmount", NumberUtil.formatDecimal(order.getUnpaidAmount()));
        values.put("taxAmount", NumberUtil.formatDecimal(order.getTaxAmount()));
        values.put("originalTotalAmount", NumberUtil.formatDecimal(order.getOriginalTotalAmount()));
        values.put("receivedAmount", NumberUtil.formatDecimal(order.getReceivedAmount()));
        values.put("peopleCount", order.getPeopleCount());
        values.put("remark", order.getRemark());
        values.put("customerUid", order.getCustomerUid());
        values.put("cashierUid", order.getCashierUid());
        values.put("tableUid", order.getTableUid());
        values.put("regionUid", order.getRegionUid());
        values.put("guiders", order.getGuiders());
        // Tags are stored as one comma-joined string: uids [3, 7] build "3,7," and the substring
        // below cuts the last comma to give "3,7". A null or empty list writes nothing, so an
        // update keeps the old tags.
        if (ListUtil.isNotEmpty(order.getOrderTagUids())) {
            StringBuilder tags = new StringBuilder();
            for (Long tag : order.getOrderTagUids()) {
                tags.append(tag).append(",");
            }
            // The cut is only reached with at least one tag, so the builder always ends with a
            // comma here.
            values.put("orderTagUids", tags.substring(0, tags.length() - 1));
        }
        // A null source type is skipped rather than stored, which leaves an existing value in
        // place on update.
        if (order.getSourceType() != null) {
            values.put("sourceType", order.getSourceType().getType());
        }
        values.put("sourceUid", order.getSourceUid());
        values.put("sourceNumber", order.getSourceNumber());
        // State has no null check, so an order without a state throws here before anything is
        // written.
        values.put("state", order.getState().getState());
        values.put("createdDateTime", order.getCreatedDateTime());
        values.put("updatedDateTime", order.getUpdatedDateTime());
        values.put("tableStatusUid", order.getTableStatusUid());
        values.put("quantity", NumberUtil.formatDecimal(order.getQuantity()));
        values.put("rowVersion", order.getRowVersion());
        // Deposit is only written when present. queryOrders reads a NULL deposit back as null, not
        // zero.
        if (order.getDeposit() != null) {
            values.put("deposit", NumberUtil.formatDecimal(order.getDeposit()));
        }

        // saveExtend and the insert path pass true. saveOrderSimple passes false, so incremental
        // updates leave the stored fullRowVersion alone. findUnsyncedUids compares that column
        // against rowVersion.
        if (includeFullRowVersion) {
            values.put("fullRowVersion", order.getFullRowVersion());
        }

        values.put("groupUid", order.getGroupUid());
        // Fee infos and additional info are stored as Gson JSON text. queryOrders parses them back
        // with the same Gson instance.
        values.put("serviceFeeInfos", JsonUtils.getGson().toJson(order.getServiceFeeInfos()));
        values.put("orderNo", order.getOrderNo());
        values.put("additionalInfo", JsonUtils.getGson().toJson(order.getAdditionalInfo()));
        // The reward point is written only when set. queryOrders maps a NULL column back to null.
        if (order.getCustomerRewardPoint() != null) {
            values.put("customerRewardPoint", NumberUtil.formatDecimal(order.getCustomerRewardPoint()));
        }
        values.put("isFreeDiscount", order.isFreeDiscount() ? 1 : 0);
        // Unlike deposit, entirePrice is written as NULL when absent, so an update clears an
        // earlier price instead of keeping it.
        if (order.getEntirePrice() != null) {
            values.put("entirePrice", NumberUtil.formatDecimal(order.getEntirePrice()));
        } else {
            values.putNull("entirePrice");
        }
        // Boolean flags are stored as 1 or 0. queryOrders treats exactly 1 as true.
        values.put("isHotpotBase", order.getIsHotpotBase() ? 1 : 0);
        values.put("hotpotType", order.getHotpotType());
        values.put("tipFee", NumberUtil.formatDecimal(order.getTipFee()));

        return values;
    }

    /**
     * 获取单例实例
     * @return PendingOrderDao实例
     */
    public synchronized static PendingOrderDao getInstance() {
        // The synchronized static method locks on the class, so concurrent first calls still
        // create only one instance.
        if (instance == null) {
            instance = new PendingOrderDao();
        }
        return instance;
    }
    /**
     * Filled lazily by getInstance. The private constructor means no other instance can exist.
     */
    private static PendingOrderDao instance;

    /**
     * 根据查询条件查询PendingOrder列表
     * @param whereClause WHERE子句
     * @param whereArgs WHERE子句参数
     * @return PendingOrder列表
     */
    public ArrayList<PendingOrder> queryOrders(String whereClause, String[] whereArgs) {
        // The returned list is never null, and it is empty when no row matches. Rows come back in
        // the database's own order, since no ORDER BY is given.
        ArrayList<PendingOrder> orders = new ArrayList<>();

        // Passing null columns selects every column in table order. This is what makes the
        // positional reads below line up with the CREATE TABLE statement.
        Cursor cursor = db.query("pendingOrder", null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Positions 0 through 43 follow the declaration order in createTables: 0 is
                    // id, 2 is uid, 28 is lock, 41 and 42 are the hotpot columns and 43 is tipFee.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    // The DECIMAL(10,4) columns are read as text and parsed. The plain DECIMAL
                    // amounts that follow are read as double and then converted with toDecimal.
                    BigDecimal wipeZero = NumberUtil.parseDecimal(cursor.getString(3));
                    BigDecimal discount = NumberUtil.parseDecimal(cursor.getString(4));
                    BigDecimal promotionDiscount = NumberUtil.parseDecimal(cursor.getString(5));
                    BigDecimal manualDiscount = NumberUtil.parseDecimal(cursor.getString(6));
                    BigDecimal serviceFee = NumberUtil.toDecimal(cursor.getDouble(7));
                    BigDecimal totalProfit = NumberUtil.toDecimal(cursor.getDouble(8));
                    BigDecimal totalAmount = NumberUtil.toDecimal(cursor.getDouble(9));
                    BigDecimal unpaidAmount = NumberUtil.toDecimal(cursor.getDouble(10));
                    BigDecimal taxAmount = NumberUtil.toDecimal(cursor.getDouble(11));
                    BigDecimal originalTotalAmount = NumberUtil.toDecimal(cursor.getDouble(12));
                    BigDecimal receivedAmount = NumberUtil.toDecimal(cursor.getDouble(13));
                    int peopleCount = cursor.getInt(14);
                    String remark = cursor.getString(15);
                    String guiders = cursor.getString(16);
                    long customerUid = cursor.getLong(17);
                    long cashierUid = cursor.getLong(18);
                    long tableUid = cursor.getLong(19);
                    long regionUid = cursor.getLong(20);
                    String orderTagUidsStr = cursor.getString(21);
                    int sourceType = cursor.getInt(22);
                    long sourceUid = cursor.getLong(23);
                    String sourceNumber = cursor.getString(24);
                    int state = cursor.getInt(25);
                    String createdDateTime = cursor.getString(26);
                    String updatedDateTime = cursor.getString(27);
                    // lock列读取后不使用
                    cursor.getInt(28);
                    long tableStatusUid = cursor.getLong(29);
                    BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(30));
                    long rowVersion = cursor.getLong(31);
                    // isNull keeps a missing deposit as null rather than turning it into zero. The
                    // same is done for the reward point and entirePrice below.
                    BigDecimal deposit = cursor.isNull(32) ? null : NumberUtil.toDecimal(cursor.getDouble(32));

                    long fullRowVersion = cursor.getLong(33);
                    long groupUid = cursor.getLong(34);
                    String serviceFeeInfos = cursor.getString(35);
                    int orderNo = cursor.getInt(36);
                    String additionalInfo = cursor.getString(37);
                    BigDecimal customerRewardPoint = cursor.isNull(38) ? null : NumberUtil.parseDecimal(cursor.getString(38));
                    int isFreeDiscount = cursor.getInt(39);
                    BigDecimal entirePrice = cursor.isNull(40) ? null : NumberUtil.toDecimal(cursor.getDouble(40));

                    PendingOrder ct = new PendingOrder();
                    // getColumnIndex returns -1 for an absent column. A table without these two
                    // columns then leaves the order's defaults instead of failing.
                    int isHotpotBaseIdx = cursor.getColumnIndex("isHotpotBase");
                    if (isHotpotBaseIdx != -1) {
                        ct.setIsHotpotBase(cursor.getInt(isHotpotBaseIdx) == 1);
                    }
                    int hotpotTypeIdx = cursor.getColumnIndex("hotpotType");
                    if (hotpotTypeIdx != -1) {
                        ct.setHotpotType(cursor.getString(hotpotTypeIdx));
                    }
                    // tipFee is read by its fixed position 43, unlike the two hotpot columns just
                    // before it.
                    BigDecimal tipFee = cursor.isNull(43) ? null : NumberUtil.toDecimal(cursor.getDouble(43));
                    ct.setId(id);
                    ct.setUid(uid);
                    ct.setUserId(userId);
                    ct.setWipeZero(wipeZero);
                    ct.setDiscount(discount);
                    ct.setPromotionDiscount(promotionDiscount);
                    ct.setManualDiscount(manualDiscount);
                    ct.setServiceFee(serviceFee);
                    ct.setTotalProfit(totalProfit);
                    ct.setTotalAmount(totalAmount);
                    ct.setUnpaidAmount(unpaidAmount);
                    ct.setTaxAmount(taxAmount);
                    ct.setOriginalTotalAmount(originalTotalAmount);
                    ct.setReceivedAmount(receivedAmount);
                    ct.setPeopleCount(peopleCount);
                    ct.setRemark(remark);
                    ct.setGuiders(guiders);
                    ct.setCustomerUid(customerUid);
                    ct.setCashierUid(cashierUid);
                    ct.setTableUid(tableUid);
                    ct.setRegionUid(regionUid);
                    // Reverses the join in toContentValues: "3,7" splits into ["3","7"] and parses
                    // to [3, 7]. That method never stores an empty string, because empty tag lists
                    // are skipped.
                    if (orderTagUidsStr != null) {
                        String[] tagUidStrs = orderTagUidsStr.split(",");
                        List<Long> tagUids = new ArrayList<Long>(tagUidStrs.length);
                        for (String tagUidStr : tagUidStrs) {
                            tagUids.add(Long.parseLong(tagUidStr));
                        }
                        ct.setOrderTagUids(tagUids);
                    }
                    ct.setSourceType(PendingOrderSourceType.getPendingOrderSourceType(sourceType));
                    ct.setSourceUid(sourceUid);
                    ct.setSourceNumber(sourceNumber);
                    ct.setState(PendingOrderState.getPendingOrderState(state));
                    ct.setCreatedDateTime(createdDateTime);
                    ct.setUpdatedDateTime(updatedDateTime);
                    ct.setTableStatusUid(tableStatusUid);
                    ct.setQuantity(quantity);
                    ct.setRowVersion(rowVersion);
                    ct.setDeposit(deposit);
                    ct.setFullRowVersion(fullRowVersion);
                    ct.setGroupUid(groupUid);
                    if (serviceFeeInfos != null) {
                        // The TypeToken keeps the generic element type, so Gson builds
                        // ServiceFeeInfo objects instead of plain maps.
                        Type serviceFeeType = new TypeToken<List<ServiceFeeInfo>>() {}.getType();
                        ArrayList<ServiceFeeInfo> feeInfos = JsonUtils.getGson().fromJson(serviceFeeInfos, serviceFeeType);
                        ct.setServiceFeeInfos(feeInfos);
                    }
                    ct.setOrderNo(orderNo);
                    if (additionalInfo != null) {
                        PendingOrderAdditionalInfo additionalInfo1 = JsonUtils.getGson().fromJson(additionalInfo, PendingOrderAdditionalInfo.class);
                        ct.setAdditionalInfo(additionalInfo1);
                    }
                    ct.setCustomerRewardPoint(customerRewardPoint);
                    ct.setFreeDiscount(isFreeDiscount == 1);
                    ct.setEntirePrice(entirePrice);
                    ct.setTipFee(tipFee);

                    orders.add(ct);
                    // Advancing past the last row ends the loop. The cursor is closed whether or
                    // not any rows were read.
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return orders;
    }

    /**
     * 根据桌台UID查询PendingOrder的UID列表
     * @param tableUid 桌台UID
     * @return PendingOrder的UID列表
     */
    public List<Long> findUidsByTableUid(long tableUid) {
        // Reads only the uid column. The result is an empty list when the table has no orders.
        List<Long> uids = new ArrayList<>();
        Cursor cursor = db.query(
                "pendingOrder",
                new String[]{"uid"},
                "tableUid=?",
                new String[]{tableUid + ""},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    uids.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return uids;
    }

    /**
     * 获取订单的RowVersion
     * @param uid 订单UID
     * @return RowVersion值
     */
    public long getRowVersion2(long uid) {
        // The query is limited to one row. It returns 0 when the uid is absent, so callers cannot
        // tell a missing order from a stored version of 0.
        long rowVersion = 0;

        Cursor cursor = db.query(
                "pendingOrder",
                new String[]{"rowVersion"},
                "uid=?",
                new String[]{uid + ""},
                null, null, null, "1"
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rowVersion = cursor.getLong(0);
            }
            cursor.close();
        }

        return rowVersion;
    }

    /**
     * 获取订单的总金额
     * @param uid 订单UID
     * @return 总金额，不存在则返回null
     */
    public BigDecimal getTotalAmount(long uid) {
        // Returns null for an absent uid, unlike getRowVersion2 and getOrderNo, which fall back to
        // 0.
        BigDecimal totalAmount = null;
        Cursor cursor = db.query(
                "pendingOrder",
                new String[]{"totalAmount"},
                "uid=?",
                new String[]{uid + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                totalAmount = NumberUtil.toDecimal(cursor.getDouble(0));
            }
            cursor.close();
        }
        return totalAmount;
    }

    /**
     * 计算多个订单的总金额之和
     * @param orderUids 订单UID列表
     * @return 总金额之和
     */
    public BigDecimal sumTotalAmount(List<Long> orderUids) {
        // Adds totalAmount over every row whose uid is in the list. For example, orders holding
        // 10.00 and 2.50 give 12.50. A uid repeated in the list still matches its row only once,
        // and no match yields ZERO.
        BigDecimal sum = BigDecimal.ZERO;
        String ids = DatabaseProvider.joinIds(orderUids);
        Cursor cursor = db.query(
                "pendingOrder",
                new String[]{"totalAmount"},
                "uid IN (" + ids + ")", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    sum = sum.add(NumberUtil.toDecimal(cursor.getDouble(0)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return sum;
    }

    /**
     * 替换指定桌台的所有订单数据
     * 在一个事务中原子性地完成：删除旧的关联数据 → 删除旧订单 → 插入扩展实体
     *
     * @param tableUid 桌台UID
     * @param pendingOrderList 新的订单扩展实体列表（包含订单主体和关联的订单项、付款记录）
     * @return 是否成功
     */
    public boolean replaceTableOrders(long tableUid, List<PendingOrderExtend> pendingOrderList) {
        // Deletes the table's items, payments and orders, then saves each extend. Each order's
        // fullRowVersion is set equal to its rowVersion first, so findUnsyncedUids will not report
        // it. Any failed save returns before setTransactionSuccessful, and endTransaction then
        // rolls back the delete as well.
        try {
            db.beginTransaction();
            // Works on tableUid and not tableStatusUid. It removes item and payment rows of the
            // matching orders before the orders, because the subqueries need those orders to still
            // exist.
            this.deleteByTableUid(tableUid);
            if (ListUtil.isNotEmpty(pendingOrderList)) {
                for (PendingOrderExtend ele : pendingOrderList) {
                    // 初始化全量更新版本号
                    ele.getOrder().setFullRowVersion(ele.getOrder().getRowVersion());
                    // 保存订单及其关联数据
                    boolean result = this.saveExtend(ele);
                    // 如果保存失败，终止事务
                    if (!result) {
                        // The finally block still runs on this return, so the transaction ends
                        // without being marked successful.
                        return false;
                    }
                }
            }
            // Reached only after every extend saved. An empty or null list commits just the
            // deletion, leaving the table with no orders.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().warn("\u4fdd\u5b58PendingOrder\u5217\u8868\u5931\u8d25!", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * 批量保存订单列表
     * 在事务中逐个保存，任一失败则全部回滚
     *
     * @param pendingOrderList 订单扩展实体列表
     * @return 是否全部保存成功
     */
    public boolean saveAll(List<PendingOrderExtend> pendingOrderList) {
        // Same save loop as replaceTableOrders but without a prior delete, so existing orders are
        // updated by uid and new ones inserted. A null list throws inside the try, and the catch
        // turns that into false.
        try {
            db.beginTransaction();
            for (PendingOrderExtend ele : pendingOrderList) {
                // 初始化全量更新版本号
                ele.getOrder().setFullRowVersion(ele.getOrder().getRowVersion());
                // 保存订单及其关联数据
                boolean result = this.saveExtend(ele);
                // 如果保存失败，终止事务
                if (!result) {
                    // The early return leaves the transaction unmarked, so the finally block rolls
                    // back every order already saved in this call.
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().warn("\u4fdd\u5b58PendingOrder\u5217\u8868\u5931\u8d25!", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * 单事务多表同步批量操作
     * 在单事务内完成订单、订单项、付款记录的全量清表或增量删除+逐条upsert
     *
     * @param fullSyncNeeded 是否需要全量同步（true=清空4张表，false=增量删除指定UID）
     * @param allOrders 订单列表
     * @param deletedOrderUids 需删除的订单UID列表（fullSyncNeeded=false时使用）
     * @param allOrderItems 订单项列表
     * @param deletedOrderItemUids 需删除的订单项UID列表
     * @param allPayments 付款记录列表
     * @param deletedPaymentUids 需删除的付款记录UID列表
     * @return 是否成功
     */
    public boolean syncBatch(boolean fullSyncNeeded,
                             List<PendingOrder> allOrders, List<Long> deletedOrderUids,
                             List<PendingOrderItem> allOrderItems, List<Long> deletedOrderItemUids,
                             List<PendingOrderPayment> allPayments, List<Long> deletedPaymentUids) {
        // Children are grouped by their pendingOrderUid before the transaction starts. Children
        // whose order uid is not in allOrders are never written on either path.
        Map<Long, List<PendingOrderItem>> itemsByOrderUid = groupItemsByOrderUid(allOrderItems);
        Map<Long, List<PendingOrderPayment>> paymentsByOrderUid = groupPaymentsByOrderUid(allPayments);

        try {
            db.beginTransaction();
            // Full sync empties the order, item, payment and refund-item tables and then
            // plain-inserts everything. The deletion lists are ignored on this path.
            if (fullSyncNeeded) {
                // getInstance returns this same object, since the constructor is private.
                PendingOrderDao.getInstance().deleteAll();
                PendingOrderItemDao.getInstance().deleteAll();
                PendingOrderPaymentDao.getInstance().deleteAll();
                PendingOrderRefundItemDao.INSTANCE.deleteAll();
                if (ListUtil.isNotEmpty(allOrders)) {
                    for (PendingOrder order : allOrders) {
                        // insert reports -1 on failure, which aborts the whole sync and rolls back
                        // the clearing as well.
                        if (this.insertOrder(order) > -1L) {
                            List<PendingOrderItem> items = itemsByOrderUid.get(order.getUid());
                            // Only orders that have grouped items insert any. A null entry means
                            // the order simply has no items in this batch.
                            if (items != null && !PendingOrderItemDao.getInstance().insertAll(items)) {
                                return false;
                            }
                            List<PendingOrderPayment> payments = paymentsByOrderUid.get(order.getUid());
                            if (payments != null && !PendingOrderPaymentDao.getInstance().insertAll(payments)) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                if (ListUtil.isNotEmpty(deletedOrderUids)) {
                    // deleteByUids also removes the items and payments of these orders, not just
                    // the order rows.
                    this.deleteByUids(deletedOrderUids);
                }
                if (ListUtil.isNotEmpty(deletedOrderItemUids)) {
                    String deleteIds = DatabaseProvider.joinIds(deletedOrderItemUids);
                    PendingOrderItemDao.getInstance().delete("uid IN (" + deleteIds + ")", null);
                }
                if (ListUtil.isNotEmpty(deletedPaymentUids)) {
                    String deleteIds = DatabaseProvider.joinIds(deletedPaymentUids);
                    PendingOrderPaymentDao.getInstance().delete("uid IN (" + deleteIds + ")", null);
                }
                if (ListUtil.isNotEmpty(allOrders)) {
                    for (PendingOrder order : allOrders) {
                        // saveOrderSimple updates without touching fullRowVersion. For an order
                        // not yet stored, it falls back to insertOrder, which does write
                        // fullRowVersion from the object.
                        if (this.saveOrderSimple(order)) {
                            List<PendingOrderItem> items = itemsByOrderUid.get(order.getUid());
                            // Child saveAll calls run inside this outer transaction. A false from
                            // any of them returns before the commit.
                            if (items != null && !PendingOrderItemDao.getInstance().saveAll(items)) {
                                return false;
                            }
                            List<PendingOrderPayment> payments = paymentsByOrderUid.get(order.getUid());
                            if (payments != null && !PendingOrderPaymentDao.getInstance().saveAll(payments)) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error("\u66f4\u65b0PendingOrder\u5931\u8d25!", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * 查找指定桌台状态下未完成全量更新的订单UID列表
     * 查找本地rowVersion与fullRowVersion不一致的记录
     * @param tableUids 桌台状态UID列表
     * @param resList 结果列表（输出参数）
     * @return 是否有未完成的记录
     */
    public boolean findUnsyncedUids(List<Long> tableUids, List<Long> resList) {
        // Despite the parameter name, the ids are matched against tableStatusUid. A row counts as
        // unsynced when fullRowVersion is NULL or differs from rowVersion: rowVersion 8 with
        // fullRowVersion 7 is listed, and 8 with 8 is not.
        String sql = "SELECT p.uid FROM pendingOrder p WHERE (p.fullRowVersion IS NULL OR p.rowVersion != p.fullRowVersion) AND p.tableStatusUid in (" + DatabaseProvider.joinIds(tableUids) + ")";
        Cursor cursor = db.rawQuery(sql, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    resList.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Uids are appended to the caller's list, so the result is also true when resList already
        // held entries before the call.
        return resList.size() > 0;
    }

    /**
     * 创建pendingOrder表和索引
     * @return 是否成功
     */
    public boolean createTables() {
        // 获取数据库实例
        db = DatabaseProvider.getDatabase();

        // 创建pendingOrder表
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingOrder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT NOT NULL,"
                + "uid INTEGER NOT NULL,"
                + "wipeZero DECIMAL(10,4),"
                + "discount DECIMAL(10,4),"
                + "promotionDiscount DECIMAL(10,4),"
                + "manualDiscount DECIMAL(10,4),"
                + "serviceFee DECIMAL,"
                + "totalProfit DECIMAL,"
                + "totalAmount DECIMAL,"
                + "unpaidAmount DECIMAL,"
                + "taxAmount DECIMAL,"
                + "originalTotalAmount DECIMAL,"
                + "receivedAmount DECIMAL,"
                + "peopleCount INT,"
                + "remark VARCHAR(250) DEFAULT NULL,"
                + "guiders TEXT,"
                + "customerUid INTEGER DEFAULT NULL,"
                + "cashierUid INTEGER,"
                + "tableUid INTEGER DEFAULT NULL,"
                + "regionUid INTEGER DEFAULT NULL,"
                + "orderTagUids TEXT,"
                + "sourceType SMALLINT(6),"
                + "sourceUid INTEGER,"
                + "sourceNumber VARCHAR(50),"
                + "state SMALLINT(6),"
                + "createdDateTime DATETIME,"
                + "updatedDateTime DATETIME,"
                + "lock TINYINT(1),"
                + "tableStatusUid INTEGER,"
                + "quantity INTEGER,"
                + "rowVersion INTEGER," // 行版本号
                + "deposit DECIMAL,"
                + "fullRowVersion INTEGER," // 全量更新行版本号
                + "groupUid INTEGER DEFAULT 0,"
                + "serviceFeeInfos VARCHAR DEFAULT NULL,"
                + "orderNo INT(10),"
                + "additionalInfo VARCHAR DEFAULT NULL,"
                + "customerRewardPoint DECIMAL(10,4),"
                + "isFreeDiscount TINYINT(1),"
                + "entirePrice DECIMAL,"
                + "isHotpotBase INTEGER,"
                + "hotpotType TEXT,"
                + "tipFee DECIMAL);");

        // 创建pendingOrder索引
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrderUidIdx` ON `pendingOrder` (`uid`);");

        // Backs the tableStatusUid lookups in getExtendByTableStatusUid and findUnsyncedUids. Like
        // the uid index above, it is not unique.
        db.execSQL("CREATE INDEX IF NOT EXISTS `tableStatusUidIdx` ON `pendingOrder` (`tableStatusUid`);");

        // Returns true in every case. A failing statement surfaces as an exception from execSQL
        // rather than as false.
        return true;
    }

    /**
     * 根据桌台UID删除关联的订单数据
     * 会删除订单关联的订单项和付款记录
     *
     * @param tableUid 桌台UID
     */
    public void deleteByTableUid(long tableUid) {
        // 删除相关的订单项
        db.execSQL(
                "DELETE FROM pendingOrderItem"
                        + " WHERE pendingOrderUid IN (SELECT uid FROM pendingOrder"
                        + " WHERE tableUid="
                        + tableUid
                        + ")");
        // 删除相关的付款记录
        db.execSQL(
                "DELETE FROM pendingorderpayment"
                        + " WHERE pendingOrderUid IN (SELECT uid FROM pendingOrder"
                        + " WHERE tableUid="
                        + tableUid
                        + ")");

        // 删除桌台关联的订单
        db.execSQL(
                "DELETE FROM pendingOrder"
                        + " WHERE tableUid="
                        + tableUid
        );
    }

    /**
     * 删除订单并更新桌台状态（事务操作）
     * <p>
     * 在一个事务中删除订单及其所有关联数据，然后更新对应的桌台状态。
     * </p>
     *
     * @param pendingOrderUid 待删除的订单UID
     * @param tableStatusUid  需要更新的桌台状态UID
     * @param groupUid        桌台状态对应的groupUid
     */
    public void deleteAndResetTable(long pendingOrderUid, long tableStatusUid, long groupUid) {
        // Commits only when an order row was actually deleted and either no table status row
        // matched or its update succeeded. In every other case the finally block rolls back the
        // deletion.
        try {
            db.beginTransaction();
            if (this.deleteWithRelated(pendingOrderUid)) {
                // Only the first matching status is used. The uid is expected to identify a single
                // row.
                List<TableStatus> tableStatusList = CloudSync.getInstance().queryTableStatuses("uid=?", new String[]{tableStatusUid + ""});
                if (ListUtil.isNotEmpty(tableStatusList)) {
                    TableStatus tableStatus = tableStatusList.get(0);
                    // The JSON is rewritten only when present. An empty value is passed through
                    // unchanged to the status update.
                    if (!TextUtils.isEmpty(tableStatus.getAdditionalInfo())) {
                        TableStatus.TableStatusAdditionalInfo info = JsonUtils.getGson().fromJson(tableStatus.getAdditionalInfo(), TableStatus.TableStatusAdditionalInfo.class);
                        info.setPrintPreOrderTicket(false);
                        tableStatus.setAdditionalInfo(JsonUtils.getGson().toJson(info));
                    }
                    // The new status comes from resolveTableInStatus, so a group's head table may
                    // become Ordered instead of BookedUp.
                    boolean isOk = CloudSync.getInstance().updateTableStatus(tableStatusUid, this.resolveTableInStatus(tableStatus), groupUid, tableStatus.getAdditionalInfo());

                    if (!isOk) {
                        // Returning before setTransactionSuccessful undoes the order deletion
                        // along with the failed status change.
                        return;
                    }
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error("\u5220\u9664PendingOrder\u5931\u8d25!", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 联台场景：根据订单UID列表删除订单，并将对应桌台的状态更新为BookedUp
     * <p>
     * 逻辑类似于 deleteAndResetTable，但支持批量桌台状态更新。
     * </p>
     *
     * @param pendingOrderUids 需要删除的订单UID列表
     * @param tableStatusUids  需要更新状态的桌台状态UID列表
     * @param groupUidMap      桌台状态UID 与 groupUid的关系
     */
    public void releaseTables(List<Long> pendingOrderUids, List<Long> tableStatusUids, HashMap<Long, Long> groupUidMap) {
        // Unlike deleteAndResetTable, every matched status is set to BookedUp without checking the
        // group. Each one receives the groupUid found in groupUidMap under its own uid.
        try {
            db.beginTransaction();
            // If none of the listed orders existed, no status is changed and nothing is committed.
            if (this.deleteByUids(pendingOrderUids)) {
                if (ListUtil.isNotEmpty(tableStatusUids)) {
                    String ids = DatabaseProvider.joinIds(tableStatusUids);
                    List<TableStatus> tableStatusList = CloudSync.getInstance().queryTableStatuses("uid IN (" + ids + ")", null);
                    for (TableStatus tableStatus : tableStatusList) {
                        if (!TextUtils.isEmpty(tableStatus.getAdditionalInfo())) {
                            TableStatus.TableStatusAdditionalInfo info = JsonUtils.getGson().fromJson(tableStatus.getAdditionalInfo(), TableStatus.TableStatusAdditionalInfo.class);
                            info.setPrintPreOrderTicket(false);
                            tableStatus.setAdditionalInfo(JsonUtils.getGson().toJson(info));
                        }
                        boolean status = CloudSync.getInstance().updateTableStatus(tableStatus.getUid(), TableInStatus.BookedUp,
                                groupUidMap.get(tableStatus.getUid()), tableStatus.getAdditionalInfo());
                        if (!status) {
                            // One failed update rolls back every earlier status change and the
                            // order deletions in this call.
                            return;
                        }
                    }
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error("\u8054\u53f0\u5220\u9664PendingOrder\u5931\u8d25!", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单UID列表批量删除订单及其关联子表数据
     * 会依次删除订单关联的订单项和付款记录，最后删除订单本身
     *
     * @param orderUids 待删除的订单UID列表
     * @return 是否删除了至少一条主订单记录
     */
    public boolean deleteByUids(List<Long> orderUids) {
        // Children are deleted first by pendingOrderUid, then the orders. Refund items and
        // additional data are not removed here, unlike deleteWithRelated. The method opens no
        // transaction, so child deletions persist even when no order matched, unless the caller's
        // transaction rolls back.
        String ids = DatabaseProvider.joinIds(orderUids);
        // 删除订单关联的订单项
        PendingOrderItemDao.getInstance().delete("pendingOrderUid IN (" + ids + ")", null);
        // 删除订单关联的付款记录
        PendingOrderPaymentDao.getInstance().delete("pendingOrderUid IN (" + ids + ")", null);

        int deletedCount = this.deleteWhere("uid IN (" + ids + ")", null);
        return deletedCount > 0;
    }

    /**
     * 更新订单到数据库
     *
     * @param order                 订单对象
     * @param includeFullRowVersion 是否包含fullRowVersion字段
     * @return 影响的行数
     */
    public int updateOrder(PendingOrder order, boolean includeFullRowVersion) {
        // Matches by uid and not by the id column. Returning 0 rows is how saveOrder detects that
        // the order is not stored yet.
        return db.update("pendingOrder",
                this.toContentValues(order, includeFullRowVersion),
                "uid=?",
                new String[]{order.getUid() + ""});
    }

    /**
     * 获取订单编号
     *
     * @param pendingOrderUid 订单UID
     * @return 订单编号，不存在则返回0
     */
    public int getOrderNo(long pendingOrderUid) {
        // Returns 0 when no row matches. With no LIMIT, the first returned row wins if several
        // share the uid.
        int orderNo = 0;

        Cursor cursor = db.query(
                "pendingOrder",
                new String[]{"orderNo"},
                "uid=?",
                new String[]{pendingOrderUid + ""},
                null, null, null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orderNo = cursor.getInt(0);
            }
            cursor.close();
        }

        return orderNo;
    }

    /**
     * 根据桌台状态UID获取关联的订单扩展实体
     * @param tableStatusUid 桌台状态UID
     * @return PendingOrderExtend对象
     */
    public PendingOrderExtend getExtendByTableStatusUid(long tableStatusUid) {
        // Picks the first order on the status whose stored state is not 4, then loads its items
        // and payments. With no match, it returns an extend with nothing set rather than null.
        PendingOrderExtend pendingOrderAggregate = new PendingOrderExtend();

        List<PendingOrder> pendingOrders = this.queryOrders("tableStatusUid=? AND state!=4", new String[]{tableStatusUid + ""});
        if (pendingOrders.size() > 0) {
            PendingOrder order = pendingOrders.get(0);

            ArrayList<PendingOrderItem> orderItems = PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{order.getUid() + ""});

            ArrayList<PendingOrderPayment> payments = PendingOrderPaymentDao.getInstance().queryPayments("pendingOrderUid=?", new String[]{order.getUid() + ""});

            pendingOrderAggregate.setOrder(order);
            pendingOrderAggregate.setOrderItems(orderItems);
            pendingOrderAggregate.setPayments(payments);
        }

        return pendingOrderAggregate;
    }

    /**
     * 根据UID获取订单扩展实体（不包含付款记录）
     * @param uid 订单UID
     * @return PendingOrderExtend对象
     */
    public PendingOrderExtend getExtendByUid(long uid) {
        // Same lookup by uid but without payments, so callers must not treat an empty payment list
        // here as having none stored.
        PendingOrderExtend pendingOrderAggregate = new PendingOrderExtend();

        List<PendingOrder> pendingOrders = this.queryOrders("uid=?", new String[]{uid + ""});
        if (pendingOrders.size() > 0) {
            PendingOrder order = pendingOrders.get(0);

            ArrayList<PendingOrderItem> orderItems = PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{order.getUid() + ""});

            pendingOrderAggregate.setOrder(order);
            pendingOrderAggregate.setOrderItems(orderItems);
        }

        return pendingOrderAggregate;
    }

    // ==================== 批量同步支持方法 ====================

    /**
     * 按pendingOrderUid分组订单项（内存操作，不访问数据库）
     *
     * @param orderItems 订单项列表
     * @return Map<Long, List < PendingOrderItem>> 按pendingOrderUid分组的订单项Map
     */
    public Map<Long, List<PendingOrderItem>> groupItemsByOrderUid(List<PendingOrderItem> orderItems) {
        // Keeps the input order inside each group. For example, items for orders 1, 2, 1 give {1:
        // [first, third], 2: [second]}. A null or empty list gives an empty map.
        Map<Long, List<PendingOrderItem>> itemsMap = new HashMap<>();
        if (orderItems == null || orderItems.isEmpty()) {
            return itemsMap;
        }

        for (PendingOrderItem item : orderItems) {
            long orderUid = item.getPendingOrderUid();
            List<PendingOrderItem> items = itemsMap.get(orderUid);
            if (items == null) {
                items = new ArrayList<>();
                itemsMap.put(orderUid, items);
            }
            items.add(item);
        }

        return itemsMap;
    }

    /**
     * 按pendingOrderUid分组付款记录（内存操作，不访问数据库）
     *
     * @param payments 付款记录列表
     * @return Map<Long, List < PendingOrderPayment>> 按pendingOrderUid分组的付款记录Map
     */
    public Map<Long, List<PendingOrderPayment>> groupPaymentsByOrderUid(List<PendingOrderPayment> payments) {
        // Mirrors groupItemsByOrderUid for payments, with the same ordering and empty-input
        // behaviour.
        Map<Long, List<PendingOrderPayment>> paymentsMap = new HashMap<>();
        if (payments == null || payments.isEmpty()) {
            return paymentsMap;
        }

        for (PendingOrderPayment payment : payments) {
            long orderUid = payment.getPendingOrderUid();
            List<PendingOrderPayment> payments2 = paymentsMap.get(orderUid);
            if (payments2 == null) {
                payments2 = new ArrayList<>();
                paymentsMap.put(orderUid, payments2);
            }
            payments2.add(payment);
        }

        return paymentsMap;
    }

    /**
     * 保存订单（仅订单本身，不保存关联数据）
     * 先尝试更新，无记录时插入；不管理事务
     *
     * @param order 订单对象
     * @return 是否保存成功
     */
    public boolean saveOrder(PendingOrder order, boolean includeFullRowVersion) {
        // An upsert without its own transaction. The update and the insert are only atomic
        // together when the caller has one open.
        int affectedRows = this.updateOrder(order, includeFullRowVersion);
        if (affectedRows > 0) {
            return true;
        } else {
            return this.insertOrder(order) > -1L;
        }
    }

    /**
     * 保存订单扩展实体（包含订单项、付款记录和退款项）
     * 先保存订单，再替换关联的订单项、付款记录和退款项
     *
     * @param pendingOrderExtend 订单扩展实体
     * @return 是否保存成功
     */
    public boolean saveExtend(PendingOrderExtend pendingOrderExtend) {
        // Stops at the first failing step and leaves earlier writes in place. The callers'
        // transactions roll them back.
        boolean result;

        // 保存订单主实体
        result = this.saveOrder(pendingOrderExtend.getOrder(), true);
        // Children are only written after the order itself succeeded, so failed orders never get
        // orphaned items.
        if (!result) {
            return result;
        }

        // 替换订单关联的订单项
        if (ListUtil.isNotEmpty(pendingOrderExtend.getOrderItems())) {
            result = PendingOrderItemDao.getInstance().replaceByPendingOrderUid(
                    pendingOrderExtend.getOrder().getUid(),
                    pendingOrderExtend.getOrderItems());
            if (!result) {
                return false;
            }
        }
        // 替换订单关联的付款记录
        if (ListUtil.isNotEmpty(pendingOrderExtend.getPayments())) {
            result = PendingOrderPaymentDao.getInstance().replaceByPendingOrderUid(
                    pendingOrderExtend.getOrder().getUid(),
                    pendingOrderExtend.getPayments());
            if (!result) {
                return false;
            }
        }
        // 替换订单关联的退款项
        if (ListUtil.isNotEmpty(pendingOrderExtend.getRefundItems())) {
            result = PendingOrderRefundItemDao.INSTANCE.replaceAllForOrder(
                    pendingOrderExtend.getOrder().getUid(),
                    pendingOrderExtend.getRefundItems());
            if (!result) {
                return false;
            }
        }


        return true;
    }

    /**
     * 根据UID获取订单
     *
     * @param uid 订单UID
     * @return 订单对象，不存在则返回null
     */
    public PendingOrder getByUid(long uid) {
        // Returns the first row for the uid, or null when there is none.
        List<PendingOrder> pendingOrders = this.queryOrders("uid=?", new String[]{uid + ""});
        if (pendingOrders.size() > 0) {
            return pendingOrders.get(0);
        }
        return null;
    }

    /**
     * 删除所有订单
     */
    public void deleteAll() {
        // Clears only the order table. syncBatch clears the child tables through their own DAOs.
        db.delete("pendingOrder", null, null);
    }


    /**
     * 根据条件删除订单
     *
     * @param whereClause WHERE子句
     * @param whereArgs   WHERE子句参数
     * @return 影响的行数
     */
    public int deleteWhere(String whereClause, String[] whereArgs) {
        // The where clause is passed straight into the delete. A null clause removes every order.
        return db.delete("pendingOrder", whereClause, whereArgs);
    }

    /**
     * 将PendingOrder记录插入到PendingOrder表中
     *
     * @param pendingOrder PendingOrder对象
     * @return 插入记录的行ID，失败返回-1
     */
    public long insertOrder(PendingOrder pendingOrder) {
        // The uid index is not unique, so inserting an already stored uid adds a second row.
        // saveOrder avoids this by trying an update first.
        return db.insert("pendingOrder", null, this.toContentValues(pendingOrder, true));
    }

    /**
     * 保存订单（不写入fullRowVersion字段）
     *
     * @param pendingOrder 订单对象
     */
    public boolean saveOrderSimple(PendingOrder pendingOrder) {
        // Lets incremental sync store an order without overwriting its fullRowVersion.
        return this.saveOrder(pendingOrder, false);
    }

    /**
     * Starts from BookedUp and chooses Ordered only when this status is its own group's head (uid
     * equal to groupUid) and CloudSync reports the group ordered. For example, uid 12 with
     * groupUid 12 can become Ordered, while uid 13 with groupUid 12 stays BookedUp.
     */
    private TableInStatus resolveTableInStatus(TableStatus tableStatus) {
        TableInStatus newStatus = TableInStatus.BookedUp;
        boolean isHot = tableStatus.getUid() == tableStatus.getGroupUid();
        if (isHot && CloudSync.getInstance().isGroupOrdered(tableStatus.getGroupUid())) {
            newStatus = TableInStatus.Ordered;
        }
        return newStatus;
    }

    /**
     * 删除订单及其所有关联数据
     * <p>
     * 先删除订单主表记录，成功后再删除订单项、付款记录、退款项及附加数据。
     * </p>
     *
     * @param pendingOrderUid 订单UID
     * @return 是否删除了主订单记录
     */
    private boolean deleteWithRelated(long pendingOrderUid) {
        // The order row goes first, and child rows are touched only when it existed. An unknown
        // uid therefore changes nothing and returns false.
        if (this.deleteWhere("uid=?", new String[]{pendingOrderUid + ""}) > 0) {
            PendingOrderItemDao.getInstance().delete("pendingOrderUid=?", new String[]{pendingOrderUid + ""});
            PendingOrderPaymentDao.getInstance().delete("pendingOrderUid=?", new String[]{pendingOrderUid + ""});
            PendingOrderRefundItemDao.INSTANCE.deleteWhere("pendingOrderUid=?", new String[]{pendingOrderUid + ""});
            OrderAdditionalDao.INSTANCE.deleteWhere("pendingOrderUid=?", new String[]{pendingOrderUid + ""});
            return true;
        }
        return false;
    }

    /**
     * 删除桌台相关的所有数据（包含订单表和桌台状态表）
     * 会删除：
     * - 桌台关联的订单项
     * - 桌台关联的付款记录
     * - 桌台关联的订单
     * - 桌台关联的桌台状态
     *
     * @param tableUid 桌台UID
     * @return 始终返回true
     */
    public boolean deleteTableData(long tableUid) {
        // Same deletions as deleteByTableUid, plus the table's status rows, all in one transaction
        // of its own, with children removed before their orders.
        try {
            db.beginTransaction();
            // 删除相关的订单项
            db.execSQL("DELETE FROM pendingOrderItem"
                    + " WHERE pendingOrderUid IN (SELECT uid FROM pendingOrder"
                    + " WHERE tableUid="
                    + tableUid
                    + ")");

            // 删除相关的付款记录
            db.execSQL("DELETE FROM pendingorderpayment"
                    + " WHERE pendingOrderUid IN (SELECT uid FROM pendingOrder"
                    + " WHERE tableUid="
                    + tableUid
                    + ")");

            // 删除桌台关联的订单
            db.execSQL("DELETE FROM pendingOrder"
                    + " WHERE tableUid="
                    + tableUid
            );

            // 删除桌台关联的桌台状态
            db.execSQL("DELETE FROM tablestatus"
                    + " WHERE tableUid="
                    + tableUid
            );

            // Only reached when all four statements succeeded. Otherwise the catch logs the error
            // and endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error("deletePendingOrderByTableUid\u5931\u8d25!", e.getMessage());
        } finally {
            db.endTransaction();
        }
        // Returns true even after a rolled-back failure, so callers cannot use the result to
        // detect errors.
        return true;
    }
}
