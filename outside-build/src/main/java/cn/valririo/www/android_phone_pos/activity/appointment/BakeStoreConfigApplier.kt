/*
 * A function object that, when invoked, passes its stored store config to applyProduceStoreConfig
 * on the given BakeAppointmentDetailActivity.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import cn.valririo.www.vo.ProductionReceiveStoreConfigDTO

class BakeStoreConfigApplier(
    private val activity: BakeAppointmentDetailActivity,
    private val config: ProductionReceiveStoreConfigDTO
) : () -> Unit {
    override fun invoke() {
        activity.applyProduceStoreConfig(config)
    }
}
