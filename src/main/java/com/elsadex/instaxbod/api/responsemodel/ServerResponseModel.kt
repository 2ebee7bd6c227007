package com.elsadex.instaxbod.api.responsemodel

import app.image.ErrorCode
import rc.c_2

/**
 * The data payload stays a raw string, null when absent; status otherwise reads as UNKNOWN.
 */
data class ServerResponseModel(
    override var message: String = "",
    override var status: Int = ErrorCode.UNKNOWN.code,
    @c_2("data")
    var responseData: String? = null
) : ResponseModel()
