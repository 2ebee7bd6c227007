/*
 * Holds one color choice for a brush menu: a type string, a menu image string and a mutable
 * selected flag, with value equality over all three. Only the selection can change after
 * construction, through setSelected.
 */
package app.brush;

import kotlin.jvm.internal.Intrinsics;

public final class BrushColorOptionModel {

    private final String menuImage;
    private boolean selected;
    private final String type;

    public BrushColorOptionModel(String type, String menuImage, boolean selected) {
        // Both strings are rejected when null, so equals and hashCode can call methods on them
        // without null checks.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(menuImage, "menuImage");
        this.type = type;
        this.menuImage = menuImage;
        this.selected = selected;
    }

    public final String getMenuImage() {
        return this.menuImage;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * selected takes part in equals and hashCode, so flipping it changes the hash; an instance
     * kept in a hash-based set or map must be removed before the change and re-added after.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BrushColorOptionModel)) {
            return false;
        }
        BrushColorOptionModel brushColorOptionModel = (BrushColorOptionModel) obj;
        if (!Intrinsics.areEqual(this.type, brushColorOptionModel.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.menuImage, brushColorOptionModel.menuImage)) {
            return false;
        }
        if (this.selected != brushColorOptionModel.selected) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.type.hashCode();
        int hashCode = this.menuImage.hashCode();
        boolean isSelected = this.selected;
        return (((result * 31) + hashCode) * 31) + (isSelected ? 1 : 0);
    }

    public String toString() {
        return "BrushColorOptionModel(type=" + this.type + ", menuImage=" + this.menuImage + ", isSelected=" + this.selected + ")";
    }
}
