/*
 * Hides the activity's progress view and does nothing more.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

class StopSessionRunnable(private val listener: ChildSessionListener) : Runnable {
  override fun run() {
    listener.activity.progressView!!.hide()
  }
}
