/*
 * Runs the child side of a shared editing session over Bluetooth LE. The user locks one frame of a
 * layout, fills it with a picked and optionally edited picture, and streams that picture as JPEG
 * bytes to the parent, while pictures sent by other devices are received into their own frames.
 * Requests go out through presenter (BlePeripheral), and events come back through
 * presenterCallback, which posts each view change to handler so it runs on the main thread.
 * editInfos holds one EditItem per layout frame, and selectedIndex marks the frame this device
 * holds, or -1 when it holds none. resumeCheck and retryPending hold back disconnect handling
 * while the picker or editor is in front, and dialogs for disconnect, power-off and print start
 * send the user back to an earlier screen.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import app.ble.BlePeripheral
import app.ble.ConnectionListener
import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity
import com.elsadex.instaxbod.simultaneous_editing.edit_image.EditImageActivity
import app.editor.EditItem
import app.editor.EditLayoutView
import app.editor.EditStatus
import app.editor.PageTransform
import app.editor.PrintPageView
import app.editor.ToggleButtonView
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.MediaType
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import app.layout.Analytics
import app.layout.AnalyticsKeys
import app.layout.ConfirmDialog
import app.layout.Layout2
import app.layout.LayoutLoader
import app.layout.SimultaneousEditingApp
import ble.protocol.BackNavigationTarget
import ble.protocol.ProtocolConstants
import ble.protocol.SessionMode
import app.resources.LayoutResources
import app.resources.StringRes
import app.resources.ViewIds
import app.connect.ActionButton
import app.connect.LoadingOverlayView
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.util.Arrays

class ChildEditActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ChildEditActivity"
        /**
         * Request codes that onActivityResult uses to tell the picker result from the image editor
         * result; the two values only need to differ.
         */
        private const val pickRequestCode = 1000

        private const val editRequestCode = 1001   // edit image

    }

    /**
     * Set by onTopPressed and onPrevPage; onDisconnected reads it to choose between leaving at
     * once (TOP) and showing the disconnected message.
     */
    private var pageType: BackNavigationTarget? =  null

    /**
     * printPending and printIndex are set when the user confirms switching frames;
     * onUnlockResponse acts only while printPending is true and then selects printIndex.
     */
    private var printPending = false
    private var printIndex : Int = 0
    /**
     * Frame currently receiving bytes from another device, set by onImageInfo and reset to -1 when
     * a receive finishes or fails; onImageData drops chunks while it is out of range.
     */
    private var receiveFrameIndex:Int = 0

    /**
     * resumeCheck is true while the picker or image editor is in front, and a disconnect in that
     * time only sets retryPending, which onResume replays. busy is set when printing starts, and
     * after that onDisconnected does nothing.
     */
    private var resumeCheck = false
    private var retryPending = false
    private var busy = false

    /**
     * Last message dialog shown through showTagged; onResume shows it again if it was not shown
     * while paused, and each confirm handler clears it.
     */
    private var dialog: ConfirmDialog? = null
    private var paused = false

    private lateinit var handler: Handler

    /**
     * Factor from getScaleFactor that multiplies every size and margin in onCreate and
     * addToggleRow.
     */
    private var scale = 0f

    private lateinit var headerView: HeaderView
    private lateinit var editButton: ActionButton
    private lateinit var sendButton: ActionButton
    private lateinit var printButton: ActionButton

    private lateinit var rightToggle: ToggleButtonView
    private lateinit var leftToggle: ToggleButtonView

    private lateinit var progressView: LoadingOverlayView

    private var layoutIndex : Int = 0
    private lateinit var layoutDef: Layout2

    private val editInfos = arrayListOf<EditItem>()

    /**
     * Frame this device has asked to lock or holds; -1 means none, and every
     * editInfos[selectedIndex] access below depends on it being a valid index.
     */
    private var selectedIndex = -1
    private lateinit var editAreaView: PrintPageView
    private lateinit var presenter: BlePeripheral

//    ======================================================================
//   Button Control
//    ======================================================================
//    BackNavigationTarget.TOP Callback
    private val headerCallback = object: HeaderView.HeaderCallback {
        // Both branches ask for withdrawal confirmation. When isFunctionEqual is true, the peer is
        // asked to disconnect, and onDisconnected later navigates because pageType is TOP.
        // Otherwise the link is closed here and InitSimultaneousEditingActivity is started with
        // CLEAR_TOP and SINGLE_TOP, which reuse an existing instance and finish the activities
        // above it.
        override fun onTopPressed() {
            pageType = BackNavigationTarget.TOP
            if (presenter.isFunctionEqual()) {
                ConfirmDialog.FACTORY.createWithNegative(resources.getString(StringRes.CHILD_WITHDRAWAL),
                    object : ConfirmDialog.ConfirmDialogCallback {
                        override fun onConfirm() {
                            Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.withdrawEvent())
                            presenter.sendDisconnectRequest()
                        }
                        override fun onNegative() { }
                    }).show(supportFragmentManager, "confilm")
            }else{
                ConfirmDialog.FACTORY.createWithNegative(resources.getString(StringRes.CHILD_WITHDRAWAL),
                    object : ConfirmDialog.ConfirmDialogCallback {
                        override fun onConfirm() {
                            Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.withdrawEvent())
                            presenter.close()
                            val intent = Intent(this@ChildEditActivity,
                                InitSimultaneousEditingActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                        }
                        override fun onNegative() { }
                    }).show(supportFragmentManager, "confilm")
            }
        }
        // Empty, so the back key routed here by onKeyDown has no effect.
        override fun onBackPressed() { }
    }
    // image select Callback
    private val editAreaCallback = object: PrintPageView.SelectionListener {
        // With no frame held, the tapped frame is locked. Tapping the held frame repeats the lock
        // request. Tapping another frame while the held one is not SENDING asks to discard the
        // edit. For example, holding frame 2 and tapping 5, then confirming, stores printIndex 5
        // and unlocks 2; onUnlockResponse then selects 5.
        override fun onItemSelected(index: Int) {

            if (selectedIndex>=0){
                if(selectedIndex==index){
                    // selectedIndex already equals index here, so only the lock request is sent
                    // again.
                    selectedIndex = index
                    // Frame Lock
                    presenter.sendLockRequest(selectedIndex)
                }else{
                    // the current frame is still being sent, ignore the selection
                    if (editAreaView.getEditStatusAt(selectedIndex) == EditStatus.SENDING) {
                        return
                    }
                    // another Frame selected,, send frame unlock.
                    ConfirmDialog.FACTORY.createWithNegative(resources.getString(StringRes.MSG_COMFILM_EDIT_DISCARD),
                        object : ConfirmDialog.ConfirmDialogCallback {
                            override fun onConfirm() {
                                printPending = true
                                printIndex = index
                                presenter.sendUnlockRequest(selectedIndex)
                            }
                            override fun onNegative() { }
                        }).show(supportFragmentManager, "confilm")
                }
            }else{
                selectedIndex = index
                presenter.sendLockRequest(selectedIndex)
            }
        }
    }

    /**
     * Opens EditImageActivity with the layout index, frame index and the frame's current
     * PageTransform; the result comes back under editRequestCode. resumeCheck is set so that a
     * disconnect during editing waits until onResume.
     */
    private val imageEditCallback = object: ActionButton.Callback {
        override fun onTrigger() {
            Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.imageEditEvent())
            resumeCheck = true

            // The edit button is enabled only after a picked picture has been decoded for the
            // selected frame (onPostExecute), so selectedIndex is valid here.
            val item = editInfos[selectedIndex]

            val intent = Intent(this@ChildEditActivity, EditImageActivity::class.java)
            intent.putExtra("layoutIndex", layoutIndex)
            intent.putExtra("selectIndex", selectedIndex)
            intent.putExtra("imageEditInfo", item.mSourceType)
            startActivityForResult(intent, editRequestCode)

        }
    }


    /**
     * Starts an upload. It disables both buttons, marks the frame SENDING, resets mHeight (the
     * count of bytes already handed out) to 0 and announces mWidth, the length of mData. The
     * parent then pulls chunks through onRequestImageData, and onImageComplete finishes the frame.
     */
    private val sendCallback = object: ActionButton.Callback {
        override fun onTrigger() {
            editButton.setEnabled(false)
            sendButton.setEnabled(false)

            // A null label with 0 progress clears any earlier progress label before the new
            // transfer.
            editAreaView.setItemLabel(null, selectedIndex, 0f)
            editAreaView.setEditStatusAt(selectedIndex, EditStatus.SENDING)

            val item = editInfos[selectedIndex]
            item.mHeight = 0
            item.mMode = SessionMode.SENDING

            presenter.sendImageInfo(selectedIndex, item.mWidth)
        }
    }

    /**
     * Printing is not started from the child; the button only shows the parent-only message.
     */
    private val printCallback = object: ActionButton.Callback {
        override fun onTrigger() {
            Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.printOnlyParentEvent())

            val msg = resources.getString(StringRes.EDITVIEW_MSG_ONLY_PARENT)
            val dialog = ConfirmDialog.FACTORY.create(msg, null)
            dialog.show(supportFragmentManager, "ok")
        }
    }



    private val presenterCallback = object: ConnectionListener() {

        // Checks run in this order: busy (printing) ignores the event, then retryPending is
        // recorded, then resumeCheck defers handling to onResume while the picker or editor is
        // open.
        override fun onDisconnected() {
            super.onDisconnected()

            if (busy) {
                return
            }
            // Set before the resumeCheck return so that onResume can see that a disconnect
            // happened and call this method again.
            retryPending = true
            if (resumeCheck) {
                return
            }

            handler.post(object : Runnable {
                override fun run() {
                    // TOP means a withdrawal was requested by the user or by the peer, so the app
                    // returns to the start screen without a message.
                    if (pageType == BackNavigationTarget.TOP) {
                        presenter.close()
                        val intent = Intent(this@ChildEditActivity,
                            InitSimultaneousEditingActivity::class.java)

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                    } else {
                        // The disconnect is counted as an interrupted send only when the held
                        // frame was still in SENDING mode.
                        if (selectedIndex >= 0) {
                            val item = editInfos[selectedIndex]
                            if (item.mMode == SessionMode.SENDING) {
                                Analytics.trackContentDetail(
                                    AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.sendingEvent(),AnalyticsKeys.keys.sendingDetail())
                            }
                        }
                        Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.disconnectEvent())
                        val msg = resources.getString(StringRes.MSG_DISCONNECTED)
                        dialog = ConfirmDialog.FACTORY.create(msg, object :
                            ConfirmDialog.MessageDialogCallback {
                            override fun onConfirm() {
                                presenter.close()
                                val intent = Intent(this@ChildEditActivity,
                                    InitSimultaneousEditingActivity::class.java)

                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                startActivity(intent)
                                dialog = null
                            }
                        })
                        // showTagged receives paused; if the dialog is not shown because the
                        // activity is paused, onResume shows it through showDefault.
                        dialog!!.showTagged(supportFragmentManager, "ok", paused)
                    }
                }
            })

        }

        // The power-off code shows its own message and leads to DescriptionActivity. Any other
        // code shows the general error text and keeps the user on this screen.
        override fun onError(code: Long, index: Int) {
            if (code == ProtocolConstants.instance.addr01) {
                // power off
                handler.post(object: Runnable {
                    override fun run() {
                        val msg = resources.getString(StringRes.MSG_BLUETOOTH_POWER_OFF)
                        dialog = ConfirmDialog.FACTORY.create(msg, object: ConfirmDialog.MessageDialogCallback {
                            override fun onConfirm() {
                                presenter.close()

                                val intent = Intent(this@ChildEditActivity, DescriptionActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                startActivity(intent)
                                dialog = null
                            }
                        })
                        dialog!!.showTagged(supportFragmentManager, "ok", paused)
                    }
                })
                return
            }

            val fmt = resources.getString(StringRes.MSG_ERROR)
            // The message holds the sum of code and index, not the two values separately; for
            // example, code 100 with index 3 is shown as 103.
            val message = String.format(fmt, code + index)

            handler.post(object: Runnable {
                override fun run() {
                    dialog = ConfirmDialog.FACTORY.create(message, object: ConfirmDialog.MessageDialogCallback {
                        override fun onConfirm() {
                            dialog = null
                        }
                    })
                    dialog!!.showTagged(supportFragmentManager, "ok", paused)
                }
            })
        }

        // The per-frame session modes from the parent are passed to the view as they arrive.
        override fun onSendStatusesUpdated(statuses: List<SessionMode>) {
            super.onSendStatusesUpdated(statuses)

            handler.post(object: Runnable {
                override fun run() {
                    editAreaView.setEditStatusForSend(statuses)
                }
            })
        }


        // The peer's mode is mirrored into the left toggle and the view; the local toggle handlers
        // never send it back.
        override fun onFunModeChanged(fun_mode: Boolean) {
            super.onFunModeChanged(fun_mode)

            handler.post(object: Runnable {
                override fun run() {
                    leftToggle.setStatus(fun_mode)
                    editAreaView.setFunMode(fun_mode)
                }
            })
        }

        // Reply to a lock request. When enabled, the picker opens and resumeCheck holds back
        // disconnects. Otherwise the lock was refused, so the frame returns to its previous status
        // and the selection is dropped.
        override fun onImagePickRequested(enabled: Boolean) {
            super.onImagePickRequested(enabled)

            handler.post(object: Runnable {
                override fun run() {
                    if (enabled) {

                        resumeCheck = true

                        val configuration = ImagePickerActivityConfiguration()
                        configuration.mediaType = MediaType.IMAGE_ONLY
                        // The picture comes back as a file (a copy in the cache), which the decoding below reads by its path.
                        SimultaneousEditingApp.getShareCode()?.let {
                            configuration.cancelLabel = it
                        }
                        val intent = ImagePickerActivity.createIntent(this@ChildEditActivity, configuration)
                        startActivityForResult(intent, pickRequestCode)

                    } else {
                        if (selectedIndex != -1) {
                            editAreaView.setPrevEditStatus(selectedIndex)
                            selectedIndex = -1
                        }
                    }
                }
            })
        }

        // pageType is stored before posting, so that an onDisconnected arriving before the
        // Runnable runs already sees TOP. PREV_WITH_READY finishes this screen, TOP asks the peer
        // to disconnect, and other values do nothing here.
        override fun onPrevPage(prevPageType: BackNavigationTarget) {
            super.onPrevPage(prevPageType)
            pageType = prevPageType
            handler.post(object: Runnable {
                override fun run() {
                    if (pageType == BackNavigationTarget.PREV_WITH_READY) {
                        Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.prevWithReadyEvent())
                        finish()
                    } else {
                        if (pageType == BackNavigationTarget.TOP) {
                            Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.backTopEvent())
                            presenter.sendDisconnectRequest()
                        }
                    }
                }
            })
        }

        // The peer's frame visibility is mirrored into the right toggle and the view.
        override fun onFrameVisibilityChanged(visible: Boolean) {
            super.onFrameVisibilityChanged(visible)

            handler.post(object: Runnable {
                override fun run() {
                    rightToggle.setStatus(visible)
                    editAreaView.setFrameVisible(visible)
                }
            })
        }

        // busy is set on the calling thread, before the post, so that any disconnect after this
        // point is ignored and only the print dialog leads away.
        override fun onPrintStart() {

            busy = true

            handler.post(object: Runnable {
                override fun run() {
                    val msg = resources.getString(StringRes.MSG_PRINT_START_FOR_CHILD)
                    dialog = ConfirmDialog.FACTORY.create(msg, object: ConfirmDialog.MessageDialogCallback {
                        override fun onConfirm() {
                            presenter.close()
                            val intent = Intent(this@ChildEditActivity, InitSimultaneousEditingActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            dialog = null
                        }
                    })
                    dialog!!.showTagged(supportFragmentManager, "ok", paused)
                }
            })

        }

        // Finishes a transfer in either direction. mQuality and mRotation are the expected and
        // received byte counts kept by onImageInfo and onImageData. If they differ, the frame
        // falls back to its previous status. If they match, the frame is either this device's sent
        // frame or the frame being received, and its bitmaps and status are updated.
        override fun onImageComplete(frameIndex: Int) {
            super.onImageComplete(frameIndex)
            Log.i(TAG, "onRecieveImageComplete: frameIndex:[${frameIndex}] ")
            if (frameIndex !in editInfos.indices) {
                return
            }
            val item = editInfos[frameIndex]
            var prevState = true

            // For example, if onImageInfo announced 5000 bytes and the chunks added up to 5000,
            // the frame is decoded; with 4800 received, the receive is abandoned.
            if (item.mQuality != item.mRotation) {
                receiveFrameIndex = -1
            } else {
                if (frameIndex == selectedIndex) {
                    Analytics.trackContentDetail(
                        AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.sendingEvent(),AnalyticsKeys.keys.printDetail())

                    item.mMode = SessionMode.NORMAL
                    item.mBitmap = null
                    // The preview is decoded from the first mWidth bytes of mData, the JPEG that
                    // was just sent, and mBitmap is cleared.
                    item.mPreviewBitmap = BitmapFactory.decodeByteArray(item.mData, 0, item.mWidth)
                    item.mSelected = true

                } else if (frameIndex == receiveFrameIndex) {
                    receiveFrameIndex = -1
                    // The received JPEG becomes both the edited and the preview bitmap, and
                    // mSelected false marks the frame as not owned by this device.
                    item.mEditedBitmap = BitmapFactory.decodeByteArray(item.mThumbnailBytes, 0, item.mQuality)
                    item.mPreviewBitmap = item.mEditedBitmap
                    item.mSelected = false
                }
                prevState = false
            }

            // Snapshot of the outcome, captured by the posted Runnable.
            val immutablePrev = prevState
            handler.post(object: Runnable {
                override fun run() {
                    if (immutablePrev) {
                        editAreaView.setPrevEditStatus(frameIndex)

                    } else {
                        // The whole print bitmap is composed again from every frame, so the new
                        // picture appears in the layout.
                        val app = SimultaneousEditingApp.Companion
                        editAreaView.setPrintImage(
                            app.composePrintBitmap(editInfos, layoutDef.frameItems, null))
                        editAreaView.setImageAt(frameIndex, true)

                        // This device's frame releases its selection and shows SENT and mine; a
                        // frame received from another device shows RECIEVED and not mine.
                        if (frameIndex == selectedIndex) {
                            selectedIndex = -1
                            editAreaView.setEditStatusAt(frameIndex, EditStatus.SENT)
                            editAreaView.setIsMineAt(frameIndex, true)
                        }else{
                            editAreaView.setEditStatusAt(frameIndex, EditStatus.RECIEVED)
                            editAreaView.setIsMineAt(frameIndex, false)
                        }

                    }
                }
            })
        }

        // Appends a chunk at offset mRotation in mThumbnailBytes. The chunk is dropped when no
        // frame is receiving, when no buffer exists, or when it would overflow. For example, a
        // 300-byte chunk with 4800 of 5000 bytes already written is dropped, so the completion
        // check later fails.
        override fun onImageData(data: ByteArray) {
            super.onImageData(data)

            if (receiveFrameIndex !in editInfos.indices) {
                return
            }
            val item = editInfos[receiveFrameIndex]
            val tmpArray = data
            val buffer = item.mThumbnailBytes ?: return
            if (item.mRotation < 0 || tmpArray.size > buffer.size - item.mRotation) {
                return
            }
            System.arraycopy(tmpArray, 0, buffer, item.mRotation, tmpArray.size)
            item.mRotation = item.mRotation + tmpArray.size

            Log.i(TAG, "onRecieveImageData: frameIndex:[${receiveFrameIndex}] ${item.mRotation}/${item.mQuality}")
            handler.post(object: Runnable {
                override fun run() {
                    // Progress is received over expected, for example 2500 of 5000 shows 0.5.
                    editAreaView.setItemLabel("child", receiveFrameIndex,
                        item.mRotation.toFloat() / item.mQuality)
                }
            })
        }

        // Starts receiving a picture from another device. The frame is marked OTHER_SENDING on the
        // main thread, and a buffer of exactly size bytes is allocated; a negative size or a frame
        // out of range is ignored.
        override fun onImageInfo(frameIndex: Int, size: Int) {
            super.onImageInfo(frameIndex, size)
            Log.i(TAG, "onRecieveImageInfo: frameIndex:[${frameIndex}]")
            if (frameIndex !in editInfos.indices || size < 0) {
                return
            }
            handler.post(object: Runnable {
                override fun run() {
                    editAreaView.setItemLabel("child", frameIndex, 0f)
                    editAreaView.setEditStatusAt(frameIndex, EditStatus.OTHER_SENDING)
                }
            })
            // These are set directly rather than inside the Runnable, so that onImageData can use
            // them as soon as this call returns.
            receiveFrameIndex = frameIndex
            val item = editInfos[frameIndex]

            item.mMode = SessionMode.SENDING
            item.mQuality = size
            item.mThumbnailBytes = ByteArray(size)
            item.mRotation = 0
        }

        // imageData request
        override fun onRequestImageData(length: Int): ByteArray {
            // Returns the next slice of mData starting at offset mHeight, cut down to the bytes
            // that remain; a negative length becomes 0. For example, with mWidth 10000, mHeight
            // 9000 and length 2048, 1000 bytes are returned and mHeight becomes 10000, after which
            // further calls return empty arrays.
            val item = editInfos[selectedIndex]
            var chunkLength = if (length < 0) 0 else length
            if (item.mWidth - item.mHeight < chunkLength) {
                chunkLength = item.mWidth - item.mHeight
            }
            val chunk = Arrays.copyOfRange(item.mData, item.mHeight, item.mHeight + chunkLength)
            item.mHeight = item.mHeight + chunkLength
            Log.i(TAG, "send[${selectedIndex}] to Parent ${item.mHeight}/${item.mWidth}")
            handler.post(object: Runnable {
                override fun run() {
                    editAreaView.setItemLabel("child", selectedIndex,
                        item.mHeight.toFloat() / item.mWidth)
                }
            })
            return chunk
        }

        // Acts only when printed is true and a frame switch was confirmed. The unsent edit is
        // dropped by restoring mEditedBitmap from the preview, the print bitmap is composed again,
        // and the frame chosen at confirmation is selected. Unlocks sent from the picker-cancel
        // path leave printPending false and change nothing here.
        override fun onUnlockResponse(printed: Boolean) {
            super.onUnlockResponse(printed)

            handler.post(object: Runnable {
                override fun run() {
                    if (printed && printPending) {
                        printPending = false
                        val item = editInfos[selectedIndex]
                        item.mEditedBitmap = item.mPreviewBitmap
                        editAreaView.setPrevEditStatus(selectedIndex)
                        editAreaView.setIsMineAt(selectedIndex, item.mSelected)

                        val app = SimultaneousEditingApp.Companion
                        editAreaView.setPrintImage(
                            app.composePrintBitmap(editInfos, layoutDef.frameItems, null))

                        // Cleared first so that onItemSelected takes its no-frame branch and sends
                        // a lock for printIndex.
                        selectedIndex = -1
                        // select the frame that was chosen when the discard was confirmed
                        editAreaCallback.onItemSelected(printIndex)
                    }
                }
            })

        }
    }

    //    ======================================================================
//   Activity Override
//    ======================================================================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both branches rebuild the frame's send JPEG. mData holds the bytes and mWidth their
        // length, which sendCallback and onRequestImageData depend on.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == editRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The transform is saved and stored on the item, then the send image is rendered
                // again from it; JPEG quality is 100 times compressRatio, for example 80 for 0.8.
                val pt = data!!.getParcelableExtra<Parcelable>("imageEditInfo") as PageTransform
                pt.save()
                val item = editInfos[selectedIndex]
                item.mSourceType = pt

                val app = SimultaneousEditingApp.Companion
                item.mEditedBitmap = app.renderSendImage(item, layoutDef.frameItems[selectedIndex])
                val bs = ByteArrayOutputStream()
                item.mEditedBitmap!!.compress(Bitmap.CompressFormat.JPEG,
                    (100 * app.compressRatio).toInt(), bs)
                item.mData = bs.toByteArray()
                item.mWidth = item.mData!!.size

                editAreaView.setPrintImage(
                    app.composePrintBitmap(editInfos, layoutDef.frameItems, null))
            }
        } else if (requestCode == pickRequestCode) {

            if (resultCode == Activity.RESULT_OK) {
                // The frame shows EDITING and the overlay is shown while the picture is decoded.
                editAreaView.setEditStatusAt(selectedIndex, EditStatus.EDITING)
                progressView.show()

                // Decoding, orientation, file writing and JPEG encoding run off the main thread in
                // doInBackground; onPostExecute then updates the views. A null result means the
                // file could not be decoded, and only the overlay is hidden.
                object : AsyncTask<Void, Void, Bitmap>() {
                    override fun doInBackground(vararg voids: Void): Bitmap? {

                        // The picker returns a URI string, whose path component is the file read
                        // below.
                        val path = Uri.parse(data!!.getStringExtra(ImagePickerActivity.imagePathKey)).path.toString()

                        val app = SimultaneousEditingApp.Companion
                        val orientation = app.readExifOrientation(path)
                        val srcImage = BitmapFactory.decodeFile(path)
                        if (srcImage == null) return null
                        val frameItem = layoutDef.frameItems[selectedIndex]

                        val verticalMismatch = app.isOrientationMismatch(path, orientation, frameItem)
                        // The picture is rotated by its EXIF orientation, taking into account
                        // whether it mismatches the frame's orientation, then passed through
                        // createdJPEGBitmap.
                        val result = app.createdJPEGBitmap(app.applyExifOrientation(srcImage!!, orientation, verticalMismatch))

                        // The file name includes the frame index, so each frame keeps its own
                        // private file and a new pick overwrites it.
                        val name = String.format(app.fileNameFormat, selectedIndex)
                        var fo: FileOutputStream? = null
                        try {
                            fo = openFileOutput(name, Context.MODE_PRIVATE)
                            result!!.compress(Bitmap.CompressFormat.JPEG, 100, fo)
                        } finally {
                            fo?.close()
                        }


                        val item = editInfos[selectedIndex]
                        item.mBitmap = result
                        // A new PageTransform clears any earlier edit transform, so the send image
                        // is rendered from the untouched picture.
                        item.mSourceType = PageTransform()

                        item.mEditedBitmap = app.renderSendImage(item, layoutDef.frameItems[selectedIndex])
                        val bs = ByteArrayOutputStream()
                        item.mEditedBitmap!!.compress(Bitmap.CompressFormat.JPEG,
                            (100 * app.compressRatio).toInt(), bs)
                        item.mData = bs.toByteArray()
                        item.mWidth = item.mData!!.size

                        return result
                    }

                    // Runs on the main thread; the buttons are enabled only now, because mData for
                    // the frame exists.
                    override fun onPostExecute(srcImage: Bitmap?) {
                        progressView.hide()
                        if (srcImage == null) return

                        val app = SimultaneousEditingApp.Companion
                        editAreaView.setPrintImage(
                            app.composePrintBitmap(editInfos, layoutDef.frameItems, null))

                        editAreaView.setEditStatusAt(selectedIndex, EditStatus.EDITING)
                        editAreaView.setIsMineAt(selectedIndex, true)

                        editButton.setEnabled(true)
                        sendButton.setEnabled(true)
                    }
                }.execute()

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, a frame that already holds an edited picture keeps its lock.
                // Otherwise the lock and the selection are released and the buttons are disabled.
                if (editAreaView.getEditStatusAt(selectedIndex) == EditStatus.EDITING) {
                    // keep the frame that already has an edited image
                } else {
                    presenter.sendUnlockRequest(selectedIndex)
                    selectedIndex = -1
                    editButton.setEnabled(false)
                    sendButton.setEnabled(false)
                }
            }
        }
    }

//    ====================
//    Activity IFs
//    ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Builds the screen in code inside bottomMenuView, creates one EditItem per layout frame,
        // and only then attaches presenter and reports ready, so that the views and editInfos used
        // by the listener already exist.
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activityChildEdit)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val app = SimultaneousEditingApp.Companion

        // When the permission check fails, setup stops here.
        if (app.checkPermissions(this, supportFragmentManager) == false) {
            return
        }

        Analytics.init(this)

        layoutIndex = intent.getIntExtra("layoutIndex", 0)
        layoutDef = LayoutLoader.INSTANCE.loadLayouts(this)[layoutIndex] as Layout2

        var index = 0
        for (item in layoutDef.frameItems) {
            val e = EditItem()
            // mPosition numbers the items from 0 in frameItems order, so an index into editInfos
            // matches an index into frameItems.
            e.mPosition = index++
            editInfos.add(e)
        }

        // Created during onCreate on the main thread, so every Runnable posted by the listener
        // runs on the main thread.
        handler = Handler()

        app.setAppContext(applicationContext)

        scale = app.getScaleFactor(this)

        val displaySize = app.getDisplaySize(this)
        val bottomMenuView = findViewById<RelativeLayout>(ViewIds.bottomMenuViewId)
        headerView = findViewById<HeaderView>(ViewIds.qrEditRecyclerViewId)

        headerView.setCallback(headerCallback)
        headerView.setBackButtonEnabled(false)

        // The layout area takes the display height minus topFieldHeight; for example, scale 2 on a
        // 1600-pixel display gives 468 and 1132.
        val topFieldHeight = (234 * scale).toInt()
        val layoutHeight = displaySize.y - topFieldHeight
        val layoutView = EditLayoutView(this@ChildEditActivity)
        layoutView.setLayoutDef(layoutDef)
        val pl = RelativeLayout.LayoutParams((360 * scale).toInt(), layoutHeight)
        pl.setMargins(0, (63 * scale).toInt(), 0, 0)
        bottomMenuView.addView(layoutView, pl)

        editAreaView = layoutView.getEditAreaView()
        editAreaView.setCallback(editAreaCallback)
        editAreaView.setFunMode(true)

        // The toggle row starts just below the layout view, whose top margin is 63 * scale and
        // whose height is layoutHeight.
        addToggleRow((63 * scale + layoutHeight).toInt())

        val buttonRow = RelativeLayout(this@ChildEditActivity)

        // button group
        val buttonViewHeight = (120 * scale).toInt()
        var lp = RelativeLayout.LayoutParams(displaySize.x, buttonViewHeight)
        // The top margin of display height minus row height places the button row at the bottom of
        // the screen.
        lp.setMargins(0, displaySize.y - buttonViewHeight, 0, 0)
        bottomMenuView.addView(buttonRow, lp)

        editButton = ActionButton(this@ChildEditActivity)
        editButton.setCallback(imageEditCallback)
        editButton.setColors("#FF4F66", "#80FF4F66", "#4CFF4F66", "#FFFFFF")
        var title = resources.getString(StringRes.EDITVIEW_BUTTON_IMAGE_EDIT)
        editButton.setTitle(title)
        var bw = (144 * scale).toInt()
        var bh = (40 * scale).toInt()
        var bm = (30 * scale).toInt()
        lp = RelativeLayout.LayoutParams(bw, bh)
        lp.setMargins(bm, 0, 0, 0)
        buttonRow.addView(editButton, lp)
        // The edit button stays disabled until a picked picture has been decoded in onPostExecute.
        editButton.setEnabled(false)

        sendButton = ActionButton(this@ChildEditActivity)
        sendButton.setCallback(sendCallback)
        sendButton.setColors("#FF4F66", "#80FF4F66", "#4CFF4F66", "#FFFFFF")
        title = resources.getString(StringRes.EDITVIEW_BUTTON_SEND)
        sendButton.setTitle(title)
        bw = (144 * scale).toInt()
        bh = (40 * scale).toInt()
        bm = (186 * scale).toInt()
        lp = RelativeLayout.LayoutParams(bw, bh)
        lp.setMargins(bm, 0, 0, 0)
        buttonRow.addView(sendButton, lp)
        sendButton.setEnabled(false)

        printButton = ActionButton(this@ChildEditActivity)
        printButton.setCallback(printCallback)
        printButton.setColors("#4CFF4F66", "#4CFF4F66", "#4CFF4F66", "#FFFFFF")
        title = resources.getString(StringRes.EDITVIEW_BUTTON_PRINT)
        printButton.setTitle(title)
        bw = (300 * scale).toInt()
        bh = (40 * scale).toInt()
        bm = (30 * scale).toInt()
        lp = RelativeLayout.LayoutParams(bw, bh)
        lp.setMargins(bm, (60 * scale).toInt(), bm, 0)
        buttonRow.addView(printButton, lp)

        // progres view
        progressView = LoadingOverlayView(this@ChildEditActivity)
        // The overlay covers the whole display and is added last, so it draws above the other
        // views.
        lp = RelativeLayout.LayoutParams(displaySize.x, displaySize.y)
        bottomMenuView.addView(progressView, lp)

        // The link is attached with presenterCallback, and sendTransitionReady tells the peer this
        // screen is ready.
        presenter = BlePeripheral.attach(applicationContext, presenterCallback)
        presenter.sendTransitionReady()

    }

    /**
     * The back key is consumed and passed to the empty onBackPressed, so it never closes this
     * screen.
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
        // Read when dialogs are shown, so that a dialog raised while paused can be shown again on
        // resume.
        paused = true
    }

    /**
     * Shows again any pending dialog that was not shown while paused. If the picker or editor was
     * open when the link dropped, the deferred disconnect is handled here by calling
     * onDisconnected again.
     */
    override fun onResume() {
        super.onResume()

        Analytics.trackScreen(AnalyticsKeys.keys.screenName(),this)

        paused = false
        if (dialog != null) {
            if (dialog!!.isWasShown == false) {
                dialog!!.showDefault(supportFragmentManager)
            }
        }
        if (resumeCheck) {
            resumeCheck = false
            if (retryPending) {
                presenterCallback.onDisconnected()
            }
        }
    }

    /**
     * Builds the row of two labels and two toggles at the given top offset. The toggles mirror the
     * modes reported by the peer, and tapping them changes nothing on the session.
     */
    private fun addToggleRow(top: Int) {

        val bottomMenuView = findViewById<RelativeLayout>(ViewIds.bottomMenuViewId)

        val toggleHeight = (25 * scale).toInt()
        val rowView = RelativeLayout(this)
        var lp = RelativeLayout.LayoutParams((280 * scale).toInt(), toggleHeight)
        lp.setMargins((30 * scale).toInt(), top, 0, 0)
        bottomMenuView.addView(rowView, lp)

        val leftLabel = TextView(this@ChildEditActivity)
        leftLabel.setTextColor(android.graphics.Color.BLACK)
        leftLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        leftLabel.setGravity(Gravity.CENTER)
        leftLabel.setText(resources.getString(StringRes.EDITVIEW_TOGGLE_LEFT))
        val margin = (16 * scale).toInt()
        // Label height is the scaled margin plus 5 pixels.
        val textSize = margin + 5
        lp = RelativeLayout.LayoutParams((96 * scale).toInt(), textSize)
        lp.setMargins((127 * scale).toInt(), (4 * scale).toInt(), 0, 0)
        val refSize = Point((96 * scale).toInt(), margin)
        // The size is fitted to the left label's text and then reused for the right label, so both
        // labels share one size.
        val fittedSize =
            SimultaneousEditingApp.fitTextSize((leftLabel.text as String).toString(), 100, refSize)
        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize)
        rowView.addView(leftLabel, lp)

        leftToggle = ToggleButtonView(this@ChildEditActivity)
        leftToggle.setStatus(true)
        leftToggle.setCallback(object: ToggleButtonView.ToggleListener {
            // Each handler sets the toggle to the status opposite its event and shows the
            // parent-only message; neither handler sends anything to presenter.
            override fun onEditStop() {
                Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.toggleLeftEvent())
                leftToggle.setStatus(true)
                val dialog = ConfirmDialog.FACTORY.create(resources.getString(StringRes.EDITVIEW_MSG_ONLY_PARENT), null)
                dialog.show(supportFragmentManager, "ok")
            }

            override fun onEditStart() {
                Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.toggleLeftEvent())
                leftToggle.setStatus(false)
                val dialog = ConfirmDialog.FACTORY.create(resources.getString(StringRes.EDITVIEW_MSG_ONLY_PARENT), null)
                dialog.show(supportFragmentManager, "ok")
            }
        })
        lp = RelativeLayout.LayoutParams((52 * scale).toInt(), toggleHeight)
        lp.setMargins((228 * scale).toInt(), 0, 0, 0)
        rowView.addView(leftToggle, lp)

        val rightLabel = TextView(this@ChildEditActivity)
        rightLabel.setTextColor(android.graphics.Color.BLACK)
        rightLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        rightLabel.setGravity(Gravity.CENTER)
        rightLabel.setText(resources.getString(StringRes.EDITVIEW_TOGGLE_RIGHT))
        lp = RelativeLayout.LayoutParams((55 * scale).toInt(), textSize)
        lp.setMargins(0, (4 * scale).toInt(), 0, 0)
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize)
        rowView.addView(rightLabel, lp)

        // The right toggle keeps its default status until onFrameVisibilityChanged sets it.
        rightToggle = ToggleButtonView(this@ChildEditActivity)
        rightToggle.setCallback(object: ToggleButtonView.ToggleListener {
            override fun onEditStop() {
                Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.toggleRightEvent())
                rightToggle.setStatus(true)
                val dialog = ConfirmDialog.FACTORY.create(resources.getString(StringRes.EDITVIEW_MSG_ONLY_PARENT), null)
                dialog.show(supportFragmentManager, "ok")
            }

            override fun onEditStart() {
                Analytics.trackContent(AnalyticsKeys.keys.screenName(),AnalyticsKeys.keys.toggleRightEvent())
                rightToggle.setStatus(false)
                val dialog = ConfirmDialog.FACTORY.create(resources.getString(StringRes.EDITVIEW_MSG_ONLY_PARENT), null)
                dialog.show(supportFragmentManager, "ok")
            }
        })

        lp = RelativeLayout.LayoutParams((52 * scale).toInt(), toggleHeight)
        lp.setMargins((60 * scale).toInt(), 0, 0, 0)
        rowView.addView(rightToggle, lp)

    }

}
