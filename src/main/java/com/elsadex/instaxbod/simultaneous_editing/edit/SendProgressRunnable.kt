/*
 * Labels an item with the sending device's nickname while the item has no layers, and otherwise
 * does nothing.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import app.ble.central.DeviceConnection
import app.editor.EditItem

class SendProgressRunnable(private val item: EditItem, private val listener: ChildSessionListener, private val device: DeviceConnection, private val thumbnail: ByteArray) : Runnable {
  override fun run() {
    if (item.layers.size == 0) {
      // The progress is a float division, so rotation 3 and quality 6 give 0.5.
      listener.activity.editAreaView!!.setItemLabel(device.nickname!!, item.position, item.rotation.toFloat() / item.quality)
    }
  }
}
