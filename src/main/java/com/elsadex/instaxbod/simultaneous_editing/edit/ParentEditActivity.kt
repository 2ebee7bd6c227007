/*
 * Runs the parent device's editing screen for a layout whose frames are shared with child devices
 * over Bluetooth. Each frame slot has one EditItem in editInfos, and each item's position equals
 * its list index. Selecting a slot claims it, sends every slot's mode to the children and opens
 * the image picker. The picked image is decoded and turned into JPEG bytes, which the send button
 * delivers to each connected child. Only one slot sends at a time, and finishChildSend closes a
 * slot once its last connection is done, then starts the next waiting slot. Printing becomes
 * possible once every slot is SENT or RECIEVED, and it caches the composed bitmaps before calling
 * startPrint.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.ble.central.BluetoothCentral
import app.ble.central.DeviceConnection
import app.connect.ActionButton
import app.connect.LoadingOverlayView
import app.editor.EditItem
import app.editor.EditLayoutView
import app.editor.EditStatus
import app.editor.PageTransform
import app.editor.PrintPageView
import app.editor.StrokeOverlayView
import app.editor.ToggleButtonView
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.MediaType
import app.layout.Analytics
import app.layout.AnalyticsKeys
import app.layout.ConfirmDialog
import app.layout.Layout2
import app.layout.LayoutLoader
import app.layout.SimultaneousEditingApp
import app.resources.LayoutResources
import app.resources.StringRes
import app.resources.ViewIds
import ble.protocol.ConnectionState
import ble.protocol.SessionMode

import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView
import com.elsadex.instaxbod.simultaneous_editing.edit_image.EditImageActivity

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity

/**
 * If the permission check fails, onCreate returns early and leaves connectionManager, layoutDef
 * and the views unassigned, so the callbacks below expect a complete onCreate.
 */
class ParentEditActivity : AppCompatActivity() {
    /**
     * The request codes tell onActivityResult whether a result came from the image picker or from
     * EditImageActivity.
     */
    companion object {
        /**
         * Also used as the log tag by PartialSendTask.
         */
        val TAG = "ParentEditActivity"

        private const val REQUEST_PICK_IMAGE = 1000
        private const val REQUEST_EDIT_IMAGE = 1001

        @Suppress("unused")
        private const val REQUEST_RESERVED = 1002
    }

    /**
     * Set when print is pressed, and cleared only if the confirmation is declined.
     */
    var printStarted = false
    /**
     * Assigned at the end of onCreate together with childSessionListener, after every view already
     * exists.
     */
    lateinit var connectionManager: BluetoothCentral

    /**
     * When non-null, onResume shows it through showDefault unless isWasShown reports that it was
     * already shown.
     */
    var confirmDialog: ConfirmDialog? = null
    /**
     * Set in onPause and cleared in onResume, and read from outside through isPaused.
     */
    var paused = false

    lateinit var handler: Handler

    /**
     * Every size below is a unit count multiplied by this factor; with a factor of 3.0, the
     * 25-unit switch height becomes 75 px.
     */
    private var density : Float = 0.toFloat()
    lateinit var headerView: HeaderView
    private lateinit var secondSwitch: ToggleButtonView
    private lateinit var funModeSwitch: ToggleButtonView
    private lateinit var editButton: ActionButton
    private lateinit var sendButton: ActionButton
    lateinit var printButton: ActionButton
    lateinit var progressView: LoadingOverlayView

    /**
     * Read from the launching intent (defaulting to 0), used as an index into loadLayouts, and
     * passed on to EditImageActivity and sendSelectedLayoutComplete.
     */
    private var layoutIndex: Int = 0
    lateinit var layoutDef: Layout2
    lateinit var editAreaView: PrintPageView
    /**
     * Filled once in onCreate with one item per frame item and never resized, so any slot index
     * from the edit area can be used directly.
     */
    val editInfos = ArrayList<EditItem>()
    /**
     * The slot the parent is currently editing, or -1 for none. The edit, send and activity-result
     * paths index editInfos with it, so they require a value of 0 or more.
     */
    private var selectedIndex = -1
    var waiting = false
    val pendingTasks = HashMap<String, EditItem>()
    /**
     * Keyed by child nickname and written only while holding the activity's monitor, the same lock
     * PartialSendTask takes before it removes entries.
     */
    val sendTimers = HashMap<String, Timer>()
    /**
     * Holds the chunk task for each child nickname, alongside the Timer stored in sendTimers under
     * the same key.
     */
    val sendTasks = HashMap<String, PartialSendTask>()

    /**
     * Both header actions ask for confirmation first, and a negative answer does nothing.
     */
    private val headerCallback = object : HeaderView.HeaderCallback {
        override fun onBackPressed() {
            // A positive answer only finishes this screen and leaves the Bluetooth connection
            // open.
            ConfirmDialog.FACTORY
                    .createWithNegative(resources.getString(StringRes.MSG_COMFILM_EDIT_DISCARD), object : ConfirmDialog.NegativeCallback {
                        override fun onPositive() {
                            Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.editDiscard())
                            finish()
                        }

                        override fun onNegative() {}
                    })
                    .show(supportFragmentManager, "confilm")
        }

        // Withdrawal closes the connection before returning to the start screen.
        override fun onTopPressed() {
            ConfirmDialog.FACTORY
                    .createWithNegative(resources.getString(StringRes.MSG_COMFILM_PARENT_WITHDRAWAL), object : ConfirmDialog.NegativeCallback {
                        override fun onPositive() {
                            Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.parentWithdrawal())

                            connectionManager.close()

                            val intent = Intent(this@ParentEditActivity, InitSimultaneousEditingActivity::class.java)
                            // CLEAR_TOP together with SINGLE_TOP brings back the existing
                            // InitSimultaneousEditingActivity and removes every screen above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                        }

                        override fun onNegative() {}
                    })
                    .show(supportFragmentManager, "confilm")
        }

    }

    /**
     * Handles taps on a slot of the edit area.
     */
    private val editAreaCallback = object : PrintPageView.SelectionListener {
        override fun onItemSelected(position: Int) {
            // The parent already holds a different slot. Taps are ignored while that slot is
            // SENDING; otherwise the parent must confirm discarding it before switching.
            if (selectedIndex >= 0 && selectedIndex != position) {
                if (editAreaView.getEditStatusAt(selectedIndex) == EditStatus.SENDING) return

                ConfirmDialog.FACTORY
                        .createWithNegative(resources.getString(StringRes.MSG_COMFILM_EDIT_DISCARD), object : ConfirmDialog.NegativeCallback {
                            override fun onPositive() {
                                // Discarding restores the slot's previous status, releases the
                                // claim, puts editedBitmap back to previewBitmap and redraws the
                                // sheet before broadcasting the new modes.
                                editAreaView.setPrevEditStatus(selectedIndex)
                                editInfos[selectedIndex].name = null
                                editInfos[selectedIndex].mode = SessionMode.NORMAL
                                editInfos[selectedIndex].editedBitmap = editInfos[selectedIndex].previewBitmap

                                editAreaView.setPrintImage(SimultaneousEditingApp.composePrintBitmap(editInfos, layoutDef.frameItems, null))

                                val s = ArrayList<SessionMode>()
                                for (i in editInfos) {
                                    s.add(i.mode)
                                }
                                connectionManager.sendEditStatuses(s)
                                // selectedIndex is cleared before re-entering, so the nested call
                                // skips the discard branch and goes straight to claiming the new
                                // slot.
                                selectedIndex = -1
                                selectEditInfo(position)
                            }

                            override fun onNegative() {}
                        })
                        .show(supportFragmentManager, "confilm")

                return
            }
            // The claim runs under the activity's monitor, so a slot is checked and taken as one
            // step.
            synchronized(this@ParentEditActivity) {
                // The slot can be claimed only when it is free (name is null) or already carries
                // this device's getRequestEditImage value. Tapping the slot already selected also
                // arrives here and opens the picker again.
                if (editInfos[position].name != null && editInfos[position].name != connectionManager.getRequestEditImage()) return

                selectedIndex = position
                editInfos[selectedIndex].name = connectionManager.getRequestEditImage()
                editInfos[selectedIndex].mode = SessionMode.EDITING

                // The status list holds one mode per slot in slot order, so index i always
                // describes editInfos[i].
                val s = ArrayList<SessionMode>()
                for (i in editInfos) {
                    s.add(i.mode)
                }
                connectionManager.sendEditStatuses(s)

                // The picker accepts images only, and shareCode becomes its cancel label when it
                // is non-null.
                val ruleConfig = ImagePickerActivityConfiguration()
                ruleConfig.mediaType = MediaType.IMAGE_ONLY
                // The picture comes back as a file (a copy in the cache), which the decoding below reads by its path.

                SimultaneousEditingApp.shareCode?.let {
                    ruleConfig.cancelLabel = it
                }

                // The result returns to onActivityResult with REQUEST_PICK_IMAGE.
                val intent = ImagePickerActivity.createIntent(this@ParentEditActivity, ruleConfig)
                startActivityForResult(intent, REQUEST_PICK_IMAGE)
            }
        }
    }

    /**
     * The edit button is enabled only after a picked image has finished decoding, so selectedIndex
     * points at a claimed slot here. The slot's current transform is passed along, and the result
     * returns as REQUEST_EDIT_IMAGE.
     */
    private val imageEditCallback = object: ActionButton.Callback {
        override fun onTrigger() {
            Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.imageEdit())
            val info = editInfos[selectedIndex]
            val intent = Intent(this@ParentEditActivity, EditImageActivity::class.java)
            intent.putExtra("layoutIndex", layoutIndex)
            intent.putExtra("selectIndex", selectedIndex)
            intent.putExtra("imageEditInfo", info.sourceType)
            startActivityForResult(intent, REQUEST_EDIT_IMAGE)
        }
    }

    /**
     * Starts delivering the selected slot's JPEG to the children and locks all three buttons until
     * the slot finishes.
     */
    private val sendCallback = object: ActionButton.Callback {
        override fun onTrigger() {
            Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.send())

            editButton.isEnabled = false
            printButton.isEnabled = false
            sendButton.isEnabled = false
            editAreaView.setEditStatusAt(selectedIndex, EditStatus.SENDING)

            val editedInfo = this@ParentEditActivity.editInfos[selectedIndex]
            // quality and rotation are both set to the byte count in width, so startPendingSends
            // later takes its quality == rotation branch for this slot. Clearing processedBytes
            // makes finishChildSend decode from data.
            editedInfo.uploaded = false
            editedInfo.quality = editedInfo.width
            editedInfo.processedBytes = null
            editedInfo.rotation = editedInfo.width

            run {
                // Appends every CONNECTED child to the slot's layers; with a null second argument
                // no child is excluded. Each of these connections must later be removed by
                // finishChildSend.
                collectConnectedChildren(editedInfo.layers, null)
                // Resets the slot's progress label to 0.
                editAreaView.setItemLabel(null, selectedIndex, 0f)
                // With no connected child, the slot is completed at once through finishChildSend,
                // which closes it when layers is empty.
                if (!connectionManager.hasConnectedChild()) {
                    finishChildSend(null, editedInfo)
                    return@run
                }

                // Only one slot sends at a time. If another slot is SENDING, this one is marked
                // WAIT and startPendingSends starts it after the current slot finishes.
                if (isAnySending()) {
                    editedInfo.sendStatus = EditItem.SendStatus.WAIT
                } else {
                    editedInfo.sendStatus = EditItem.SendStatus.SENDING
                    for (i in editedInfo.layers) {
                        // retryCount is reset because PartialSendTask uses it as the byte offset
                        // already delivered.
                        i.retryCount = 0
                        i.setAutoReconnect(false)
                        // rssi holds the slot index on each connection, and finishChildSend uses
                        // it to find the slot again through editInfos[info.rssi].
                        i.rssi = selectedIndex
                        connectionManager.sendImageInfo(i, selectedIndex, editedInfo.width)
                    }
                }
            }
        }
    }

    /**
     * Scans every slot and reports whether any has sendStatus SENDING; with no slots it returns
     * false.
     */
    fun isAnySending(): Boolean {
        for (info in editInfos){
            if(info.sendStatus == EditItem.SendStatus.SENDING) return true
        }
        return false
    }

    /**
     * Asks for confirmation, records the print settings, then caches the print bitmaps in the
     * background and starts printing.
     */
    private val printCallback = object: ActionButton.Callback {
        override fun onTrigger() {
            printStarted = true
            ConfirmDialog.FACTORY
                    .createWithNegative(resources.getString(StringRes.MSG_PRINT_START_FOR_PARENT), object : ConfirmDialog.NegativeCallback {
                        override fun onPositive() {
                            Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.print())
                            Analytics.trackContentDetail(AnalyticsKeys.printDetail(), AnalyticsKeys.layoutVersion(), LayoutLoader.INSTANCE.getVersion().toString())
                            Analytics.trackContentDetail(AnalyticsKeys.printDetail(), AnalyticsKeys.layoutId(), layoutDef.id!!)
                            Analytics.trackContentDetail(AnalyticsKeys.printDetail(), AnalyticsKeys.childCount(), connectionManager.activeCount.toString())
                            Analytics.trackContentDetail(AnalyticsKeys.printDetail(), AnalyticsKeys.printLines(), if (secondSwitch.status) "on" else "off")
                            Analytics.trackContentDetail(AnalyticsKeys.printDetail(), AnalyticsKeys.funMode(), if (funModeSwitch.status) "on" else "off")

                            // The frame count passed on is the number of active children plus one.
                            SimultaneousEditingApp.setSelectedFrame(
                                    if (connectionManager != null)
                                        connectionManager!!.activeCount + 1
                                    else
                                        null)
                            // Builds the launch token by replacing "Pattern" in the layout id. For
                            // example, "Pattern5" has 8 characters, so it gets the prefix layout_0
                            // and becomes "layout_05"; "Pattern12" has 9 characters and becomes
                            // "layout_12".
                            val layoutPrefix = if (layoutDef.id.toString().length <= 8) "layout_0" else "layout_"
                            SimultaneousEditingApp.setLaunchToken(
                                    layoutDef.id?.replace("Pattern", layoutPrefix))
                            SimultaneousEditingApp.setFrameIndex(layoutDef.frameNum)
                            SimultaneousEditingApp.setSendingEnabled(secondSwitch.status)
                            SimultaneousEditingApp.setSelectionMode(funModeSwitch.status)

                            // The overlay is shown here, and nothing in this task hides it.
                            progressView.show()

                            object : AsyncTask<Void, Void, Boolean>() {
                                override fun doInBackground(vararg params: Void?): Boolean? {
                                    // With print lines on, the sheet is composed with a
                                    // StrokeOverlayView drawing layoutDef.printLines at scale 1.0.
                                    // With them off, the edit area's current printImage is cached
                                    // as it is. Fun mode also renders a preview sheet with the
                                    // same overlay choice.
                                    if (secondSwitch.status) {
                                        val strokeOverlay = StrokeOverlayView(this@ParentEditActivity)
                                        strokeOverlay.setLines(layoutDef.printLines, 1.0f)

                                        SimultaneousEditingApp.setCachedBitmap(
                                                SimultaneousEditingApp.composePrintBitmap(
                                                        editInfos,
                                                        layoutDef.frameItems,
                                                        strokeOverlay))

                                        if (funModeSwitch.status) {
                                            SimultaneousEditingApp.setPreviewBitmap(
                                                    SimultaneousEditingApp.renderPrintSheet(
                                                            this@ParentEditActivity, editInfos, layoutDef.frameItems, strokeOverlay))
                                        }

                                    }
                                    else {
                                        SimultaneousEditingApp.setCachedBitmap(editAreaView.printImage)

                                        if (funModeSwitch.status) {
                                            SimultaneousEditingApp.setPreviewBitmap(
                                                    SimultaneousEditingApp.renderPrintSheet(
                                                            this@ParentEditActivity, editInfos, layoutDef.frameItems, null))
                                        }
                                    }

                                    // The bitmaps are stored and the app is marked initialized
                                    // before startPrint is called.
                                    SimultaneousEditingApp.setInitialized(true)

                                    connectionManager!!.startPrint()

                                    return true

                                }
                            }.execute()
                        }

                        override fun onNegative() {
                            printStarted = false
                        }
                    })
                    .show(supportFragmentManager, "confilm")
        }
    }

    /**
     * Called with the connection that finished (editInfo is ignored) or with null and the slot
     * itself. One of them must be non-null, or the !! below throws. A slot closes only when its
     * layers list becomes empty, so with three children the first two calls only remove their
     * connections.
     */
    private fun finishChildSend(info: DeviceConnection?, editInfo : EditItem?) {
        var finishEditInfo = editInfo
        if(info != null) {
            finishEditInfo = editInfos[info.rssi]
            finishEditInfo.layers.remove(info)
        }
        finishEditInfo!!
        if(finishEditInfo.layers.isEmpty()) {

            finishEditInfo.name = null
            finishEditInfo.mode = SessionMode.NORMAL
            finishEditInfo.sendStatus = EditItem.SendStatus.NOTING

            // The slot ends in one of three ways. If it is the parent's own selected slot, it
            // keeps its edited image and becomes SENT. If quality equals rotation, its bytes are
            // decoded and it becomes RECIEVED. Otherwise it returns to its previous status.
            var putPrevEdit = true
            if (finishEditInfo.position == selectedIndex) {
                finishEditInfo.bitmap = null
                finishEditInfo.previewBitmap = finishEditInfo.editedBitmap
                finishEditInfo.selected = true
                putPrevEdit = false
            }
            else if (finishEditInfo.quality == finishEditInfo.rotation) {
                try {
                    // Decodes the first rotation bytes of processedBytes, or of data when
                    // processedBytes is null. A NullPointerException from a missing source is
                    // logged, and the slot still counts as received.
                    val source = finishEditInfo.processedBytes ?: finishEditInfo.data
                    finishEditInfo.editedBitmap = BitmapFactory
                            .decodeByteArray(source, 0, finishEditInfo.rotation)
                    finishEditInfo.previewBitmap = BitmapFactory
                            .decodeByteArray(source, 0, finishEditInfo.rotation)
                }
                catch (e: NullPointerException) {
                    Log.e(TAG, "error", e)
                }
                finishEditInfo.selected = false
                putPrevEdit = false
            }
            val position = finishEditInfo.position
            // The child status is updated before the next waiting slot starts.
            connectionManager.setStatusOfChild(position)

            // Can run finishChildSend again at once if the next waiting slot has no connections.
            startPendingSends()
            val finalPutPrevEdit = putPrevEdit
            // The handler was created on the main thread in onCreate, so these view changes run
            // there whichever thread calls finishChildSend.
            handler.post(object: Runnable {
                override fun run() {
                    if (finalPutPrevEdit) {
                        editAreaView.setPrevEditStatus(position)
                    }
                    else {
                        editAreaView.setPrintImage(SimultaneousEditingApp.composePrintBitmap(editInfos, layoutDef.frameItems, null))
                        editAreaView.setImageAt(position, true)

                        // selectedIndex is compared and cleared when the runnable runs, not when
                        // it is posted.
                        if (position == selectedIndex) {
                            selectedIndex = -1
                            editAreaView.setEditStatusAt(position, EditStatus.SENT)
                            editAreaView.setIsMineAt(position, true)
                        }
                        else {
                            editAreaView.setEditStatusAt(position, EditStatus.RECIEVED)
                            editAreaView.setIsMineAt(position, false)
                        }
                    }

                    // The back and print buttons are re-evaluated after each slot closes.
                    updateBackButtonState()
                    updatePrintButton()
                }
            })
        }
    }

    /**
     * Adds a row 280 units wide and 25 units high, 30 units from the left at the given top. Inside
     * it, from left to right, are the print-lines label at 0 (55 wide), its switch at 60, the
     * fun-mode label at 127 (96 wide) and its switch at 228.
     */
    private fun addFunctionViews(top: Int) {

        val bottomMenu = findViewById<RelativeLayout>(ViewIds.bottomMenuViewId)

        val funViewHeight = (density * 25).toInt()
        val textHeight = (16 * density).toInt()

        val funView = RelativeLayout(this)
        val layoutParams = RelativeLayout.LayoutParams(
                (280 * density).toInt(),
                funViewHeight)
        layoutParams.setMargins((30 * density).toInt(), top, 0, 0)
        bottomMenu.addView(funView, layoutParams)

        val textView2 = TextView(this)
        textView2.setTextColor(Color.parseColor("#3e404b"))
        textView2.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView2.gravity = Gravity.CENTER
        textView2.text = resources.getString(StringRes.EDITVIEW_LABEL_FUN_MODE)

        // One text size is fitted to the fun-mode label's 96 × 16 unit box and is reused for the
        // print-lines label, so both labels match.
        val textSize = SimultaneousEditingApp.fitTextSize(
                (textView2.text as String).toString(),
                100,
                Point((96 * density).toInt(), textHeight)
        )

        val layoutParams2 = RelativeLayout.LayoutParams(
                (96 * density).toInt(),
                textHeight + 5)
        layoutParams2.setMargins(
                (127 * density).toInt(),
                (4 * density).toInt(), 0, 0)
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        funView.addView(textView2, layoutParams2)

        funModeSwitch = ToggleButtonView(this)
        // Fun mode starts on, matching setFunMode(true) on the edit area in onCreate. Toggling it
        // switches the edit area and sends layout mode 1 or 0.
        funModeSwitch.status = true
        funModeSwitch.setCallback(object : ToggleButtonView.ToggleListener {
            override fun onEditStart() {
                editAreaView.setFunMode(true)

                Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.funMode())
                connectionManager.setLayoutMode(1)

            }

            override fun onEditStop() {
                editAreaView.setFunMode(false)

                Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.funMode())
                connectionManager.setLayoutMode(0)
            }
        })
        val layoutParams1 = RelativeLayout.LayoutParams((52 * density).toInt(),
                (density * 25).toInt())

        layoutParams1.setMargins((228 * density).toInt(), 0, 0, 0)
        funView.addView(funModeSwitch, layoutParams1)

        val textView = TextView(this)
        textView.setTextColor(Color.parseColor("#3e404b"))
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.gravity = Gravity.CENTER
        textView.text = resources.getString(StringRes.EDITVIEW_LABEL_PRINT_LINES)
        val layoutParams3 = RelativeLayout.LayoutParams(
                (55 * density).toInt(),
                textHeight + 5)
        layoutParams3.setMargins(0, (4 * density).toInt(), 0, 0)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        funView.addView(textView, layoutParams3)

        // Toggling print lines shows or hides the frame lines and sends print-line mode 1 or 0.
        // The print callback reads its status to choose how the sheet is composed.
        secondSwitch = ToggleButtonView(this)
        secondSwitch!!.setCallback(object : ToggleButtonView.ToggleListener {
            override fun onEditStart() {
                Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.printLines())

                editAreaView.setFrameVisible(true)
                connectionManager.setPrintLineMode(1)
            }

            override fun onEditStop() {
                Analytics.trackContent(AnalyticsKeys.parentEditScreen(), AnalyticsKeys.printLines())

                editAreaView.setFrameVisible(false)
                connectionManager.setPrintLineMode(0)
            }
        })

        val layoutParams4 = RelativeLayout.LayoutParams(
                (52 * density).toInt(),
                (25 * density).toInt())
        layoutParams4.setMargins((60 * density).toInt(), 0, 0, 0)
        funView.addView(secondSwitch, layoutParams4)

    }

    /**
     * Scans the slots in order and starts at most one WAIT slot, stopping through break or return.
     * A waiting slot that matches neither branch stays WAIT and the scan moves on.
     */
    private fun startPendingSends() {
        for (editInfo in editInfos) {
            if (editInfo.sendStatus == EditItem.SendStatus.WAIT) {
                // A slot prepared by the send button: every connection gets its index and counters
                // reset and is sent the image info with the full byte count.
                if (editInfo.quality == editInfo.rotation) {
                    editInfo.sendStatus = EditItem.SendStatus.SENDING
                    if (editInfo.layers.size == 0) {
                        // A slot with no connections completes at once. The return is there
                        // because finishChildSend has already run startPendingSends for the slots
                        // that follow.
                        finishChildSend(null, editInfo)
                        return
                    } else {
                        for (i in editInfo.layers) {
                            i.retryCount = 0
                            i.setAutoReconnect(false)
                            i.rssi = editInfo.position
                            Log.i(TAG, "send[${i.rssi}] start to child[${i.name}]")
                            connectionManager.sendImageInfo(i, editInfo.position, editInfo.width)
                        }
                        break
                    }
                } else if (editInfo.quality > 0) {
                    editInfo.uploaded = true
                    editInfo.sendStatus = EditItem.SendStatus.SENDING
                    for (i in editInfo.layers) {
                        i.retryCount = 0
                        i.setAutoReconnect(false)
                        i.rssi = editInfo.position

                        connectionManager.sendImageInfo(i, editInfo.position, editInfo.quality)
                        val childSendTask = PartialSendTask(editInfo.position, i, editInfo, this@ParentEditActivity)
                        synchronized(this) { sendTasks[i.nickname!!] = childSendTask }
                        val sendTimer = Timer()
                        sendTimer.schedule(childSendTask, 50, 50)

                        synchronized(this) { sendTimers[i.nickname!!] = sendTimer }
                    }
                    break
                }
            }
        }
    }

    /**
     * The back button stays disabled while any slot shows OTHER_EDITING, and is enabled otherwise.
     */
    private fun updateBackButtonState() {
        val sendingIndex : Int = run {
            for (index in editInfos.indices) {
                if (editAreaView.getEditStatusAt(index) == EditStatus.OTHER_EDITING) {
                    return@run index
                }
            }
            return@run -1
        }
        
        if (sendingIndex >= 0) {
            headerView.setBackButtonEnabled(false)
        }
        else {
            headerView.setBackButtonEnabled(true)
        }
    }

    /**
     * Printing is allowed only when every slot is SENT or RECIEVED; with no slots it stays
     * enabled.
     */
    private fun updatePrintButton() {
        var enabled = true
        for (index in editInfos.indices) {
            if ((editAreaView.getEditStatusAt(index) != EditStatus.SENT) &&
                    (editAreaView.getEditStatusAt(index) != EditStatus.RECIEVED)) {
                enabled = false
                break
            }
        }

        if (!enabled) {
            printButton.isEnabled = false
        } else {
            printButton.isEnabled = true
        }
    }

    /**
     * Appends, without clearing the list first, every CONNECTED child whose nickname differs from
     * info's. A null info excludes nobody.
     */
    private fun collectConnectedChildren(
            connectedItems: MutableList<DeviceConnection>, info: DeviceConnection?) {
        for (item in connectionManager.getChildList()) {
            if (item.connectionState == ConnectionState.CONNECTED &&
                    (info == null || item.nickname != info.nickname)) {

                connectedItems.add(item)
            }
        }
    }

    /**
     * Sends processedBytes to one child in chunks of at most the child's MTU, with retryCount as
     * the byte offset and rotation as the total. Each run sends one chunk and then clears active,
     * so the next chunk waits for setActive(true). For example, with 1000 bytes and an MTU of 244,
     * the chunks are 244, 244, 244, 244 and 24. After the first chunk, with quality 1000, the
     * progress label shows 0.244.
     */
    class PartialSendTask(private val index: Int, private val mChildInfo: DeviceConnection, private val mEditInfo: EditItem, private val mParent: ParentEditActivity) : TimerTask() {
        @Volatile private var active = false

        override fun run() {
            if (!active) return

            Log.i(ParentEditActivity.TAG, "partial send[${index}] to child[${mChildInfo.name}] ${mChildInfo.retryCount}/${mEditInfo.rotation}")
            var sendSize = mChildInfo.getMtu()
            // With nothing left, run returns while leaving active set, so later ticks keep
            // returning here until the timer is cancelled.
            if (mEditInfo.rotation - mChildInfo.retryCount == 0) {
                Log.i(ParentEditActivity.TAG, "partial send to child[${mChildInfo.name}] no send data")
                return
            }
            else if (mEditInfo.rotation - mChildInfo.retryCount < sendSize) {
                sendSize = mEditInfo.rotation - mChildInfo.retryCount
            }

            // Also stops when retryCount has passed rotation and the remaining count is negative.
            if (sendSize <= 0) return
            Log.i(ParentEditActivity.TAG, "partial send to child[${mChildInfo.name}] send size:${sendSize}")
            val partialBytes = mEditInfo.processedBytes!!.copyOfRange(mChildInfo.retryCount, mChildInfo.retryCount + sendSize)

            // active is cleared before the chunk is handed to sendImageData, so a tick that
            // arrives during the send does nothing.
            active = false
            // The timer is cancelled when the offset reaches width, not rotation. The removal
            // happens under the activity's monitor, the lock used when the timer was stored.
            if (mChildInfo.retryCount + sendSize == mEditInfo.width) {
                synchronized(mParent) {
                    mParent.sendTimers[mChildInfo.nickname]!!.cancel()
                    mParent.sendTimers.remove(mChildInfo.nickname)
                    mParent.sendTasks.remove(mChildInfo.nickname)
                }
            }

            mParent.connectionManager.sendImageData(mChildInfo, partialBytes)
            // The offset advances only after sendImageData returns.
            mChildInfo.retryCount = mChildInfo.retryCount + sendSize

            // The progress fraction is retryCount divided by quality, drawn on the main thread
            // under the child's nickname.
            mParent.handler.post(object : Runnable {
                override fun run() {
                    mParent.editAreaView.setItemLabel(
                            mChildInfo.nickname!!,
                            mChildInfo.rssi,
                            mChildInfo.retryCount.toFloat() / mEditInfo.quality)
                }
            })
        }

        /**
         * Called from outside to allow the next chunk.
         */
        fun setActive(value: Boolean) {
            active = value
        }
    }

    /** The names ChildSessionListener and the runnables use for the members above. */
    val mEditInfos get() = editInfos
    val isPaused get() = paused
    fun finishChildSendFor(info: DeviceConnection?, editInfo: EditItem?) = finishChildSend(info, editInfo)
    fun runPendingSends() = startPendingSends()
    fun collectConnected(items: MutableList<DeviceConnection>, info: DeviceConnection?) = collectConnectedChildren(items, info)
    fun refreshBackButton() = updateBackButtonState()
    fun refreshPrintButton() = updatePrintButton()

    /**
     * Runs the whole selection logic for index, including the claim and opening the picker.
     */
    private fun selectEditInfo(index: Int) {
        editAreaCallback.onItemSelected(index)
    }

    /**
     * Bluetooth event
     */
    private val childSessionListener = ChildSessionListener(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_EDIT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The edited transform is saved and stored on the slot. The slot's bitmap is
                // rebuilt for its frame and re-encoded as JPEG at getCompressRatio × 100 quality
                // (0.8 gives 80), and width becomes the new byte count. Statuses and buttons stay
                // as they were.
                val transform = (data!!.getParcelableExtra<Parcelable>("imageEditInfo") as PageTransform)
                transform.save()
                val info = editInfos[selectedIndex]

                info.sourceType = transform
                info.editedBitmap = SimultaneousEditingApp.createEditedBitmap(info, layoutDef.frameItems[selectedIndex])

                val os = ByteArrayOutputStream()
                info.editedBitmap!!.compress(Bitmap.CompressFormat.JPEG,
                        (SimultaneousEditingApp.getCompressRatio() * 100).toInt(), os)

                info.data = os.toByteArray()
                info.width = info.data!!.size

                editAreaView.setPrintImage(SimultaneousEditingApp.composePrintBitmap(editInfos, layoutDef.frameItems, null))
            }

        }
        else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The slot is marked EDITING before decoding starts, so a later cancel keeps the
                // slot's claim.
                editAreaView.setEditStatusAt(selectedIndex, EditStatus.EDITING)

                progressView.show()
                object : AsyncTask<Void, Void, Bitmap>() {
                    override fun doInBackground(vararg params: Void?): Bitmap? {
                        // The picker returns a path string that is parsed as a URI, and only its
                        // path part is used.
                        val uri = Uri.parse(data!!.getStringExtra(ImagePickerActivity.imagePathKey))
                        val selectedImagePath = uri.path.toString()

                        //Exif orientation correct
                        val orientation = SimultaneousEditingApp.readExifOrientation(selectedImagePath)
                        var originalBitmap = BitmapFactory.decodeFile(selectedImagePath)
                        // An unreadable file returns null, and onPostExecute then only hides the
                        // overlay.
                        if (originalBitmap == null) return null
                        // The bitmap is rotated by its EXIF orientation, corrected for a mismatch
                        // with the slot's frame, and then put on a white background.
                        val correctOrientation = SimultaneousEditingApp
                                .isOrientationMismatch(selectedImagePath, orientation,
                                        layoutDef.frameItems[selectedIndex])
                        originalBitmap = SimultaneousEditingApp
                                .applyExifOrientation(originalBitmap!!, orientation, correctOrientation)
                        originalBitmap = SimultaneousEditingApp
                            .withWhiteBackground(originalBitmap)

                        //Save original image in files
                        var fileOutputStream: FileOutputStream? = null
                        try {
                            // The file name is formatted with the slot index, and MODE_PRIVATE
                            // replaces any earlier file for the same slot. A failure to save or
                            // close is ignored and does not stop the edit.
                            val fileName = String.format(SimultaneousEditingApp.getFileNameFormat(), selectedIndex)

                            fileOutputStream = openFileOutput(fileName,
                                    Context.MODE_PRIVATE)
                            originalBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                        } catch (e: FileNotFoundException) {
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close()
                                } catch (e: IOException) {
                                }
                            }
                        }

                        //Build the edited image data
                        val info = editInfos[selectedIndex]
                        // A fresh PageTransform drops any earlier edits. editedBitmap, the JPEG
                        // data and width are rebuilt just as in the edit result above.
                        info.bitmap = originalBitmap
                        info.sourceType = PageTransform()
                        info.editedBitmap = SimultaneousEditingApp.createEditedBitmap(info, layoutDef.frameItems[selectedIndex])
                        val os = ByteArrayOutputStream()
                        info.editedBitmap!!.compress(Bitmap.CompressFormat.JPEG,
                                (SimultaneousEditingApp.getCompressRatio() * 100).toInt(), os)
                        info.data = os.toByteArray()
                        info.width = info.data!!.size

                        return originalBitmap
                    }

                    // Runs on the main thread. It redraws the sheet and enables send and edit,
                    // while print stays disabled until the slot has been sent.
                    override fun onPostExecute(srcImage: Bitmap?) {
                        progressView.hide()
                        if (srcImage == null) return
                        editAreaView.setPrintImage(SimultaneousEditingApp.composePrintBitmap(editInfos, layoutDef.frameItems, null))
                        editAreaView.setEditStatusAt(selectedIndex, EditStatus.EDITING)
                        editAreaView.setIsMineAt(selectedIndex, true)
                        sendButton.isEnabled = true
                        editButton.isEnabled = true
                        printButton.isEnabled = false
                    }
                }.execute()
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel on a slot that never reached EDITING releases the claim and broadcasts
                // the modes. A slot with an earlier picture keeps its state.
                if (editAreaView.getEditStatusAt(selectedIndex) != EditStatus.EDITING) {
                    editInfos[selectedIndex].name = null
                    editAreaView.setPrevEditStatus(selectedIndex)
                    editInfos[selectedIndex].mode = SessionMode.NORMAL
                    selectedIndex = -1
                    val s = ArrayList<SessionMode>()
                    for (i in editInfos) {
                        s.add(i.mode)
                    }
                    connectionManager.sendEditStatuses(s)

                    editButton.isEnabled = false
                    sendButton.isEnabled = false
                }
                updatePrintButton()
            }
        }
    }

    /**
     * Builds the screen in order: the layout and one EditItem per frame, then the handler and
     * scale, then the header, the edit area, the switch row, the buttons and the overlay. The
     * connection manager is obtained last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutResources.activity_parent_edit)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (!SimultaneousEditingApp.checkPermissions(this, supportFragmentManager)) return
        Analytics.init(this)

        layoutIndex = intent.getIntExtra("layoutIndex", 0)
        layoutDef = LayoutLoader.INSTANCE.loadLayouts(this)[layoutIndex] as Layout2

        var idx = 0
        for(item in layoutDef.frameItems) {
            val info = EditItem()
            info.position = idx
            editInfos.add(info)
            idx++
        }

        handler = Handler()

        SimultaneousEditingApp.setAppContext(applicationContext)
        density = SimultaneousEditingApp.getScaleFactor(this)
        val displaySize = SimultaneousEditingApp.getDisplaySize(this)

        val bottomMenu = findViewById<RelativeLayout>(ViewIds.bottomMenuViewId)

        headerView = findViewById(ViewIds.qrEditRecyclerViewId)
        headerView.setCallback(headerCallback)

        // The edit area fills the display height minus 234 units; a 2000 px display at scale 3.0
        // gives 2000 − 702 = 1298 px. getDisplaySize must return non-null here.
        val layoutHeight = displaySize!!.y - (234 * density).toInt()
        val editAreaContainer = EditLayoutView(this)
        editAreaContainer.setLayoutDef(layoutDef)
        val layoutParams = RelativeLayout.LayoutParams(
                (360 * density).toInt(),
                layoutHeight)
        layoutParams.setMargins(0, (63 * density).toInt(), 0, 0)

        bottomMenu.addView(editAreaContainer, layoutParams)

        editAreaView = editAreaContainer.editAreaView
        editAreaView.setCallback(editAreaCallback)
        editAreaView.setFunMode(true)

        addFunctionViews((63 * density + layoutHeight).toInt())

        // Edit and send sit side by side 120 units above the bottom, each 144 units wide, at x 30
        // and x 186. Print sits 60 units lower and is 300 units wide.
        val buttonTop = displaySize.y - (120 * density).toInt()
        editButton = ActionButton(this)
        editButton.setCallback(imageEditCallback)
        editButton.setColors("#FF4F66", "#80FF4F66", "#4CFF4F66", "#FFFFFF")
        editButton.setTitle(resources.getString(StringRes.EDITVIEW_BUTTON_IMAGE_EDIT))
        val halfButtonWidth = (144 * density).toInt()
        val buttonHeight = (40 * density).toInt()
        var btnLayoutParams = RelativeLayout.LayoutParams(halfButtonWidth, buttonHeight)
        btnLayoutParams.setMargins((30 * density).toInt(), buttonTop, 0, 0)
        bottomMenu.addView(editButton, btnLayoutParams)
        editButton.isEnabled = false

        sendButton = ActionButton(this)
        sendButton.setCallback(sendCallback)
        sendButton.setColors("#FF4F66", "#80FF4F66", "#4CFF4F66", "#FFFFFF")
        sendButton.setTitle(resources.getString(StringRes.EDITVIEW_BUTTON_SEND))
        btnLayoutParams = RelativeLayout.LayoutParams(halfButtonWidth, buttonHeight)
        btnLayoutParams.setMargins((186 * density).toInt(), buttonTop, 0, 0)
        bottomMenu.addView(sendButton, btnLayoutParams)
        sendButton.isEnabled = false

        val button2Top = buttonTop + (60 * density).toInt()
        printButton = ActionButton(this)
        printButton.setCallback(printCallback)
        printButton.setColors("#FF4F66", "#AA3A44", "#4CFF4F66", "#FFFFFF")
        printButton.setTitle(resources.getString(StringRes.EDITVIEW_BUTTON_PRINT))
        btnLayoutParams = RelativeLayout.LayoutParams(
                (300 * density).toInt(),
                buttonHeight)
        btnLayoutParams.setMargins((30 * density).toInt(), button2Top, (30 * density).toInt(), 0)
        bottomMenu.addView(printButton, btnLayoutParams)
        printButton.isEnabled = false


        progressView = LoadingOverlayView(this)
        val progressLayoutParams = RelativeLayout.LayoutParams(displaySize.x, displaySize.y)
        bottomMenu.addView(progressView, progressLayoutParams)
        // The loading overlay covers the whole display and is shown from the start.
        progressView.show()

        connectionManager = BluetoothCentral.getInstance(applicationContext, childSessionListener)
        // Reports the chosen layout index to the children.
        connectionManager!!.sendSelectedLayoutComplete(layoutIndex)
    }

    /**
     * Back is consumed and goes through the discard dialog instead of closing the screen; other
     * keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            headerCallback.onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Read by others through isPaused.
        paused = true
    }

    override fun onResume() {
        super.onResume()

        Analytics.trackScreen(AnalyticsKeys.parentEditScreen(), this)

        this@ParentEditActivity.paused = false

        // A pending confirmation dialog is shown once the screen is visible again, unless it has
        // already been shown.
        confirmDialog?.let {
            if (!it.isWasShown) {
                it.showDefault(supportFragmentManager)
            }
        }
    }


}
