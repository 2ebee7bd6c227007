package weldevik.enums

/** Print option of an image transfer. */
enum class PrintMode {
    NONE,
    RICH_MODE
}
