package app.analysis;

import gh.p_2;

import java.util.ArrayList;

import app.lanvoro.i_2;
import app.lanvoro.j_2;
import app.lanvoro.v_2;

import rh.l_2;

/**
 * Third stage: stores the labels and starts text recognition. The text stage is last, so it needs
 * only result and callBack.
 */
final class LabelCallback extends j_2 implements l_2 {
    final AnalysisResult result;

    final ImageAnalyzer analyzer;

    final v_2 holder;

    final l_2 callBack;

    public final void handleLabels(ArrayList labelList) {
        i_2.f(labelList, "labelList");
        result.setImageLabels(labelList);
        ImageAnalyzer.runTextRecognition(analyzer, (gd.a_2) holder.l, new TextCallback(result, callBack));
    }

    LabelCallback(AnalysisResult analysisResult, ImageAnalyzer imageAnalyzer, v_2 messageHolder, l_2 resultCallback) {
        super(1);
        this.result = analysisResult;
        this.analyzer = imageAnalyzer;
        this.holder = messageHolder;
        this.callBack = resultCallback;
    }

    @Override
    public Object j(Object p1) {
        handleLabels((ArrayList) p1);
        return p_2.a;
    }
}
