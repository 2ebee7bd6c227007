/*
 * Flags one item as being sent by another device. It refreshes the back button, sets the item's
 * label according to its layer count, and then sets its status to OTHER_SENDING.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import app.ble.central.DeviceConnection
import app.editor.EditItem
import app.editor.EditStatus

class MarkOtherSendingRunnable(private val listener: ChildSessionListener, private val editItem: EditItem, private val device: DeviceConnection, private val index: Int) : Runnable {
  override fun run() {
    val activity = listener.activity
    activity.refreshBackButton()
    val editAreaView = activity.editAreaView!!
    // Show the sender's name only while the item has no layers
    if (editItem.layers.size == 0) {
      // The progress argument is 0f, so the sender's label starts at zero.
      editAreaView.setItemLabel(device.nickname!!, index, 0f)
    } else {
      editAreaView.setItemLabel(null, index, 0f)
    }
    editAreaView.setEditStatusAt(index, EditStatus.OTHER_SENDING)
  }
}
