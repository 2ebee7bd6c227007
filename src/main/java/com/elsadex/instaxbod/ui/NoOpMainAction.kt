/*
 * Stateless action that does nothing, usable wherever a callback is required.
 */
package com.elsadex.instaxbod.ui

internal object NoOpMainAction : () -> Unit {
    override fun invoke() {}
}
