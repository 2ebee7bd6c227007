/*
 * A no-argument callback that does nothing when invoked.
 */
package com.elsadex.instaxbod.ui.compatibility

internal object CancelAction : () -> Unit {
    override fun invoke() {}
}
