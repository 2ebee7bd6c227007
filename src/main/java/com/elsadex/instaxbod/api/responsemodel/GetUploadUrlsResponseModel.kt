/*
 * Gson upload-URL response: the JSON data object fills the URL model, and status keeps
 * ErrorCode.UNKNOWN's code when absent.
 */
package com.elsadex.instaxbod.api.responsemodel

import app.image.ErrorCode
import com.google.gson.annotations.SerializedName

data class GetUploadUrlsResponseModel(
    @SerializedName("data")
    var weldevikAirUploadUrlModel: WeldevikAirUploadUrlModel? = null,
    var message: String = "",
    var status: Int = ErrorCode.UNKNOWN.code
)
