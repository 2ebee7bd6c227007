package app.ble

import app.connect.Contact
import ble.protocol.BackNavigationTarget
import ble.protocol.SessionMode

/**
 * What a child screen hears from [BlePeripheral]: the parent's messages, written to the child's
 * GATT server, and the link's errors. Every method does nothing unless a screen overrides it;
 * [onRequestImageData] answers the parent's read of the next image chunk.
 */
abstract class ConnectionListener {
    /** Bluetooth or GPS turned off, or the GATT server or advertising failed: a ProtocolConstants code. */
    open fun onError(code: Long, index: Int) {}

    open fun onDisconnected() {}

    /** The parent accepted this child's function version: the wait for a parent ends. */
    open fun onConnected() { onConnectCancelled() }

    /** The wait for a parent ends, by the name the connect screen uses. */
    open fun onConnectCancelled() {}

    /** The parent rejected this child's function version: VERSION_LOW or VERSION_HIGH. */
    open fun onConnectFailed(errPos: Long, errNum: Int) {}

    /** The members of the session, in order. */
    open fun onConnectedInfos(connectedInfos: List<Contact>) {}

    /** The parent moved on to the layout choice. */
    open fun onLayoutSelect() {}

    /** The layout the parent is looking at. */
    open fun onLayoutIndexChanged(index: Int) {}

    /** The layout the parent settled on. */
    open fun onLayoutSelected(index: Int) {}

    open fun onPrevPage(prevPageType: BackNavigationTarget) { onBackPageChanged(prevPageType) }

    /** The parent went back a screen: the same as [onPrevPage], by the name some screens use. */
    open fun onBackPageChanged(prevPageType: BackNavigationTarget) {}

    /** The edit state of every frame. */
    open fun onSendStatusesUpdated(statuses: List<SessionMode>) {}

    open fun onFunModeChanged(funMode: Boolean) {}

    /** The parent's "print lines" toggle. */
    open fun onFrameVisibilityChanged(visible: Boolean) {}

    /** The parent's answer to this child's lock request: true lets the child pick a picture. */
    open fun onImagePickRequested(enabled: Boolean) {}

    open fun onUnlockResponse(result: Boolean) {}

    /** A picture for a frame starts: its frame and its byte count. */
    open fun onImageInfo(frameIndex: Int, size: Int) {}

    /** The next chunk of that picture. */
    open fun onImageData(data: ByteArray) {}

    /** A frame's picture is complete. */
    open fun onImageComplete(frameIndex: Int) {}

    open fun onPrintStart() {}

    /** The next chunk, at most [length] bytes, of the picture this child sends. */
    open fun onRequestImageData(length: Int): ByteArray = ByteArray(0)
}
