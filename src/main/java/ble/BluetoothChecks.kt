package ble

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

/** The checks the party-print screens run before either role starts. */
object BluetoothChecks {
    private fun adapter(context: Context) =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    fun isBluetoothEnabled(context: Context): Boolean = adapter(context)?.isEnabled == true

    fun isGpsEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    /** The phone has Bluetooth LE, so it can scan for and connect to other phones. */
    fun isDeviceSupported(context: Context): Boolean =
        adapter(context) != null && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    /** The phone can advertise itself, which a child must do to be found. */
    fun isLocationReady(context: Context): Boolean = adapter(context)?.isMultipleAdvertisementSupported == true

    /** The role chooser's names for the same two checks. */
    fun isBluetoothSupported(context: Context): Boolean = isDeviceSupported(context)

    fun isPeripheralSupported(context: Context): Boolean = isLocationReady(context)
}
