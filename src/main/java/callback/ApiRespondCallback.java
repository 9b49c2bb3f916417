package callback;

import cn.valririo.www.http.vo.ApiRespondData;

/** Answer of a cloud request whose result the receiver reads by its own type. */
public interface ApiRespondCallback {

    void success(ApiRespondData<?> data);

    void error(ApiRespondData<?> data);
}
