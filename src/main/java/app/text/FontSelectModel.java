/*
 * Holds a typeface, a fixed shadow flag and a mutable selection flag, so one entry can be marked
 * selected or cleared in place through setSelected. Equality and hashing cover all three fields,
 * including isSelected. An instance's hash therefore changes when it is toggled, so toggled
 * instances should not sit in hash-based sets.
 */
package app.text;

import android.graphics.Typeface;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FontSelectModel {

    private final Typeface typeface;

    private final boolean isShadow;

    private boolean isSelected;

    public FontSelectModel(Typeface typeface, boolean isShadow, boolean isSelected) {

        // A null typeface is rejected here, and hashCode relies on it being non-null.
        Intrinsics.checkNotNullParameter(typeface, "typeface");

        this.typeface = typeface;
        this.isShadow = isShadow;
        this.isSelected = isSelected;
    }

    public final Typeface getTypeface() {
        return this.typeface;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    // Bits 2 and 4 of mask select the default (false) values of isShadow and isSelected
    public FontSelectModel(Typeface typeface, boolean isShadow, boolean isSelected, int mask, DefaultConstructorMarker defaultConstructorMarker) {

        // Example: mask 6 gives an unshadowed, unselected font whatever flags were passed, while
        // mask 0 keeps both flags as given.
        this(typeface, (mask & 2) != 0 ? false : isShadow, (mask & 4) != 0 ? false : isSelected);
    }

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FontSelectModel)) {
            return false;
        }

        FontSelectModel fontSelectModel = (FontSelectModel) obj;

        if (!Intrinsics.areEqual(this.typeface, fontSelectModel.typeface)) {
            return false;
        }
        if (this.isShadow != fontSelectModel.isShadow) {
            return false;
        }

        return this.isSelected == fontSelectModel.isSelected;
    }

    public int hashCode() {

        int hash = this.typeface.hashCode();

        boolean isShadow = this.isShadow;

        // Combines the fields as (typeface hash * 31 + shadow) * 31 + selected, with each flag
        // counting as 1 or 0.
        return (((hash * 31) + (isShadow ? 1 : 0)) * 31) + (this.isSelected ? 1 : 0);
    }

    public String toString() {
        return "FontSelectModel(typeface=" + this.typeface + ", isShadow=" + this.isShadow + ", isSelected=" + this.isSelected + ")";
    }

    public final boolean isShadow() {
        return this.isShadow;
    }
}
