/*
 * No-argument callback that leaves all state unchanged when it is invoked.
 */
package com.elsadex.instaxbod.ui

internal object NoOpAction9 : () -> Unit {
    override operator fun invoke() {
    }
}
