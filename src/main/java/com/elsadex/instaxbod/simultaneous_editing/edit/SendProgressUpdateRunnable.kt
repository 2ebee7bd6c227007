/*
 * Relabels the edit-area entry indexed by the device's rssi with its nickname and a float progress
 * value.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import app.ble.central.DeviceConnection
import app.editor.EditItem

class SendProgressUpdateRunnable(private val listener: ChildSessionListener, private val device: DeviceConnection, private val item: EditItem) : Runnable {
  override fun run() {
    val editAreaView = listener.activity.editAreaView!!
    // For example, a retryCount of 2 and a width of 8 give 0.25.
    editAreaView.setItemLabel(device.nickname!!, device.rssi, device.retryCount.toFloat() / item.width)
  }
}
