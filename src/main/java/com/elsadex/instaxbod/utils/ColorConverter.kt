package com.elsadex.instaxbod.utils

import app.image.ImageUtils
import com.elsadex.instaxbod.model.BgColorProperties

/** Hue and brightness of a picked colour. */
object ColorConverter {
    fun toBgColorProperties(color: Int): BgColorProperties = ImageUtils.INSTANCE.colorToProperties(color)
}
