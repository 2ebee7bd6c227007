package com.elsadex.instaxbod.api.responsemodel

import app.image.ErrorCode
import com.google.gson.annotations.SerializedName

/**
 * The data payload stays a raw string, null when absent; status otherwise reads as UNKNOWN.
 */
data class ServerResponseModel(
    private var message: String = "",
    private var status: Int = ErrorCode.UNKNOWN.code,
    @SerializedName("data")
    var responseData: String? = null
) : ResponseModel() {
    override fun getMessage(): String = message
    override fun setMessage(msg: String) { message = msg }
    override fun getStatus(): Int = status
    override fun setStatus(status: Int) { this.status = status }
}
