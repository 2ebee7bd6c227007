package weldevik.enums

/** 3D LUT byte of the camera function info. */
enum class ColorLut(val value: Byte) {
    THREED_LUT_OFF(0),
    THREED_LUT_ON(1);

    companion object {
        fun fromValue(value: Byte): ColorLut = values().firstOrNull { it.value == value } ?: THREED_LUT_OFF
    }
}
