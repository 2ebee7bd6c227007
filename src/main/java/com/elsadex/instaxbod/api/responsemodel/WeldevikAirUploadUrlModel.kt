/*
 * Holds the image and video upload URLs nested under data in GetUploadUrlsResponseModel.
 */
package com.elsadex.instaxbod.api.responsemodel

data class WeldevikAirUploadUrlModel(
    val imageUrl: String,
    val videoUrl: String
)
