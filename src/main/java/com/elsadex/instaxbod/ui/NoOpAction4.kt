/*
 * Parameterless action whose invoke returns immediately without touching any state.
 */
package com.elsadex.instaxbod.ui

internal object NoOpAction4 : () -> Unit {
    override operator fun invoke() {
    }
}
