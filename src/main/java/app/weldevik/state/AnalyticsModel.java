/*
 * Holds four non-null strings, three ga fields and an fbEventId, as a mutable value object with
 * Kotlin data-class style equality, hashing and text form. The main constructor and both setters
 * reject null through Intrinsics checks, which keeps hashCode from reaching a null field. The
 * masked constructor lets callers leave out any field, which then becomes the empty string.
 */
package app.weldevik.state;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsModel {
    private String gaCategory;
    private String gaAction;
    private String gaLabel;
    private String fbEventId;

    public AnalyticsModel(String gaCategory, String gaAction, String gaLabel, String fbEventId) {
        Intrinsics.checkNotNullParameter(gaCategory, "gaCategory");
        Intrinsics.checkNotNullParameter(gaAction, "gaAction");
        Intrinsics.checkNotNullParameter(gaLabel, "gaLabel");
        Intrinsics.checkNotNullParameter(fbEventId, "fbEventId");
        this.gaCategory = gaCategory;
        this.gaAction = gaAction;
        this.gaLabel = gaLabel;
        this.fbEventId = fbEventId;
    }

    public final void setFbEventId(String fbEventId) {
        Intrinsics.checkNotNullParameter(fbEventId, "<set-?>");
        this.fbEventId = fbEventId;
    }

    public final void setGaLabel(String gaLabel) {
        Intrinsics.checkNotNullParameter(gaLabel, "<set-?>");
        this.gaLabel = gaLabel;
    }


    /**
     * Kotlin default-argument bridge: each set bit of mask replaces its parameter with "": 1 is
     * gaCategory, 2 gaAction, 4 gaLabel and 8 fbEventId. For example, mask 5 keeps gaAction and
     * fbEventId and blanks the other two; the marker argument is not read.
     */
    public AnalyticsModel(String gaCategory, String gaAction, String gaLabel, String fbEventId, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? "" : gaCategory, (mask & 2) != 0 ? "" : gaAction, (mask & 4) != 0 ? "" : gaLabel, (mask & 8) != 0 ? "" : fbEventId);
    }

    public final String getFbEventId() {
        return this.fbEventId;
    }

    public final String getGaLabel() {
        return this.gaLabel;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AnalyticsModel)) {
            return false;
        }
        AnalyticsModel analyticsModel = (AnalyticsModel) other;
        if (!Intrinsics.areEqual(this.gaCategory, analyticsModel.gaCategory)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.gaAction, analyticsModel.gaAction)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.gaLabel, analyticsModel.gaLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fbEventId, analyticsModel.fbEventId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes in declaration order as ((c*31+a)*31+l)*31+f, over the
        // same fields equals compares, so equal models hash alike.
        return (((((this.gaCategory.hashCode() * 31) + this.gaAction.hashCode()) * 31) + this.gaLabel.hashCode()) * 31) + this.fbEventId.hashCode();
    }

    @Override
    public String toString() {
        return "AnalyticsModel(gaCategory=" + this.gaCategory + ", gaAction=" + this.gaAction + ", gaLabel=" + this.gaLabel + ", fbEventId=" + this.fbEventId + ')';
    }
}
