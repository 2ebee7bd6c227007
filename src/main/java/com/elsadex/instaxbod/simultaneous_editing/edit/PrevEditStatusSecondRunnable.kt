/*
 * Repeats the same three steps as the first previous-status runnable: it restores the status in
 * the edit area, then refreshes the back and print buttons.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import app.ble.central.DeviceConnection

class PrevEditStatusSecondRunnable(private val editStatus: Int, private val listener: ChildSessionListener, private val device: DeviceConnection) : Runnable {
  override fun run() {
    listener.activity.editAreaView!!.setPrevEditStatus(editStatus)
    listener.activity.refreshBackButton()
    listener.activity.refreshPrintButton()
  }
}
