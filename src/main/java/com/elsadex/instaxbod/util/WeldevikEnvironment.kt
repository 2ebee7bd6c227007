package com.elsadex.instaxbod.util

import android.content.Context
import app.image.BuildVariant

/**
 * The server environment the old splash sets up before it routes: production in a release build,
 * staging otherwise, as CloudApiClient picks its host.
 */
object WeldevikEnvironment {
    var isProduction = true
        private set

    fun init(context: Context) {
        isProduction = BuildVariant.instance.isRelease()
    }
}
