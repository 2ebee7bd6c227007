/*
 * Holds an image checksum and a uid for an upload request.
 */
package com.elsadex.instaxbod.api.requestmodel

data class WeldevikAirImageUploadRequestModel(

        var checksum: String,
        val uid: String
)
