/*
 * Answers a device's lock request for one item. Under the activity's monitor it grants the lock
 * when the item is free or already held by that device. On success it marks the item as being
 * edited, disables back and print, and broadcasts every item's mode.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import app.ble.central.DeviceConnection
import app.editor.EditStatus
import ble.protocol.SessionMode

class StartEditingRunnable(private val listener: ChildSessionListener, private val device: DeviceConnection, private val index: Int) : Runnable {
  override fun run() {
    val activity = listener.activity
    var lock: Boolean
    synchronized(activity) {
      val edit = activity.editInfos[index]
      // Lock the item if nobody holds it or the same device already does
      lock = edit.name == null || edit.name == device.nickname
      if (lock) {
        edit.name = device.nickname
        edit.mode = SessionMode.EDITING
        activity.editAreaView!!.setEditStatusAt(index, EditStatus.OTHER_EDITING)
        activity.headerView!!.setBackButtonEnabled(false)
        activity.printButton!!.setEnabled(false)
      }
    }
    // The response goes out in both cases, so a refused device still receives false.
    activity.connectionManager!!.sendLockResponse(device, lock)
    if (lock) {
      val modes = activity.editInfos.map { si -> si.mode }
      activity.connectionManager!!.sendEditStatuses(modes)
    }
  }
}
