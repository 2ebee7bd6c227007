/*
 * Pairs a drawable resource with an optional color resource id and turns that id into a color
 * value for a given context. Equality, hash and text form all use both fields, so two instances
 * match only when both the drawable and the colorId agree.
 */
package app.text;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class ColorListModel {

    private final int drawable;

    private final Integer colorId;

    public ColorListModel(int drawable, Integer num) {
        this.drawable = drawable;
        this.colorId = num;
    }

    public final Integer resolveColor(Context context) {

        Intrinsics.checkNotNullParameter(context, "context");

        Integer num = this.colorId;

        // With no colorId the result is null rather than a default color, so callers must handle a
        // missing color.
        if (num != null) {

            return ContextCompat.getColor(context, num.intValue());
        }
        return null;
    }

    public final Integer getColorId() {
        return this.colorId;
    }

    public final int getDrawable() {
        return this.drawable;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ColorListModel)) {
            return false;
        }

        ColorListModel colorListModel = (ColorListModel) obj;

        if (this.drawable != colorListModel.drawable) {
            return false;
        }

        if (!Intrinsics.areEqual((Object) this.colorId, (Object) colorListModel.colorId)) {
            return false;
        }

        return true;
    }

    public int hashCode() {

        // The hash is 31 times the drawable hash plus the colorId hash, with 0 for a null colorId;
        // for example, drawable 2 with colorId null gives 2 * 31 + 0 = 62.
        int iHashCode = Integer.hashCode(this.drawable) * 31;

        Integer num = this.colorId;
        return iHashCode + (num != null ? num.hashCode() : 0);
    }

    public String toString() {
        return "ColorListModel(drawable=" + this.drawable + ", colorId=" + this.colorId + ")";
    }
}
