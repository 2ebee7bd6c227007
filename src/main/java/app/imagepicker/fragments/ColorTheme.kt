package app.imagepicker.fragments

import android.graphics.Color

/** Colour of the progress spinner shown while a thumbnail loads. */
enum class ColorTheme(val color: Int) {
    LIGHT(Color.WHITE),
    DARK(Color.DKGRAY)
}
