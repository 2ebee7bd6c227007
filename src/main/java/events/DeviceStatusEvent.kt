package events

import weldevik.model.DeviceInfo

/** The connected printer's identity was read. */
class DeviceStatusEvent(val device: DeviceInfo)
