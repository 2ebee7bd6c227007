package utils

/**
 * image_type of a history row. A match-test print is written as 1, the state the history list
 * leaves out until MediaSaver's queue has stored it and set it to 0.
 */
enum class HistoryType(val value: Int) {
    COMPATIBILITY(1)
}
