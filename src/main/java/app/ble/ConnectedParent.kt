package app.ble

import android.bluetooth.BluetoothDevice

/** The parent this child is linked to: its device, the id it wrote and its address. */
class ConnectedParent {
    var device: BluetoothDevice? = null
    var parentId: String? = null
    var address: String? = null
}
