package app.edit

/**
 * The sketch editor's tool state that its colour, brush-size and eraser pickers read and change
 * (only the members those pickers use): the chosen colour, brush size and eraser. Each change is
 * passed on to the picker view registered for it.
 */
class EditSession {

    /** The colour list: told when the chosen colour changes. */
    interface ColorView {
        fun onColorsChanged(color: String?)
    }

    /** The brush-size slider: told the brush size to show. */
    interface SizeView {
        fun setSeekProgress(progress: Int)
    }

    var colorView: ColorView? = null
    var sizeView: SizeView? = null

    /** The chosen colour as "#rrggbb"; null when none is chosen. */
    var selectedColor: String? = null
        private set

    /** Brush size on the slider's scale (0 to 100). */
    var brushSize: Int = 50
        set(value) {
            field = value
            sizeView?.setSeekProgress(value)
        }

    /** Index of the chosen eraser size in the eraser list. */
    var eraserIndex: Int = 0

    fun setColor(color: String?) {
        selectedColor = color
        colorView?.onColorsChanged(color)
    }
}
