/*
 * Prints the received image data with two fixed flags, or only refreshes the print state when no
 * image path is present.
 */
package com.elsadex.instaxbod.ui

import com.elsadex.instaxbod.model.PrintedImageData

internal class PrintedImageDataHandler(
    private val activity: EditScreenActivity,
    private val flag1: Boolean,
    private val flag2: Boolean,
) : (PrintedImageData) -> Unit {
    override operator fun invoke(printedImageData: PrintedImageData) {
        // With a null printImagePath nothing is printed, and only updatePrintState runs.
        if (printedImageData.printImagePath != null) {
            // The follow-up ShowMainViewAction re-enables the activity's buttons.
            activity.printWithOptions(printedImageData, flag1, flag2, ShowMainViewAction(activity))
        } else {
            activity.updatePrintState()
        }
    }
}
