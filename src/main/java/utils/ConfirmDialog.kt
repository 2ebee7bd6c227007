package utils

/** The stamp maker's step: framing the drawing, then editing the stamp. */
enum class ConfirmDialog { CAPTURE, EDIT }
