/*
 * Wraps a single nullable uid as the download-count request body.
 */
package com.elsadex.instaxbod.api.requestmodel

import com.google.gson.annotations.SerializedName

data class DownloadCountRequestModel(
        @SerializedName("uid")
        var uid: String?)
