/*
 * A no-argument callback that does nothing when invoked.
 */
package com.elsadex.instaxbod.ui.compatibility

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
