package app.imagepicker.fragments

/** Which media the picker lists. */
enum class MediaType {
    IMAGE_ONLY,
    VIDEO_ONLY,
    IMAGE_AND_VIDEO
}
