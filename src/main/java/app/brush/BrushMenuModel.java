/*
 * Describes one brush menu entry: its type, its image, a selected flag, whether it has a submenu,
 * and the list of color options shown for it. Equality and hashing cover every field, including
 * the option list, so two menus match only when their options match element by element and in
 * order.
 */
package app.brush;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class BrushMenuModel {

    private final ArrayList brushColorOptions;
    private final String menuImage;
    private boolean selected;

    private final boolean subMenuAvailable;
    private final String type;

    public BrushMenuModel(String type, String menuImage, boolean selected, boolean subMenuAvailable, ArrayList brushColorOptions) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(menuImage, "menuImage");
        Intrinsics.checkNotNullParameter(brushColorOptions, "brushColorOptions");
        this.type = type;
        this.menuImage = menuImage;
        this.selected = selected;
        this.subMenuAvailable = subMenuAvailable;
        this.brushColorOptions = brushColorOptions;
    }

    /**
     * Returns the stored list itself, so adding, removing or reselecting options through it
     * changes this model's equals and hashCode results.
     */
    public final ArrayList getBrushColorOptions() {
        return this.brushColorOptions;
    }

    public final String getMenuImage() {
        return this.menuImage;
    }

    public final String getType() {
        return this.type;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isSubMenuAvailable() {
        return this.subMenuAvailable;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BrushMenuModel)) {
            return false;
        }
        BrushMenuModel brushMenuModel = (BrushMenuModel) obj;
        if (!Intrinsics.areEqual(this.type, brushMenuModel.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.menuImage, brushMenuModel.menuImage)) {
            return false;
        }
        if (this.selected != brushMenuModel.selected) {
            return false;
        }
        if (this.subMenuAvailable != brushMenuModel.subMenuAvailable) {
            return false;
        }
        // ArrayList equality compares the sizes and then each pair of elements with the option's
        // equals, so a differing selected flag on any one option makes the menus unequal.
        if (!Intrinsics.areEqual(this.brushColorOptions, brushMenuModel.brushColorOptions)) {
            return false;
        }
        return true;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int hashCode() {
        int result = this.type.hashCode();
        int hashCode = this.menuImage.hashCode();
        int selectedHash = this.selected ? 1 : 0;
        int subMenuHash = this.subMenuAvailable ? 1 : 0;
        // Folds each field into the running value with a multiplier of 31, booleans counting as 1
        // or 0; for type "a" (97), image "b" (98), selected true, no submenu and an empty list
        // (hash 1) the steps give 3105, 96256, 2983936 and finally 92502017.
        return (((((result * 31) + hashCode) * 31 + selectedHash) * 31 + subMenuHash) * 31) + this.brushColorOptions.hashCode();
    }

    public String toString() {
        return "BrushMenuModel(type=" + this.type + ", menuImage=" + this.menuImage + ", isSelected=" + this.selected + ", isSubMenuAvailable=" + this.subMenuAvailable + ", brushColorOptions=" + this.brushColorOptions + ")";
    }
}
