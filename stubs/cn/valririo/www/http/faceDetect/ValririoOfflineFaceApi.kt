/*
 * Stands in for the offline face-recognition service (the face engine's feature store, a native
 * SDK that is not served): the features it holds, by face id, which the app drops when a
 * customer's face changes or is removed.
 */
package cn.valririo.www.http.faceDetect

import java.util.concurrent.ConcurrentHashMap

object ValririoOfflineFaceApi {

    private val features = ConcurrentHashMap<String, ByteArray>()

    @JvmStatic
    fun deleteFeature(faceId: String?) {
        if (faceId != null) {
            features.remove(faceId)
        }
    }

    @JvmStatic
    fun clearFeature() {
        features.clear()
    }
}
