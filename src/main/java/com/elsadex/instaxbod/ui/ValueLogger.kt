/*
 * Accepts a print history model and returns without doing anything with it.
 */
package com.elsadex.instaxbod.ui

import app.history.entity.PrintHistoryEntitiesModel

internal object ValueLogger : (PrintHistoryEntitiesModel) -> Unit {
    override operator fun invoke(model: PrintHistoryEntitiesModel) {
    }
}
