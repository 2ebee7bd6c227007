/*
 * Runs the central side of a BLE link to nearby child devices: it finds them by a numeric suffix
 * in their advertised names, connects to them one at a time, runs a fixed setup handshake, and
 * then sends page, layout, print and image commands while watching each link. Scan results go to
 * onDeviceFound, which registers a DeviceConnection per address and may queue it for ConnectTask.
 * GattCallbackImpl then drives the MTU request, service discovery, a chain of notification
 * enables, the parent-id write and the version check before the child counts as CONNECTED.
 * Per-child Timer tasks share maps keyed by BLE address: one forgets children that stop
 * advertising, one polls a life-check characteristic, and one drains a queue so only one queued
 * GATT request per child is in flight. Broadcast commands fill printChildren and arm a 5 s wait;
 * children leave it as they answer, and any still there when it expires are disconnected.
 * getInstance must be called before anything else, and close undoes its setup.
 */
package app.ble.central

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.util.Log
import app.layout.LayoutLoader
import ble.protocol.BackNavigationTarget
import ble.protocol.ConnectionState
import ble.protocol.SessionMode
import ble.protocol.GattUuids
import ble.protocol.ProtocolConstants
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * The constructor is private; the single instance lives in the companion object and is reached
 * only through getInstance.
 */
class BluetoothCentral private constructor() {
    /**
     * One pending connection attempt in connectQueue: started means connectGatt was issued,
     * finished means the attempt has settled, and retryCount counts retries after a failing status
     * (at most two, so three attempts in all).
     */
    private class ConnectQueueEntry(val childInfo: DeviceConnection) {
        var started: Boolean = false
        var finished: Boolean = false
        var retryCount: Int = 0

        /**
         * Entries compare and hash by the child's nickname alone, so two DeviceConnection objects
         * carrying the same four-digit id count as the same entry in collection lookups.
         */
        override fun equals(other: Any?): Boolean {
            if(other is ConnectQueueEntry) {
                return other.childInfo.nickname == this.childInfo.nickname
            }
            return false
        }

        override fun hashCode(): Int {
            return childInfo.nickname.hashCode()
        }
    }

    /**
     * One queued read (write false) or write for a child. sent means it was handed to
     * BluetoothGatt, done means the matching onCharacteristicRead or onCharacteristicWrite
     * arrived; for writes the characteristic already carries the value, set when the request was
     * enqueued.
     */
    private class GattRequest(val gatt: BluetoothGatt?, val characteristic: BluetoothGattCharacteristic?, val write: Boolean, val childName: String) {
        var sent: Boolean = false
        var done: Boolean = false
    }

    /**
     * Runs every 100 ms while scanning and keeps at most one connection attempt in flight, so
     * connectGatt calls for different children never overlap.
     */
    private inner class ConnectTask : TimerTask() {
        override fun run() {
            if(connectQueue.size > 0) {
                val head = connectQueue.peek()
                // A started entry that has not finished is still in flight, so nothing else
                // starts. An entry reset for a retry has started false, is not removed, and is
                // connected again below.
                if(head.started && !head.finished) {
                    return
                }
                val started = head.started
                // A finished entry leaves the queue here, and the next entry is started on the
                // same tick.
                if(head.finished && started) {
                    connectQueue.poll()
                }

                if (connectQueue.size > 0) {
                    val next = connectQueue.peek()
                    next.started = true
                    Log.i(logTag, "connect child: name:[" + next.childInfo.name + "] id:[" + next.childInfo.nickname + "]")
                    // autoConnect is false, so this is a direct attempt; its outcome arrives in
                    // onConnectionStateChange, which either sets finished or clears started to
                    // request a retry.
                    next.childInfo.gatt?.close()
                    next.childInfo.gatt = next.childInfo.device!!.connectGatt(context, false, gattCallback)
                }
            }
        }
    }

    /**
     * Runs every 50 ms per child once onNotifyConnectResponse schedules it, and sends that child's
     * queued reads and writes strictly in order: the next request goes out only after a GATT
     * callback marks the head done.
     */
    private inner class WriteQueueTask(val childId: String) : TimerTask() {
        override fun run() {
            synchronized(this@BluetoothCentral) {
                // The queue for childId must exist; onNotifyConnectResponse creates it just before
                // scheduling this task.
                val queue = requestQueues[childId]!!

                if (queue.size > 0) {
                    val head = queue.peek()
                    if (head.sent && !head.done) {
                        return
                    }
                    // A finished head is dropped; a head that was rejected earlier (sent reset to
                    // false) stays and is reissued below.
                    if (head.sent && head.done) {
                        queue.poll()
                    }

                    if (queue.size > 0) {
                        val next = queue.peek()
                        next.sent = true
                        if (next.write) {
                            Log.d(logTag, "writeRequest start. childName:[" + next.childName + "] " + next.characteristic!!.uuid)
                            // A false return means the stack did not accept the request; resetting
                            // sent keeps it at the head so the next tick, 50 ms later, tries
                            // again.
                            if (!next.gatt!!.writeCharacteristic(next.characteristic!!)) {
                                Log.e(logTag, "writeRequest faild. childName:[" + next.childName + "] " + next.characteristic!!.uuid)
                                next.sent = false
                            }
                        } else {
                            Log.d(logTag, "readRequest start. childName:[" + next.childName + "] " + next.characteristic!!.uuid)
                            if (!next.gatt!!.readCharacteristic(next.characteristic!!)) {
                                Log.e(logTag, "read faild. childName:[" + next.childName + "] " + next.characteristic!!.uuid)
                                next.sent = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires 5 s after a broadcast command (startPrint, sendSelectedLayoutComplete, sendNextPage or
     * sendBackPage); every child still in printChildren has not answered in time and is asked to
     * disconnect.
     */
    private inner class WaitTimeoutTask : TimerTask() {
        override fun run() {
            Log.i(logTag, "waitTimeout")
            synchronized(this@BluetoothCentral) {
                for(e in printChildren) {
                    val child = e.value
                    // disconnect only requests the link drop; the STATE_DISCONNECTED callback later
                    // removes the child, which also takes it out of printChildren.
                    disconnect(child)
                }
            }
        }
    }

    /**
     * Registered in initialize for adapter state and location provider changes. Only Bluetooth
     * reaching STATE_OFF and the GPS provider being disabled are reported to the listener; the
     * other adapter states are only logged.
     */
    private inner class StateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                val extras = intent.extras

                when (extras!!.getInt(BluetoothAdapter.EXTRA_STATE)) {
                    BluetoothAdapter.STATE_OFF -> {
                        Log.i(logTag, "bluetooth state change [state off]")
                        callback!!.onTick(ProtocolConstants.BLUETOOTH_OFF, 0)
                    }
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        Log.i(logTag, "bluetooth state change [turning off]")
                    }
                    BluetoothAdapter.STATE_ON -> {
                        Log.i(logTag, "bluetooth state change [state on]")
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        Log.i(logTag, "bluetooth state change [turning on]")
                    }
                }
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION == action) {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Every provider change runs this check, so GPS_OFF is reported again on each
                // change while GPS stays disabled.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    callback!!.onTick(ProtocolConstants.GPS_OFF, 0)
                    Log.i(logTag, "gps state change [state off]")
                }
            }
        }
    }

    /**
     * Per-address watchdog run every 500 ms from onDeviceFound; it forgets a child that has
     * stopped advertising while its state is DISCONNECT. onDeviceFound refreshes lastSeen on each
     * sighting of the address.
     */
    private inner class ChildTimeoutTask(val childInfo: DeviceConnection) : TimerTask() {
        val lastSeen = AtomicLong()
        var retrying = false
        var retryCount = 20

        init {
            lastSeen.set(System.currentTimeMillis())
        }

        override fun run() {
            // Connecting or connected children are never timed out here; the task stays idle until
            // the state returns to DISCONNECT or its timer is cancelled.
            if (childInfo.connectionState != ConnectionState.DISCONNECT) {
                return
            }

            // The window is 3.5 s when nothing is connecting and 10 s while any child is
            // connecting. Once widened it stays at 10 s for about 21 more ticks (about 10.5 s)
            // even if connecting has ended; retryCount runs 20 down to 0, then retrying clears and
            // the check repeats. Example: with nothing connecting, a child unseen for 3.6 s is
            // removed on the next tick.
            var timeout = 10000L

            if (!retrying) {
                if (connectingCount > 0) {
                    retrying = true
                    retryCount = 20
                } else {
                    timeout = 3500L
                }
            } else {
                if (retryCount == 0) {
                    retrying = false
                }
                retryCount -= 1
            }

            // On timeout the child leaves both collections, the listener hears of it, and this
            // task's own timer is cancelled and unregistered. The child's gatt is not touched.
            if (System.currentTimeMillis() - lastSeen.get() > timeout) {
                synchronized(this@BluetoothCentral) {
                    children.remove(childInfo)
                    childrenByAddress.remove(childInfo.address)
                }
                // The listener is called outside the lock, between the two locked sections.
                callback!!.onChildrenLoaded(null, children, childrenByAddress)
                synchronized(this@BluetoothCentral) {
                    val timer = versionTimers[childInfo.address]
                    if (timer != null) {
                        timer.cancel()
                        versionTimers.remove(childInfo.address)
                        scanTasks.remove(childInfo.address)
                    }
                }
            }
        }
    }

    /**
     * Heartbeat run every 5 s after a 2 s delay once a child becomes CONNECTED. Each tick clears
     * alive and queues a read of CH_LIFE_CHECK, and onReadLifeCheck sets alive again when the read
     * succeeds.
     */
    private inner class LifeCheckTask(val childInfo: DeviceConnection) : TimerTask() {
        var lastPing: Long
        var alive = true

        init {
            lastPing = System.currentTimeMillis()
        }

        override fun run() {
            Log.d(logTag, "LifeCheck: [" + childInfo.name + "]")
            // If the previous read has not succeeded by the next tick, the child is removed.
            // Example: a read queued at 2 s with no answer is found missing at 7 s.
            if (!alive) {
                Log.d(logTag, "LifeCheck: not updated. [" + childInfo.name + "]")
                disconnectChild(childInfo)
                return
            }
            alive = false
            readLifeCheck(childInfo)
        }
    }

    /**
     * Receives GATT events for every child and finds the child by device address in
     * childrenByAddress; most handlers use !! and so expect the child to still be registered.
     */
    private inner class GattCallbackImpl : BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Third setup step, after connect and MTU: the app's service must be present, and the
            // notification chain starts with CH_DISCONNECT_REQUEST; onDescriptorWrite continues
            // it.
            super.onServicesDiscovered(gatt, status)
            val child = childrenByAddress[gatt.device.address]
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.i(logTag, "onServicesDiscovered failed")
                disconnectChild(child!!)
                callback!!.onProgress(ProtocolConstants.DISCOVER_SERVICES_FAILED, status)
                return
            }

            val service = gatt.getService(GattUuids.SERVICE_UUID)
            if (service != null) {
                Log.i(logTag, "onServicesDiscovered success")
                val child = childrenByAddress[gatt.device.address]
                Log.i(logTag, "setNotify: CH_DISCONNECT_REQUEST")
                // A characteristic the device lacks comes back as null, and passing it on throws;
                // any exception here removes the child and reports NOTIFY_FAILED.
                try {
                    val characteristic = service.getCharacteristic(GattUuids.CH_DISCONNECT_REQUEST)
                    enableNotification(gatt, characteristic, GattUuids.CH_DISCRIPTOR)
                } catch (ex: Exception) {
                    Log.e(logTag, "setNotify failed", ex)
                    disconnectChild(child!!)
                    callback!!.onProgress(ProtocolConstants.NOTIFY_FAILED, 0)
                }

            } else {
                Log.i(logTag, "onServicesDiscovered failed")
                disconnectChild(child!!)
                callback!!.onProgress(ProtocolConstants.DISCOVER_SERVICES_FAILED, status)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            Log.i(logTag, "onMtuChanged: " + mtu)
            super.onMtuChanged(gatt, mtu, status)

            val child = childrenByAddress[gatt.device.address]
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (child != null) {
                    Log.i(logTag, "onMtuChanged child: name:[" + child.name + "] id:[" + child.nickname + "]")
                    child.mtu = mtu - 3
                }
                Log.i(logTag, "discoverServices start child:" + gatt.device.name)
                // Service discovery starts only after the MTU exchange has finished, so the two
                // requests never overlap on one gatt.
                if (!gatt.discoverServices()) {
                    disconnectChild(child!!)
                    callback!!.onProgress(ProtocolConstants.DISCOVER_SERVICES_FAILED, status)
                }
            } else {
                disconnectChild(child!!)
                callback!!.onProgress(ProtocolConstants.MTU_FAILED, status)
            }
        }

        /**
         * Each successful descriptor write enables the next characteristic in a fixed order:
         * DISCONNECT_REQUEST, CONNECT_RESPONCE, TRANSITION_READY, LOCK_REQUEST, UNLOCK_REQUEST,
         * SEND_IMAGE_INFO_TO_PARENT. Success on the last one matches no branch and ends the chain;
         * any failure removes the child.
         */
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            val child = childrenByAddress[gatt.device.address]
            if (status == BluetoothGatt.GATT_SUCCESS) {

                val service = gatt.getService(GattUuids.SERVICE_UUID)

                // Notifications are enabled one characteristic after another.
                if (GattUuids.CH_DISCONNECT_REQUEST == descriptor.characteristic.uuid) {
                    Log.i(logTag, "setNotify: CH_CONNECT_RESPONCE")
                    val characteristic = service.getCharacteristic(GattUuids.CH_CONNECT_RESPONCE)
                    enableNotification(gatt, characteristic, GattUuids.CH_DISCRIPTOR)
                } else if (GattUuids.CH_CONNECT_RESPONCE == descriptor.characteristic.uuid) {
                    Log.i(logTag, "setNotify: CH_TRANSITION_READY")
                    val characteristic = service.getCharacteristic(GattUuids.CH_TRANSITION_READY)
                    enableNotification(gatt, characteristic, GattUuids.CH_DISCRIPTOR)
                } else if (GattUuids.CH_TRANSITION_READY == descriptor.characteristic.uuid) {
                    Log.i(logTag, "setNotify: CH_LOCK_REQUEST")
                    val characteristic = service.getCharacteristic(GattUuids.CH_LOCK_REQUEST)
                    enableNotification(gatt, characteristic, GattUuids.CH_DISCRIPTOR)
                } else if (GattUuids.CH_LOCK_REQUEST == descriptor.characteristic.uuid) {
                    Log.i(logTag, "setNotify: CH_UNLOCK_REQUEST")
                    val characteristic = service.getCharacteristic(GattUuids.CH_UNLOCK_REQUEST)
                    enableNotification(gatt, characteristic, GattUuids.CH_DISCRIPTOR)
                } else if (GattUuids.CH_UNLOCK_REQUEST == descriptor.characteristic.uuid) {
                    // From here the child has 10 s to send its CONNECT_RESPONCE notification.
                    // onNotifyConnectResponse cancels this timer, and a disconnect while it is
                    // still registered makes onConnectionStateChange keep the child for
                    // reconnection.
                    val timerTask = DisconnectTimeoutTask(child!!, instance)
                    val timer = Timer()
                    connectResponseTimers[child.address!!] = timer
                    timer.schedule(timerTask, 10000)
                    Log.i(logTag, "setNotify: CH_SEND_IMAGE_INFO_TO_PARENT")
                    val characteristic = service.getCharacteristic(GattUuids.CH_SEND_IMAGE_INFO_TO_PARENT)
                    enableNotification(gatt, characteristic, GattUuids.CH_DISCRIPTOR)
                }
            } else {
                Log.i(logTag, "onDescriptorWrite failed")
                disconnectChild(child!!)
                callback!!.onProgress(ProtocolConstants.NOTIFY_FAILED, status)
            }
        }

        /**
         * Settles the head of connectQueue first, then handles errors, then the new state.
         */
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            Log.i(logTag, "onConnectionStateChange: " + gatt.device.name + ", status:" + status + ", newState:" + newState)

            val result = connectQueue.peek()
            if(result != null) {
                // Only the entry for this device is touched; events from other devices leave the
                // queue as it is.
                if (result.childInfo.device!!.address == gatt.device.address) {
                    Log.i(logTag, "connect child end.: name:[" + result.childInfo.name + "] id:[" + result.childInfo.nickname + "]")
                    // A nonzero status is retried by clearing started so ConnectTask reconnects.
                    // retryCount goes 0, 1, 2, and the third failure falls through, giving three
                    // attempts. A retry returns before any other handling.
                    if (status != 0 && result.retryCount < 2) {
                        Log.i(logTag, "connect child retry connect.: name:[" + result.childInfo.name + "] id:[" + result.childInfo.nickname + "]")
                        result.retryCount += 1
                        result.started = false
                        return
                    }
                    result.finished = true
                }
            }

            // Error on a known child: a CONNECTED one goes through full removal, while one still
            // setting up is marked DISCONNECT, has its client and write timer released, and stays
            // listed, so its watchdog can remove it later.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                val child = childrenByAddress[gatt.device.address]
                if (child != null) {
                    Log.i(logTag, "onConnectionStateChange error occered. [" + status + "] child: name:[" + child.name + "] id:[" + child.nickname + "]")
                    if (child.connectionState == ConnectionState.CONNECTED) {
                        disconnectChild(child)
                    } else {
                        child.connectionState = ConnectionState.DISCONNECT
                        synchronized(this@BluetoothCentral) {
                            child.gatt?.close()
                            child.gatt = null
                            writeTimers.remove(child.address)?.cancel()
                            writeTasks.remove(child.address)
                        }
                        callback!!.onChildrenLoaded(child, children, childrenByAddress)
                        callback!!.onProgress(ProtocolConstants.CONNECT_FAILED, status)
                    }
                    return
                }
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                val child = childrenByAddress[gatt.device.address]
                Log.i(logTag, "onConnectionStateChange connected child: name:[" + child!!.name + "] id:[" + child.nickname + "]")
                // 512 is requested; the granted size arrives in onMtuChanged, which continues
                // setup. On a false return the link stays up and only MTU_FAILED is reported.
                if (!gatt.requestMtu(512)) {
                    Log.i(logTag, "requestMtu failed child: name:[" + child.name + "] id:[" + child.nickname + "]")
                    callback!!.onProgress(ProtocolConstants.MTU_FAILED, 0)
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                val child = childrenByAddress[gatt.device.address]
                if (child != null) {
                    Log.i(logTag, "onConnectionStateChange disconnected child: name:[" + child.name + "] id:[" + child.nickname + "]")
                    // A registered connect-response timer means the link dropped after
                    // notifications were enabled but before the child answered. The child is
                    // removed silently and its nickname kept in pendingIds, so onDeviceFound
                    // enqueues it again when it next advertises.
                    val timer = connectResponseTimers[child.address]
                    if (timer != null) {
                        timer.cancel()
                        connectResponseTimers.remove(child.address)

                        pendingIds.add(child.nickname!!)
                        removeChild(child, false)
                    } else {
                        disconnectChild(child)
                    }
                }
            }
        }

        /**
         * First marks the queue head done if its UUID matches, which lets WriteQueueTask send the
         * next request. Direct writes that match no queued head only reach the dispatch below.
         */
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            val child = childrenByAddress[gatt.device.address]

            val queue = requestQueues[child!!.address]
            if (queue != null) {
                val e = synchronized(this@BluetoothCentral) { queue.peek() }
                if (e != null) {
                    if (e.characteristic!!.uuid == characteristic.uuid) {
                        Log.d(logTag, "writeRequest end. childName:[" + e.childName + "] " + characteristic.uuid)
                        e.done = true
                    }
                }
            }

            // CONNECT_PARENT_ID and FUNCTION_VERSION_RESULT continue setup. Image info and image
            // data writes pass success to onWriteNack and remove the child on failure. For any
            // other characteristic a failure is only reported as a tick.
            if (GattUuids.CH_CONNECT_PARENT_ID == characteristic.uuid) {
                onWriteConnectParentId(child, status)
            } else if (GattUuids.CH_FUNCTION_VERSION_RESULT == characteristic.uuid) {
                onWriteFunctionVersionResult(child, status)
            } else if (GattUuids.CH_SEND_IMAGE_INFO_TO_CHILD == characteristic.uuid) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onWriteNack(child, status)
                } else {
                    callback!!.onChildEvent(child, ProtocolConstants.GATT_REQUEST_FAILED, status)
                    disconnectChild(child)
                }
            } else if (GattUuids.CH_SEND_IMAGE_DATA_TO_CHILD == characteristic.uuid) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onWriteNack(child, status)
                } else {
                    callback!!.onChildEvent(child, ProtocolConstants.GATT_REQUEST_FAILED, status)
                    disconnectChild(child)
                }
            } else {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Only BACK_PAGE and PRINT_START successes have follow-up; a PRINT_START
                    // acknowledgement counts as that child's answer and removes it from
                    // printChildren.
                    if (GattUuids.CH_BACK_PAGE == characteristic.uuid) {
                        onWriteAck(child, status)
                    } else if (GattUuids.CH_PRINT_START == characteristic.uuid) {
                        removePrintChild(child)
                    }
                } else {
                    callback!!.onTick(ProtocolConstants.GATT_REQUEST_FAILED, status)
                }
            }
        }

        /**
         * Marks the queue head done in the same way as onCharacteristicWrite, then dispatches by
         * UUID.
         */
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            val child = childrenByAddress[gatt.device.address]

            val queue = requestQueues[child!!.address]
            if (queue != null) {
                val e = synchronized(this@BluetoothCentral) { queue.peek() }
                if (e != null) {
                    if (e.characteristic!!.uuid == characteristic.uuid) {
                        Log.d(logTag, "readRequest end[" + status + "]. childName:[" + e.childName + "] " + characteristic.uuid)
                        e.done = true
                    }
                }
            }

            // The version read returns early, so only onReadFunctionVersion handles its failure. A
            // failed life-check read falls through and also produces a GATT_REQUEST_FAILED tick
            // after the child is removed.
            if (GattUuids.CH_FUNCTION_VERSION == characteristic.uuid) {
                onReadFunctionVersion(child, characteristic, status)
                return
            }
            if (GattUuids.CH_LIFE_CHECK == characteristic.uuid) {
                onReadLifeCheck(child, characteristic, status)
            } else if (GattUuids.CH_SEND_IMAGE_DATA_TO_PARENT == characteristic.uuid) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onReadImageData(child, characteristic)
                } else {
                    callback!!.onChildEvent(child, ProtocolConstants.GATT_REQUEST_FAILED, status)
                    disconnectChild(child)
                }
                return
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                callback!!.onTick(ProtocolConstants.GATT_REQUEST_FAILED, status)
            }
        }

        /**
         * status is not consulted; the only caller passes a successful BACK_PAGE write.
         */
        private fun onWriteAck(child: DeviceConnection?, status: Int) {
            callback!!.onChildReady(child!!)
        }

        /**
         * Called only after a successful image info or image data write, and passes the child to
         * onChildDisconnected.
         */
        private fun onWriteNack(child: DeviceConnection?, status: Int) {
            callback!!.onChildDisconnected(child!!)
        }

        /**
         * Routes the notifications enabled during setup by UUID. TRANSITION_READY counts as the
         * child's answer to a broadcast command, and DISCONNECT_REQUEST asks the stack to drop the
         * link, whose callback then removes the child.
         */
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic)
            val child = childrenByAddress[gatt.device.address]
            if (GattUuids.CH_CONNECT_RESPONCE == characteristic.uuid) {
                onNotifyConnectResponse(child!!, characteristic)
            } else if (GattUuids.CH_DISCONNECT_REQUEST == characteristic.uuid) {
                onDisconnectResponse(child!!, characteristic)
            } else if (GattUuids.CH_TRANSITION_READY == characteristic.uuid) {
                removePrintChild(child!!)
            } else if (GattUuids.CH_LOCK_REQUEST == characteristic.uuid) {
                onReadChildStatus(child!!, characteristic)
            } else if (GattUuids.CH_UNLOCK_REQUEST == characteristic.uuid) {
                onReadChildMode(child!!, characteristic)
            } else if (GattUuids.CH_SEND_IMAGE_INFO_TO_PARENT == characteristic.uuid) {
                onReadChildPair(child!!, characteristic)
            }
        }

        @SuppressLint("MissingPermission")
        private fun enableNotification(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, descriptorUUID: UUID) {
            val child = childrenByAddress[gatt.device.address]
            if (gatt.setCharacteristicNotification(characteristic, true)) {
                val descriptor = characteristic.getDescriptor(descriptorUUID)
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                if (!gatt.writeDescriptor(descriptor)) {
                    Log.i(logTag, "writeDescriptor failed")
                    disconnectChild(child!!)
                    callback!!.onProgress(ProtocolConstants.NOTIFY_FAILED, 0)
                }
            } else {
                Log.i(logTag, "setCharacteristicNotification failed")
                disconnectChild(child!!)
                callback!!.onProgress(ProtocolConstants.NOTIFY_FAILED, 0)
            }
        }
    }

    /**
     * Scheduled 10 s after the notification chain reaches UNLOCK_REQUEST. It acts only if the
     * child is not yet CONNECTED when it fires, and then reports CONNECT_FAILED, requests a
     * disconnect and removes the child.
     */
    private inner class DisconnectTimeoutTask(private val childInfo: DeviceConnection, private val parent: BluetoothCentral) : TimerTask() {
        override fun run() {
            if (childInfo.connectionState == ConnectionState.CONNECTED) {
                return
            }
            parent.callback!!.onProgress(ProtocolConstants.CONNECT_FAILED, 0)
            parent.disconnect(childInfo)
            parent.disconnectChild(childInfo)
        }
    }

    /**
     * Set by getInstance and cleared by close; null makes the next getInstance run initialize
     * again.
     */
    private var context: Context? = null
    private var callback: ChildEventListener? = null
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Local adapter name with commas turned into spaces and a trailing space-plus-five-digits
     * removed; it heads the string built by sendConnectedInfo.
     */
    var adapterName: String? = null
        private set
    /**
     * Timer for the current WaitTimeoutTask; replaced by each broadcast command and cancelled by
     * removePrintChild once every child has answered.
     */
    private var waitTimer: Timer? = null
    /**
     * Runs ConnectTask every 100 ms from startScan until stopScan or the next startScan.
     */
    private var scanTimer: Timer? = null
    private val stateReceiver = StateReceiver()
    private val gattCallback = GattCallbackImpl()
    /**
     * All known children in discovery order. childrenByAddress indexes the same objects by BLE
     * address, and both are changed together under the instance lock.
     */
    private val children = ArrayList<DeviceConnection>()

    private val childrenByAddress = HashMap<String?, DeviceConnection>()
    /**
     * Per address, the Timer running that child's ChildTimeoutTask; cancelled when setup
     * completes, when the watchdog removes the child, in removeChild, or in close.
     */
    private val versionTimers = HashMap<String?, Timer>()

    /**
     * Per address, the ChildTimeoutTask itself; onDeviceFound uses it to refresh lastSeen, and its
     * absence makes onDeviceFound create a new one.
     */
    private val scanTasks = HashMap<String?, ChildTimeoutTask>()
    /**
     * Per address, LifeCheckTask timers and tasks, created when a child becomes CONNECTED and
     * cancelled in removeChild or close.
     */
    private val lifeCheckTimers = HashMap<String?, Timer>()
    private val lifeCheckTasks = HashMap<String?, LifeCheckTask>()
    /**
     * Per address, the 10 s DisconnectTimeoutTask timer that runs between the last notification
     * enable and the child's connect response.
     */
    private val connectResponseTimers = HashMap<String?, Timer>()
    /**
     * Nicknames whose link dropped while waiting for the connect response; onDeviceFound removes a
     * nickname and enqueues a connection when it sees that nickname again.
     */
    private val pendingIds = ArrayList<String?>()
    /**
     * Nicknames already enqueued from a status-1 advertisement. Nothing in this class removes
     * them, so each nickname connects automatically only once per instance.
     */
    private val connectingIds = ArrayList<String?>()
    /**
     * Connected children that have not yet answered the latest broadcast command, keyed by
     * address; an empty map means the round is complete.
     */
    private val printChildren = HashMap<String?, DeviceConnection>()

    /**
     * FIFO of connection attempts drained one at a time by ConnectTask; removeChild also drops a
     * child's entry.
     */
    private var connectQueue: Queue<ConnectQueueEntry> = ArrayDeque<ConnectQueueEntry>()

    /**
     * Per address, the 50 ms WriteQueueTask timers and tasks created in onNotifyConnectResponse.
     */
    private val writeTimers = HashMap<String?, Timer>()
    private val writeTasks = HashMap<String?, WriteQueueTask>()
    /**
     * Per address, GATT request queues drained by WriteQueueTask. Async reads and writes require
     * an entry, which exists only after onNotifyConnectResponse has run for that child.
     */
    private var requestQueues: MutableMap<String?, Queue<GattRequest>> = HashMap()

    /**
     * The four-digit id of this central, set in initialize.
     */
    val currentParentId: String?
        get() = parentId

    /**
     * Both properties return the live collections, not copies, so readers see later changes.
     */
    val childrenByAddressMap: Map<String?, DeviceConnection>
        get() = childrenByAddress

    val childList: List<DeviceConnection>
        get() = children

    /**
     * Counts children that are CONNECTED or CONNECTING; unlike connectingCount it reads the list
     * without the instance lock.
     */
    val activeCount: Int
        get() {
            var count = 0
            for (child in children) {
                if (child.connectionState == ConnectionState.CONNECTED || child.connectionState == ConnectionState.CONNECTING) {
                    count++
                }
            }
            return count
        }

    /**
     * Holds the instance lock, so it waits for any synchronized method of this object; each
     * ChildTimeoutTask calls it every 500 ms.
     */
    val connectingCount: Int
        get() {
            synchronized(parent@ this) {
                var count = 0
                for (child in children) {
                    if (child.connectionState == ConnectionState.CONNECTING) {
                        count++
                    }
                }
                return count
            }
        }

    fun hasConnectedChild(): Boolean {
        for (item in children) {
            if (item.connectionState == ConnectionState.CONNECTED) {
                return true
            }
        }
        return false
    }

    fun hasConnectingChild(): Boolean {
        for (item in children) {
            if (item.connectionState == ConnectionState.CONNECTING) {
                return true
            }
        }
        return false
    }

    /**
     * True only for text that parses as a positive Int: "0123" gives true, while "0000", "-123"
     * and "12a4" give false.
     */
    fun isValidNumber(num: String): Boolean {
        return try {
            val result = num.toInt()
            result > 0
        } catch (ex: NumberFormatException) {
            false
        }
    }

    /**
     * Linear search by nickname; returns the first match or null.
     */
    private fun findChildById(id: String?): DeviceConnection? {
        for (child in children) {
            if (child.nickname == id) {
                return child
            }
        }
        return null
    }

    /**
     * Handles every scan result, often many per second per device, so a known address only
     * refreshes its watchdog. Example: the name "Desk 12341" gives id "12341", nickname "1234",
     * status "1" and display name "Desk".
     */
    private fun onDeviceFound(device: BluetoothDevice) {
        if (device.name == null) {
            return
        }
        // Names shorter than five characters cannot carry the suffix and are ignored.
        if (device.name.length < 5) {
            return
        }
        val name = device.name

        // The name ends in a four-digit id followed by a one-digit connect flag.
        val id = name.substring(name.length - 5, name.length)
        // The five characters must parse as a positive integer, so a suffix of "00000" or one
        // containing letters is skipped.
        if (isValidNumber(id)) {
            val nickName = id.substring(0, 4)
            val status = id.substring(id.length - 1)
            val deviceName = name.substring(0, name.length - 5)
            val str = deviceName.trim()
            var child = childrenByAddress[device.address]
            if(child == null) {
                // Another address already uses this nickname: if that child is connecting or
                // connected the new sighting is ignored completely, otherwise the old entry is
                // removed and replaced by this one.
                val dupl = findChildById(nickName)
                if (dupl != null) {
                    if(dupl.connectionState != ConnectionState.DISCONNECT) {
                        return
                    }
                    disconnectChild(dupl)
                }
                child = DeviceConnection()
                child.address = device.address
                // A display name ending in a dot gets two more dots, so "Desk." becomes "Desk...".
                if(str.endsWith(".")) {
                    child.name = str + ".."
                } else {
                    child.name = str
                }
                child.nickname = nickName
                child.device = device
                synchronized(parent@ this) {
                    childrenByAddress[child.address!!] = child
                    children.add(child)
                }

                // Status "1" requests an automatic connection; the connectingIds check limits this
                // to once per nickname.
                if(status == "1" && !connectingIds.contains(child.nickname)) {
                    connectingIds.add(child.nickname!!)
                    child.connectionState = ConnectionState.CONNECTING
                    enqueueConnect(child)
                }

                // A child that dropped while waiting for its connect response is connected again
                // on its first new sighting, whatever its status digit.
                if(pendingIds.contains(child.nickname)) {
                    pendingIds.remove(child.nickname)
                    child.connectionState = ConnectionState.CONNECTING
                    enqueueConnect(child)
                }
                // The listener hears of each new child once, after any connect request has been
                // queued.
                callback!!.onChildrenLoaded(child, children, childrenByAddress)
            }

            // A watchdog is created whenever the address has none, including after setup has
            // cancelled the previous one; it stays idle while the child is not DISCONNECT.
            var task = scanTasks[device.address]
            if (task == null) {
                task = ChildTimeoutTask(child)
                scanTasks[device.address] = task
                val timer = Timer()
                versionTimers[device.address] = timer
                timer.schedule(task, 0, 500)
            } else {
                task.lastSeen.set(System.currentTimeMillis())
            }
        }
    }

    /**
     * LE scan callback of the older adapter API, feeding the same onDeviceFound path as
     * scanCallback.
     */
    private val leScanCallback = object : BluetoothAdapter.LeScanCallback {
        override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
            onDeviceFound(device)
        }
    }

    /**
     * Fourth setup step: the child answered in time, so its timeout is cancelled, a request queue
     * with its 50 ms WriteQueueTask is created, and the parent id is queued as the first request.
     */
    private fun onNotifyConnectResponse(child: DeviceConnection,
                                        characteristic: BluetoothGattCharacteristic) {
        Log.i(logTag, "onNotifyConnectResponse: [" + child.name + "]")
        val timer = connectResponseTimers[child.address]
        timer?.cancel()
        connectResponseTimers.remove(child.address)

        synchronized(parent@ this) {
            val writeTask = WriteQueueTask(child.address!!)
            writeTasks[child.address] = writeTask
            val writeTimer = Timer()
            writeTimer.schedule(writeTask, 50,50)
            writeTimers[child.address] = writeTimer
            val writeQueue: Queue<GattRequest> = ArrayDeque<GattRequest>()
            requestQueues[child.address] = writeQueue
            writeConnectParentId(child)
        }
    }

    /**
     * Only requests the link drop; onConnectionStateChange performs the cleanup when the
     * disconnect is reported.
     */
    private fun onDisconnectResponse(child: DeviceConnection, characteristic: BluetoothGattCharacteristic) {
        disconnect(child)
    }

    /**
     * The value is decimal UTF-8 text, so "2" yields status 2; a null value is ignored, and
     * non-numeric text is logged and ignored.
     */
    private fun onReadChildStatus(child: DeviceConnection, characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value ?: return
        val data = String(value, Charset.forName("UTF-8"))
        val status = data.toIntOrNull()
        if (status == null) {
            Log.w(logTag, "onReadChildStatus: unexpected value. [" + child.name + "]")
            return
        }
        callback!!.onChildUpdated(child, status)
    }

    /**
     * Expects "id,pair" as decimal text, so "3,1" gives id 3 and pair 1. "3," leaves one field
     * after trailing empties are dropped and is rejected, as is any non-numeric field.
     */
    private fun onReadChildPair(child: DeviceConnection, characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value ?: return
        val data = String(value, Charset.forName("UTF-8"))
        val dataParts = data.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (dataParts.size < 2) {
            Log.w(logTag, "onReadChildPair: unexpected value. [" + child.name + "]")
            return
        }
        val id = dataParts[0].toIntOrNull()
        val pair = dataParts[1].toIntOrNull()
        if (id == null || pair == null) {
            Log.w(logTag, "onReadChildPair: unexpected value. [" + child.name + "]")
            return
        }
        callback!!.onChildChanged(child, id, pair)
    }

    /**
     * Called when a child answers a broadcast command. The last answer cancels the wait timer,
     * calls onReset and resends the connected list to every child.
     */
    @Synchronized
    private fun removePrintChild(child: DeviceConnection) {
        val removed = printChildren.remove(child.address)
        if (removed != null && printChildren.size == 0) {
            waitTimer!!.cancel()
            waitTimer = null
            callback!!.onReset()
            sendConnectedInfo()
        }
    }

    /**
     * The value is decimal UTF-8 text passed to onUnlockRequest; a null value is ignored and other
     * text is logged and ignored.
     */
    private fun onReadChildMode(child: DeviceConnection, characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value ?: return
        val data = String(value, Charset.forName("UTF-8"))
        val mode = data.toIntOrNull()
        if (mode == null) {
            Log.w(logTag, "onReadChildMode: unexpected value. [" + child.name + "]")
            return
        }
        callback!!.onUnlockRequest(child, mode)
    }

    /**
     * Fifth setup step: the first comma-separated field is the child's version, compared with
     * LayoutLoader.version, and the verdict is written back in every case. Example: "4,x" against
     * 5 reports VERSION_LOW and writes "low".
     */
    private fun onReadFunctionVersion(child: DeviceConnection, characteristic: BluetoothGattCharacteristic, status: Int) {
        Log.i(logTag, "onReadFunctionVersion child: name:[" + child.name + "] id:[" + child.nickname + "]")
        // A failed read leaves the child listed but DISCONNECT, so its watchdog can remove it
        // later.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            child.connectionState = ConnectionState.DISCONNECT
            callback!!.onChildrenLoaded(child, children, childrenByAddress)
            callback!!.onProgress(ProtocolConstants.CONNECT_FAILED, status)
            return
        }
        val value = characteristic.value
        // A null or empty value leaves no fields, so version is null and the child is removed.
        val data = if (value != null) String(value, Charset.forName("UTF-8")) else ""
        val dataparts = data.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val version = dataparts.firstOrNull()?.toIntOrNull()
        if (version == null) {
            Log.w(logTag, "onReadFunctionVersion unexpected value. id:[" + child.nickname + "] name:[" + child.name + "]")
            disconnectChild(child)
            return
        }
        val suitableVersion = LayoutLoader.INSTANCE.version
        val result: String = if (version < suitableVersion) {
            Log.i(logTag, "onReadFunctionVersion child ver low. id:[" + child.nickname + "] name:[" + child.name + "]")
            callback!!.onProgress(ProtocolConstants.VERSION_LOW, status)
            "low"
        } else if (version == suitableVersion) {
            Log.i(logTag, "onReadFunctionVersion child ver equal. id:[" + child.nickname + "] name:[" + child.name + "]")
            "equal"
        } else {
            Log.i(logTag, "onReadFunctionVersion child ver high. id:[" + child.nickname + "] name:[" + child.name + "]")
            callback!!.onProgress(ProtocolConstants.VERSION_HIGH, status)
            "high"
        }
        writeFunctionVersionResult(child, result)
    }

    /**
     * The value is not inspected; any successful read counts as a sign of life.
     */
    private fun onReadLifeCheck(child: DeviceConnection, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.i(logTag, "onReadLifeCheck: NG [" + child.name + "]")
            disconnectChild(child)
            return
        }
        // lifeCheckTasks holds this child's task from the moment it became CONNECTED until
        // removeChild or close.
        val task = lifeCheckTasks[child.address]!!
        task.alive = true
    }

    /**
     * Passes the raw bytes to the listener unchanged.
     */
    private fun onReadImageData(child: DeviceConnection, characteristic: BluetoothGattCharacteristic) {
        val data = characteristic.value
        callback!!.onChildDataReceived(child, data)
    }

    /**
     * Success moves on to the version read; failure requests a disconnect, and the disconnect
     * callback then removes the child.
     */
    private fun onWriteConnectParentId(child: DeviceConnection?, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(logTag, "onWriteConnectParentId success. child: name:[" + child!!.name + "] id:[" + child.nickname + "]")
            readFunctionVersion(child)
        } else {
            Log.i(logTag, "onWriteConnectParentId failed. child: name:[" + child!!.name + "] id:[" + child.nickname + "]")
            disconnect(child)
            callback!!.onProgress(ProtocolConstants.PARENT_ID_WRITE_FAILED, 0)
        }
    }

    /**
     * Last setup step: on success the watchdog stops, the child becomes CONNECTED, every child
     * gets the new list and the heartbeat starts. On failure the child stays CONNECTING with its
     * watchdog still running.
     */
    private fun onWriteFunctionVersionResult(child: DeviceConnection, status: Int) {
        Log.i(logTag, "onWriteFunctionVersionResult child: name:[" + child.name + "] id:[" + child.nickname + "]")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(logTag, "onWriteFunctionVersionResult version valid. id:[" + child.nickname + "] name:[" + child.name + "]")
            synchronized(parent@ this) {
                // The watchdog timer must exist here; it was created on the first sighting and is
                // removed earlier only when the watchdog itself times the child out.
                val timer = versionTimers[child.address]!!
                timer.cancel()
                versionTimers.remove(child.address)
                scanTasks.remove(child.address)
            }
            child.connectionState = ConnectionState.CONNECTED

            // Sent after the state change so the new child is part of the list.
            sendConnectedInfo()

            callback!!.onChildrenLoaded(child, children, childrenByAddress)
            val task = LifeCheckTask(child)
            lifeCheckTasks[child.address!!] = task
            val timer = Timer()
            lifeCheckTimers[child.address!!] = timer
            // First life check 2 s after connecting, then every 5 s.
            timer.schedule(task, 2000, 5000)
        } else {
            Log.i(logTag, "onWriteFunctionVersionResult version invalid. id:[" + child.nickname + "] name:[" + child.name + "]")
        }
    }

    /**
     * Queued read; the answer reaches onReadFunctionVersion through onCharacteristicRead.
     */
    private fun readFunctionVersion(child: DeviceConnection) {
        Log.i(logTag, "readFunctionVersion id:[" + child.nickname + "] name:[" + child.name + "]")
        val c2id = GattUuids.CH_FUNCTION_VERSION
        readCharacteristic(child, c2id, true)
    }


    /**
     * Queued read of the child's image data; the answer reaches the listener through
     * onReadImageData, and a failure removes the child.
     */
    fun readImageData(child: DeviceConnection) {
        Log.i(logTag, "readImageDataFromChild: child[" + child.name + "]")
        val c2id = GattUuids.CH_SEND_IMAGE_DATA_TO_PARENT
        readCharacteristic(child, c2id, true)
    }

    private fun readLifeCheck(child: DeviceConnection) {
        val c2id = GattUuids.CH_LIFE_CHECK
        readCharacteristic(child, c2id, true)
    }

    /**
     * With async true the read joins the child's request queue and is sent by WriteQueueTask;
     * otherwise it is issued at once and a rejected request is only logged. A child without a gatt
     * is ignored.
     */
    @SuppressLint("MissingPermission")
    fun readCharacteristic(childInfo: DeviceConnection, cid: UUID, async: Boolean) {
        if (childInfo.gatt == null) return
        val c2 = childInfo.gatt!!.getService(GattUuids.SERVICE_UUID)
            .getCharacteristic(cid)
        if (async) {
            val req = GattRequest(childInfo.gatt, c2, false, childInfo.name!!)
            synchronized(this) { requestQueues[childInfo.address]!!.add(req) }
        } else {
            if (!childInfo.gatt!!.readCharacteristic(c2)) {
                Log.i(logTag, "readRequest faild.")
            }
        }
    }

    /**
     * The parent id is written as text through the queue; onWriteConnectParentId handles the
     * result.
     */
    private fun writeConnectParentId(child: DeviceConnection) {
        Log.i(logTag, "writeConnectParentId id:[" + child.nickname + "] name:[" + child.name + "] parent=[" + parentId + "]")
        val c2id = GattUuids.CH_CONNECT_PARENT_ID
        writeValue(child, c2id, parentId, true)
    }

    /**
     * Builds one list and writes it directly, outside the queue, to every connected child.
     * Example: adapter "Pad", parent "0042" and children Desk/1234 and Lab/5678 give
     * "Pad0042,Desk1234,Lab5678".
     */
    @Synchronized
    private fun sendConnectedInfo() {
        val info = StringBuilder()
        // Adapter name and parent id are joined without a separator, as are each child's name and
        // nickname; commas separate entries, and initialize has already turned commas in
        // adapterName into spaces.
        info.append(adapterName!! + parentId!!)
        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            info.append("," + child.name + child.nickname)
        }
        val infoString = info.toString()

        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_CONNECTED_INFO
            writeValue(child, c2id, infoString)
        }
    }

    /**
     * Writes "low", "equal" or "high" through the queue; onWriteFunctionVersionResult handles the
     * result.
     */
    private fun writeFunctionVersionResult(child: DeviceConnection, version: String) {
        Log.i(logTag, "writeFucntionVersionResult version:[$version] id:[" + child.nickname + "] name:[" + child.name + "]")
        val c2id = GattUuids.CH_FUNCTION_VERSION_RESULT
        writeValue(child, c2id, version, true)
    }

    /**
     * Starts a broadcast round: connected children go into printChildren, a 5 s WaitTimeoutTask is
     * armed, then "print" is written to each one directly rather than through the queue. With no
     * connected child only onReset is called.
     */
    @Synchronized
    fun startPrint() {
        if (!hasConnectedChild()) {
            callback!!.onReset()
            return
        }
        printChildren.clear()
        // entries is a live view of the map, iterated while this method holds the instance lock.
        val childrenCopy: Set<Map.Entry<String?, DeviceConnection>> = childrenByAddress.entries
        for ((key, child) in childrenCopy) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            printChildren[key] = child
        }
        val timerTask = WaitTimeoutTask()
        waitTimer?.cancel()
        waitTimer = Timer()
        waitTimer!!.schedule(timerTask, 5000)

        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_PRINT_START
            writeValue(child, c2id, "print")
        }
    }

    /**
     * Same flow as writeValue, but with raw bytes as the value.
     */
    fun writeBytes(childInfo: DeviceConnection, c: UUID, values: ByteArray, async: Boolean) {
        if (childInfo.gatt == null) return
        val c2id = c
        val c2 = childInfo.gatt!!.getService(GattUuids.SERVICE_UUID)
                .getCharacteristic(c2id)
        c2.value = values
        if (async) {
            val req = GattRequest(childInfo.gatt, c2, true, childInfo.name!!)
            synchronized(this) { requestQueues[childInfo.address]!!.add(req) }
        } else {
            if (!childInfo.gatt!!.writeCharacteristic(c2)) {
                Log.i(logTag, "writeRequest faild.")
            }
        }
    }

    /**
     * Writes the index as decimal text directly to each connected child; it does not start a
     * round.
     */
    @Synchronized
    fun sendSelectedLayout(selectedIndex: Int) {
        val index = java.lang.String.valueOf(selectedIndex)
        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_SELECTED_LAYOUT
            writeValue(child, c2id, index)
        }
    }

    /**
     * Same round as startPrint, with the layout index as decimal text written to
     * CH_SELECTED_LAYOUT_COMPLETE.
     */
    @Synchronized
    fun sendSelectedLayoutComplete(selectedIndex: Int) {
        if (!hasConnectedChild()) {
            callback!!.onReset()
            return
        }
        printChildren.clear()
        val childrenCopy: Set<Map.Entry<String?, DeviceConnection>> = childrenByAddress.entries
        for ((key, child) in childrenCopy) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            printChildren[key] = child
        }
        val timerTask = WaitTimeoutTask()
        waitTimer?.cancel()
        waitTimer = Timer()
        waitTimer!!.schedule(timerTask, 5000)

        val index = java.lang.String.valueOf(selectedIndex)
        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_SELECTED_LAYOUT_COMPLETE
            writeValue(child, c2id, index)
        }
    }

    /**
     * Tears down everything initialize and the connections set up: the receiver, the scan, every
     * per-child timer, and each gatt. Afterwards context is null, so the next getInstance
     * initialises again.
     */
    @SuppressLint("MissingPermission")
    fun close() {
        Log.i(logTag, "clear")

        if (context != null) {
            // Pairs with registerReceiver in initialize; because context is cleared below, a
            // second close skips this step.
            context!!.unregisterReceiver(stateReceiver)
        }

        stopScan()

        synchronized(parent@ this) {
            for (child in children) {
                synchronized(parent@ this) {
                    val timer = versionTimers[child.address]
                    if (timer != null) {
                        timer.cancel()
                        versionTimers.remove(child.address)
                        scanTasks.remove(child.address)
                    }
                    val timer2 = lifeCheckTimers[child.address]
                    if (timer2 != null) {
                        timer2.cancel()
                        lifeCheckTimers.remove(child.address)
                        lifeCheckTasks.remove(child.address)
                    }
                    val timer3 = writeTimers[child.address]
                    if (timer3 != null) {
                        timer3.cancel()
                        writeTimers.remove(child.address)
                        writeTasks.remove(child.address)
                        requestQueues[child.address]!!.clear()
                    }
                }
                // The link is dropped and the client closed, and the reference is cleared so later
                // calls for this child return early.
                if (child.gatt != null) {
                    child.gatt!!.disconnect()
                    child.gatt!!.close()
                    child.gatt = null
                }
            }
            children.clear()
            childrenByAddress.clear()
            bluetoothAdapter = null
            bluetoothManager = null
            context = null
        }
    }

    /**
     * Queues the frame index as decimal text for every connected child.
     */
    @Synchronized
    fun sendImageComplete(frameIndex: Int) {
        Log.i(logTag, "writeSendImageComplete: frameIndex:[$frameIndex]")
        val index = java.lang.String.valueOf(frameIndex)
        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_SEND_IMAGE_COMPLETE
            writeValue(child, c2id, index, true)
        }
    }

    /**
     * Full removal with broadcast: the remaining children receive the new list and the listener is
     * told.
     */
    fun disconnectChild(childInfo: DeviceConnection) {
        removeChild(childInfo, true)
    }

    /**
     * Queued write of the raw bytes; a successful write leads to onWriteNack, a failed one removes
     * the child.
     */
    fun sendImageData(childInfo: DeviceConnection, data: ByteArray) {
        Log.i(logTag, "writeSendImageDataToChild: chid:[" + childInfo.name + "]")
        val c2id = GattUuids.CH_SEND_IMAGE_DATA_TO_CHILD
        writeBytes(childInfo, c2id, data, true)
    }

    /**
     * Removes a child from every structure under the instance lock: state, gatt, both collections,
     * printChildren, heartbeat, its own watchdog, request queue and connectQueue entry.
     */
    fun removeChild(childInfo: DeviceConnection, broadcast: Boolean) {
        synchronized(parent@ this) {
            childInfo.connectionState = ConnectionState.DISCONNECT
            if (childInfo.gatt != null) {
                childInfo.gatt!!.close()
            }
            childInfo.gatt = null
            childrenByAddress.remove(childInfo.address)
            children.remove(childInfo)
            printChildren.remove(childInfo.address)
            // onReset fires whenever printChildren ends up empty, even if no round was running.
            if (printChildren.size == 0) {
                callback!!.onReset()
            }
            val timer = lifeCheckTimers[childInfo.address]
            if (timer != null) {
                timer.cancel()
                lifeCheckTimers.remove(childInfo.address)
                lifeCheckTasks.remove(childInfo.address)
            }
            if (scanTasks[childInfo.address]?.childInfo === childInfo) {
                versionTimers.remove(childInfo.address)?.cancel()
                scanTasks.remove(childInfo.address)
            }
            val timer2 = writeTimers[childInfo.address]
            if (timer2 != null) {
                timer2.cancel()
                writeTimers.remove(childInfo.address)
                writeTasks.remove(childInfo.address)
                // The queue is emptied but stays registered in requestQueues.
                requestQueues[childInfo.address]!!.clear()
            }
            val entry = connectQueue.firstOrNull{ it -> it.childInfo.nickname == childInfo.nickname }
            if(entry != null) {
                connectQueue.remove(entry)
            }
        }

        // With broadcast false, as for a child waiting to reconnect, nobody is told; otherwise the
        // other children get the new list and the listener gets the removed child through
        // onChildAdded.
        if(broadcast) {
            sendConnectedInfo()
            callback!!.onChildrenLoaded(null, children, childrenByAddress)
            callback!!.onChildAdded(childInfo)
        }
    }

    /**
     * The size is sent as "width,height" text, so 640 by 480 becomes "640,480", through the queue.
     */
    fun sendImageInfo(childInfo: DeviceConnection, imageWidth: Int, imageHeight: Int) {
        val imageSize = String.format("%d,%d", imageWidth, imageHeight)
        val c2idWrite = GattUuids.CH_SEND_IMAGE_INFO_TO_CHILD
        writeValue(childInfo, c2idWrite, imageSize, true)
    }

    /**
     * Marks the child CONNECTING and appends an entry; ConnectTask makes the connection, and it
     * runs only while scanning.
     */
    @Synchronized
    fun enqueueConnect(childInfo: DeviceConnection) {
        Log.i(logTag, "connect start child: name:[" + childInfo.name + "] id:[" + childInfo.nickname + "]")
        childInfo.connectionState = ConnectionState.CONNECTING
        val connect = ConnectQueueEntry(childInfo)
        connectQueue.add(connect)
    }

    /**
     * Queues "true" or "false" for CH_UNLOCK_RESPONCE.
     */
    fun sendUnlockResponse(childInfo: DeviceConnection, unlock: Boolean) {
        val info = if (unlock) "true" else "false"
        val c2id = GattUuids.CH_UNLOCK_RESPONCE
        writeValue(childInfo, c2id, info, true)
    }

    /**
     * Only requests the link drop; cleanup happens when onConnectionStateChange reports
     * STATE_DISCONNECTED. A child without a gatt is ignored.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    fun disconnect(child: DeviceConnection) {
        Log.i(logTag, "disconnect child: name:[" + child.name + "] id:[" + child.nickname + "]")
        if (child.gatt == null) return
        child.gatt!!.disconnect()
    }

    /**
     * Joins the status values with commas, so values 1, 0 and 2 give "1,0,2"; an empty list gives
     * an empty string. The text is queued for every connected child.
     */
    @Synchronized
    fun sendEditStatuses(editStatuses: List<SessionMode>) {
        val info = StringBuilder()
        var index = 0
        for (status in editStatuses) {
            if (index == 0) {
                info.append(status.value)
            } else {
                info.append("," + status.value)
            }
            index++
        }
        val infoString = info.toString()

        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_FRAME_EDIT_STATE
            writeValue(child, c2id, infoString, true)
        }
    }

    /**
     * Queues the mode as decimal text for every connected child.
     */
    @Synchronized
    fun sendFunMode(funMode: Int) {
        val mode = java.lang.String.valueOf(funMode)
        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_FUN_MODE
            writeValue(child, c2id, mode, true)
        }
    }

    /**
     * Queues "true" or "false" for CH_LOCK_RESPONCE.
     */
    fun sendLockResponse(childInfo: DeviceConnection, unlock: Boolean) {
        val info = if (unlock) "true" else "false"
        val c2id = GattUuids.CH_LOCK_RESPONCE
        writeValue(childInfo, c2id, info, true)
    }

    /**
     * Same round as startPrint, except that "next" is queued rather than written directly and the
     * wait timer is armed after the writes.
     */
    @Synchronized
    fun sendNextPage() {

        if (!hasConnectedChild()) {
            callback!!.onReset()
            return
        }

        printChildren.clear()
        val childrenCopy: Set<Map.Entry<String?, DeviceConnection>> = childrenByAddress.entries
        for ((key, child) in childrenCopy) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            printChildren[key] = child
        }

        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_NEXT_PAGE
            writeValue(child, c2id, "next", true)
        }
        val timerTask = WaitTimeoutTask()
        waitTimer?.cancel()
        waitTimer = Timer()
        waitTimer!!.schedule(timerTask, 5000)
    }

    /**
     * Same round as startPrint with the target's value as decimal text. A successful BACK_PAGE
     * write calls onChildReady through onWriteAck; the child leaves printChildren on
     * TRANSITION_READY or when the timeout removes it.
     */
    @Synchronized
    fun sendBackPage(prevPageType: BackNavigationTarget) {
        if (!hasConnectedChild()) {
            callback!!.onReset()
            return
        }

        printChildren.clear()
        val childrenCopy: Set<Map.Entry<String?, DeviceConnection>> = childrenByAddress.entries
        for ((key, child) in childrenCopy) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            printChildren[key] = child
        }
        val timerTask = WaitTimeoutTask()
        waitTimer?.cancel()
        waitTimer = Timer()
        waitTimer!!.schedule(timerTask, 5000)

        val prevPageTypeStr = java.lang.String.valueOf(prevPageType.value)
        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_BACK_PAGE
            writeValue(child, c2id, prevPageTypeStr, true)
        }
    }

    /**
     * Queues the same BACK_PAGE value for a single child without starting a round.
     */
    fun sendBackPageToChild(childInfo: DeviceConnection, prevPageType: BackNavigationTarget) {
        val prevPageTypeStr = java.lang.String.valueOf(prevPageType.value)
        val c2id = GattUuids.CH_BACK_PAGE
        writeValue(childInfo, c2id, prevPageTypeStr,true)
    }

    /**
     * Queues the mode as decimal text for every connected child.
     */
    @Synchronized
    fun sendPrintLineMode(printLineMode: Int) {
        val mode = java.lang.String.valueOf(printLineMode)
        for (child in children) {
            if (child.connectionState != ConnectionState.CONNECTED) continue
            val c2id = GattUuids.CH_PRINTLINE_MODE
            writeValue(child, c2id, mode, true)
        }
    }

    /**
     * Sets the string as the characteristic's value (setValue(String) stores its UTF-8 bytes).
     * async defaults to false: the write is then issued at once outside the queue, and a rejected
     * request is only logged. A child without a gatt is ignored.
     */
    @SuppressLint("MissingPermission")
    fun writeValue(childInfo: DeviceConnection,
                   c: UUID,
                   value: String?,
                   async: Boolean = false) {
        if (childInfo.gatt == null) return
        val c2id = c
        val c2 = childInfo.gatt!!.getService(GattUuids.SERVICE_UUID)
                .getCharacteristic(c2id)
        c2.setValue(value)
        if (async) {
            val req = GattRequest(childInfo.gatt, c2, true, childInfo.name!!)
            synchronized(this) { requestQueues[childInfo.address]!!.add(req) }
        } else {
            if (!childInfo.gatt!!.writeCharacteristic(c2)) {
                Log.i(logTag, "writeRequest faild.")
            }
        }
    }

    /**
     * instance is created eagerly; parentId is kept here at class level and set again by each
     * initialize.
     */
    companion object {
        private val instance = BluetoothCentral()

        private val logTag = "BTCentral"
        private var parentId: String? = null

        /**
         * Initialises only when context is null, meaning first use or after close. The listener is
         * replaced on every call, so the latest caller receives all events.
         */
        fun getInstance(context: Context,
                        callback: ChildEventListener): BluetoothCentral {
            if (instance.context == null) {
                instance.context = context
                instance.initialize()
            }
            instance.callback = callback
            return instance
        }
    }

    /**
     * Registers the state receiver, gets the adapter, and derives parentId and adapterName; it
     * must run before scanning or any command.
     */
    private fun initialize() {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        context!!.registerReceiver(stateReceiver, filter)

        bluetoothManager = context!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager!!.adapter

        val sp = context!!.getSharedPreferences("SimultaneousEditing", Context.MODE_PRIVATE)
        // 0 means no stored id. A new id is random in 0..9999 and saved, so 42 becomes parentId
        // "0042"; a draw of 0 is saved as 0 and replaced on the next initialize.
        var uuid = sp.getInt("uuid", 0)
        if (uuid == 0) {
            uuid = (Math.random() * 10000).toInt()
            val editor = sp.edit()
            editor.putInt("uuid", uuid)
            editor.apply()
        }
        parentId = String.format("%04d", uuid)
        // Example: "My Tab 12341" becomes "My Tab"; only a space followed by exactly five digits
        // at the very end is stripped.
        adapterName = bluetoothAdapter!!.name.replace(",", " ")
                .replace(Regex(" [0-9]{5}$"), "")
    }

    /**
     * Restarts the ConnectTask timer, then scans with no filter at low latency and no batching, so
     * each advertisement reaches onScanResult at once.
     */
    @SuppressLint("MissingPermission")
    /** The edit screen's names: its fun-mode and print-line toggles, the children, and the id it claims a frame with. */
    fun setLayoutMode(mode: Int) = sendFunMode(mode)

    fun setPrintLineMode(mode: Int) = sendPrintLineMode(mode)

    @JvmName("childListForEdit")
    fun getChildList(): List<DeviceConnection> = childList

    fun getRequestEditImage(): String? = parentId

    /** Tells the children a frame's picture is complete, by the name the edit screen uses. */
    fun setStatusOfChild(frameIndex: Int) = sendImageComplete(frameIndex)

    /** The scan by the names the connect screen uses. */
    fun startScan2() = startScan()

    fun stopScan2() = stopScan()

    fun startScan() {
        Log.i(logTag, "startScan")
        if (scanTimer != null) {
            scanTimer!!.cancel()
        }
        scanTimer = Timer()
        scanTimer!!.schedule(ConnectTask(), 0, 100)

        val scanSetting = ScanSettings.Builder()
        scanSetting.setReportDelay(0)
        scanSetting.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)

        bluetoothAdapter!!.bluetoothLeScanner.startScan(null, scanSetting.build(), scanCallback)
    }

    /**
     * Stops connection processing as well as scanning; queued connect entries wait until the next
     * startScan.
     */
    @SuppressLint("MissingPermission")
    fun stopScan() {
        Log.i(logTag, "stopScan")
        if (scanTimer != null) {
            scanTimer!!.cancel()
            scanTimer = null
        }

        if (bluetoothAdapter == null) {
            return
        }
        if (bluetoothAdapter!!.bluetoothLeScanner != null) {
            bluetoothAdapter!!.bluetoothLeScanner.stopScan(scanCallback)
        }
    }

    /**
     * Only onScanResult feeds devices in; batch results are just logged, which fits the zero
     * report delay set in startScan, and a scan failure is reported as a SCAN_FAILED tick.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)
            Log.i(logTag, "onBatchScanResult")
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            callback!!.onTick(ProtocolConstants.SCAN_FAILED, errorCode)
        }

        override fun onScanResult(callbackType: Int, scanResult: ScanResult) {
            super.onScanResult(callbackType, scanResult)
            onDeviceFound(scanResult.device)
        }
    }
}
