/*
 * Immutable record of the image paths produced for one print: the path to print, a version without
 * the QR code and a version without the 3D LUT, plus a flag saying whether the LUT was applied.
 * The second constructor serves callers that rely on Kotlin default arguments.
 */
package com.elsadex.instaxbod.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PrintedImageData {
    private final String imagePathWithout3DLut;
    private final String imagePathWithoutQRCode;
    private final boolean is3DLutApplied;
    /**
     * Path of the image to print; none of the paths are checked for null or existence.
     */
    private final String printImagePath;

    public PrintedImageData(String printImagePath, String imagePathWithoutQRCode, boolean is3DLutApplied,
            String imagePathWithout3DLut) {
        this.printImagePath = printImagePath;
        this.imagePathWithoutQRCode = imagePathWithoutQRCode;
        this.is3DLutApplied = is3DLutApplied;
        this.imagePathWithout3DLut = imagePathWithout3DLut;
    }

    public final boolean is3DLutApplied() {
        return this.is3DLutApplied;
    }

    /**
     * May be null when built through the defaults constructor with bit 8 set.
     */
    public final String getImagePathWithout3DLut() {
        return this.imagePathWithout3DLut;
    }

    // Default-arguments constructor: mask bit 4 defaults is3DLutApplied to false, bit 8 the path to null.
    public PrintedImageData(String printImagePath, String imagePathWithoutQRCode, boolean is3DLutApplied,
            String imagePathWithout3DLut, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 of the mask are ignored, so the first two paths are always passed through
        // as given.
        this(printImagePath, imagePathWithoutQRCode, (defaultsMask & 4) != 0 ? false : is3DLutApplied,
                (defaultsMask & 8) != 0 ? null : imagePathWithout3DLut);
    }

    public final String getPrintImagePath() {
        return this.printImagePath;
    }

    public final String getImagePathWithoutQRCode() {
        return this.imagePathWithoutQRCode;
    }
}
