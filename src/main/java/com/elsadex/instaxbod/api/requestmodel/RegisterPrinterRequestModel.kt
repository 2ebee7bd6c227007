/*
 * Gson request body for printer registration, whose JSON keys come from the SerializedName
 * annotations, so printerId is sent as cameraId and printerColor as cameraColor.
 */
package com.elsadex.instaxbod.api.requestmodel

import com.google.gson.annotations.SerializedName

data class RegisterPrinterRequestModel(
    @SerializedName("cameraId")
    var printerId: String,
    @SerializedName("firmwareVersion")
    var firmwareVersion: String? = null,
    @SerializedName("country")
    var country: String,
    @SerializedName("cameraColor")
    var printerColor: String,
    @SerializedName("productId")
    var productId: String,
)
