/*
 * Function object that forwards each invocation unchanged to the wrapped lambda.
 */
package com.elsadex.instaxbod.ui

internal class CallbackWrapper(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() = callback()
}
