package utils

/** Where the stamp maker's picture comes from. */
enum class EditSource { CAMERA, IMAGE }
