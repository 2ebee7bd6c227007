package weldevik.enums

/** Wire byte of a DensityMode in the image header. */
enum class DensityModeValue(val value: Byte) {
    NORMAL(0),
    DOUBLE(1);

    companion object {
        fun from(mode: DensityMode): DensityModeValue = if (mode == DensityMode.DOUBLE_DENSITY) DOUBLE else NORMAL
    }
}
