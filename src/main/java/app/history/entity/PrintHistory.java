/*
 * Describes one printed image by id, image path, print time, image type and app region, with value
 * equality over all five fields. It is Serializable, and the mask constructor fills omitted
 * arguments with defaults. After construction only id and imageType can change, through setters.
 */
package app.history.entity;

import java.io.Serializable;
import java.util.Date;

import app.image.Region2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PrintHistory implements Serializable {
    public PrintHistory(int id, String imagePath, Date printedAt, int imageType, int appRegion) {
        this.id = id;
        this.imagePath = imagePath;
        this.printedAt = printedAt;
        this.imageType = imageType;
        this.appRegion = appRegion;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrintHistory)) {
            return false;
        }
        PrintHistory printHistory = (PrintHistory) o;
        return this.id == printHistory.id && Intrinsics.areEqual(this.imagePath, printHistory.imagePath) && Intrinsics.areEqual(this.printedAt, printHistory.printedAt) && this.imageType == printHistory.imageType && this.appRegion == printHistory.appRegion;
    }

    public int hashCode() {
        int hash = Integer.hashCode(this.id) * 31;
        String imagePath = this.imagePath;
        int result = (hash + (imagePath != null ? imagePath.hashCode() : 0)) * 31;
        Date printedAt = this.printedAt;
        int result2 = result + (printedAt != null ? printedAt.hashCode() : 0);
        // Trace: id 2, null path and time, imageType 1 and appRegion 0 give 62, then 1922, then
        // 1922, then (1922*31+1)*31 = 1847073.
        return (((result2 * 31) + Integer.hashCode(this.imageType)) * 31) + Integer.hashCode(this.appRegion);
    }

    public String toString() {
        return "PrintHistory(id=" + this.id + ", imagePath=" + this.imagePath + ", printedAt=" + this.printedAt + ", imageType=" + this.imageType + ", appRegion=" + this.appRegion + ')';
    }

    // Bits of mask select which arguments fall back to their defaults.
    public PrintHistory(int id, String imagePath, Date printedAt, int imageType, int appRegion, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 reset id, path, time and type to 0 or null, and bit 16 replaces
        // appRegion with Region2.OTHER's id. The == 0 tests pick the same way as the != 0 ones,
        // only with the branches swapped.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? null : imagePath, (mask & 4) == 0 ? printedAt : null, (mask & 8) == 0 ? imageType : 0, (mask & 16) != 0 ? Region2.OTHER.getId() : appRegion);
    }

    private int id;
    private int appRegion;
    private int imageType;
    private String imagePath;
    private Date printedAt;

    public final int getAppRegion() {
        return this.appRegion;
    }

    public final int getId() {
        return this.id;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final int getImageType() {
        return this.imageType;
    }

    public final Date getPrintedAt() {
        return this.printedAt;
    }

    /**
     * id and imageType feed equals and hashCode, so changing them while the object sits in a
     * hash-based set or map leaves it filed under its old hash.
     */
    public final void setId(int id) {
        this.id = id;
    }

    public final void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
