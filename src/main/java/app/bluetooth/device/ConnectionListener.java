package app.bluetooth.device;

import java.io.IOException;

public interface ConnectionListener {
    /** Called before bytes are written to the socket. */
    void onConnected();

    /**
     * An IOException thrown here ends the reader thread, reported as STREAM_CLOSED.
     */
    void onData(byte[] data) throws IOException;

    /** Called after bytes were written and flushed. */
    void onDisconnected();

    void onError(ErrorCode errorCode);
}
