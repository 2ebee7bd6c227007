/*
 * Runs a Bluetooth LE GATT server and advertiser that lets one remote central, the parent, connect
 * to this device and negotiate a version. The parent then drives layout, lock, image and print
 * steps by writing characteristics, while this side pushes requests back as notifications. The
 * single instance from attach opens the server, publishes one primary service and renames the
 * adapter so its advertised name carries a four-digit id and a lock flag. Each incoming read or
 * write is routed by characteristic UUID to a handler that parses the UTF-8 payload, forwards the
 * result to the weakly held ConnectionListener and answers the request. The public send methods
 * and the response timer go the other way through notifyCharacteristic or notifyResponse, and
 * close must run to undo the renaming and release the server before attach can initialise again.
 */
package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.util.Log
import app.connect.Contact
import app.layout.LayoutLoader
import app.resources.StringRes
import ble.protocol.BackNavigationTarget
import ble.protocol.GattUuids as BTDefs
import ble.protocol.ProtocolConstants
import ble.protocol.SessionMode
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Private constructor: the only instance is the companion's, handed out by attach, so every caller
 * shares the same server, adapter name and connection state.
 */
class BlePeripheral private constructor() {

    /**
     * Listener for all events, held weakly and replaced on each attach. Every call site
     * dereferences it with !! twice, so the listener must stay strongly reachable elsewhere while
     * the server can still deliver callbacks.
     */
    private var callbackRef: WeakReference<ConnectionListener>? = null
    private var context: Context? = null
    private var bluetoothManager: BluetoothManager? = null
    private var gattServer: BluetoothGattServer? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var advertiser: BluetoothLeAdvertiser? = null
    /**
     * Adapter name with any trailing space-plus-five-digits removed; close writes it back to the
     * adapter.
     */
    private var originalName: String? = null
    /**
     * Trimmed name plus a space and the four-digit suffix. updateAdapterName appends the lock
     * flag, e.g. "My Phone 0042" becomes "My Phone 00420".
     */
    private var baseName: String? = null
    /**
     * This device's four-digit, zero-padded id. writeConnectedInfo marks the list entry ending in
     * it as this device.
     */
    private var suffix: String? = null
    /**
     * Id written by the parent that holds the connection. writeConnectedInfo labels the entry
     * ending in it as the other side.
     */
    private var parentId: String? = null
    /**
     * When non-null, writeConnectParentId only admits a parent whose written id equals this text.
     * Set by updateAdapterName and cleared by stopAdvertising.
     */
    private var connectLockName: String? = null
    /**
     * Usable payload size per packet. It stays 20 until onMtuChanged reports a negotiated MTU, and
     * it is sent to the parent in the version read and passed to onRequestImageData.
     */
    private var mtu: Int = 20
    /**
     * Starts true. onConnectionStateChange sets it false when a device drops while the response
     * timer is pending; after that, a new subscription no longer stops advertising or resets the
     * name.
     */
    private var ready = true
    /**
     * Requested advertising state. It is set before the platform reports the start result, so it
     * only keeps start and stop calls from repeating.
     */
    private var advertising: Boolean = false
    /**
     * True only after the parent wrote "equal" to the version result; cleared on parent disconnect
     * and in close.
     */
    private var functionEqual: Boolean = false
    /**
     * The one parent allowed to talk to this peripheral. It is set by the first accepted id write
     * and is the target of every notifyCharacteristic; it is cleared when that address disconnects
     * or in close.
     */
    private var connectedParent: ConnectedParent? = null
    /**
     * Timer for the delayed "response" notification. It is non-null between a subscription to
     * CH_SEND_IMAGE_INFO_TO_PARENT and the task either running or being cancelled by a disconnect.
     */
    private var timer: Timer? = null
    /**
     * Task scheduled on timer; cleared together with it.
     */
    private var pendingTask: DisconnectTimerTask? = null

    companion object {
        private const val TAG = "BTPeripheral"
        /**
         * Created eagerly with the companion; attach supplies its context on first use.
         */
        private val instance = BlePeripheral()

        /**
         * Returns the shared instance after swapping in the new listener. Initialisation runs only
         * while context is null: on the first attach, and again after close has cleared it. Later
         * attaches keep the first context and only change the listener.
         */
        fun attach(context: Context, callback: ConnectionListener): BlePeripheral {
            instance.callbackRef = WeakReference(callback)

            if (instance.context == null) {
                instance.context = context
                instance.initService()
            }
            return instance
        }
    }

    /**
     * Registered in initService and unregistered in close. Bluetooth turning fully off and the GPS
     * provider being disabled reach the listener as errors; the other adapter states are only
     * logged.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val bundle = intent.extras
                val state = bundle!!.getInt(BluetoothAdapter.EXTRA_STATE)
                when (state) {
                    BluetoothAdapter.STATE_OFF -> {
                        Log.i(TAG, "bluetooth state change [state off]")
                        callbackRef!!.get()!!.onError(ProtocolConstants.BLUETOOTH_OFF, 0)
                    }
                    BluetoothAdapter.STATE_ON -> Log.i(TAG, "bluetooth state change [state on]")
                    BluetoothAdapter.STATE_TURNING_ON -> Log.i(TAG, "bluetooth state change [turning on]")
                    BluetoothAdapter.STATE_TURNING_OFF -> Log.i(TAG, "bluetooth state change [turning off]")
                }
            } else if (action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                // The provider broadcast does not say which provider changed, so GPS is queried
                // directly. Only its disabled state is reported; turning it back on produces no
                // event.
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (!isGpsEnabled) {
                    callbackRef!!.get()!!.onError(ProtocolConstants.GPS_OFF, 0)
                    Log.i(TAG, "gps state change [state off]")
                }
            }
        }
    }

    // Sends the "response" notification to a device shortly after it subscribed.
    private inner class DisconnectTimerTask(private val device: BluetoothDevice) : TimerTask() {

        /**
         * Runs on the Timer's own thread two seconds after the subscription. It sends the
         * notification to the subscribing device, then drops the timer references, which tells
         * onConnectionStateChange that no response is pending.
         */
        override fun run() {
            notifyResponse(device)
            pendingTask = null
            timer = null
        }

    }

    /**
     * Server callbacks. Reads and writes are dispatched by characteristic UUID to the handlers
     * below, and each handler sends the GATT response itself.
     */
    private val gattCallback = object : BluetoothGattServerCallback() {

        override fun onCharacteristicReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic)

            // Matched by UUID equality. Each read handler builds its value and answers at offset
            // 0.
            when {
                BTDefs.CH_FUNCTION_VERSION == characteristic.uuid -> {
                    Log.d(TAG, "onCharacteristicReadRequest: ch:CH_FUNCTION_VERSION reqId:[$requestId] offset:[$offset]")
                    readFunctionVersion(device, requestId, characteristic)
                }
                BTDefs.CH_LIFE_CHECK == characteristic.uuid -> {
                    Log.d(TAG, "onCharacteristicReadRequest: ch:CH_LIFE_CHECK reqId:[$requestId] offset:[$offset]")
                    readLifeCheck(device, requestId, characteristic)
                }
                BTDefs.CH_SEND_IMAGE_DATA_TO_PARENT == characteristic.uuid -> {
                    Log.d(TAG, "onCharacteristicReadRequest: ch:CH_SEND_IMAGE_DATA_TO_PARENT reqId:[$requestId] offset:[$offset]")
                    readSendImageDataToParent(device, requestId, characteristic)
                }
            }
        }

        override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic, preparedWrite: Boolean,
                                         responseNeeded: Boolean, offset: Int, value: ByteArray) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
            // Each writable characteristic has its own handler. The handler receives the whole
            // value plus the offset, which it echoes back in its response.
            when (characteristic.uuid) {
                BTDefs.CH_CONNECT_PARENT_ID -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_CONNECT_PARENT_ID reqId:[$requestId] offset:[$offset]")
                    writeConnectParentId(device, requestId, offset, value)
                }
                BTDefs.CH_FUNCTION_VERSION_RESULT -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_FUNCTION_VERSION_RESULT reqId:[$requestId] offset:[$offset]")
                    writeFunctionVersionResult(device, requestId, offset, value)
                }
                BTDefs.CH_CONNECTED_INFO -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_CONNECTED_INFO reqId:[$requestId] offset:[$offset]")
                    writeConnectedInfo(device, requestId, offset, value)
                }
                BTDefs.CH_NEXT_PAGE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_NEXT_PAGE reqId:[$requestId] offset:[$offset]")
                    writeNextPage(device, requestId, offset, value)
                }
                BTDefs.CH_BACK_PAGE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_BACK_PAGE reqId:[$requestId] offset:[$offset]")
                    writeBackPage(device, requestId, offset, value)
                }
                BTDefs.CH_SELECTED_LAYOUT -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_SELECTED_LAYOUT reqId:[$requestId] offset:[$offset]")
                    writeSelectedLayout(device, requestId, offset, value)
                }
                BTDefs.CH_SELECTED_LAYOUT_COMPLETE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_SELECTED_LAYOUT_COMPLETE reqId:[$requestId] offset:[$offset]")
                    writeSelectedLayoutComplete(device, requestId, offset, value)
                }
                BTDefs.CH_LOCK_RESPONCE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_LOCK_RESPONCE reqId:[$requestId] offset:[$offset]")
                    writeLockResponse(device, requestId, offset, value)
                }
                BTDefs.CH_UNLOCK_RESPONCE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_UNLOCK_RESPONCE reqId:[$requestId] offset:[$offset]")
                    writeUnlockResponse(device, requestId, offset, value)
                }
                BTDefs.CH_PRINTLINE_MODE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_PRINTLINE_MODE reqId:[$requestId] offset:[$offset]")
                    writePrintlineMode(device, requestId, offset, value)
                }
                BTDefs.CH_FUN_MODE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_FUN_MODE reqId:[$requestId] offset:[$offset]")
                    writeFunMode(device, requestId, offset, value)
                }
                BTDefs.CH_FRAME_EDIT_STATE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_FRAME_EDIT_STATE reqId:[$requestId] offset:[$offset]")
                    writeFrameEditState(device, requestId, offset, value)
                }
                BTDefs.CH_SEND_IMAGE_INFO_TO_CHILD -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_SEND_IMAGE_INFO_TO_CHILD reqId:[$requestId] offset:[$offset]")
                    writeSendImageInfoToChild(device, requestId, offset, value)
                }
                BTDefs.CH_SEND_IMAGE_DATA_TO_CHILD -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_SEND_IMAGE_DATA_TO_CHILD reqId:[$requestId] offset:[$offset]")
                    writeSendImageDataToChild(device, requestId, offset, value)
                }
                BTDefs.CH_SEND_IMAGE_COMPLETE -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_SEND_IMAGE_COMPLETE reqId:[$requestId] offset:[$offset]")
                    writeSendImageComplete(device, requestId, offset, value)
                }
                BTDefs.CH_PRINT_START -> {
                    Log.d(TAG, "onCharacteristicWriteRequest: ch:CH_PRINT_START reqId:[$requestId] offset:[$offset]")
                    writePrintStart(device, requestId, offset, value)
                }
            }
        }

        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            super.onConnectionStateChange(device, status, newState)
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "onConnectionStateChange connected.")
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A pending timer means the device dropped within two seconds of subscribing to
                // CH_SEND_IMAGE_INFO_TO_PARENT, before the "response" notification went out. The
                // timer is cancelled, ready is cleared and advertising restarts so a central can
                // find this device again; parent state is left untouched on this path.
                val currentTimer = timer
                if (currentTimer != null) {
                    currentTimer.cancel()
                    timer = null
                    pendingTask = null
                    ready = false
                    startAdvertising()
                } else {
                    Log.d(TAG, "onConnectionStateChange disconnected.")
                    // Otherwise only the parent's own disconnect matters. The lock flag goes back
                    // to "0" and the connection and version state are cleared before the listener
                    // is told; disconnects of other devices are ignored.
                    if (connectedParent != null && connectedParent!!.address == device.address) {
                        updateAdapterName(null)
                        functionEqual = false
                        connectedParent = null
                        callbackRef!!.get()!!.onDisconnected()
                    }
                }
            }
        }

        override fun onDescriptorReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, descriptor: BluetoothGattDescriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor)
            Log.d(TAG, "onDescriptorReadRequest")
        }

        override fun onDescriptorWriteRequest(device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
                                              preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
            Log.d(TAG, "onDescriptorWriteRequest")

            // Every descriptor write is acknowledged as successful, with no value, before it is
            // inspected.
            if (responseNeeded) {
                gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
            }

            val characteristic = descriptor.characteristic
            // A subscription to the image-info notification starts the handshake. While ready is
            // still true, advertising stops and the lock is cleared; then the "response"
            // notification is scheduled 2000 ms later through DisconnectTimerTask.
            if (characteristic.uuid == BTDefs.CH_SEND_IMAGE_INFO_TO_PARENT) {
                if (ready) {
                    stopAdvertising()
                    updateAdapterName(null)
                }
                pendingTask = DisconnectTimerTask(device)
                timer = Timer()
                timer!!.schedule(pendingTask, 2000)
            }
        }

        override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
            super.onMtuChanged(device, mtu)
            Log.i(TAG, "onMtuChanged: mtu=$mtu")
            // Keeps 3 bytes of the MTU for the ATT notification header. Example: 185 gives 182 and
            // 512 gives 509; anything above 512, such as 517, is capped to 512.
            this@BlePeripheral.mtu = if (mtu <= 512) mtu - 3 else 512
        }

        override fun onNotificationSent(device: BluetoothDevice, status: Int) {
            super.onNotificationSent(device, status)
        }

        override fun onServiceAdded(status: Int, service: BluetoothGattService?) {
            super.onServiceAdded(status, service)
            // A failed addService is forwarded with the platform status as the error detail.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                callbackRef!!.get()!!.onError(ProtocolConstants.ADD_SERVICE_FAILED, status)
            }
        }
    }

    private val advertiseCallback = object : AdvertiseCallback() {

        override fun onStartFailure(errorCode: Int) {
            super.onStartFailure(errorCode)
            Log.i(TAG, "AdvertiseCallback.onStartFailure")
            // The platform error code is passed to the listener as the detail value.
            callbackRef!!.get()!!.onError(ProtocolConstants.ADVERTISE_START_FAILED, errorCode)
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            super.onStartSuccess(settingsInEffect)
            Log.i(TAG, "AdvertiseCallback.onStartSuccess")
        }
    }

    // Cuts the name until its UTF-8 form is shorter than 19 bytes; a cut name ends with ".".
    private fun trimName(name: String): String {
        var name = name
        var flag = false
        var length = name.toByteArray().size
        // Example: a 20-byte ASCII name loses characters one at a time until it is 18 bytes;
        // because that is exactly 18, one more is cut and "." appended, giving 18 bytes again. If
        // a multibyte character makes the cut land at 17 bytes or fewer, "." is simply appended,
        // so a trimmed name never exceeds 18 bytes.
        while (length >= 19) {
            name = name.substring(0, name.length - 1)
            length = name.toByteArray().size
            flag = true
        }

        // Names already under 19 bytes come back unchanged, without the dot.
        if (!flag) {
            return name
        }
        return if (length == 18) {
            name.substring(0, name.length - 1) + "."
        } else {
            "$name."
        }
    }

    // Advertised name: trimmed adapter name, a stored four-digit id and a lock flag ("0" or "1").
    private fun setupAdapterName(adapter: BluetoothAdapter?) {
        // The id is stored in private preferences so the suffix stays the same across runs; 0
        // means none is stored yet.
        val pref = context!!.getSharedPreferences("SimultaneousEditing", Context.MODE_PRIVATE)
        var uuid = pref.getInt("uuid", 0)
        if (uuid == 0) {
            // Random value from 0 to 9999, matching the four digits of %04d below.
            uuid = (Math.random() * 10000).toInt()
            val editor = pref.edit()
            editor.putInt("uuid", uuid)
            editor.apply()
        }

        // E.g. 42 becomes "0042".
        suffix = String.format("%04d", uuid)
        val adapterName = adapter!!.name
        // Removes a trailing space and five digits, which is exactly what baseName plus the
        // one-digit flag leaves on the adapter. A name this code set earlier is therefore not
        // suffixed twice: "My Phone 00420" gives back "My Phone".
        var rx = Regex(" [0-9]{5}$")
        originalName = adapterName.replace(rx, "")
        var name = originalName!!
        // Commas become spaces; the lists exchanged over CH_CONNECTED_INFO are comma-separated.
        rx = Regex(",")
        name = rx.replace(name, " ")
        name = trimName(name)
        baseName = name + " " + suffix
        // Starts unlocked with flag "0"; updateAdapterName switches the last digit later.
        adapter.name = baseName + "0"
    }

    /**
     * Runs once per attach cycle. It listens for adapter and location changes, renames the
     * adapter, opens the GATT server with gattCallback and publishes one primary service. The
     * service is added last, and its result arrives asynchronously in onServiceAdded.
     */
    private fun initService() {
        Log.i(TAG, "initService")

        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        context!!.registerReceiver(stateReceiver, filter)

        bluetoothManager = context!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager!!.adapter
        // The name is set before advertising can start, since the advertisement carries only the
        // device name.
        setupAdapterName(bluetoothAdapter)

        advertiser = bluetoothAdapter?.bluetoothLeAdvertiser
        // All server events from here on go to gattCallback.
        gattServer = bluetoothManager?.openGattServer(context, gattCallback)

        val gattService = BluetoothGattService(BTDefs.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_CONNECT_PARENT_ID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))

        // Notify characteristics carry a CH_DISCRIPTOR descriptor that centrals can read and
        // write; such writes reach onDescriptorWriteRequest.
        val contact = BluetoothGattCharacteristic(BTDefs.CH_CONNECT_RESPONCE, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        contact.addDescriptor(BluetoothGattDescriptor(BTDefs.CH_DISCRIPTOR, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        gattService.addCharacteristic(contact)

        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_FUNCTION_VERSION, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_FUNCTION_VERSION_RESULT, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_LIFE_CHECK, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_CONNECTED_INFO, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))

        val disconnect = BluetoothGattCharacteristic(BTDefs.CH_DISCONNECT_REQUEST, BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
        disconnect.addDescriptor(BluetoothGattDescriptor(BTDefs.CH_DISCRIPTOR, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        gattService.addCharacteristic(disconnect)
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_NEXT_PAGE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))

        // This local is the characteristic, not the ready field.
        val ready = BluetoothGattCharacteristic(BTDefs.CH_TRANSITION_READY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        ready.addDescriptor(BluetoothGattDescriptor(BTDefs.CH_DISCRIPTOR, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        gattService.addCharacteristic(ready)

        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_BACK_PAGE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_SELECTED_LAYOUT, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_SELECTED_LAYOUT_COMPLETE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))

        val lock = BluetoothGattCharacteristic(BTDefs.CH_LOCK_REQUEST, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        lock.addDescriptor(BluetoothGattDescriptor(BTDefs.CH_DISCRIPTOR, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        gattService.addCharacteristic(lock)

        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_LOCK_RESPONCE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))

        val unlock = BluetoothGattCharacteristic(BTDefs.CH_UNLOCK_REQUEST, BluetoothGattCharacteristic.PROPERTY_NOTIFY , BluetoothGattCharacteristic.PERMISSION_READ)
        unlock.addDescriptor(BluetoothGattDescriptor(BTDefs.CH_DISCRIPTOR, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        gattService.addCharacteristic(unlock)

        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_UNLOCK_RESPONCE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_FRAME_EDIT_STATE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_SEND_IMAGE_INFO_TO_CHILD, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_SEND_IMAGE_DATA_TO_CHILD, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_SEND_IMAGE_COMPLETE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.instance.uuid510623, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_PRINTLINE_MODE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_FUN_MODE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_PRINT_START, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))

        // Writing this characteristic's descriptor triggers the delayed "response" notification in
        // onDescriptorWriteRequest; sendImageInfo also notifies on it.
        val imageSent = BluetoothGattCharacteristic(BTDefs.CH_SEND_IMAGE_INFO_TO_PARENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        imageSent.addDescriptor(BluetoothGattDescriptor(BTDefs.CH_DISCRIPTOR, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        gattService.addCharacteristic(imageSent)

        // Read-only. Each read pulls a fresh value from the listener through
        // readSendImageDataToParent.
        gattService.addCharacteristic(BluetoothGattCharacteristic(BTDefs.CH_SEND_IMAGE_DATA_TO_PARENT, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ))

        gattServer?.addService(gattService)
    }

    /**
     * The payload holds only the device name, so scanners learn the id suffix and lock flag from
     * the adapter name set by setupAdapterName and updateAdapterName.
     */
    private fun buildAdvertiseData(): AdvertiseData {
        val builder = AdvertiseData.Builder()
        builder.setIncludeDeviceName(true)
        return builder.build()
    }

    /**
     * Connectable so centrals can open the GATT server. A timeout of 0 means no time limit, so
     * advertising runs until stopAdvertising.
     */
    private fun buildAdvertiseSettings(): AdvertiseSettings {
        val builder = AdvertiseSettings.Builder()
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW)
        builder.setConnectable(true)
        builder.setTimeout(0)
        return builder.build()
    }

    /**
     * Sets the characteristic value as a string and notifies only the connected parent. With no
     * parent, nothing is sent and the listener's onDisconnected is called instead.
     */
    private fun notifyCharacteristic(uuid: UUID, value: String, confirm: Boolean) {
        val gattService = gattServer!!.getService(BTDefs.SERVICE_UUID)
        val send = gattService.getCharacteristic(uuid)
        send.setValue(value)
        if (connectedParent == null) {
            callbackRef!!.get()!!.onDisconnected()
        } else {
            gattServer!!.notifyCharacteristicChanged(connectedParent!!.device, send, false)
        }
    }

    @Synchronized
    private fun readFunctionVersion(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic) {
        Log.i(TAG, "onReadRequestFunctionVersion")
        // The reply is version, platform and payload size separated by commas, e.g.
        // "3,Android,182" after an MTU of 185. The parent answers through
        // CH_FUNCTION_VERSION_RESULT.
        val version = "${LayoutLoader.INSTANCE.version},Android,${mtu}"
        val value = version.toByteArray(Charset.forName("UTF-8"))
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
    }

    /**
     * Liveness probe: it always answers a single byte 1.
     */
    private fun readLifeCheck(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic) {
        val value = byteArrayOf(1)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
    }

    private fun readSendImageDataToParent(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic) {
        // The listener decides the bytes for each read and receives mtu as the payload size to
        // fit.
        val value = callbackRef!!.get()!!.onRequestImageData(mtu)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
    }

    @Synchronized
    private fun writeConnectParentId(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        Log.i(TAG, "onWriteRequestConnectParentId")
        var id = String(value, Charset.forName("UTF-8"))
        // While a lock name is set, only a parent writing that exact id may proceed. With lock
        // "1234", a value of "5678" is refused with WRITE_NOT_PERMITTED and no state changes.
        if (connectLockName != null && connectLockName != id) {
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, null)
            return
        }

        // The first accepted writer becomes the parent. The same address writing again is
        // acknowledged without changes, and any other device is refused while a parent is held.
        if (connectedParent == null) {
            parentId = id
            connectedParent = ConnectedParent()
            connectedParent!!.device = device
            connectedParent!!.parentId = parentId
            connectedParent!!.address = device.address
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
        } else if (connectedParent!!.address == device.address) {
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
        } else {
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, null)
        }
    }

    @Synchronized
    private fun writeConnectedInfo(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val info = String(value, Charset.forName("UTF-8"))
        Log.i(TAG, "onWriteRequestConnectedInfo: $info")

        // Each entry is a name followed by a four-digit id.
        val tokens = Regex(",").split(info, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        val lines = ArrayList<Contact>()
        var lineNumber: Int = 1
        // Example with suffix "0042" and parentId "1234": "Tab0042,Desk1234,x," yields "1：Tab"
        // plus the "you" string and "2：Desk" plus the "other" string. "x" is shorter than four
        // characters and is skipped without taking a number; the trailing empty token is dropped
        // by the split.
        for (token in tokens) {
            if (token.length < 4) {
                continue
            }
            val id = token.substring(token.length - 4, token.length)
            val tempName = token.substring(0, token.length - 4)
            val contact = Contact()
            // The own id is checked first, so an id equal to both suffix and parentId is labelled
            // as this device. Numbers start at 1 and are joined to the name with a full-width
            // colon.
            if (id == suffix) {
                contact.displayName = "$lineNumber：$tempName" + context!!.getResources().getString(StringRes.you)
                contact.sender = Contact.Sender.YOU
            } else if (id == parentId) {
                contact.displayName = "$lineNumber：$tempName" + context!!.getResources().getString(StringRes.other)
                contact.sender = Contact.Sender.OTHER
            } else {
                contact.displayName = "$lineNumber：$tempName"
                contact.sender = Contact.Sender.OTHER
            }
            lines.add(contact)
            lineNumber++
        }
        // The listener gets the list before the write is acknowledged.
        callbackRef!!.get()!!.onConnectedInfos(lines)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeFrameEditState(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        var info = String(value, Charset.forName("UTF-8"))

        // Every token must be a number known to SessionMode.LOOKUP; one bad token fails the whole
        // write and the listener is not called. An empty value yields an empty list, which is
        // still reported and acknowledged.
        val tokens = Regex(",").split(info, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        val modes = ArrayList<SessionMode>()
        for (token in tokens) {
            val mode = token.toIntOrNull()?.let { SessionMode.LOOKUP.fromValue(it) }
            if (mode == null) {
                gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
                return
            }
            modes.add(mode)
        }
        callbackRef!!.get()!!.onSendStatusesUpdated(modes)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeFunMode(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val funMode = String(value, Charset.forName("UTF-8"))
        // Only the exact text "1" turns the mode on; any other value, including "true", turns it
        // off.
        callbackRef!!.get()!!.onFunModeChanged(funMode == "1")
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    @Synchronized
    private fun writeFunctionVersionResult(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val result = String(value, Charset.forName("UTF-8"))
        // Outcome of the parent's comparison with readFunctionVersion's value. "low" and "high"
        // refuse the write, report the mismatch as a failed connection and notify a disconnect
        // request to the parent. "equal" marks the versions as matching and reports the connection
        // as established.
        if (result == "low") {
            Log.i(TAG, "onWriteRequestFunctionVersionResult: version=low")
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, null)
            callbackRef!!.get()!!.onConnectFailed(ProtocolConstants.VERSION_LOW, 0)
            sendDisconnectRequest()
        } else if (result == "equal") {
            Log.i(TAG, "onWriteRequestFunctionVersionResult: version=equal")
            functionEqual = true
            callbackRef!!.get()!!.onConnected()
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
        } else if (result == "high") {
            Log.i(TAG, "onWriteRequestFunctionVersionResult: version=high")
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, null)
            callbackRef!!.get()!!.onConnectFailed(ProtocolConstants.VERSION_HIGH, 0)
            sendDisconnectRequest()
        }
    }

    private fun writeLockResponse(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val result = String(value, Charset.forName("UTF-8"))
        // Only the exact text "true" counts as granted.
        callbackRef!!.get()!!.onImagePickRequested(result == "true")
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeNextPage(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        // The value is ignored; any write means a move to layout selection.
        callbackRef!!.get()!!.onLayoutSelect()
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeBackPage(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val target = String(value, Charset.forName("UTF-8"))
        // The text must parse as an integer known to BackNavigationTarget.LOOKUP; otherwise the
        // write fails and the listener is not told.
        val navigationTarget = target.toIntOrNull()?.let { BackNavigationTarget.LOOKUP.fromValue(it) }
        if (navigationTarget == null) {
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
            return
        }
        callbackRef!!.get()!!.onPrevPage(navigationTarget)
        gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writePrintlineMode(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val mode = String(value, Charset.forName("UTF-8"))
        // As in writeFunMode, only "1" means visible.
        callbackRef!!.get()!!.onFrameVisibilityChanged(mode == "1")
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writePrintStart(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        // Any write starts printing; the value is ignored.
        callbackRef!!.get()!!.onPrintStart()
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeSelectedLayout(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        // Plain integer text only. A value such as " 3" or "3a" makes toIntOrNull return null and
        // the write fail.
        val id = String(value, Charset.forName("UTF-8")).toIntOrNull()
        if (id == null) {
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
            return
        }
        callbackRef!!.get()!!.onLayoutIndexChanged(id)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    /**
     * Same parsing as writeSelectedLayout, but reports the final choice through onLayoutSelected
     * rather than a change of index.
     */
    private fun writeSelectedLayoutComplete(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val id = String(value, Charset.forName("UTF-8")).toIntOrNull()
        if (id == null) {
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
            return
        }
        callbackRef!!.get()!!.onLayoutSelected(id)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeSendImageComplete(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        // The value is a screen index as decimal text; non-numeric text fails the write.
        val screenIndex = String(value, Charset.forName("UTF-8")).toIntOrNull()
        if (screenIndex == null) {
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
            return
        }
        callbackRef!!.get()!!.onImageComplete(screenIndex)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeSendImageDataToChild(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        // The raw bytes are handed over as they arrive, without decoding.
        callbackRef!!.get()!!.onImageData(value)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeSendImageInfoToChild(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val str = String(value, Charset.forName("UTF-8"))
        // Expects "width,height": e.g. "640,480" gives 640 and 480. Fields after the second are
        // ignored, and a missing or non-numeric field fails the write.
        val list = Regex(",").split(str, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        val width = list.getOrNull(0)?.toIntOrNull()
        val height = list.getOrNull(1)?.toIntOrNull()
        if (width == null || height == null) {
            gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
            return
        }
        callbackRef!!.get()!!.onImageInfo(width, height)
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    private fun writeUnlockResponse(device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray) {
        val result = String(value, Charset.forName("UTF-8"))
        // Only "true" counts as success.
        callbackRef!!.get()!!.onUnlockResponse(result == "true")
        gattServer!!.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
    }

    /**
     * Reverses attach. The name is reset while bluetoothAdapter is still set, the receiver is
     * removed, the original adapter name is restored, advertising stops and the server closes.
     * Clearing context last lets the next attach run initService again.
     */
    fun close() {
        Log.i(TAG, "clear")
        updateAdapterName(null)
        context?.unregisterReceiver(stateReceiver)
        // Overrides the flagged name written just above with the name from before
        // setupAdapterName.
        bluetoothAdapter?.name = originalName
        stopAdvertising()
        advertiser?.let { advertiser = null }
        gattServer?.let {
            it.clearServices()
            it.close()
            gattServer = null
        }

        functionEqual = false
        connectedParent = null
        bluetoothAdapter = null
        bluetoothManager = null
        context = null
    }

    /**
     * Targets the given device rather than connectedParent, so it works before any parent id has
     * been written. Does nothing once close has cleared the server.
     */
    fun notifyResponse(device: BluetoothDevice) {
        gattServer?.let {
            val gattService = it.getService(BTDefs.SERVICE_UUID)
            val send = gattService.getCharacteristic(BTDefs.CH_CONNECT_RESPONCE)
            send.setValue("response")
            gattServer!!.notifyCharacteristicChanged(device, send, false)
        }
    }
    
    fun sendImageInfo(width: Int, height: Int) {
        // Same "width,height" text that writeSendImageInfoToChild parses on the receiving side,
        // e.g. 640 and 480 give "640,480".
        val info = String.format("%d,%d", width, height)
        notifyCharacteristic(BTDefs.CH_SEND_IMAGE_INFO_TO_PARENT, info, false)
    }

    /**
     * A non-null lockName flags the advertised name with "1" and restricts writeConnectParentId to
     * that id; null restores "0" and accepts any id. Requires the adapter set up by attach.
     */
    fun updateAdapterName(lockName: String?) {
        connectLockName = lockName
        if (lockName == null) {
            bluetoothAdapter!!.name = baseName + "0"
        } else {
            bluetoothAdapter!!.name = baseName + "1"
        }
    }

    @Synchronized
    fun startAdvertising() {
        advertiser?.let {
            if (!advertising) {
                advertising = true
                it.startAdvertising(buildAdvertiseSettings(), buildAdvertiseData(), advertiseCallback)
            }
        }
    }

    @Synchronized
    fun stopAdvertising() {
        // Clears the connect lock in every case, even when not advertising or when no advertiser
        // exists. The adapter name flag is not changed here.
        connectLockName = null
        advertiser?.let {
            if (advertising) {
                advertising = false
                Log.i(TAG, "stopAdvertise")
                it.stopAdvertising(advertiseCallback)
            }
        }
    }

    /**
     * Reflects the last start or stop request, not a platform confirmation.
     */
    fun isAdvertising(): Boolean {
        return advertising
    }

    /** A parent has written its id and not disconnected since. */
    fun isConnected(): Boolean = connectedParent != null

    fun isFunctionEqual(): Boolean {
        return functionEqual
    }

    /**
     * Also sent by writeFunctionVersionResult on a version mismatch. With no parent, the listener
     * gets onDisconnected instead.
     */
    fun sendDisconnectRequest() {
        notifyCharacteristic(BTDefs.CH_DISCONNECT_REQUEST, "disconnect", false)
    }

    /**
     * The lock id goes as decimal text, e.g. 7 as "7". The parent's answer comes back as a write
     * to CH_LOCK_RESPONCE, handled by writeLockResponse.
     */
    fun sendLockRequest(lockId: Int) {
        notifyCharacteristic(BTDefs.CH_LOCK_REQUEST, lockId.toString(), false)
}

    /**
     * Fixed text "ready" on CH_TRANSITION_READY; like the other send methods, it reaches only the
     * connected parent.
     */
    fun sendTransitionReady() {
        notifyCharacteristic(BTDefs.CH_TRANSITION_READY, "ready", false)
    }

    /**
     * Counterpart of sendLockRequest; the answer arrives through writeUnlockResponse.
     */
    fun sendUnlockRequest(lockId: Int) {
        notifyCharacteristic(BTDefs.CH_UNLOCK_REQUEST, lockId.toString(), false)
    }
}
