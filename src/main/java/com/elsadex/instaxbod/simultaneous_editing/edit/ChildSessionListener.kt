/*
 * Handles a parent editing screen's callbacks about child devices, keeping the activity's
 * per-frame EditItem list, send timers, send tasks and pending receive buffers in step. A frame
 * arrives when onChildChanged sizes a buffer and asks for data, and onChildDataReceived then
 * appends chunks until rotation reaches quality. The frame then goes out to its layers, either
 * through PartialSendTask timers or chunk by chunk from onChildDisconnected, which advances each
 * connection's retryCount. onChildAdded tears all of this down for one child. The shared maps are
 * written under synchronized(activity), and UI work is posted to activity.handler.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit

import android.util.Log
import app.ble.central.ChildEventListener
import app.ble.central.DeviceConnection
import app.editor.EditItem
import app.layout.Analytics
import app.layout.AnalyticsKeys
import app.resources.StringRes
import ble.protocol.ProtocolConstants
import ble.protocol.SessionMode
import java.util.Arrays
import java.util.Timer

/**
 * Holds only the activity reference; every callback reads and changes state owned by that
 * activity.
 */
class ChildSessionListener(val activity: ParentEditActivity) : ChildEventListener() {

    /**
     * Removes one child from the session: it cancels the child's send timer, drops it from each
     * frame's layers, discards its pending receive buffer and releases the frame it owned. All of
     * this runs under the activity lock together with the other synchronized blocks here.
     */
    override fun onChildAdded(childInfo: DeviceConnection) {
        super.onChildAdded(childInfo)

        Analytics.trackContent(AnalyticsKeys.PARENT_EDIT.category, AnalyticsKeys.PARENT_EDIT.disconnectAction)

        Log.i(ParentEditActivity.TAG, "onDisconnected: child:[" + childInfo.name + "]")
        synchronized(activity) {
            // The timer is cancelled before it is removed, so the child's 50 ms PartialSendTask
            // stops firing and does not stay scheduled after its entry is gone.
            var timer = activity.sendTimers[childInfo.nickname]
            if (timer != null) {
                timer.cancel()
                activity.sendTimers.remove(childInfo.nickname)
                activity.sendTasks.remove(childInfo.nickname)
            }

            // Drop the child from every frame's receivers and finish frames that were only waiting on it
            for (editInfo in activity.mEditInfos) {
                editInfo.layers.remove(childInfo)
                // Only frames owned by another child are checked here; the child's own frame is
                // handled by the loop below.
                if (editInfo.name != null && editInfo.name != childInfo.nickname) {
                    // A frame finishes once no receiver is left, it is still SENDING and its
                    // upload from the owner is complete, that is rotation (bytes received) equals
                    // quality (bytes expected).
                    if (editInfo.layers!!.size == 0 && editInfo.sendStatus == EditItem.SendStatus.SENDING && editInfo.rotation == editInfo.quality) {
                        activity.finishChildSendFor(null, editInfo)
                    }
                }
            }
            // Without this entry, any later chunks from this child are ignored by
            // onChildDataReceived.
            activity.pendingTasks.remove(childInfo.nickname)

            // Release the frame the disconnected child was editing
            var i = 0
            // The size is read once. The loop stops at the first frame named after the child, so
            // at most one frame is released.
            val editInfosMax = activity.mEditInfos.size
            while (i < editInfosMax) {
                val editInfo = activity.mEditInfos[i]
                if (editInfo.name != null) {
                    if (editInfo.name == childInfo.nickname) {
                        if (editInfo.sendStatus === EditItem.SendStatus.SENDING) {
                            // The owner's upload is incomplete, so there is nothing to relay:
                            // receivers' timers are cancelled, the layers are cleared and the
                            // frame is finished.
                            if (editInfo.rotation != editInfo.quality) {
                                for (c in editInfo.layers) {
                                    timer = activity.sendTimers[c.nickname]
                                    if (timer != null) {
                                        timer.cancel()
                                        activity.sendTimers.remove(c.nickname)
                                        activity.sendTasks.remove(c.nickname)
                                    }
                                }
                                editInfo.layers.clear()
                                activity.finishChildSendFor(null, activity.mEditInfos[i])
                            } else if (editInfo.layers.size == 0) {
                                // The upload is complete and no receivers are left, so the frame
                                // finishes now; if receivers remain, their sends carry on.
                                activity.finishChildSendFor(null, activity.mEditInfos[i])
                            }
                        } else {
                            if (editInfo.sendStatus === EditItem.SendStatus.WAIT) {
                                // A queued frame whose upload is unfinished goes back to the free
                                // state: owner cleared, mode NORMAL, status NOTING, not uploaded.
                                if (editInfo.rotation != editInfo.quality) {
                                    editInfo.name = null
                                    editInfo.mode = SessionMode.NORMAL
                                    editInfo.layers.clear()
                                    editInfo.uploaded = false
                                    editInfo.sendStatus = EditItem.SendStatus.NOTING

                                    // Builds one SessionMode per frame, in mEditInfos order, so
                                    // that peers see the freed frame as NORMAL.
                                    var statuses = ArrayList<SessionMode>()
                                    for (e in activity.mEditInfos) {
                                        statuses.add(e.mode)
                                    }
                                    activity.connectionManager!!.sendEditStatuses(statuses)

                                    val finalChild = childInfo
                                    val finalI = i
                                    val finalDeleteChild = this
                                    activity.handler!!.post(object : Runnable {

                                        override fun run() {
                                            PrevEditStatusRunnable(finalI, finalDeleteChild, finalChild).run()

                                        }

                                    })
                                } else if (editInfo.layers.size == 0) {
                                    // The frame is waiting but fully received and has no
                                    // receivers, so it finishes directly.
                                    activity.finishChildSendFor(null, activity.mEditInfos[i])
                                }
                            } else {
                                // Any status other than SENDING or WAIT frees the frame the same
                                // way and broadcasts the new statuses.
                                editInfo.name = null
                                editInfo.mode = SessionMode.NORMAL
                                editInfo.layers.clear()
                                editInfo.uploaded = false
                                editInfo.sendStatus = EditItem.SendStatus.NOTING

                                var statuses = ArrayList<SessionMode>()
                                for (e in activity.mEditInfos) {
                                    statuses.add(e.mode)
                                }
                                activity.connectionManager!!.sendEditStatuses(statuses)

                                val finalI = i
                                val finalChild = childInfo
                                val finalDeleteChild = this
                                activity.handler!!.post(object : Runnable {

                                    override fun run() {
                                        PrevEditStatusRunnable(finalI, finalDeleteChild, finalChild).run()

                                    }

                                })
                            }
                        }
                        // Only one frame can carry the child's nickname, so the search ends here.
                        break
                    }
                }
                i++
            }
        }
    }


    /**
     * Reacts only to the address returned by getAddr01: the localized command-error text is
     * resolved here and shown through the handler. Any other address is ignored.
     */
    override fun onTick(addr: Long, index: Int) {
        var message: String? = null
        if (addr == ProtocolConstants.instance.getAddr01()) {
            message = activity.resources.getString(StringRes.commandErrorMessage)
            activity.handler!!.post(object : Runnable {

                override fun run() {
                    ShowErrorMessageRunnable(this@ChildSessionListener, message!!).run()

                }

            })
        }
    }


    /**
     * Lock requests are considered only while the activity is waiting and printing has not
     * started. Otherwise the child gets a negative lock response at once.
     */
    override fun onChildUpdated(childInfo: DeviceConnection, status: Int) {
        super.onChildUpdated(childInfo, status)

        if (activity.waiting) {
            if (!activity.printStarted) {
                val finalStatus = status
                val finalChild = childInfo
                activity.handler!!.post(object : Runnable {

                    override fun run() {
                        StartEditingRunnable(this@ChildSessionListener, finalChild, finalStatus).run()
                    }

                })
            } else {
                val connectionManager = activity.connectionManager
                connectionManager!!.sendLockResponse(childInfo, false)
            }
        } else {
            val connectionManager = activity.connectionManager
            connectionManager!!.sendLockResponse(childInfo, false)
        }

    }

    /**
     * Starts receiving a frame of count bytes from the child. With 5 frames, frameIndex 2 and
     * count 300 is accepted, while frameIndex 5 or count -1 is logged and dropped.
     */
    override fun onChildChanged(childInfo: DeviceConnection, frameIndex: Int, count: Int) {
        super.onChildChanged(childInfo, frameIndex, count)

        if (frameIndex < 0 || frameIndex >= activity.mEditInfos.size || count < 0) {
            Log.i(ParentEditActivity.TAG, "onChildChanged: invalid frame[" + frameIndex + "] size[" + count + "] from child[" + childInfo.name + "]")
            return
        }

        // rotation resets to 0 as the write offset, quality and width hold the expected total, and
        // a fresh count-byte buffer takes the chunks.
        var editInfo = activity.mEditInfos[frameIndex]
        editInfo.width = count
        editInfo.data = null
        editInfo.rotation = 0
        editInfo.quality = count
        editInfo.thumbnailBytes = ByteArray(count)
        // Registering under the child's nickname is what lets onChildDataReceived find this frame.
        activity.pendingTasks[childInfo.nickname!!] = editInfo
        activity.collectConnected(editInfo.layers, childInfo)

        val finalEditInfo = editInfo
        val finalI = frameIndex
        val finalChild = childInfo
        activity.handler!!.post(object : Runnable {

            override fun run() {
                MarkOtherSendingRunnable(this@ChildSessionListener, finalEditInfo, finalChild, finalI).run()

            }

        })

        val connectionManager = activity.connectionManager
        // Requests the first chunk; each later chunk is requested from onChildDataReceived until
        // the buffer is full.
        connectionManager!!.readImageData(childInfo)

        // Only one frame relays at a time. If another frame is sending, this one is marked WAIT
        // and uploaded stays false.
        if (!activity.isAnySending()) {
            editInfo.uploaded = true
            editInfo.sendStatus = EditItem.SendStatus.SENDING
            // Each receiver first gets the image info, then its own PartialSendTask, which runs
            // every 50 ms after a 50 ms delay. retryCount restarts at 0 as that receiver's byte
            // offset.
            for (c in editInfo.layers) {
                c.retryCount = 0
                c.autoReconnect = false
                c.frameIndex = frameIndex
                activity.connectionManager!!.sendImageInfo(c, frameIndex, count)
                val task = ParentEditActivity.PartialSendTask(frameIndex, c, editInfo, activity)
                synchronized(activity) { activity.sendTasks[c.nickname!!] = task }
                val timer = Timer()
                timer.schedule(task, 50, 50)
                synchronized(activity) { activity.sendTimers[c.nickname!!] = timer }
            }
        } else {
            editInfo.uploaded = false
            editInfo.sendStatus = EditItem.SendStatus.WAIT
        }
    }

    override fun onReset() {
        super.onReset()

        // Once printing has started, the screen simply closes. Otherwise waiting is set, which
        // lets onChildUpdated consider lock requests again, and the session is stopped on the
        // handler.
        if (activity.printStarted)
        {
            activity.handler!!.post(object : Runnable {

                override fun run() {
                    activity.finish()
                }

            })
        } else {
            activity.waiting = true

            val finalDeleteChild = this
            activity.handler!!.post(object : Runnable {

                override fun run() {
                    StopSessionRunnable(finalDeleteChild).run()
                }

            })
        }
    }

    override fun onUnlockRequest(childInfo: DeviceConnection, status: Int) {
        super.onUnlockRequest(childInfo, status)

        val finalStatus = status
        val finalChild = childInfo
        activity.handler!!.post(object : Runnable {

            override fun run() {
                ResetEditStatusRunnable(this@ChildSessionListener, finalStatus, finalChild).run()

            }

        })
    }

    /**
     * Appends one chunk to the buffer opened by onChildChanged. The bounds check rejects any chunk
     * that would overrun it: with capacity 100 and rotation 90, a 20-byte chunk fails because 20 >
     * 100 - 90.
     */
    override fun onChildDataReceived(childInfo: DeviceConnection, data: ByteArray) {
        super.onChildDataReceived(childInfo, data)

        synchronized(activity) {
            val editInfo = activity.pendingTasks[childInfo.nickname]
            if (editInfo == null) {
                return
            }
            val capacity = editInfo.thumbnailBytes?.size ?: 0
            if (editInfo.rotation < 0 || data.size > capacity - editInfo.rotation) {
                Log.i(ParentEditActivity.TAG, "recieve from child[" + childInfo.name + "] exceeds expected size. " + editInfo.rotation + "+" + data.size + "/" + capacity)
                return
            }
            // Copies at the current offset and then advances it; the check above keeps rotation
            // within capacity.
            System.arraycopy(data, 0, editInfo.thumbnailBytes, editInfo.rotation, data.size)
            editInfo.rotation = editInfo.rotation + data.size

            val finalBytes = data
            val finalChild = childInfo
            activity.handler!!.post(object : Runnable {

                override fun run() {
                    SendProgressRunnable(editInfo, this@ChildSessionListener, finalChild, finalBytes).run()
                }

            })

            // An empty chunk ends the frame at once, whatever has been received so far.
            if (data.size != 0) {
                Log.i(ParentEditActivity.TAG, "recieve from child[" + childInfo.name + "] " + editInfo.rotation + "/" + editInfo.quality)
                // On a full upload the buffer becomes the frame's data. With no receivers the
                // frame is finished; otherwise queued sends start if nothing else is sending.
                if (editInfo.rotation == editInfo.quality) {
                    Log.i(ParentEditActivity.TAG, "recieve from child complete")
                    activity.pendingTasks.remove(childInfo.nickname)
                    editInfo.data = editInfo.thumbnailBytes
                    editInfo.width = editInfo.quality
                    if (editInfo.layers.size == 0) {
                        activity.finishChildSendFor(null, editInfo)
                    } else {
                        if (!activity.isAnySending()) {
                            activity.runPendingSends()
                        }
                    }
                } else {
                    // More bytes are expected, so the next chunk is requested.
                    val connectionManager = activity.connectionManager
                    connectionManager!!.readImageData(childInfo)
                }
            } else {
                Log.i(ParentEditActivity.TAG, "recieve from child[" + childInfo.name + "] data 0!!. " + editInfo.rotation + "/" + editInfo.quality)
                activity.finishChildSendFor(null, editInfo)
            }
        }
    }

    /**
     * Advances the relay of a frame to one receiver. retryCount counts bytes already sent and
     * width is the frame size; reaching width finishes that receiver.
     */
    override fun onChildDisconnected(childInfo: DeviceConnection) {
        super.onChildDisconnected(childInfo)

        val editInfo = activity.mEditInfos[childInfo.frameIndex]
        if (childInfo.retryCount > 0 && childInfo.retryCount == editInfo.width) {
            Log.i(ParentEditActivity.TAG, "send[" + childInfo.frameIndex + "] to child[" + childInfo.name + "] complete. ")
            activity.finishChildSendFor(childInfo, null)
        } else {
            // In uploaded mode the receiver's PartialSendTask is set active instead of sending a
            // chunk here.
            if (editInfo.uploaded) {
                val task = synchronized(activity) { activity.sendTasks[childInfo.nickname] }
                task?.setActive(true)
            } else {
                // Send the next chunk, at most one MTU long
                var max = childInfo.mtu
                if (editInfo.width - childInfo.retryCount < max) {
                    max = editInfo.width - childInfo.retryCount
                }
                val buffer = Arrays.copyOfRange(editInfo.data, childInfo.retryCount, childInfo.retryCount + max)
                activity.connectionManager!!.sendImageData(childInfo, buffer)
                childInfo.retryCount = childInfo.retryCount + max
                Log.i(ParentEditActivity.TAG, "send[" + childInfo.frameIndex + "] to child[" + childInfo.name + "] " + childInfo.retryCount + "/" + editInfo.width)
                val finalChild = childInfo
                val finalEditInfo = editInfo
                val finalRelay = this
                activity.handler!!.post(object : Runnable {

                    override fun run() {
                        SendProgressUpdateRunnable(finalRelay, finalChild, finalEditInfo).run()
                    }

                })
            }
        }
    }

    /**
     * Records the event under a label built from the layout id and the child's frame index. The
     * value is addr + event as 8-digit hex, so addr 0x100 and event 2 give 0x00000102.
     */
    override fun onChildEvent(childInfo: DeviceConnection, addr: Long, event: Int) {
        Analytics.trackContentDetail(AnalyticsKeys.PARENT_EDIT.category, AnalyticsKeys.PARENT_EDIT.frameActionPrefix + "_" + activity.layoutDef!!.id + "_" + childInfo.frameIndex, String.format("0x%08x", addr + event))
    }
}
