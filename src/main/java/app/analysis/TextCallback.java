package app.analysis;

import gh.p_2;

import java.util.ArrayList;

import app.lanvoro.i_2;
import app.lanvoro.j_2;

import rh.l_2;

/**
 * Last stage. It is the only place the callBack given to analyze receives the result, after the
 * text list is stored.
 */
final class TextCallback extends j_2 implements l_2 {
    final AnalysisResult result;

    final l_2 callBack;

    public final void handleTexts(ArrayList textList) {
        i_2.f(textList, "textList");
        result.setTextList(textList);
        callBack.j(result);
    }

    TextCallback(AnalysisResult analysisResult, l_2 resultCallback) {
        super(1);
        this.result = analysisResult;
        this.callBack = resultCallback;
    }

    @Override
    public Object j(Object p1) {
        handleTexts((ArrayList) p1);
        return p_2.a;
    }
}
