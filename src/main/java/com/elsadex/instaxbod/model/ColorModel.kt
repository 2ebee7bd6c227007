/*
 * Gson maps JSON keys "h", "s", "b" and "color" onto integer hue, saturation, brightness and a
 * color string.
 */
package com.elsadex.instaxbod.model

import com.google.gson.annotations.SerializedName

data class ColorModel (
    @SerializedName("b")
    var brightness : Int,
    @SerializedName("color")
    var color : String,
    @SerializedName("h")
    var hue : Int,
    @SerializedName("s")
    var saturation : Int
)
