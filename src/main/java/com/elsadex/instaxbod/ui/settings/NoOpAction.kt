/*
 * Shared singleton action that takes no arguments and does nothing.
 */
package com.elsadex.instaxbod.ui.settings

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
