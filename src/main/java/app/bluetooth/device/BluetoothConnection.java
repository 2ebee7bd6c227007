/*
 * Owns a Bluetooth socket and one reader thread per socket. connect closes any previous thread's
 * socket and starts a ConnectionThread, which splits incoming bytes into length-prefixed packets
 * for the listener's onData; send writes on the caller's thread through the same ConnectionThread.
 * The listener is null until setCallback, which updates this object and the running thread;
 * packets arriving earlier are dropped. Stream failures reach the listener as STREAM_CLOSED, a
 * disconnected socket as SOCKET_NOT_CONNECTED.
 */
package app.bluetooth.device;

import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

public final class BluetoothConnection {
    private ConnectionListener callback;
    private BluetoothSocket socket;
    private ConnectionThread thread;

    private static final class ConnectionThread extends Thread {
        private ConnectionListener callback;
        private final BluetoothSocket socket;
        private InputStream input;
        private OutputStream output;

        public ConnectionThread(BluetoothSocket bluetoothSocket, ConnectionListener connectionListener) {
            super();
            Intrinsics.checkNotNullParameter(bluetoothSocket, "socket");
            this.socket = bluetoothSocket;
            this.callback = connectionListener;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // A field whose stream could not be opened stays null, and run then reports
            // SOCKET_NOT_CONNECTED and ends at once.
            try {
                inputStream = new BufferedInputStream(this.socket.getInputStream());
                outputStream = new BufferedOutputStream(this.socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.input = inputStream;
            this.output = outputStream;
        }

        /**
         * Writes and flushes the whole array; if either step throws it reports STREAM_CLOSED and
         * returns false, which BluetoothConnection.send uses to skip onDisconnected.
         */
        public final boolean write(byte[] data) {
            Intrinsics.checkNotNullParameter(data, "byteArray");
            try {
                OutputStream outputStream = this.output;
                if (outputStream == null) {
                    Intrinsics.throwNpe();
                }
                outputStream.write(data);
                outputStream = this.output;
                if (outputStream == null) {
                    Intrinsics.throwNpe();
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                ConnectionListener connectionListener = this.callback;
                if (connectionListener != null) {
                    connectionListener.onError(ErrorCode.STREAM_CLOSED);
                }
                return false;
            }
        }

        @Override
        public void run() {
            // The loop below ends only through an IOException, which reports STREAM_CLOSED and
            // returns, so the SOCKET_NOT_CONNECTED report after it is reached only when a stream
            // was null.
            if (this.input != null && this.output != null) {
                ConnectionListener connectionListener;
                try {
                    ArrayList list = new ArrayList<>();
                    byte[] buffer = new byte[4000];
                    // Set while a packet spread over several reads is being collected
                    boolean collecting = false;
                    // Total packet size from the first chunk's header, header bytes included,
                    // since a chunk whose size equals it is delivered whole.
                    int expectedLength = 0;
                    while (true) {
                        InputStream inputStream = this.input;
                        if (inputStream == null) {
                            Intrinsics.throwNpe();
                        }
                        int read = inputStream.read(buffer);
                        if (read > 0) {
                            byte[] chunk = ArraysKt.sliceArray(buffer, new IntRange(0, read - 1));
                            if (collecting) {
                                // Still short: with expectedLength 10 and 6 bytes held, a 3-byte
                                // chunk is appended and reading continues.
                                if (list.size() + chunk.length < expectedLength) {
                                    list.addAll((Collection) ArraysKt.toList(chunk));
                                    continue;
                                }
                                // Exact fit: 6 held plus 4 read completes a 10-byte packet, which
                                // is delivered and collecting ends; list is cleared when the next
                                // header chunk is parsed.
                                if (list.size() + chunk.length == expectedLength) {
                                    list.addAll((Collection) ArraysKt.toList(chunk));
                                    connectionListener = this.callback;
                                    if (connectionListener != null) {
                                        connectionListener.onData(CollectionsKt.toByteArray(list));
                                    }
                                    collecting = false;
                                    continue;
                                }
                                // Overflow: bytes go in one by one and a packet is delivered each
                                // time list reaches expectedLength, so 6 held plus 7 read gives
                                // one 10-byte packet and keeps 3; collecting stays set with the
                                // same length.
                                for (byte value : chunk) {
                                    list.add(Byte.valueOf(value));
                                    if (list.size() == expectedLength) {
                                        connectionListener = this.callback;
                                        if (connectionListener != null) {
                                            connectionListener.onData(CollectionsKt.toByteArray(list));
                                        }
                                        list.clear();
                                    }
                                }
                                continue;
                            }
                            // Two bytes are skipped; the next two hold the packet length
                            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(chunk));
                            dataInputStream.read(new byte[2], 0, 2);
                            // Read big-endian from bytes 2 and 3; a chunk shorter than four bytes
                            // makes this throw EOFException, which ends the thread through the
                            // STREAM_CLOSED path.
                            expectedLength = dataInputStream.readUnsignedShort();
                            // The whole packet came in one read, for example length field 12 in a
                            // 12-byte chunk, and is delivered without copying into list.
                            if (expectedLength == chunk.length) {
                                connectionListener = this.callback;
                                if (connectionListener != null) {
                                    connectionListener.onData(chunk);
                                }
                                continue;
                            }
                            // Otherwise each full expectedLength bytes of the chunk is delivered
                            // and the rest is kept; later reads are appended to it.
                            list.clear();
                            for (byte value : chunk) {
                                list.add(Byte.valueOf(value));
                                if (list.size() == expectedLength) {
                                    connectionListener = this.callback;
                                    if (connectionListener != null) {
                                        connectionListener.onData(CollectionsKt.toByteArray(list));
                                    }
                                    list.clear();
                                }
                            }
                            // For example a 25-byte chunk with length 10 delivers two packets and
                            // keeps 5 bytes for the following reads.
                            collecting = true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    connectionListener = this.callback;
                    if (connectionListener != null) {
                        connectionListener.onError(ErrorCode.STREAM_CLOSED);
                    }
                    return;
                }
            }
            ConnectionListener connectionListener2 = this.callback;
            if (connectionListener2 != null) {
                connectionListener2.onError(ErrorCode.SOCKET_NOT_CONNECTED);
            }
        }

        /**
         * Closing the socket from another thread makes this thread's blocked read throw, so it
         * then reports STREAM_CLOSED to the callback it holds; a close failure is rethrown
         * unchecked.
         */
        public final void closeSocket() {
            try {
                this.socket.close();
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        public final void setCallback(ConnectionListener connectionListener) {
            this.callback = connectionListener;
        }
    }

    public BluetoothConnection(BluetoothSocket bluetoothSocket) {
        Intrinsics.checkNotNullParameter(bluetoothSocket, "socket");
        this.callback = null;
        this.thread = null;
        connect(bluetoothSocket);
    }

    /**
     * Closes only a connected socket; the reader thread then fails its read and reports
     * STREAM_CLOSED. Close errors propagate unchecked.
     */
    public final void disconnect() {
        try {
            if (this.socket.isConnected()) {
                this.socket.close();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Brackets the write with onConnected and onDisconnected; onDisconnected is skipped when the
     * write fails, since write has already reported STREAM_CLOSED. A socket that is not connected
     * gets SOCKET_NOT_CONNECTED and nothing is written.
     */
    public final void send(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "byteArray");
        ConnectionListener connectionListener;
        if (this.socket.isConnected()) {
            connectionListener = this.callback;
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
            ConnectionThread connectionThread = this.thread;
            if (connectionThread == null) {
                Intrinsics.throwNpe();
            }
            if (connectionThread.write(data)) {
                connectionListener = this.callback;
                if (connectionListener != null) {
                    connectionListener.onDisconnected();
                    return;
                }
                return;
            }
            return;
        }
        connectionListener = this.callback;
        if (connectionListener != null) {
            connectionListener.onError(ErrorCode.SOCKET_NOT_CONNECTED);
        }
    }

    /**
     * Closes the old thread's socket before starting the new thread, so the old reader's read
     * fails and it stops; its STREAM_CLOSED report goes to the listener it held. The new thread
     * gets the current callback.
     */
    public final void connect(BluetoothSocket bluetoothSocket) {
        Intrinsics.checkNotNullParameter(bluetoothSocket, "socket");
        this.socket = bluetoothSocket;
        ConnectionThread connectionThread = this.thread;
        if (connectionThread != null && connectionThread != null) {
            connectionThread.closeSocket();
        }
        this.thread = new ConnectionThread(bluetoothSocket, this.callback);
        ConnectionThread connectionThread2 = this.thread;
        if (connectionThread2 != null) {
            connectionThread2.start();
        }
    }

    public final void setCallback(ConnectionListener connectionListener) {
        Intrinsics.checkNotNullParameter(connectionListener, "callback");
        this.callback = connectionListener;
        ConnectionThread connectionThread = this.thread;
        if (connectionThread != null) {
            connectionThread.setCallback(connectionListener);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original checked exception escape from methods that do not
        // declare it; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
