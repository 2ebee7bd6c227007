package app.event;

/**
 * The print history changed (entries deleted or updated); history screens reload on it.
 */
public final class FlagEvent {
    private final boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
