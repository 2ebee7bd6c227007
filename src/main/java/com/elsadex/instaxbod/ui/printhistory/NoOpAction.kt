package com.elsadex.instaxbod.ui.printhistory

/**
 * Action that intentionally does nothing.
 */
internal object NoOpAction : () -> Unit {

    /**
     * Shared singleton; invoking it has no effect and returns Unit.
     */
    override fun invoke() = Unit
}
