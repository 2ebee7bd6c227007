package app.analysis;

import ai.f_2;

import android.content.Context;
import android.net.Uri;

import id.c_2;
import id.d_2;
import id.e_2;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.b_2;

import rh.l_2;

import app.lanvoro.g_2;
import app.lanvoro.i_2;
import app.lanvoro.v_2;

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

    public Context context;

    /**
     * index of the last ML label that is processed.
     */
    private final int maxLabels = 9;

    private final void detectFaces(final gd.a_2 image, final l_2 callBack) {
        final FaceDetails faceDetails = new FaceDetails(0, 0, 3, null);
        e_2 faceDetectionOptions = new e_2.a_2().c(2).b(2).a();
        i_2.e(faceDetectionOptions, "Builder()\n            .s\u2026ALL)\n            .build()");
        d_2 faceDetector = c_2.a(faceDetectionOptions);
        i_2.e(faceDetector, "getClient(faceDetectionOptions)");
        faceDetector.a(image).j(result -> fillFaceDetails(faceDetails, callBack, (List) result)).g(e -> onFaceDetectionFailure(callBack, faceDetails, e));
    }

    /**
     * Every detected face counts toward faceCount. A face counts as smiling only when d() is
     * non-null and strictly above 0.7, so exactly 0.7 is not counted.
     */
    private static final void fillFaceDetails(FaceDetails faceDetails, l_2 callBack, List faces) {
        i_2.f(faceDetails, "$faceDetails");
        i_2.f(callBack, "$callBack");
        faceDetails.setFaceCount(faces.size());
        for (id.a_2 face : (List<id.a_2>) faces) {
            if (face.d() != null) {
                Float d = face.d();
                if ((d != null ? d.floatValue() : 0.0f) > 0.7f) {
                    faceDetails.setSmilingFaceCount(faceDetails.getSmilingFaceCount() + 1);
                }
            }
        }
        callBack.j(faceDetails);
    }


    /**
     * faceDetails still holds 0 and 0 here, so the result gets zero counts.
     */
    private static final void onFaceDetectionFailure(l_2 callBack, FaceDetails faceDetails, Exception e) {
        i_2.f(callBack, "$callBack");
        i_2.f(faceDetails, "$faceDetails");
        i_2.f(e, "e");
        e.printStackTrace();
        // even if face detection fails, we continue with other ML tasks.
        callBack.j(faceDetails);
    }

    private final void labelImage(final gd.a_2 image, final l_2 callBack) {
        final v_2 labelsList = new v_2();
        labelsList.l = new ArrayList();
        b_2 labeler = kd.d_2.a(ld.a_2.c);
        i_2.e(labeler, "getClient(ImageLabelerOptions.DEFAULT_OPTIONS)");
        labeler.a(image).j(result -> fillLabels(labelsList, this, callBack, (List) result)).g(e -> onLabelFailure(callBack, labelsList, e));
    }

    /**
     * Each entry is label.c() + "_" + formatConfidence(label.a()), e.g. "x" with 0.8412f gives
     * "x_.85".
     */
    private static final void fillLabels(v_2 labelsList, ImageAnalyzer analyzer, l_2 callBack, List labels) {
        i_2.f(labelsList, "$labelsList");
        i_2.f(analyzer, "this$0");
        i_2.f(callBack, "$callBack");
        int index = 0;
        for (Object item : (Iterable) labels) {
            int nextIndex = index + 1;
            kd.a_2 label = (kd.a_2) item;
            ((ArrayList) labelsList.l).add(label.c() + "_" + analyzer.formatConfidence(label.a()));
            // the label at index maxLabels is the last one processed.
            if (index == analyzer.maxLabels) {
                // With maxLabels 9 at most 10 labels are kept (indices 0 to 9). Shorter results
                // are kept whole.
                break;
            }
            index = nextIndex;
        }
        callBack.j(labelsList.l);
    }

    /**
     * The list is still empty here, so the result gets an empty list rather than null.
     */
    private static final void onLabelFailure(l_2 callBack, v_2 labelsList, Exception e) {
        i_2.f(callBack, "$callBack");
        i_2.f(labelsList, "$labelsList");
        i_2.f(e, "e");
        e.printStackTrace();
        // even if image labeling fails, we continue with other ML tasks.
        callBack.j(labelsList.l);
    }

    private final void recognizeText(final gd.a_2 image, final l_2 callBack) {
        final ArrayList arrayList = new ArrayList();
        /*
         * The text recognition model is picked from the phone's system language:
         * Devanagari (hi, mr, ne, sa), Japanese, Korean or Chinese,
         * otherwise the default options are used.
         */
        nd.c_2 recognizer;
        // Case values are the String.hashCode of each code, e.g. "hi" = 104*31+105 = 3329. The
        // equals check rejects other strings with the same hash. A null language or any miss
        // reaches the default options below.
        String systemLanguage = Locale.getDefault().getLanguage();
        l1:
        {
            if (systemLanguage != null) {
                switch (systemLanguage.hashCode()) {
                    case 3329:
                        if (!systemLanguage.equals("hi")) {
                            break;
                        }
                        recognizer = nd.b_2.a(new pd.a_2.a_3().a());
                        i_2.e(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        break l1;
                    case 3383:
                        if (!systemLanguage.equals("ja")) {
                            break;
                        }
                        recognizer = nd.b_2.a(new rd.a_2.a_3().a());
                        i_2.e(recognizer, "getClient(JapaneseTextRe\u2026ptions.Builder().build())");
                        break l1;
                    case 3428:
                        if (!systemLanguage.equals("ko")) {
                            break;
                        }
                        recognizer = nd.b_2.a(new sd.a_2.a_3().a());
                        i_2.e(recognizer, "getClient(KoreanTextReco\u2026ptions.Builder().build())");
                        break l1;
                    case 3493:
                        if (!systemLanguage.equals("mr")) {
                            break;
                        }
                        recognizer = nd.b_2.a(new pd.a_2.a_3().a());
                        i_2.e(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        break l1;
                    case 3511:
                        if (!systemLanguage.equals("ne")) {
                            break;
                        }
                        recognizer = nd.b_2.a(new pd.a_2.a_3().a());
                        i_2.e(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        break l1;
                    case 3662:
                        if (!systemLanguage.equals("sa")) {
                            break;
                        }
                        recognizer = nd.b_2.a(new pd.a_2.a_3().a());
                        i_2.e(recognizer, "getClient(DevanagariText\u2026ptions.Builder().build())");
                        break l1;
                    case 3886:
                        if (!systemLanguage.equals("zh")) {
                            break;
                        }
                        recognizer = nd.b_2.a(new od.a_2.a_3().a());
                        i_2.e(recognizer, "getClient(ChineseTextRec\u2026ptions.Builder().build())");
                        break l1;
                }
            }
            // Reached only when no case left the block through break l1.
            recognizer = nd.b_2.a(td.a_2.c);
            i_2.e(recognizer, "getClient(TextRecognizerOptions.DEFAULT_OPTIONS)");
        }
        recognizer.a(image).j(result -> fillTextList(arrayList, this, callBack, (nd.a_2) result)).g(e -> onTextFailure(callBack, arrayList, e));
    }

    private static final void fillTextList(ArrayList textList, ImageAnalyzer analyzer, l_2 callBack, nd.a_2 recognizedText) {
        i_2.f(textList, "$textList");
        i_2.f(analyzer, "this$0");
        i_2.f(callBack, "$callBack");
        int index = 0;
        for (Object item : (Iterable) recognizedText.a()) {
            int nextIndex = index + 1;
            nd.a_2.e_2 block = (nd.a_2.e_2) item;
            String text = block.c();
            i_2.e(text, "block.text");
            textList.add(f_2.m(text, "\n", " ", false, 4, (Object) null));
            // the block at index maxTextBlocks is the last one processed.
            if (index == analyzer.maxTextBlocks) {
                // With maxTextBlocks 2 at most 3 blocks are kept (indices 0 to 2).
                break;
            }
            index = nextIndex;
        }
        callBack.j(textList);
    }

    /**
     * textList is empty here, so the stage hands on an empty list.
     */
    private static final void onTextFailure(l_2 callBack, ArrayList textList, Exception e) {
        i_2.f(callBack, "$callBack");
        i_2.f(textList, "$textList");
        i_2.f(e, "e");
        e.printStackTrace();
        // even if text labeling fails, we can continue
        callBack.j(textList);
    }

    /**
     * Locale.US fixes '.' as the separator on any device locale. "#.##" keeps at most two
     * decimals, drops trailing zeros and prints no leading 0. UP rounds away from zero, on the
     * float widened to double: 0.8412f gives ".85", 0.9f gives ".9", 1.0f gives "1".
     */
    private final String formatConfidence(float value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.##", symbols);
        df.setRoundingMode(RoundingMode.UP);
        String format = df.format(value);
        i_2.e(format, "df.format(value)");
        return format;
    }

    /**
     * Runs face detection, then labeling, then text recognition. Each stage is started from the
     * previous stage's callback, so they never overlap within one call. callBack receives the
     * filled result once. If the image fails to load with IOException, only the stack trace is
     * printed and callBack is never invoked.
     */
    public final void analyze(Context context, Uri imagePath, final l_2 callBack) {
        i_2.f(context, "context");
        i_2.f(imagePath, "imagePath");
        i_2.f(callBack, "callBack");
        setContext(context);
        // Mask 63 = 1|2|4|8|16|32 selects every default: printId "", both counts 0, all lists
        // null. No stage sets editTextList, so it stays null.
        final AnalysisResult result = new AnalysisResult(null, 0, 0, null, null, null, 63, null);
        final v_2 holder = new v_2();
        try {
            gd.a_2 image = gd.a_2.b(context, imagePath);
            // holder.l keeps the image so the labeling and text stages reuse it.
            holder.l = image;
            detectFaces((gd.a_2) holder.l, new FaceCallback(result, this, holder, callBack));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setContext(Context context) {
        i_2.f(context, "<set-?>");
        this.context = context;
    }

    /**
     * Lets the callback classes start the private labeling stage.
     */
    public static final void runLabeling(ImageAnalyzer analyzer, gd.a_2 image, l_2 callBack) {
        analyzer.labelImage(image, callBack);
    }

    /**
     * Lets the callback classes start the private text stage.
     */
    public static final void runTextRecognition(ImageAnalyzer analyzer, gd.a_2 image, l_2 callBack) {
        analyzer.recognizeText(image, callBack);
    }


    public static final class FaceDetails {
        private int faceCount;

        private int smilingFaceCount;

        public FaceDetails(int faceCount, int smilingFaceCount) {
            this.faceCount = faceCount;
            this.smilingFaceCount = smilingFaceCount;
        }

        /**
         * Bit 1 defaults faceCount to 0 and bit 2 smilingFaceCount. detectFaces passes 3, so both
         * start at 0.
         */
        public FaceDetails(int i, int i2, int i3, g_2 defaultConstructorMarker) {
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
            return (Integer.hashCode(this.faceCount) * 31) + Integer.hashCode(this.smilingFaceCount);
        }

        @Override
        public String toString() {
            return "FaceDetails(faceCount=" + this.faceCount + ", smilingFaceCount=" + this.smilingFaceCount + ")";
        }
    }

}
