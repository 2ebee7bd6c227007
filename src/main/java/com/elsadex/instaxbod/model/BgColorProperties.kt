/*
 * Mutable background color state, defaulting to white: current and original color ints, float hue,
 * saturation and brightness at zero, and a name.
 */
package com.elsadex.instaxbod.model

import android.graphics.Color

data class BgColorProperties(
    var currentBgColorWithHSB: Int = Color.WHITE,
    var originalBgColor: Int = Color.WHITE,
    var colorHue: Float = 0.0f,
    var colorSaturation: Float = 0.0f,
    var colorBrightness: Float = 0.0f,
    var selectedColorName: String = "white"
)
