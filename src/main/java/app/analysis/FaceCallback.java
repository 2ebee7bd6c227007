/*
 * Runs as the callBack of detectFaces after detection has either succeeded or failed, since both
 * paths pass a FaceDetails; after a failure both counts are still 0. It turns the untyped
 * Function1 call into a typed step and keeps the chain moving toward labeling and, after that,
 * text recognition.
 */
package app.analysis;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import kotlin.jvm.functions.Function1;
import com.google.mlkit.vision.common.InputImage;

/**
 * Second stage: copies the face counts into result, then starts labeling on the image kept in
 * holder.element. It hands the same result and the caller's callBack onward.
 */
final class FaceCallback extends Lambda implements Function1 {
    final AnalysisResult result;

    final ImageAnalyzer analyzer;

    final Ref.ObjectRef holder;

    final Function1 callBack;

    public final void handleFaceDetail(ImageAnalyzer.FaceDetails faceDetail) {
        Intrinsics.checkNotNullParameter(faceDetail, "faceDetail");
        result.setFaceCount(faceDetail.getFaceCount());
        result.setSmilingFaceCount(faceDetail.getSmilingFaceCount());
        ImageAnalyzer imageAnalyzer = analyzer;
        Ref.ObjectRef messageHolder = holder;
        ImageAnalyzer.runLabeling(imageAnalyzer, (InputImage) messageHolder.element, new LabelCallback(result, imageAnalyzer, messageHolder, callBack));
    }

    FaceCallback(AnalysisResult analysisResult, ImageAnalyzer imageAnalyzer, Ref.ObjectRef messageHolder, Function1 resultCallback) {
        super(1);
        this.result = analysisResult;
        this.analyzer = imageAnalyzer;
        this.holder = messageHolder;
        this.callBack = resultCallback;
    }

    @Override
    public Object invoke(Object p1) {
        // The cast relies on the argument being a FaceDetails, which holds for the calls that
        // detectFaces makes.
        handleFaceDetail((ImageAnalyzer.FaceDetails) p1);
        return Unit.INSTANCE;
    }
}
