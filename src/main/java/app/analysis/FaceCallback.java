package app.analysis;

import gh.p_2;

import app.lanvoro.i_2;
import app.lanvoro.j_2;
import app.lanvoro.v_2;

import rh.l_2;

/**
 * Second stage: copies the face counts into result, then starts labeling on the image kept in
 * holder.l. It hands the same result and the caller's callBack onward.
 */
final class FaceCallback extends j_2 implements l_2 {
    final AnalysisResult result;

    final ImageAnalyzer analyzer;

    final v_2 holder;

    final l_2 callBack;

    public final void handleFaceDetail(ImageAnalyzer.FaceDetails faceDetail) {
        i_2.f(faceDetail, "faceDetail");
        result.setFaceCount(faceDetail.getFaceCount());
        result.setSmilingFaceCount(faceDetail.getSmilingFaceCount());
        ImageAnalyzer imageAnalyzer = analyzer;
        v_2 messageHolder = holder;
        ImageAnalyzer.runLabeling(imageAnalyzer, (gd.a_2) messageHolder.l, new LabelCallback(result, imageAnalyzer, messageHolder, callBack));
    }

    FaceCallback(AnalysisResult analysisResult, ImageAnalyzer imageAnalyzer, v_2 messageHolder, l_2 resultCallback) {
        super(1);
        this.result = analysisResult;
        this.analyzer = imageAnalyzer;
        this.holder = messageHolder;
        this.callBack = resultCallback;
    }

    /**
     * The argument must be a FaceDetails, since only detectFaces invokes this.
     */
    @Override
    public Object j(Object p1) {
        handleFaceDetail((ImageAnalyzer.FaceDetails) p1);
        return p_2.a;
    }
}
