package app.analysis;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * data class to hold the photo info after the image is processed on-device.
 *
 * @param printId - unique identifier of this photo
 * @param faceCount - Number of faces detected in this photo
 * @param smilingFaceCount  - Number of smiling faces detected in this photo
 * @param imageLabels - Labels found in this photo
 * @param textList - List of the first |n| number of 'large' text in this photo
 * @param editTextList - Further text list of this photo
 */
public final class AnalysisResult {

    /**
     * Unique identifier of this photo
     */
    private String printId;

    /**
     * Number of faces detected in this photo
     */
    private int faceCount;

    /**
     * Number of smiling faces detected in this photo
     */
    private int smilingFaceCount;

    /**
     * Labels found in this photo
     */
    private ArrayList imageLabels;


    /**
     * List of the first |n| number of 'large' text in this photo
     */
    private ArrayList textList;

    /**
     * Set only through the constructors, but it still takes part in equals, hashCode and toString.
     */
    private ArrayList editTextList;

    /**
     * printId is the only argument passed to Intrinsics.checkNotNullParameter; the three lists may be null.
     */
    public AnalysisResult(String printId, int faceCount, int smilingFaceCount, ArrayList imageLabels, ArrayList textList, ArrayList editTextList) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        this.printId = printId;
        this.faceCount = faceCount;
        this.smilingFaceCount = smilingFaceCount;
        this.imageLabels = imageLabels;
        this.textList = textList;
        this.editTextList = editTextList;
    }

    /**
     * Each bit of i swaps one argument for its default: 1 printId to "", 2 and 4 the counts to 0,
     * 8, 16 and 32 the lists to null. A mask of 63 resets all six. defaultConstructorMarker is
     * never read.
     */
    public AnalysisResult(String printId, int faceCount, int smilingFaceCount, ArrayList imageLabels, ArrayList textList, ArrayList editTextList, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? "" : printId, (i & 2) != 0 ? 0 : faceCount, (i & 4) != 0 ? 0 : smilingFaceCount, (i & 8) != 0 ? null : imageLabels, (i & 16) != 0 ? null : textList, (i & 32) != 0 ? null : editTextList);
    }

    public final int getFaceCount() {
        return this.faceCount;
    }

    public final ArrayList<String> getImageLabels() {
        return this.imageLabels;
    }

    public final int getSmilingFaceCount() {
        return this.smilingFaceCount;
    }

    public final ArrayList<String> getTextList() {
        return this.textList;
    }

    public final void setFaceCount(int faceCount2) {
        this.faceCount = faceCount2;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AnalysisResult)) {
            return false;
        }
        AnalysisResult that = (AnalysisResult) other;
        // Compares the six fields in declaration order, and the first mismatch returns false.
        return Intrinsics.areEqual(this.printId, that.printId) ? this.faceCount == that.faceCount ? this.smilingFaceCount == that.smilingFaceCount ? Intrinsics.areEqual(this.imageLabels, that.imageLabels) ? Intrinsics.areEqual(this.textList, that.textList) ? Intrinsics.areEqual(this.editTextList, that.editTextList) : false : false : false : false : false;
    }

    public final void setImageLabels(ArrayList imageLabels2) {
        this.imageLabels = imageLabels2;
    }

    public final void setSmilingFaceCount(int smilingFaceCount2) {
        this.smilingFaceCount = smilingFaceCount2;
    }

    public final void setTextList(ArrayList textList2) {
        this.textList = textList2;
    }

    @Override
    public int hashCode() {
        // printId is used without a null check, so it must never be null. Null lists contribute 0.
        // The same six fields as equals must stay in both methods.
        int result = this.printId.hashCode();
        result = result * 31 + Integer.hashCode(this.faceCount);
        result = result * 31 + Integer.hashCode(this.smilingFaceCount);
        result = result * 31 + (this.imageLabels == null ? 0 : this.imageLabels.hashCode());
        result = result * 31 + (this.textList == null ? 0 : this.textList.hashCode());
        return result * 31 + (this.editTextList == null ? 0 : this.editTextList.hashCode());
    }

    @Override
    public String toString() {
        return "WeldevikAnalysisResult(printId=" + this.printId + ", faceCount=" + this.faceCount + ", smilingFaceCount=" + this.smilingFaceCount + ", imageLabels=" + this.imageLabels + ", textList=" + this.textList + ", editTextList=" + this.editTextList + ")";
    }
}
