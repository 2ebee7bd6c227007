package imagepicker

/** Texts of the one-screen (v3) picker. */
object StringIds {
    val defaultAlbumTitle = R.string.picker_v3_default_album
}
