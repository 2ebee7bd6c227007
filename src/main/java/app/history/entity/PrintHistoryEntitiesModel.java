/*
 * Two pairs count as equal only when both the print and the video record match, and a missing
 * video record matches only another missing one.
 */
package app.history.entity;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a print with its video record. printHistory is fixed and must be non-null, while
 * weldevikAirVideoEntity may be null and can be replaced later.
 */
public final class PrintHistoryEntitiesModel implements Serializable {
    public PrintHistoryEntitiesModel(PrintHistory printHistory, WeldevikAirVideoEntity weldevikAirVideoEntity) {
        // Rejects a null print before any field is set, which lets hashCode call
        // printHistory.hashCode() without a null test.
        Intrinsics.checkNotNullParameter(printHistory, "printHistory");
        this.printHistory = printHistory;
        this.weldevikAirVideoEntity = weldevikAirVideoEntity;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrintHistoryEntitiesModel)) {
            return false;
        }
        PrintHistoryEntitiesModel printHistoryEntitiesModel = (PrintHistoryEntitiesModel) o;
        return Intrinsics.areEqual(this.printHistory, printHistoryEntitiesModel.printHistory) && Intrinsics.areEqual(this.weldevikAirVideoEntity, printHistoryEntitiesModel.weldevikAirVideoEntity);
    }

    public int hashCode() {
        int hash = this.printHistory.hashCode() * 31;
        WeldevikAirVideoEntity weldevikAirVideoEntity = this.weldevikAirVideoEntity;
        // A null video record adds 0, so a pair without one hashes to 31 times the print's hash.
        return hash + (weldevikAirVideoEntity == null ? 0 : weldevikAirVideoEntity.hashCode());
    }

    public String toString() {
        return "PrintHistoryEntitiesModel(printHistory=" + this.printHistory + ", weldevikAirVideoEntity=" + this.weldevikAirVideoEntity + ')';
    }

    private final PrintHistory printHistory;
    private WeldevikAirVideoEntity weldevikAirVideoEntity;

    public final WeldevikAirVideoEntity getWeldevikAirVideoEntity() {
        return this.weldevikAirVideoEntity;
    }

    public final PrintHistory getPrintHistory() {
        return this.printHistory;
    }

    /**
     * Replacing the video record changes equals and hashCode, so a pair held in a hash-based
     * collection should be taken out before this is called.
     */
    public final void setWeldevikAirVideoEntity(WeldevikAirVideoEntity weldevikAirVideoEntity) {
        this.weldevikAirVideoEntity = weldevikAirVideoEntity;
    }
}
