/*
 * Third link of the analysis chain. It receives the label strings from labelImage and stores them
 * on the shared result. It then starts text recognition on the image held in holder, passing
 * result and the caller's callBack into a TextCallback. It runs after labeling succeeds or fails,
 * since both paths report a list.
 */
package app.analysis;

import kotlin.Unit;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import kotlin.jvm.functions.Function1;
import com.google.mlkit.vision.common.InputImage;

final class LabelCallback extends Lambda implements Function1 {
    final AnalysisResult result;

    final ImageAnalyzer analyzer;

    final Ref.ObjectRef holder;

    final Function1 callBack;

    public final void handleLabels(ArrayList labelList) {
        Intrinsics.checkNotNullParameter(labelList, "labelList");
        result.setImageLabels(labelList);
        ImageAnalyzer.runTextRecognition(analyzer, (InputImage) holder.element, new TextCallback(result, callBack));
    }

    LabelCallback(AnalysisResult analysisResult, ImageAnalyzer imageAnalyzer, Ref.ObjectRef messageHolder, Function1 resultCallback) {
        super(1);
        this.result = analysisResult;
        this.analyzer = imageAnalyzer;
        this.holder = messageHolder;
        this.callBack = resultCallback;
    }

    @Override
    public Object invoke(Object p1) {
        handleLabels((ArrayList) p1);
        return Unit.INSTANCE;
    }
}
