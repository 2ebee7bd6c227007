/*
 * BluetoothConnector opens an RFCOMM socket to a chosen device on a background thread and reports
 * the outcome through ConnectionCallback. connect calls onStart on the caller's thread, then
 * ConnectThread.run reports either onConnected with the socket or onMessage with an ErrorCode. run
 * first uses the public socket factory for the secure or insecure mode and, on IOException, closes
 * that socket and retries through reflected methods. Every callback from run is delivered on the
 * worker thread.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import app.bluetooth.device.ErrorCode
import app.log.LogHub
import java.io.IOException
import java.util.UUID

class BluetoothConnector(
    private val context: Context,
    private var eventListener: ConnectionCallback
) {

    /**
     * Holds the most recently started thread; each connect call overwrites the reference without
     * stopping any earlier thread.
     */
    private var connectThread: ConnectThread? = null

    /**
     * onStart fires before the thread exists. The catch reports SOCKET_NOT_CONNECTED only when
     * building or starting the thread throws; connection failures arrive later from run.
     */
    fun connect(device: BluetoothDevice) {
        eventListener.onStart()
        try {
            connectThread = ConnectThread(device, eventListener)
            connectThread!!.start()
        } catch (e: Exception) {
            eventListener.onMessage(ErrorCode.SOCKET_NOT_CONNECTED)

        }
    }

    /**
     * secure defaults to true and connect never passes it, so connections made here take the
     * secure paths.
     */
    private class ConnectThread(private val device: BluetoothDevice,
                                private var eventListener: ConnectionCallback, private val secure: Boolean = true) : Thread() {

        private var socket: BluetoothSocket? = null
        private var uuid: UUID? = null

        /**
         * If the UUID lookup throws IOException, the error is reported on the caller's thread and
         * uuid stays null, yet connect still starts the thread.
         */
        init {
            try {
                uuid = if (!device.uuids.isNullOrEmpty()) SppUuid.getSppUuid() else SppUuid.getSppUuid()
            } catch (e: IOException) {
                e.printStackTrace()
                LogHub.instance.logError("Error on thread constructor")
                eventListener.onMessage(ErrorCode.SOCKET_CONNECT_FAILED)
            }
        }

        override fun run() {
            super.run()
            // Cleared only when the factory returns null or the fallback throws, so a fallback
            // that connects still counts as success.
            var socketCreated = true
            var ssocket: BluetoothSocket? = null
            try {
                if (secure) {
                    ssocket = device.createRfcommSocketToServiceRecord(uuid)
                } else {
                    ssocket = device.createInsecureRfcommSocketToServiceRecord(uuid)
                }
                // Assigning before connect lets the reporting step use whichever socket remains,
                // from the first attempt or from the fallback.
                socket = ssocket;
                if (ssocket != null) {
                    ssocket.connect()
                } else {
                    socketCreated=false;
                };
            } catch (e: IOException) {
                try { ssocket?.close() } catch (ce: IOException) { }
                // Fall back to the hidden socket factory methods via reflection
                try {
                    if (secure) {
                        socket = device.javaClass.getMethod("createRfcommSocket", Int::class.java)
                            .invoke(device, 1) as BluetoothSocket
                    } else {
                        socket = device.javaClass.getMethod("createInsecureRfcommSocketToServiceRecord", UUID::class.java)
                            .invoke(device, uuid!!) as BluetoothSocket
                    }
                    socket!!.connect()
                } catch (e: Exception) {
                    e.printStackTrace()
                    try { socket?.close() } catch (ce: IOException) { }
                    socketCreated = false
                }
            }
            if (socketCreated) {
                LogHub.instance.logInfo("eventListener success")
                if(socket != null)
                    eventListener.onConnected(device, socket!!)
            } else {
                LogHub.instance.logInfo("eventListener failed")
                eventListener.onMessage(ErrorCode.SOCKET_CONNECT_FAILED)
            }
        }
    }
}
