/*
 * Logs an image path under the match test feature, with the results of its analysis: face count,
 * smiling face count, image labels and text list. The final argument is passed as null.
 */
package com.elsadex.instaxbod.ui.compatibility

import app.analysis.AnalysisResult
import analytics3.AnalyticsLogger
import analytics3.PrintFeature

internal class MatchTestSaver(private val path: String) : (AnalysisResult) -> Unit {
    override fun invoke(weldevikAnalysisResult: AnalysisResult) {
        AnalyticsLogger.getInstance().logPrintImage(
            path,
            PrintFeature.MATCH_TEST,
            weldevikAnalysisResult.faceCount,
            weldevikAnalysisResult.smilingFaceCount,
            weldevikAnalysisResult.imageLabels,
            weldevikAnalysisResult.textList,
            null
        )
    }
}
