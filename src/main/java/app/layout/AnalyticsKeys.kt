package app.layout

/**
 * The names of the party-print screens and their events, as Analytics sends them
 * (prefix, then screen or category, then action).
 */
object AnalyticsKeys {
    /** The same object under the name some screens use. */
    @JvmField
    val KEYS: AnalyticsKeys = this

    val prefix = "se"

    val backButtonAction = "back_button"
    val backEvent = "back"
    val backKey = "back"
    val bluetoothOffEvent = "bluetooth_off"
    val cancelEvent = "cancel"
    val category = "category"
    val categoryKey = "category"
    val categoryName = "category"
    val connectKey = "connect"
    val connectingAction = "connecting"
    val disconnectAction = "disconnect"
    val disconnectKey = "disconnect"
    val editImageScreen = "edit_image_screen"
    val failKey = "fail"
    val finishAction = "finish"
    val layoutEvent = "layout"
    val layoutSelectAction = "layout_select"
    val linkAction = "link"
    val listTabAction = "list_tab"
    val listTabEvent = "list_tab"
    val okEvent = "ok"
    val prevDisconnectAction = "prev_disconnect"
    val prevReadyAction = "prev_ready"
    val retryKey = "retry"
    val sampleTabAction = "sample_tab"
    val sampleTabEvent = "sample_tab"
    val screen = "screen"
    val screenName = "screen"
    val startEvent = "start"
    val startKey = "start"
    val timeoutKey = "timeout"
    val topAction = "top"
    val topButtonAction = "top_button"
    val topKey = "top"
    val unknownKey = "unknown"
    val userKey = "user"
    val withdrawAction = "withdraw"
    val withdrawEvent = "withdraw"

    fun screenKey() = "description"
    fun backKey() = backKey
    fun topKey() = topKey
    fun parentKey() = "parent"
    fun childKey() = "child"
}
