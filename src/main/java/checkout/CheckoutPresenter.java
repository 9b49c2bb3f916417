package checkout;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkTicketItem;

/** Turns a ticket's lines back into cart products. */
public class CheckoutPresenter {

    public static List<Product> convertTicketItems(List<SdkTicketItem> ticketItems) {
        List<Product> products = new ArrayList<>();
        for (SdkTicketItem item : ticketItems) {
            products.add(new Product(item.getSdkProduct(), item.getQuantity()));
        }
        return products;
    }
}
