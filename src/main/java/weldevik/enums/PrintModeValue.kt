package weldevik.enums

/** Wire byte of a PrintMode in the image header. */
enum class PrintModeValue(val value: Byte) {
    NORMAL(0),
    RICH(1);

    companion object {
        fun from(mode: PrintMode): PrintModeValue = if (mode == PrintMode.RICH_MODE) RICH else NORMAL
    }
}
