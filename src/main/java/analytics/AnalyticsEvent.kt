package analytics

/** Steps of the stamp maker that are counted. */
enum class AnalyticsEvent(val action: String) {
    FONT_MAKE_COMPLETE("font_make_complete"),
    FONT_SAVE("font_save"),
    LAUNCH_FINAL_PREVIEW("launch_final_preview"),
}
