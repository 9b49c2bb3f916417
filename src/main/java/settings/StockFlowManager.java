package settings;

import java.math.BigDecimal;
import java.util.List;

import app.dao.ProductDao;
import cn.valririo.www.vo.SdkTicketItem;

/** Moves the local stock of the products on a ticket: a sale takes it out, a refund puts it back. */
public class StockFlowManager {

    public static void updateStock(List<SdkTicketItem> ticketItems, boolean sale) {
        ProductDao productDao = ProductDao.getInstance();
        for (SdkTicketItem item : ticketItems) {
            if (item.getSdkProduct() == null || item.getQuantity() == null) {
                continue;
            }
            long productUid = item.getSdkProduct().getUid();
            BigDecimal stock = productDao.getStock(productUid);
            productDao.updateStock(productUid, sale ? stock.subtract(item.getQuantity()) : stock.add(item.getQuantity()));
        }
    }
}
