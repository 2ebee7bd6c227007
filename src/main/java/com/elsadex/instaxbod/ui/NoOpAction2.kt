/*
 * Empty action that can be passed where a no-argument callback is expected.
 */
package com.elsadex.instaxbod.ui

internal object NoOpAction2 : () -> Unit {
    override operator fun invoke() {
    }
}
