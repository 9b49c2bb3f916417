package feature

import app.printer.config.AppConfig
import settings.PosSettings

/** Switches of optional features, worked out from the app's settings and config. */
object FeatureConfig {

    /** The retail AI model's version is shown when the settings name one. */
    @JvmStatic
    fun shouldShowVersion(): Boolean = !PosSettings.getRetailModelVersion().isNullOrEmpty()

    /** Products as a list (rather than a grid): every show mode except 4. */
    fun isListLayout(): Boolean = AppConfig.mainProductShowType != 4

    /** Whether flow-in/out lists are kept while the screen changes mode. */
    @JvmStatic
    fun isFlowCacheEnabled(): Boolean = AppConfig.flowOutMode != 0
}
