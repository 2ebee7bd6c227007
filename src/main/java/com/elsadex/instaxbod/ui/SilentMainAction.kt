/*
 * Singleton callback that ignores every invocation and returns immediately.
 */
package com.elsadex.instaxbod.ui

internal object SilentMainAction : () -> Unit {
    override fun invoke() {}
}
