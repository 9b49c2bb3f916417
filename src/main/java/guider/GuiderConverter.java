package guider;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.vo.SdkGuider;

/** Shopping guides of a ticket line in the form the upload carries (sale guiders). */
public class GuiderConverter {

    public static List<SdkSaleGuider> toSaleGuiders(List<SdkGuider> guiders) {
        List<SdkSaleGuider> saleGuiders = new ArrayList<>();
        for (SdkGuider guider : guiders) {
            SdkSaleGuider saleGuider = new SdkSaleGuider();
            saleGuider.setGuiderUid(guider.getUid());
            saleGuiders.add(saleGuider);
        }
        return saleGuiders;
    }
}
