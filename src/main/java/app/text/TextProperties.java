/*
 * Holds the mutable editing state of one text item: alignment, shadow flag, color list indices and
 * color sources for text and background, font index, hue and saturation pairs, and the string
 * itself. Every field has a setter. The three object fields reject null both in their setters and
 * in the full constructor. The no-argument constructor goes through the mask constructor, which
 * fills each chosen argument with its default before the full constructor runs.
 */
package app.text;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TextProperties {

    /**
     * Defaults to 17 through the mask constructor, and any int is accepted by the setter.
     */
    private int alignment;

    private boolean hasShadow;

    /**
     * Neither list index is range-checked here, and both default to 0, so callers must keep them
     * within their own lists.
     */
    private int textColorListIndex;

    private int textBGColorListIndex;

    /**
     * Never null once constructed, because the constructor and the setter both reject null; this
     * field and textBGColorSource both default to COLOR_LIST.
     */
    private TextColorSource textColorSource;

    private TextColorSource textBGColorSource;

    /**
     * Defaults to 1, not 0, in the mask constructor.
     */
    private int fontIndex;

    /**
     * Hue and saturation values are stored without clamping, so any float, including NaN, is kept
     * exactly as given.
     */
    private float textHue;

    private float textSaturation;

    /**
     * The background pair mirrors the text pair and also defaults to 0.
     */
    private float backgroundHue;

    private float backgroundSaturation;

    /**
     * Defaults to the empty string and is never null.
     */
    private String textValue;

    public final void setTextColorSource(TextColorSource textColorSource) {

        // Rejects null so the non-null rule still holds after construction; the label string is
        // what the failure message shows.
        Intrinsics.checkNotNullParameter(textColorSource, "<set-?>");

        this.textColorSource = textColorSource;
    }

    public final void setTextBGColorSource(TextColorSource textBGColorSource) {

        Intrinsics.checkNotNullParameter(textBGColorSource, "<set-?>");

        this.textBGColorSource = textBGColorSource;
    }

    public final int getAlignment() {
        return this.alignment;
    }

    public final float getBackgroundHue() {
        return this.backgroundHue;
    }

    public final float getBackgroundSaturation() {
        return this.backgroundSaturation;
    }

    public final int getFontIndex() {
        return this.fontIndex;
    }

    public final boolean getHasShadow() {
        return this.hasShadow;
    }

    public final int getTextBGColorListIndex() {
        return this.textBGColorListIndex;
    }

    public final TextColorSource getTextBGColorSource() {
        return this.textBGColorSource;
    }

    public final int getTextColorListIndex() {
        return this.textColorListIndex;
    }

    public final TextColorSource getTextColorSource() {
        return this.textColorSource;
    }

    public final float getTextHue() {
        return this.textHue;
    }

    public final float getTextSaturation() {
        return this.textSaturation;
    }

    public final String getTextValue() {
        return this.textValue;
    }

    public final void setTextValue(String textValue) {

        // Same null rejection as the source setters.
        Intrinsics.checkNotNullParameter(textValue, "<set-?>");

        this.textValue = textValue;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final void setBackgroundHue(float backgroundHue) {
        this.backgroundHue = backgroundHue;
    }

    public final void setBackgroundSaturation(float backgroundSaturation) {
        this.backgroundSaturation = backgroundSaturation;
    }

    public final void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public final void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public final void setTextBGColorListIndex(int textBGColorListIndex) {
        this.textBGColorListIndex = textBGColorListIndex;
    }

    public final void setTextColorListIndex(int textColorListIndex) {
        this.textColorListIndex = textColorListIndex;
    }

    public final void setTextHue(float textHue) {
        this.textHue = textHue;
    }

    public final void setTextSaturation(float textSaturation) {
        this.textSaturation = textSaturation;
    }

    /**
     * Checks the three object arguments before assigning any field, so a failed check produces no
     * partly built object.
     */
    public TextProperties(int alignment, boolean hasShadow, int textColorListIndex, int textBGColorListIndex, TextColorSource textColorSource, TextColorSource textBGColorSource, int fontIndex, float textHue, float textSaturation, float backgroundHue, float backgroundSaturation, String textValue) {

        Intrinsics.checkNotNullParameter(textColorSource, "textColorSource");

        Intrinsics.checkNotNullParameter(textBGColorSource, "textBGColorSource");

        Intrinsics.checkNotNullParameter(textValue, "textValue");

        this.alignment = alignment;
        this.hasShadow = hasShadow;
        this.textColorListIndex = textColorListIndex;
        this.textBGColorListIndex = textBGColorListIndex;
        this.textColorSource = textColorSource;
        this.textBGColorSource = textBGColorSource;
        this.fontIndex = fontIndex;
        this.textHue = textHue;
        this.textSaturation = textSaturation;
        this.backgroundHue = backgroundHue;
        this.backgroundSaturation = backgroundSaturation;
        this.textValue = textValue;
    }

    // Each bit of mask selects the default value of the matching argument
    public TextProperties() {
        // Mask 4095 sets all twelve bits (2^12 - 1), so every passed value is replaced: alignment
        // 17, fontIndex 1, both sources COLOR_LIST, textValue empty, and everything else zero or
        // false. The nulls passed here therefore never reach the null checks.
        this(0, false, 0, 0, null, null, 0, 0.0f, 0.0f, 0.0f, 0.0f, null, 4095, null);
    }

    /**
     * The marker argument is ignored, and only mask decides which arguments fall back to defaults.
     */
    public TextProperties(int alignment, boolean hasShadow, int textColorListIndex, int textBGColorListIndex, TextColorSource textColorSource, TextColorSource textBGColorSource, int fontIndex, float textHue, float textSaturation, float backgroundHue, float backgroundSaturation, String textValue, int mask, DefaultConstructorMarker defaultConstructorMarker) {

        // Bit map: 1 alignment, 2 hasShadow, 4 textColorListIndex, 8 textBGColorListIndex, 16
        // textColorSource, 32 textBGColorSource, 64 fontIndex, 128 textHue, 256 textSaturation,
        // 512 backgroundHue, 1024 backgroundSaturation, 2048 textValue. Bits 8 and 1024 test for
        // zero with the branches swapped, which gives the same result. Example: mask = 65 (1 + 64)
        // sets alignment 17 and fontIndex 1 and keeps the rest.
        this((mask & 1) != 0 ? 17 : alignment, (mask & 2) != 0 ? false : hasShadow, (mask & 4) != 0 ? 0 : textColorListIndex, (mask & 8) == 0 ? textBGColorListIndex : 0, (mask & 16) != 0 ? TextColorSource.COLOR_LIST : textColorSource, (mask & 32) != 0 ? TextColorSource.COLOR_LIST : textBGColorSource, (mask & 64) != 0 ? 1 : fontIndex, (mask & 128) != 0 ? 0.0f : textHue, (mask & 256) != 0 ? 0.0f : textSaturation, (mask & 512) != 0 ? 0.0f : backgroundHue, (mask & 1024) == 0 ? backgroundSaturation : 0.0f, (mask & 2048) != 0 ? "" : textValue);
    }

    /**
     * Compares all twelve fields; the enums are compared by reference, which is exact for enum
     * constants.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextProperties)) {
            return false;
        }
        TextProperties textProperties = (TextProperties) obj;
        if (this.alignment != textProperties.alignment) {
            return false;
        }
        if (this.hasShadow != textProperties.hasShadow) {
            return false;
        }
        if (this.textColorListIndex != textProperties.textColorListIndex) {
            return false;
        }
        if (this.textBGColorListIndex != textProperties.textBGColorListIndex) {
            return false;
        }
        if (this.textColorSource != textProperties.textColorSource) {
            return false;
        }
        if (this.textBGColorSource != textProperties.textBGColorSource) {
            return false;
        }
        if (this.fontIndex != textProperties.fontIndex) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike ==,
        // which keeps equals consistent with Float.hashCode below.
        if (Float.compare(this.textHue, textProperties.textHue) != 0) {
            return false;
        }
        if (Float.compare(this.textSaturation, textProperties.textSaturation) != 0) {
            return false;
        }
        if (Float.compare(this.backgroundHue, textProperties.backgroundHue) != 0) {
            return false;
        }
        if (Float.compare(this.backgroundSaturation, textProperties.backgroundSaturation) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.textValue, textProperties.textValue)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in declaration order with multiplier 31, matching equals field for field;
     * for example, alignment 17 with hasShadow true reaches 17 * 31 + 1 = 528 before the next
     * multiply.
     */
    public int hashCode() {
        int hash = Integer.hashCode(this.alignment) * 31;
        boolean hasShadow = this.hasShadow;
        // The enum and string hashes are taken without null checks, relying on the non-null rule
        // kept by the constructor and setters.
        return ((((((((((hash + (hasShadow ? 1 : 0)) * 31 + Integer.hashCode(this.textColorListIndex)) * 31 + Integer.hashCode(this.textBGColorListIndex)) * 31 + this.textColorSource.hashCode()) * 31 + this.textBGColorSource.hashCode()) * 31 + Integer.hashCode(this.fontIndex)) * 31 + Float.hashCode(this.textHue)) * 31 + Float.hashCode(this.textSaturation)) * 31 + Float.hashCode(this.backgroundHue)) * 31 + Float.hashCode(this.backgroundSaturation)) * 31 + this.textValue.hashCode();
    }

    /**
     * Lists the fields in the same declaration order that equals and hashCode use.
     */
    public String toString() {
        return "TextProperties(alignment=" + this.alignment + ", hasShadow=" + this.hasShadow + ", textColorListIndex=" + this.textColorListIndex + ", textBGColorListIndex=" + this.textBGColorListIndex + ", textColorSource=" + this.textColorSource + ", textBGColorSource=" + this.textBGColorSource + ", fontIndex=" + this.fontIndex + ", textHue=" + this.textHue + ", textSaturation=" + this.textSaturation + ", backgroundHue=" + this.backgroundHue + ", backgroundSaturation=" + this.backgroundSaturation + ", textValue=" + this.textValue + ")";
    }
}
