package attribute;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProductAttribute;

/** Selected product attributes in the form the order and ticket screens hold: never null. */
public class ProductAttributeConverter {

    public static List<SdkProductAttribute> convert(List<SdkProductAttribute> attributes) {
        return attributes == null ? new ArrayList<>() : new ArrayList<>(attributes);
    }
}
