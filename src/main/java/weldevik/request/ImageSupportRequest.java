package weldevik.request;

import weldevik.enums.InfoType2;
import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;

/** Asks SUPPORT_FUNCTION_INFO for one kind of info; payload is the selector byte. */
public final class ImageSupportRequest extends CommandPacket {
    public ImageSupportRequest(InfoType2 infoType) {
        super(ServiceId.SUPPORT_FUNCTION_INFO, new byte[]{infoType.getValue()});
    }
}
