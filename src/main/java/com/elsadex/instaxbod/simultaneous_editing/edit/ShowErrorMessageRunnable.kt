/*
 * Shows the message in a confirm dialog that is kept on the activity. Pressing OK closes the
 * connection manager and opens the description activity, reusing an existing instance through
 * CLEAR_TOP and SINGLE_TOP. The stored dialog is then cleared.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import android.content.Intent
import app.layout.ConfirmDialog
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity

class ShowErrorMessageRunnable(private val listener: ChildSessionListener, private val message: String) : Runnable {
  override fun run() {
    val activity = listener.activity
    activity.confirmDialog = ConfirmDialog.create(message, object : ConfirmDialog.ConfirmCallback {
      override fun onOk() {
        val connectionManager = activity.connectionManager!!
        connectionManager.close()
        val descriptionIntent = Intent(activity, DescriptionActivity::class.java)
        descriptionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        descriptionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(descriptionIntent)
        activity.confirmDialog = null
      }
    })
    // The dialog is shown with the tag "ok", and the activity's paused flag is passed along to the
    // show call.
    activity.confirmDialog!!.showTagged(activity.supportFragmentManager, "ok", activity.isPaused)
  }

}
