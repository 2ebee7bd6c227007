/*
 * Generic server reply: JSON data lands in responseData as a nullable string, and status defaults
 * to ErrorCode.UNKNOWN's code.
 */
package com.elsadex.instaxbod.api.responsemodel

import app.image.ErrorCode
import com.google.gson.annotations.SerializedName

data class ServerResponseModel(
    var message: String = "",
    var status: Int = ErrorCode.UNKNOWN.code,
    @SerializedName("data")
    var responseData: String? = null
)
