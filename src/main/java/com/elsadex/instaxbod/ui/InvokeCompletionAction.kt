/*
 * Wraps a completion lambda so that invoking this object simply runs it.
 */
package com.elsadex.instaxbod.ui

internal class InvokeCompletionAction(
    private val completion: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        completion()
    }
}
