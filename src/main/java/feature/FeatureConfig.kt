package feature

import settings.PosSettings

/** Switches of optional features, worked out from the app's settings. */
object FeatureConfig {

    /** The retail AI model's version is shown when the settings name one. */
    @JvmStatic
    fun shouldShowVersion(): Boolean = !PosSettings.getRetailModelVersion().isNullOrEmpty()
}
