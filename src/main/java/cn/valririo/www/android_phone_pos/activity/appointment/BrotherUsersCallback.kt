/*
 * An ApiCallback for the brother-user query. It caches the returned users on success and runs the
 * given callback after both success and error, so callers continue either way.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.BrotherUser
import callback.ApiCallback
import store.BrotherUserCache

class BrotherUsersCallback(private val callback: () -> Unit) : ApiCallback<Array<BrotherUser>> {
    override fun error(response: ApiRespondData<Array<BrotherUser>>) {
        callback()
    }

    override fun success(response: ApiRespondData<Array<BrotherUser>>) {
        BrotherUserCache.setBrotherUsers(response.result)
        callback()
    }
}
