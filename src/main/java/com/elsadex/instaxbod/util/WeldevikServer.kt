package com.elsadex.instaxbod.util

/** The cloud server of the environment WeldevikEnvironment chose. */
object WeldevikServer {
    /** The base URL of the upload-status calls; the setting cloudapi.base.url replaces it, as in CloudApiClient. */
    fun getUploadStatus(): String = System.getProperty("cloudapi.base.url")?.takeIf { it.isNotEmpty() }
        ?: if (WeldevikEnvironment.isProduction) "https://api.example/api/" else "https://api-stg.example/api/"
}
