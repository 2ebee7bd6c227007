package events

import io.reactivex.subjects.PublishSubject
import weldevik.model.DeviceInfo
import weldevik.model.ErrorStatus

/**
 * The printer's events to the screens, filtered by event class on the receiving side. It shares
 * the subject of app.event.EventBus, so either bus delivers them. Posts come from any thread.
 */
object DeviceEventBus {
    val publisher: PublishSubject<Any> = app.event.EventBus.publisher

    fun post(event: Any) = app.event.EventBus.postEvent(event)

    /** Printer status for the header; null when the printer is gone. */
    fun postPrinterInfo(status: ErrorStatus?) = post(JobEvent(status))

    fun postDeviceInfo(device: DeviceInfo) = post(DeviceStatusEvent(device))

    fun postPrinterColor(color: Int) = post(PrinterColorEvent(color))
}
