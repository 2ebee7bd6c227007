/*
 * Serializable settings for a stamp: where its logo comes from, where the composite image comes
 * from, and a color string. The constructors and setters reject null for all three, and the masked
 * constructor fills omitted arguments with defaults before calling the main one.
 */
package app.media2;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StampParams implements Serializable {



    public final ImageSource getCompositeImageSource() {
        return this.compositeImageSource;
    }

    public final void setCompositeImageSource(ImageSource compositeImageSource) {
        Intrinsics.checkNotNullParameter(compositeImageSource, "<set-?>");
        this.compositeImageSource = compositeImageSource;
    }

    public final ImageSource getLogoSource() {
        return this.logoSource;
    }

    public final void setLogoSource(ImageSource logoSource) {
        Intrinsics.checkNotNullParameter(logoSource, "<set-?>");
        this.logoSource = logoSource;
    }

    public final String getStampColor() {
        return this.stampColor;
    }

    public final void setStampColor(String stampColor) {
        Intrinsics.checkNotNullParameter(stampColor, "<set-?>");
        this.stampColor = stampColor;
    }

    public StampParams(ImageSource logoSource, ImageSource compositeImageSource, String stampColor) {
        Intrinsics.checkNotNullParameter(logoSource, "logoSource");
        Intrinsics.checkNotNullParameter(compositeImageSource, "compositeImageSource");
        Intrinsics.checkNotNullParameter(stampColor, "stampColor");
        this.logoSource = logoSource;
        this.compositeImageSource = compositeImageSource;
        this.stampColor = stampColor;
    }

    // each set bit of defaultMask replaces the matching argument by its default
    public StampParams(ImageSource logoSource, ImageSource compositeImageSource, String stampColor, int defaultMask, DefaultConstructorMarker marker) {
        // Bits 1, 2 and 4 stand for logo source, composite source and color. Example: mask 5 gives
        // logoSource FROM_CAMERA and stampColor "none" and keeps the passed compositeImageSource;
        // marker is not read.
        this((defaultMask & 1) != 0 ? ImageSource.FROM_CAMERA : logoSource,
                (defaultMask & 2) != 0 ? ImageSource.FROM_CAMERA : compositeImageSource,
                (defaultMask & 4) != 0 ? "none" : stampColor);
    }

    private ImageSource logoSource;

    private ImageSource compositeImageSource;

    /**
     * Stored as given with no format check; "none" is the default from the masked constructor.
     */
    private String stampColor;
}
