package weldevik.enums

/** Density option of an image transfer. */
enum class DensityMode {
    NONE,
    DOUBLE_DENSITY
}
