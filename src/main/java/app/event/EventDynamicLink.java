/*
 * Event carrying an optional dynamic-link string, compared, hashed and printed by that value.
 */
package app.event;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EventDynamicLink {
    private final String dynamicLink;

    public EventDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventDynamicLink)) {
            return false;
        }
        return Intrinsics.areEqual(this.dynamicLink, ((EventDynamicLink) obj).dynamicLink);
    }

    public int hashCode() {
        String link = this.dynamicLink;
        // A missing link hashes to 0, which matches equals treating two null links as equal.
        if (link == null) {
            return 0;
        }
        return link.hashCode();
    }

    public String toString() {
        return "EventDynamicLink(dynamicLink=" + this.dynamicLink + ")";
    }

    public EventDynamicLink(String dynamicLink, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of mask means the argument was omitted, so the link is forced to null; the no-arg
        // constructor passes mask 1 and ends up with a null link.
        this((mask & 1) != 0 ? null : dynamicLink);
    }

    public EventDynamicLink() {
        this(null, 1, null);
    }
}
