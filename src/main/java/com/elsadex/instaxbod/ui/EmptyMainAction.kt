/*
 * Stateless callback whose invocation has no effect at all.
 */
package com.elsadex.instaxbod.ui

internal object EmptyMainAction : () -> Unit {
    override fun invoke() {}
}
