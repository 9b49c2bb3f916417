package callback;

import cn.valririo.www.http.vo.ApiRespondData;

/** Answer of a cloud request whose result is a T: success for an envelope, error for no answer. */
public interface ApiCallback<T> {

    void success(ApiRespondData<T> data);

    void error(ApiRespondData<T> data);
}
