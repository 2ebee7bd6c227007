package com.elsadex.instaxbod.api.responsemodel

import app.image.ErrorCode
import com.google.gson.annotations.SerializedName

/**
 * Status reads as ErrorCode.UNKNOWN until set; the upload URL model stays null without data.
 */
data class GetUploadUrlsResponseModel(
    @SerializedName("data")
    var weldevikAirUploadUrlModel: WeldevikAirUploadUrlModel? = null,
    private var message: String = "",
    private var status: Int = ErrorCode.UNKNOWN.code
) : ResponseModel() {
    override fun getMessage(): String = message
    override fun setMessage(msg: String) { message = msg }
    override fun getStatus(): Int = status
    override fun setStatus(status: Int) { this.status = status }
}
