package app.image

import java.util.concurrent.TimeUnit
import weldevik.model.CounterSet

/**
 * Fixed app settings. Kotlin callers use it directly or through [instance]; Java through
 * INSTANCE or the static field instance.
 */
object AppConfig {

    @JvmField
    val instance: AppConfig = this

    /** File extensions, lower case without the dot, that the pickers accept as images. */
    val supportedImageExtensions = listOf("jpg", "jpeg", "png")

    /** Smallest and largest side of a text box in px, before its margins. */
    const val smallSizePx = 100
    const val largeSizePx = 300

    /** Counter sets for "weldevik-4" printers and for every other name. */
    val patternSettingsFirst = CounterSet()
    val patternSettingsSecond = CounterSet()

    /** How long a print's video link stays valid: HistoryCleaner checks the same 3 minutes. */
    val timeoutMillis: Long = TimeUnit.MINUTES.toMillis(3)

    /** Project key handed to the analytics client; its server is set by the analytics settings. */
    val analyticsKey: Any = "phc_local"
}
