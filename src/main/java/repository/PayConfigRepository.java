package repository;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.vo.ThirdPartyDrivePayConfig;

/** The store's terminal pay configurations by pay code (as the store's sync brings them). */
public class PayConfigRepository {
    private static final Map<Integer, ThirdPartyDrivePayConfig> CONFIGS = new HashMap<>();

    public static synchronized ThirdPartyDrivePayConfig getByCode(int code) {
        return CONFIGS.get(code);
    }

    public static synchronized void save(ThirdPartyDrivePayConfig config) {
        CONFIGS.put(config.getCode(), config);
    }
}
