/*
 * Supplies the fixed texts that analytics uses as event, screen and parameter names, all as
 * constant strings of one object. Many texts can be reached under several names: as a val, as a
 * function returning that val, or both. Callers written either way get the same text.
 */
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
    /**
     * Names that share a text log identical values: backEvent and backKey are both "back", so the
     * logged event does not show which name a caller used.
     */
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
    /**
     * Kotlin lets a function and a property share a name; both give the same string.
     */
    fun withdrawEvent() = withdrawEvent

    /** The same object under the name the edit screens use. */
    val keys: AnalyticsKeys get() = this

    /**
     * Each val below has a same-named function that returns it, so changing the val changes both.
     */
    val backTopEvent = "back_top"
    fun backTopEvent() = backTopEvent
    val disconnectEvent = "disconnect"
    fun disconnectEvent() = disconnectEvent
    val imageEditEvent = "image_edit"
    fun imageEditEvent() = imageEditEvent
    /**
     * Same text as prevReadyAction above. Likewise printDetail and print() both give "print", and
     * imageEditEvent and imageEdit() both give "image_edit".
     */
    val prevWithReadyEvent = "prev_ready"
    fun prevWithReadyEvent() = prevWithReadyEvent
    val printDetail = "print"
    fun printDetail() = printDetail
    val printOnlyParentEvent = "print_only_parent"
    fun printOnlyParentEvent() = printOnlyParentEvent
    val sendingDetail = "sending"
    fun sendingDetail() = sendingDetail
    val sendingEvent = "sending"
    fun sendingEvent() = sendingEvent
    val toggleLeftEvent = "toggle_left"
    fun toggleLeftEvent() = toggleLeftEvent
    val toggleRightEvent = "toggle_right"
    fun toggleRightEvent() = toggleRightEvent
    /**
     * Function-only keys: the text lives in the function body, and there is no val to read.
     */
    fun childCount() = "child_count"
    fun editDiscard() = "edit_discard"
    fun funMode() = "fun_mode"
    fun imageEdit() = "image_edit"
    fun layoutId() = "layout_id"
    fun layoutVersion() = "layout_version"
    fun parentEditScreen() = "parent_edit"
    fun parentWithdrawal() = "parent_withdrawal"
    fun print() = "print"
    fun printLines() = "print_lines"
    fun send() = "send"

    fun screenName() = screenName

    /**
     * Returns "description", not the "screen" that screenName() gives.
     */
    fun screenKey() = "description"
    fun backKey() = backKey
    fun topKey() = topKey
    fun parentKey() = "parent"
    fun childKey() = "child"

    /** The parent's edit screen, as its session listener names it. */
    object PARENT_EDIT {
        val category = "parent_edit"
        /**
         * Separate from the outer object's value: editing the outer disconnectAction leaves this
         * one at "disconnect".
         */
        val disconnectAction = "disconnect"
        val frameActionPrefix = "frame"
    }
}
