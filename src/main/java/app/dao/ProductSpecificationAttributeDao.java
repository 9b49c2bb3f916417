/*
 * Defines the productSpecificationAttribute table through a BaseDao subclass; its singleton
 * constructor only sets tableName. createTable loads the database handle into the inherited field
 * and runs CREATE TABLE IF NOT EXISTS. The unique key covers specificationUid, uid and name
 * together, so one uid can repeat under another specification or name.
 */
package app.dao;

/**
 * 规格属性
 *
 */
public class ProductSpecificationAttributeDao extends BaseDao {
    private static ProductSpecificationAttributeDao instance;

    private ProductSpecificationAttributeDao() {
        tableName = "productSpecificationAttribute";
    }

    public synchronized static ProductSpecificationAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductSpecificationAttributeDao();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productSpecificationAttribute (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER unsigned NOT NULL," +
                "specificationUid bigint(19) NOT NULL," +
                "uid bigint(19) NOT NULL," +
                "name varchar(50) not null," +
                "createdDateTime datetime not null," +
                "UNIQUE(specificationUid,uid,name));");
        return true;
    }
}
