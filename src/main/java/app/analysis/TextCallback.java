/*
 * Last link of the chain: stores the recognized text strings on the shared result, then hands that
 * result to the caller's callBack, the only place where the caller receives the AnalysisResult.
 */
package app.analysis;

import kotlin.Unit;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

final class TextCallback extends Lambda implements Function1 {
    final AnalysisResult result;

    final Function1 callBack;

    public final void handleTexts(ArrayList textList) {
        Intrinsics.checkNotNullParameter(textList, "textList");
        result.setTextList(textList);
        callBack.invoke(result);
    }

    TextCallback(AnalysisResult analysisResult, Function1 resultCallback) {
        super(1);
        this.result = analysisResult;
        this.callBack = resultCallback;
    }

    @Override
    public Object invoke(Object p1) {
        handleTexts((ArrayList) p1);
        return Unit.INSTANCE;
    }
}
