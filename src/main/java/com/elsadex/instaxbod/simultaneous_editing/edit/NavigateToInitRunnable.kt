/*
 * Leaves an editing session and returns to the init screen. It hides the progress view and closes
 * the connection manager before starting that activity.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import android.content.Intent
import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity

class NavigateToInitRunnable(private val listener: ChildSessionListener) : Runnable {
  override fun run() {
    val activity = listener.activity
    activity.progressView!!.hide()
    val connectionManager = activity.connectionManager!!
    connectionManager.close()

    val initIntent = Intent(activity, InitSimultaneousEditingActivity::class.java)
    // With CLEAR_TOP plus SINGLE_TOP, a running init instance is reused, and the activities above
    // it are removed instead of a new copy being stacked.
    initIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    initIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    activity.startActivity(initIntent)
  }
}
