package imagepicker

/** Colours of the one-screen (v3) picker's album panel, at rest and while it slides. */
object ColorIds {
    val albumsBackground = R.color.picker_v3_albums_background
    val albumsBackgroundAnimating = R.color.picker_v3_albums_background_animating
}
