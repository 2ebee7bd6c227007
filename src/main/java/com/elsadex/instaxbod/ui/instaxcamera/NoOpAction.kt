/*
 * Completion action that does nothing, passed where a callback is required.
 */
package com.elsadex.instaxbod.ui.instaxcamera

internal object NoOpAction : () -> Unit {

    override fun invoke() {
    }

}
