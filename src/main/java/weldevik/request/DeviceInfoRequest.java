package weldevik.request;

import weldevik.enums.DeviceInfoType;
import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;

/** Asks ADDITIONAL_PRINTER_INFO for one kind of info; payload is the selector byte. */
public final class DeviceInfoRequest extends CommandPacket {
    public DeviceInfoRequest(DeviceInfoType infoType) {
        super(ServiceId.ADDITIONAL_PRINTER_INFO, new byte[]{infoType.getValue()});
    }
}
