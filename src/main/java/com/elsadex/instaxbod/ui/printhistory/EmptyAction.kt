package com.elsadex.instaxbod.ui.printhistory

/**
 * Action that intentionally does nothing.
 */
internal object EmptyAction : () -> Unit {

    /**
     * Behaves like NoOpAction: invoking it changes nothing and returns Unit.
     */
    override fun invoke() = Unit
}
