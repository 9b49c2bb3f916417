/*
 * Creates the socketorder table and five lookup indexes through a BaseDao subclass. The private
 * constructor sets tableName, and the synchronized getInstance builds the instance once.
 * createTable loads the inherited handle, runs idempotent DDL, and then indexes customerNumber,
 * customerTel, customerName, datetime and reservationTime.
 */
package app.dao;

public class SocketOrderDao extends BaseDao {
    private static SocketOrderDao instance;


    @Override
    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // Rows inserted without these columns get these defaults: discount 100, deliveryType 0,
        // reservationTime an empty string.
        database.execSQL("CREATE TABLE IF NOT EXISTS socketorder (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "datetime TEXT," +
                "customerNumber TEXT," +
                "customerName TEXT," +
                "customerTel TEXT," +
                "customerAddress TEXT," +
                "discount decimal(10,5) DEFAULT 100," +
                "totalAmount decimal(10,5)," +
                "totalProfit decimal(10,5)," +
                "totalQuantity decimal(10,5)," +
                "orderNo TEXT," +
                "savedSn TEXT," +
                "state INTEGER," +
                "paymentMethod TEXT," +
                "comment TEXT," +
                "deliveryType INTEGER DEFAULT 0," +
                "reservationTime CHAR(19) DEFAULT ''," +
                "platType INTEGER," +
                "UNIQUE(id));");

        // The indexes are created after the table, and each uses IF NOT EXISTS, so running
        // createTable again changes nothing.
        database.execSQL("CREATE INDEX IF NOT EXISTS `socketOrderCustomerNumberIds` ON `socketorder` (`customerNumber`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `socketOrderCustomerTelIds` ON `socketorder` (`customerTel`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `socketOrderCustomerNameIds` ON `socketorder` (`customerName`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `socketOrderDatetimeIds` ON `socketorder` (`datetime`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `socketOrderReservationTimeIds` ON `socketorder` (`reservationTime`);");
        return true;
    }

    private SocketOrderDao() {
        tableName = "socketorder";
    }

    public synchronized static SocketOrderDao getInstance() {
        if (instance == null) {
            instance = new SocketOrderDao();
        }

        return instance;
    }
}
