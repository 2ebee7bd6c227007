package com.elsadex.instaxbod.api.responsemodel

import app.image.ErrorCode
import rc.c_2

/**
 * Status reads as ErrorCode.UNKNOWN until set; the upload URL model stays null without data.
 */
data class GetUploadUrlsResponseModel(
    @c_2("data")
    var weldevikAirUploadUrlModel: WeldevikAirUploadUrlModel? = null,
    override var message: String = "",
    override var status: Int = ErrorCode.UNKNOWN.code
) : ResponseModel()
