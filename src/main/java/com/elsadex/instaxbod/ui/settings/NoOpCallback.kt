/*
 * Shared singleton callback that takes no arguments and does nothing.
 */
package com.elsadex.instaxbod.ui.settings

internal object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
