/*
 * Releases an item's edit lock. Under the activity's monitor it clears the holder name and resets
 * the mode to NORMAL, then confirms the unlock and broadcasts every item's mode.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import app.ble.central.DeviceConnection
import ble.protocol.SessionMode

class ResetEditStatusRunnable(private val listener: ChildSessionListener, private val index: Int, private val device: DeviceConnection) : Runnable {
  override fun run() {
    val activity = listener.activity
    synchronized(activity) {
      activity.editInfos[index].name = null
      activity.editInfos[index].mode = SessionMode.NORMAL
      activity.editAreaView!!.setPrevEditStatus(index)
    }
    // The unlock answer is always true, and no check precedes it.
    activity.connectionManager!!.sendUnlockResponse(device, true)
    val modes = activity.editInfos.map { si -> si.mode }
    activity.connectionManager!!.sendEditStatuses(modes)
    activity.refreshBackButton()
    activity.refreshPrintButton()
  }
}
