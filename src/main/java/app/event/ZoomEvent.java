package app.event;

import app.image.ZoomCommand;

/**
 * A zoom request from the printer's controls, carried on EventBus to the camera screen.
 */
public final class ZoomEvent {
    private final ZoomCommand command;

    public ZoomEvent(ZoomCommand command) {
        this.command = command;
    }

    public final ZoomCommand getCommand() {
        return this.command;
    }
}
