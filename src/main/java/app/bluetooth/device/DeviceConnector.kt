/*
 * Runs Bluetooth discovery, pairing and connection for devices whose names fit the configured
 * PrinterModel, and reports progress to a ScanListener. The receiver registered in init turns
 * system broadcasts for discovery, found devices, bonding and adapter state into changes of the
 * shared flags (discovering, connecting, pairing, autoConnect) and of foundDevices, and it can
 * start connect. connect hands bonded devices to BluetoothConnector and bonds unbonded ones first.
 * The connector answers through onConnected, onMessage and onDisconnected. Discovery and
 * connection retry counters start at retryLimit and are reset whenever an attempt ends.
 */
package app.bluetooth.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.bluetooth.BluetoothConnector
import app.bluetooth.ConnectionCallback
import app.log.LogHub
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

internal class DeviceConnector(private val context: Context, private val deviceType: PrinterModel) : ConnectionCallback {
     /**
      * Stays null until setListener is called, and every notification is skipped while it is null.
      */
     private var callback: ScanListener? = null
    private var connector: BluetoothConnector
    /**
     * Set when the ACTION_DISCOVERY_STARTED broadcast arrives. While it is true, each finished
     * discovery is restarted until discoveryRetries runs out.
     */
    private var discovering = false
    private var connecting = false
    private var autoConnect = false

    private var foundDevices = ArrayList<BluetoothDevice>()
    private var socket: BluetoothConnection? = null
    private var device: BluetoothDevice? = null
    /**
     * Address that auto connect is waiting to see in a scan. It is cleared on a match, on
     * connection, on disconnection or on an error.
     */
    private var pendingAddress: String? = null
    private var pairing = false
    private val tag = "BtcConnectionService,"
    private val retryLimit = 3
    /**
     * Counts discovery runs. With retryLimit 3, startScan sets it to 2 and each finish restarts
     * discovery, taking it to 1 and then 0. The third finish stops, so one scan gives three
     * discovery runs.
     */
    private var discoveryRetries = retryLimit
    /**
     * Decremented only by connect on a bonded device. onMessage retries while it is above zero.
     */
    private var connectRetries = retryLimit
    /**
     * Set by deferConnect during a connection attempt and consumed by the next connect call.
     */
    private var reconnectPending = false


    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogHub.instance.logInfo("$tag BroadcastReceiver action: ${intent?.action}")
            when (intent?.action) {
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    discovering = true
                    callback?.onScanStarted()
                }


                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    // stopScan sets discoveryRetries to 0, so a cancelled discovery ends here and
                    // is not restarted.
                    if (discovering) {  // restart discovery until the retries are used up
                        if (discoveryRetries <= 0) {
                            discovering = false
                            discoveryRetries = retryLimit
                            callback?.onScanStopped()
                            // Auto connect is still waiting for its address, so a new three-run
                            // cycle begins with the counter reset. Searching continues until the
                            // device is found or autoConnect is cleared.
                            if (pendingAddress != null && autoConnect) {
                                startScan()
                            }
                        } else {
                            startScan()
                        }
                    } else {
                        discovering = false
                        discoveryRetries = retryLimit
                        callback?.onScanStopped()
                    }
                }
                BluetoothDevice.ACTION_FOUND -> {
                    val device =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    device?.let {
                        // Only matching devices are listed, and contains skips duplicates. The
                        // auto-connect check still runs for a device that is already listed.
                        if (matchesDeviceType(it)) {
                            if (!foundDevices.contains(it)) {
                                foundDevices.add(it)
                                callback?.onDevicesListUpdated()
                            }
                            // connect if this is the device auto connect is waiting for
                            if (pendingAddress != null && pendingAddress == it.address && autoConnect) {
                                // Cleared before connecting so that later ACTION_FOUND broadcasts
                                // for the same device cannot start a second connect.
                                pendingAddress = null
                                stopScan()
                                connect(it)
                            }
                        }
                    }
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Reads the adapter's current state rather than the state carried in the
                    // intent.
                    if (adapter.isEnabled) {
                        LogHub.instance.logInfo("$tag Bluetooth state changed: enabled")
                        callback?.onEnabled()
                    } else {
                        LogHub.instance.logInfo("$tag Bluetooth state changed: disabled")
                        callback?.onDisabled()
                    }
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    device?.let {
                        LogHub.instance.logInfo("$tag Bluetooth device bond state changed: ${device.bondState}, ${device.address}")
                        // Only a transition to bonded acts here. Clearing pairing stops the 15
                        // second timeout in connect from acting, and the connect happens only if
                        // this is the device that connect stored.
                        if (device.bondState == BluetoothDevice.BOND_BONDED) {
                            pairing = false
                            this@DeviceConnector.device?.let { currentDevice ->
                                if (currentDevice.address.equals(device.address)) {
                                    stopScan()
                                    connect(it)
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    init {
        // Register for Bluetooth adapter and device broadcasts
        context.registerReceiver(receiver, IntentFilter((BluetoothAdapter.ACTION_STATE_CHANGED)))
        context.registerReceiver(receiver, IntentFilter((BluetoothAdapter.ACTION_DISCOVERY_STARTED)))
        context.registerReceiver(receiver, IntentFilter((BluetoothAdapter.ACTION_DISCOVERY_FINISHED)))
        context.registerReceiver(receiver, IntentFilter((BluetoothDevice.ACTION_FOUND)))
        context.registerReceiver(receiver, IntentFilter((BluetoothDevice.ACTION_BOND_STATE_CHANGED)))
        // The connector reports back to this object through the ConnectionCallback methods.
        connector  = BluetoothConnector(context, this)
    }

    /**
     * Resets the connection state so that a later connect starts with full retries, then reports
     * the error through onScanError.
     */
    private fun handleConnectionError(error: ErrorCode) {
        LogHub.instance.logInfo("$tag connection error : $error")
        connecting = false
        connectRetries = retryLimit
        pendingAddress = null
        device = null
        callback?.onScanError(error)
    }


    /**
     * A device with no name never matches. PrinterModel.NONE skips the block and accepts any named
     * device. Any other model needs the name to contain both the fixed prefix and "android",
     * ignoring case, and then its own model substring. For example, under BOD_AND_BO23 a name
     * containing "weldevik-4" and "android" matches, but the same name without "android" does not.
     */
    private fun matchesDeviceType(device: BluetoothDevice): Boolean {
        val deviceName = device.name

        if (deviceName == null) {
            return false
        }
        if (deviceType != PrinterModel.NONE) {
            val deviceNameFilter = NameContainsFilter(deviceName)

            if (deviceNameFilter.containsIgnoreCase("weldevik") && deviceNameFilter.containsIgnoreCase("android")) {
                return when (deviceType) {
                    // This arm only keeps the when exhaustive, because NONE never enters this
                    // block.
                    PrinterModel.NONE -> true
                    PrinterModel.BOD -> deviceNameFilter.containsIgnoreCase("weldevik-1") || deviceNameFilter.containsIgnoreCase("weldevik-0")
                    PrinterModel.WIDE -> deviceNameFilter.containsIgnoreCase("weldevik-2")
                    PrinterModel.BO19 -> deviceNameFilter.containsIgnoreCase("weldevik-3") || deviceNameFilter.containsIgnoreCase("weldevik-cn-3")
                    PrinterModel.BO23 -> deviceNameFilter.containsIgnoreCase("weldevik-4")
                    PrinterModel.BO17 -> deviceNameFilter.containsIgnoreCase("weldevik-5")
                    PrinterModel.BOD_AND_BO23 -> deviceNameFilter.containsIgnoreCase("weldevik-1") || deviceNameFilter.containsIgnoreCase("weldevik-0") || deviceNameFilter.containsIgnoreCase(
                        "weldevik-4"
                    )

                    // The two DM1 models are told apart only by whether "cn" appears anywhere in
                    // the name, ignoring case.
                    PrinterModel.DM1_GLOBAL -> deviceNameFilter.containsIgnoreCase("cn").not()
                    PrinterModel.DM1_CHINA -> deviceNameFilter.containsIgnoreCase("cn")
                }
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Called by the connector and by disconnect. It resets the same state as handleConnectionError
     * but leaves autoConnect unchanged.
     */
    override fun onDisconnected() {
        LogHub.instance.logInfo("$tag disconnected")
        connecting = false
        connectRetries = retryLimit
        pendingAddress = null
        device = null
        callback?.onDisconnected()
    }

    /**
     * Unbonds every bonded, matching device except the two given addresses, using reflective
     * removeBond. A null argument matches no address, so it protects nothing.
     */
    fun removeOtherBonds(preferredAddress: String?, connectedAddress: String?) {
        val paredDevices = getPairedDevices()
        for (pairedDevice in paredDevices) {
            if (pairedDevice.address != preferredAddress && pairedDevice.address != connectedAddress && pairedDevice.bondState == BluetoothDevice.BOND_BONDED) {
                try {
                    val m: Method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("removeBond")
                    val returnValue = m.invoke(pairedDevice) as Boolean
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
        }

    }

    fun setListener(callback: ScanListener) {
        this.callback = callback
    }

    /**
     * If discovery is already running, no started broadcast will follow, so the start is reported
     * directly and the counter is set as if this call had used one run. Otherwise the
     * ACTION_DISCOVERY_STARTED broadcast sets discovering.
     */
    fun startScan() {
        if (adapter.isDiscovering) {
            discoveryRetries = retryLimit-1
            callback?.onScanStarted()
        } else {
            discoveryRetries--
            val started = adapter.startDiscovery()
            System.out.print(started)
         }
    }


     /**
      * While a connection attempt is running, the reset is postponed to the next connect call.
      * Otherwise the listener is told immediately.
      */
     fun deferConnect() {
         if(connecting){
             reconnectPending = true
         }else{
             callback?.onConnectionReset()
         }
    }


    /**
     * Setting the counter to 0 makes the coming DISCOVERY_FINISHED broadcast take the stop path.
     * When discovery is not running, no broadcast will come, so the stop is reported here.
     */
    fun stopScan() {
        if (adapter.isDiscovering) {
            discoveryRetries = 0
            adapter.cancelDiscovery()
        }else{
            discovering = false
            callback?.onScanStopped()
        }
     }

    override fun onStart() {
      }

    /**
     * An existing BluetoothConnection is handed the new socket, so the listener gets the same
     * wrapper instance across connections.
     */
    override fun onConnected(device: BluetoothDevice, bluetoothSocket: BluetoothSocket) {
        LogHub.instance.logInfo("$tag connected to device : ${device.address}")
        pendingAddress = null
        this.device = null
        connectRetries = retryLimit
        if (socket == null) {
            socket = BluetoothConnection(bluetoothSocket)
        } else {
            socket?.connect(bluetoothSocket)
        }
        connecting = false
        socket?.let { callback?.onDeviceConnected(device, it) }
    }

    /**
     * Receives a failed connection attempt. With retryLimit 3, the first connect leaves 2 and the
     * first failure retries, leaving 1. On the next failure, when not auto-connecting, the bond is
     * removed before connect is called again, so that call may take the pairing path. When no
     * retries remain or no device is stored, the error is reported.
     */
    override fun onMessage(error: ErrorCode) {
        if (connectRetries > 0 && device != null) {

            if (connectRetries == 1) { // before the last retry
                if (!autoConnect) {
                    LogHub.instance.logInfo("$tag remove pairing : ${device?.address}")
                    val m: Method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("removeBond")
                    val returnValue = device?.let { m.invoke(it) as Boolean }
                }
            }
            LogHub.instance.logInfo("$tag retry connection : ${device?.address}")
             device?.let {
                 connect(it)
             }
        } else {
            handleConnectionError(error)
        }
    }

    /**
     * A paired, matching device is connected at once. Otherwise the address is kept, and
     * ACTION_FOUND connects to it when a scan sees it.
     */
    fun autoConnect(address: String) {
        autoConnect = true
        var knownDevice = getPairedDevices().find {
            it.address == address
        }

        if (knownDevice != null) {
            LogHub.instance.logInfo("$tag auto connect connecting: $address")
            connect(knownDevice)
        } else {
            LogHub.instance.logInfo("$tag auto connect device not paired: $address")
            pendingAddress = address
            startScan()
        }
    }

    /**
     * Fills the list with paired, matching devices before discovery adds any new ones.
     */
    fun prepareScan(){
        foundDevices.clear()
        foundDevices.addAll(getPairedDevices())
        callback?.onDevicesListUpdated()
    }

    // connect to device
    @Synchronized
    fun connect(device: BluetoothDevice) {
        // Applies a reset requested by deferConnect, so this attempt starts with full retries.
        if(reconnectPending){
            reconnectPending = false
            connecting = false
            connectRetries = retryLimit
            callback?.onConnectionReset()
        }
        // Discovery is cancelled before connecting.
        stopScan()
        this@DeviceConnector.device = device
        // Only bonded devices use up a connection retry. The result comes back through onConnected
        // or onMessage.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            // connect
            connectRetries--
            connecting = true
            LogHub.instance.logInfo("$tag Connecting to device: ${device.address}")
            connector.connect(device)
        } else {
            // bond and connect
            pairing = true
            // Bonding is posted to the main looper. After 15 seconds, if no bond broadcast has
            // cleared pairing, the device connects when it is bonded by then, and otherwise fails
            // with REQUESTED_DEVICE_NOT_PAIRED.
            Handler(Looper.getMainLooper()).post {
                LogHub.instance.logInfo("$tag Pairing to device: ${device.address}")
                val m: Method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond")
                val returnValue = m.invoke(device) as Boolean
                val pairingTimeOut = 15000L
                Handler(Looper.getMainLooper()).postDelayed({
                    if (pairing) {
                        LogHub.instance.logInfo("$tag Pairing time out: ${device.address}")
                        if (device.bondState == BluetoothDevice.BOND_BONDED) {
                            pairing = false
                            connect(device)
                        } else {
                            handleConnectionError(ErrorCode.REQUESTED_DEVICE_NOT_PAIRED)
                        }
                    }
                }, pairingTimeOut)
            }
        }
    }

    /**
     * autoConnect is cleared first so no scan restarts afterwards. onDisconnected resets the state
     * and notifies the listener whether or not a socket existed.
     */
    fun disconnect() {
        LogHub.instance.logInfo("$tag disconnecting")
        autoConnect = false
        if (socket != null) {
            socket?.disconnect()
            onDisconnected()
        } else {
            onDisconnected()
        }
    }

    /**
     * When Bluetooth is off, onEnabled arrives later through the ACTION_STATE_CHANGED broadcast.
     * When it is already on, onEnabled is reported here.
     */
    fun enableBluetooth() {
        if (!adapter.isEnabled) {
            adapter.enable()
        } else {
            callback?.onEnabled()
        }
    }

    fun getPairedDevices(): ArrayList<BluetoothDevice> {
        val paredDevices = adapter.bondedDevices.toList()
        val devices = ArrayList<BluetoothDevice>()
        paredDevices.forEach { device ->
            if (matchesDeviceType(device)) {
                devices.add(device)
            }
        }
        return devices
    }

    /**
     * Looks up the system adapter on every access.
     */
    val adapter: BluetoothAdapter
        get() {
            val btManager =
                context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            return btManager.adapter
        }


     fun isConnecting(): Boolean {
        return connecting
    }

    /**
     * Returns the internal list itself, so callers see later additions and clears.
     */
    fun getFoundDevices(): ArrayList<BluetoothDevice> {
        return foundDevices
    }

    fun isAutoConnect(): Boolean {
        return autoConnect
    }

    /**
     * Writes the same flag that autoConnect sets. False stops rescans for a pending address and
     * allows the bond removal in onMessage.
     */
    fun setAutoReconnect(autoConnect: Boolean) {
        this.autoConnect = autoConnect
    }

     /**
      * invoke casts its argument to String, so any other argument type throws a
      * ClassCastException.
      */
     private class NameContainsFilter(private val name: String) :(Any?) -> Boolean
    {

        fun containsIgnoreCase(identifier: String): Boolean {
            return name.contains(identifier, true)
        }

        override fun invoke(p1: Any?): Boolean {
           return  containsIgnoreCase(p1 as String)
        }

    }

}
