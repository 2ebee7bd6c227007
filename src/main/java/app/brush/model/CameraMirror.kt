package app.brush.model

/**
 * Mirroring of the camera preview and the strokes drawn on it. [value] is what the preferences
 * store (1 horizontal, 2 vertical); [scale] is the x and y scale that applies it.
 */
enum class CameraMirror(val value: Int, val scale: Pair<Float, Float>) {
    NORMAL(0, Pair(1f, 1f)),
    FLIP_HORIZONTAL(1, Pair(-1f, 1f)),
    FLIP_VERTICAL(2, Pair(1f, -1f));

    val code: Int
        get() = value

    /** The next mode in the button's cycle, back to NORMAL after the last. */
    fun next(): CameraMirror = entries[(ordinal + 1) % entries.size]

    companion object {
        @JvmField
        val factory: Companion = this

        /** Unknown values give NORMAL. */
        @JvmStatic
        fun fromValue(value: Int): CameraMirror = entries.firstOrNull { it.value == value } ?: NORMAL

        fun fromCode(code: Int): CameraMirror = fromValue(code)
    }
}
