/*
 * Holds the non-null smartphone, country and product identifiers sent when authorizing a phone.
 */
package com.elsadex.instaxbod.api.requestmodel

import com.google.gson.annotations.SerializedName

data class AuthorizeSmartPhoneRequestModel(
        @SerializedName("smartphoneId")
        var smartPhoneId: String,
        @SerializedName("country")
        var country: String,
        @SerializedName("productId")
        var productId: String)
