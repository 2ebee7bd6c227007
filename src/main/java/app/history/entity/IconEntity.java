/*
 * Carries one icon record (an id, a path, a time and a white flag) compared by value, with equals,
 * hashCode and toString all using the four fields in the same order. The second constructor lets a
 * caller leave out any argument through a bit mask.
 */
package app.history.entity;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IconEntity {
    public IconEntity(int id, String iconPath, Date extractedAt, boolean isWhite) {
        this.id = id;
        this.iconPath = iconPath;
        this.extractedAt = extractedAt;
        this.isWhite = isWhite;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IconEntity)) {
            return false;
        }
        IconEntity iconEntity = (IconEntity) o;
        // Intrinsics.areEqual compares null-safely, so two records with null paths or null times
        // still count as equal.
        return this.id == iconEntity.id && Intrinsics.areEqual(this.iconPath, iconEntity.iconPath) && Intrinsics.areEqual(this.extractedAt, iconEntity.extractedAt) && this.isWhite == iconEntity.isWhite;
    }

    public int hashCode() {
        // Each field's hash is added and the sum multiplied by 31; id 1 with null path and time
        // and isWhite true gives 31, then 961, then 29791, then 29792.
        int hash = Integer.hashCode(this.id) * 31;
        String iconPath = this.iconPath;
        int result = (hash + (iconPath != null ? iconPath.hashCode() : 0)) * 31;
        Date extractedAt = this.extractedAt;
        int result2 = (result + (extractedAt != null ? extractedAt.hashCode() : 0)) * 31;
        boolean it = this.isWhite;
        return result2 + (it ? 1 : 0);
    }

    public String toString() {
        return "Icons(id=" + this.id + ", iconPath=" + this.iconPath + ", extractedAt=" + this.extractedAt + ", isWhite=" + this.isWhite + ")";
    }

    // Bits of mask select which arguments fall back to their defaults.
    public IconEntity(int id, String iconPath, Date extractedAt, boolean isWhite, int mask, DefaultConstructorMarker marker) {
        // Bit 1 zeroes id, bits 2 and 4 null the path and time, and bit 8 clears isWhite; mask 6
        // keeps only id and isWhite from the arguments.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? null : iconPath, (mask & 4) != 0 ? null : extractedAt, (mask & 8) != 0 ? false : isWhite);
    }

    private int id;
    private Date extractedAt;
    private String iconPath;
    private boolean isWhite;

    public final Date getExtractedAt() {
        return this.extractedAt;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isWhite() {
        return this.isWhite;
    }
}
