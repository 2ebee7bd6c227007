/*
 * Gson root that reads a JSON "color_list" array into ColorModel entries.
 */
package com.elsadex.instaxbod.model

import com.google.gson.annotations.SerializedName

data class CompatColorModel (
    @SerializedName("color_list")
    var colorList : List<ColorModel>
)
