/*
 * Runs three on-device ML Kit models on one image in sequence (face detection, then image
 * labeling, then text recognition) and fills one AnalysisResult before handing it to the caller.
 * analyze loads the image and starts detectFaces. Each stage reports through a Function1 callback
 * object (FaceCallback, LabelCallback, TextCallback), which stores its output on the shared result
 * and starts the next stage through runLabeling or runTextRecognition. The image travels in a
 * Ref.ObjectRef holder so later stages reuse the same InputImage. Every failure listener still
 * calls its callback with default or empty data, so one failed model does not stop the chain.
 */
package app.analysis;

import kotlin.text.StringsKt;

import android.content.Context;
import android.net.Uri;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * This class is responsible for running different ML models on an ‘image’ and returns the result
 * of the analysis.
 * All ML paths are initiated by analyze function.
 */
public final class ImageAnalyzer {

    /**
     * index of the last block of text that is processed.
     */
    private final int maxTextBlocks = 2;

    /**
     * Set by analyze through setContext on each call; the image itself is loaded with the context
     * argument passed to analyze.
     */
    public Context context;

    /**
     * index of the last ML label that is processed.
     */
    private final int maxLabels = 9;

    /**
     * Creates a new FaceDetector for each call, with landmark and classification modes on;
     * classification is what makes smiling probabilities available to fillFaceDetails. The success
     * and failure listeners report the counts, and the completion listener closes the detector
     * either way.
     */
    private final void detectFaces(final InputImage image, final Function1 callBack) {
        // The mask 3 sets both default bits, so both counts start at 0; this same object goes to
        // the callback on success and on failure.
        final FaceDetails faceDetails = new FaceDetails(0, 0, 3, null);
        FaceDetectorOptions faceDetectionOptions = new FaceDetectorOptions.Builder().setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL).setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).build();
        Intrinsics.checkNotNullExpressionValue(faceDetectionOptions, "Builder()\n            .s\u2026ALL)\n            .build()");
        FaceDetector faceDetector = FaceDetection.getClient(faceDetectionOptions);
        Intrinsics.checkNotNullExpressionValue(faceDetector, "getClient(faceDetectionOptions)");
        faceDetector.process(image).addOnSuccessListener(result -> fillFaceDetails(faceDetails, callBack, (List) result)).addOnFailureListener(e -> onFaceDetectionFailure(callBack, faceDetails, e)).addOnCompleteListener(task -> faceDetector.close());
    }

    /**
     * Runs on success with the detected faces. faceCount is the list size, and a face counts as
     * smiling only when its smiling probability is present and strictly above 0.7. With
     * probabilities 0.9, 0.7 and none, the result is faceCount 3 and smilingFaceCount 1.
     */
    private static final void fillFaceDetails(FaceDetails faceDetails, Function1 callBack, List faces) {
        Intrinsics.checkNotNullParameter(faceDetails, "$faceDetails");
        Intrinsics.checkNotNullParameter(callBack, "$callBack");
        faceDetails.setFaceCount(faces.size());
        for (Face face : (List<Face>) faces) {
            if (face.getSmilingProbability() != null) {
                Float d = face.getSmilingProbability();
                if ((d != null ? d.floatValue() : 0.0f) > 0.7f) {
                    faceDetails.setSmilingFaceCount(faceDetails.getSmilingFaceCount() + 1);
                }
            }
        }
        // Invoking callBack hands control to the next stage, normally FaceCallback, so labeling
        // starts from inside this success listener.
        callBack.invoke(faceDetails);
    }


    /**
     * The FaceDetails passed here is untouched, so the next stage sees 0 faces and 0 smiling
     * faces.
     */
    private static final void onFaceDetectionFailure(Function1 callBack, FaceDetails faceDetails, Exception e) {
        Intrinsics.checkNotNullParameter(callBack, "$callBack");
        Intrinsics.checkNotNullParameter(faceDetails, "$faceDetails");
        Intrinsics.checkNotNullParameter(e, "e");
        e.printStackTrace();
        // even if face detection fails, we continue with other ML tasks.
        callBack.invoke(faceDetails);
    }

    /**
     * Labels the image with the default labeler options and reports a list of strings, each made
     * of the label text, an underscore and the formatted confidence. A fresh labeler is created
     * for each call and closed when the task completes.
     */
    private final void labelImage(final InputImage image, final Function1 callBack) {
        // The list exists before the task starts so the success and failure listeners report the
        // same object; after a failure it is still empty.
        final Ref.ObjectRef labelsList = new Ref.ObjectRef();
        labelsList.element = new ArrayList();
        ImageLabeler labeler = ImageLabeling.getClient(ImageLabelerOptions.DEFAULT_OPTIONS);
        Intrinsics.checkNotNullExpressionValue(labeler, "getClient(ImageLabelerOptions.DEFAULT_OPTIONS)");
        labeler.process(image).addOnSuccessListener(result -> fillLabels(labelsList, this, callBack, (List) result)).addOnFailureListener(e -> onLabelFailure(callBack, labelsList, e)).addOnCompleteListener(task -> labeler.close());
    }

    /**
     * Adds labels in the order the labeler returns them and stops after the one at index
     * maxLabels, so with 9 at most ten labels are kept. With four labels all four are added, and
     * an empty result gives an empty list.
     */
    private static final void fillLabels(Ref.ObjectRef labelsList, ImageAnalyzer analyzer, Function1 callBack, List labels) {
        Intrinsics.checkNotNullParameter(labelsList, "$labelsList");
        Intrinsics.checkNotNullParameter(analyzer, "this$0");
        Intrinsics.checkNotNullParameter(callBack, "$callBack");
        int index = 0;
        for (Object item : (Iterable) labels) {
            int nextIndex = index + 1;
            ImageLabel label = (ImageLabel) item;
            ((ArrayList) labelsList.element).add(label.getText() + "_" + analyzer.formatConfidence(label.getConfidence()));
            // the label at index maxLabels is the last one processed.
            if (index == analyzer.maxLabels) {
                break;
            }
            index = nextIndex;
        }
        // The list goes to LabelCallback, which stores it on the result and starts text
        // recognition.
        callBack.invoke(labelsList.element);
    }

    /**
     * Passes the still empty list onward, so a labeling failure leaves imageLabels as an empty
     * list rather than null.
     */
    private static final void onLabelFailure(Function1 callBack, Ref.ObjectRef labelsList, Exception e) {
        Intrinsics.checkNotNullParameter(callBack, "$callBack");
        Intrinsics.checkNotNullParameter(labelsList, "$labelsList");
        Intrinsics.checkNotNullParameter(e, "e");
        e.printStackTrace();
        // even if image labeling fails, we continue with other ML tasks.
        callBack.invoke(labelsList.element);
    }

    /**
     * Recognizes text with a recognizer chosen from the default locale's language code at call
     * time, then reports at most maxTextBlocks + 1 blocks as strings.
     */
    private final void recognizeText(final InputImage image, final Function1 callBack) {
        // Shared by the success and failure listeners; it stays empty if recognition fails.
        final ArrayList arrayList = new ArrayList();
        /*
         * The text recognition model is picked from the phone's system language:
         * Devanagari (hi, mr, ne, sa), Japanese, Korean or Chinese,
         * otherwise the default options are used.
         */
        TextRecognizer recognizer;
        // Locale.getDefault() is read on every call, so a change of device language takes effect
        // on the next analysis.
        String systemLanguage = Locale.getDefault().getLanguage();
        l1:
        {
            if (systemLanguage != null) {
                // Each case value is only a first filter. The equals check under it must also
                // pass, and any mismatch breaks out of the switch to the default recognizer
                // assignment.
                switch (systemLanguage.hashCode()) {
                    case 3329:
                        if (!systemLanguage.equals("hi")) {
                            break;
                        }
                        recognizer = TextRecognition.getClient(new DevanagariTextRecognizerOptions.Builder().build());
                        Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        // Breaking out of the labeled block skips the default assignment, so
                        // recognizer is assigned exactly once on every path.
                        break l1;
                    case 3383:
                        if (!systemLanguage.equals("ja")) {
                            break;
                        }
                        recognizer = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());
                        Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(JapaneseTextRe\u2026ptions.Builder().build())");
                        break l1;
                    case 3428:
                        if (!systemLanguage.equals("ko")) {
                            break;
                        }
                        recognizer = TextRecognition.getClient(new KoreanTextRecognizerOptions.Builder().build());
                        Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(KoreanTextReco\u2026ptions.Builder().build())");
                        break l1;
                    case 3493:
                        if (!systemLanguage.equals("mr")) {
                            break;
                        }
                        recognizer = TextRecognition.getClient(new DevanagariTextRecognizerOptions.Builder().build());
                        Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        break l1;
                    case 3511:
                        if (!systemLanguage.equals("ne")) {
                            break;
                        }
                        recognizer = TextRecognition.getClient(new DevanagariTextRecognizerOptions.Builder().build());
                        Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        break l1;
                    case 3662:
                        if (!systemLanguage.equals("sa")) {
                            break;
                        }
                        recognizer = TextRecognition.getClient(new DevanagariTextRecognizerOptions.Builder().build());
                        Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        break l1;
                    case 3886:
                        if (!systemLanguage.equals("zh")) {
                            break;
                        }
                        recognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
                        Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(ChineseTextRec\u2026ptions.Builder().build())");
                        break l1;
                }
            }
            // Reached for a null language, a language with no case, or a case whose equals check
            // failed.
            recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            Intrinsics.checkNotNullExpressionValue(recognizer, "getClient(TextRecognizerOptions.DEFAULT_OPTIONS)");
        }
        final TextRecognizer textRecognizer = recognizer;
        textRecognizer.process(image).addOnSuccessListener(result -> fillTextList(arrayList, this, callBack, result)).addOnFailureListener(e -> onTextFailure(callBack, arrayList, e)).addOnCompleteListener(task -> textRecognizer.close());
    }

    /**
     * Walks the recognized blocks in order and stops after the block at index maxTextBlocks. With
     * maxTextBlocks 2 and five blocks, only the first three are kept; with no blocks the list
     * stays empty.
     */
    private static final void fillTextList(ArrayList textList, ImageAnalyzer analyzer, Function1 callBack, Text recognizedText) {
        Intrinsics.checkNotNullParameter(textList, "$textList");
        Intrinsics.checkNotNullParameter(analyzer, "this$0");
        Intrinsics.checkNotNullParameter(callBack, "$callBack");
        int index = 0;
        for (Object item : (Iterable) recognizedText.getTextBlocks()) {
            int nextIndex = index + 1;
            Text.TextBlock block = (Text.TextBlock) item;
            String text = block.getText();
            Intrinsics.checkNotNullExpressionValue(text, "block.text");
            // Every newline is replaced by a space (case-sensitive match), so a two-line block
            // becomes a single line joined by one space.
            textList.add(StringsKt.replace(text, "\n", " ", false));
            // the block at index maxTextBlocks is the last one processed.
            if (index == analyzer.maxTextBlocks) {
                break;
            }
            index = nextIndex;
        }
        // TextCallback receives this list and then completes the chain with the caller's callBack.
        callBack.invoke(textList);
    }

    /**
     * Passes the empty list onward, so a recognition failure leaves textList empty rather than
     * null.
     */
    private static final void onTextFailure(Function1 callBack, ArrayList textList, Exception e) {
        Intrinsics.checkNotNullParameter(callBack, "$callBack");
        Intrinsics.checkNotNullParameter(textList, "$textList");
        Intrinsics.checkNotNullParameter(e, "e");
        e.printStackTrace();
        // even if text labeling fails, we can continue
        callBack.invoke(textList);
    }

    /**
     * Formats a confidence with at most two fraction digits; the # pattern drops trailing fraction
     * zeros, and 0.8731 rounds up to 0.88.
     */
    private final String formatConfidence(float value) {
        // US symbols fix the decimal separator to a dot whatever the device locale, so label
        // strings have the same form everywhere.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.##", symbols);
        // UP rounds any nonzero remainder up, not only halves, so 0.8701 also becomes 0.88.
        df.setRoundingMode(RoundingMode.UP);
        String format = df.format(value);
        Intrinsics.checkNotNullExpressionValue(format, "df.format(value)");
        return format;
    }

    /**
     * Starts the whole chain and returns at once; callBack receives the filled AnalysisResult
     * later, from the text stage's listener. The face, label and text stages run one after
     * another, because each is started from the previous stage's callback.
     */
    public final void analyze(Context context, Uri imagePath, final Function1 callBack) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imagePath, "imagePath");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        setContext(context);
        // Mask 63 sets all six default bits, so the counts start at 0 and the three lists at null
        // until the stages fill them.
        final AnalysisResult result = new AnalysisResult(null, 0, 0, null, null, null, 63, null);
        final Ref.ObjectRef holder = new Ref.ObjectRef();
        try {
            // If reading the file throws IOException, no stage starts and callBack is not invoked;
            // the exception is only printed.
            InputImage image = InputImage.fromFilePath(context, imagePath);
            // holder.element keeps the image so the labeling and text stages reuse it.
            holder.element = image;
            // FaceCallback carries result, this analyzer, holder and callBack so that every later
            // stage can be built from them.
            detectFaces((InputImage) holder.element, new FaceCallback(result, this, holder, callBack));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.context = context;
    }

    /**
     * Static entry points let the callback classes start the private labeling and text recognition
     * methods.
     */
    public static final void runLabeling(ImageAnalyzer analyzer, InputImage image, Function1 callBack) {
        analyzer.labelImage(image, callBack);
    }

    public static final void runTextRecognition(ImageAnalyzer analyzer, InputImage image, Function1 callBack) {
        analyzer.recognizeText(image, callBack);
    }


    /**
     * Mutable pair of counts filled by fillFaceDetails; equals and hashCode compare both counts.
     */
    public static final class FaceDetails {
        private int faceCount;

        private int smilingFaceCount;

        public FaceDetails(int faceCount, int smilingFaceCount) {
            this.faceCount = faceCount;
            this.smilingFaceCount = smilingFaceCount;
        }

        /**
         * Bit 1 of i3 defaults faceCount to 0 and bit 2 defaults smilingFaceCount to 0; an
         * argument whose bit is clear is used as given.
         */
        public FaceDetails(int i, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
            this((i3 & 1) != 0 ? 0 : i, (i3 & 2) != 0 ? 0 : i2);
        }

        public final int getFaceCount() {
            return this.faceCount;
        }

        public final int getSmilingFaceCount() {
            return this.smilingFaceCount;
        }

        public final void setFaceCount(int faceCount2) {
            this.faceCount = faceCount2;
        }

        public final void setSmilingFaceCount(int smilingFaceCount2) {
            this.smilingFaceCount = smilingFaceCount2;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FaceDetails)) {
                return false;
            }
            FaceDetails that = (FaceDetails) other;
            return this.faceCount == that.faceCount ? this.smilingFaceCount == that.smilingFaceCount : false;
        }

        @Override
        public int hashCode() {
            // Combines the counts as 31 * faceCount + smilingFaceCount, so two faces with one
            // smiling give 63.
            return (Integer.hashCode(this.faceCount) * 31) + Integer.hashCode(this.smilingFaceCount);
        }

        @Override
        public String toString() {
            return "FaceDetails(faceCount=" + this.faceCount + ", smilingFaceCount=" + this.smilingFaceCount + ")";
        }
    }

}
