/*
 * Carries the analytics-status payload, with every field nullable; lastConnectedPrinterId is
 * serialized under the JSON key cameraId.
 */
package com.elsadex.instaxbod.api.requestmodel

import com.google.gson.annotations.SerializedName

data class AnalyticStatusRequestModel(
        @SerializedName("smartphoneId")
        var smartphoneId: String?,
        @SerializedName("cameraId")
        var lastConnectedPrinterId: String?,
        @SerializedName("platform")
        var platform: String?,
        @SerializedName("analyticsStatus")
        var analyticsStatus: Boolean?,
        @SerializedName("country")
        var country: String?)
