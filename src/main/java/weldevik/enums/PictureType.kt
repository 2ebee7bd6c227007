package weldevik.enums

/** Picture format byte of the image header. */
enum class PictureType(val value: Byte) {
    PICINF_PICTYPE_JPEG(1)
}
