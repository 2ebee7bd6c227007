package com.elsadex.instaxbod.api.requestmodel

import rc.c_2

/**
 * Only firmwareVersion may be null; printerId and printerColor carry the cameraId and cameraColor
 * keys.
 */
data class RegisterPrinterRequestModel(
    @c_2("cameraId")
    var printerId: String,
    @c_2("firmwareVersion")
    var firmwareVersion: String? = null,
    @c_2("country")
    var country: String,
    @c_2("cameraColor")
    var printerColor: String,
    @c_2("productId")
    var productId: String,
)
