/*
 * Event reporting whether a dynamic-link download succeeded, with equality and hashing on that
 * single flag.
 */
package app.event;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EventDynamicLinkDownloadCompleted {
    private final boolean isSuccess;

    public EventDynamicLinkDownloadCompleted(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventDynamicLinkDownloadCompleted)) {
            return false;
        }
        return this.isSuccess == ((EventDynamicLinkDownloadCompleted) obj).isSuccess;
    }

    public int hashCode() {
        boolean success = this.isSuccess;
        return success ? 1 : 0;
    }

    public String toString() {
        return "EventDynamicLinkDownloadCompleted(isSuccess=" + this.isSuccess + ")";
    }

    public EventDynamicLinkDownloadCompleted(boolean isSuccess, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // When bit 1 of mask is set the passed flag is ignored and true is used: the no-arg
        // constructor passes false with mask 1, so it builds an event whose isSuccess is true.
        this((mask & 1) != 0 ? true : isSuccess);
    }

    public EventDynamicLinkDownloadCompleted() {
        this(false, 1, null);
    }
}
