/*
 * Shared singleton listener that takes no arguments and does nothing.
 */
package com.elsadex.instaxbod.ui.settings

internal object NoOpListener : () -> Unit {
    override fun invoke() {}
}
