/*
 * Describes a video upload request in which printerColor and printerId are serialized as
 * cameraColor and cameraId. The remaining fields keep their property names as keys.
 */
package com.elsadex.instaxbod.api.requestmodel

import com.google.gson.annotations.SerializedName

data class WeldevikAirVideoUploadRequestModel(
        val applicationVersion: String,
        @SerializedName("cameraColor")
        val printerColor: String,
        @SerializedName("cameraId")
        val printerId: String,
        var checksum: String,
        val firmwareVersion: String,
        val password: String,
        val retentionPeriod: Int,
        val uid: String,
        val videoDownloadStatus: Int)
