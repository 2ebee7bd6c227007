package weldevik.request;

import weldevik.enums.DensityModeValue;
import weldevik.enums.PictureType;
import weldevik.enums.PrintModeValue;
import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;

/**
 * Starts an image download. Payload: picture type, print option, density option, image size
 * (i32). The reply carries the chunk size (i32).
 */
public final class ImageHeaderRequest extends CommandPacket {
    public ImageHeaderRequest(PictureType pictureType, PrintModeValue printOption, DensityModeValue densityOption, int imageSize) {
        super(ServiceId.PRINT_IMAGE_DOWNLOAD_START, new byte[]{pictureType.getValue(), printOption.getValue(), densityOption.getValue(),
                (byte) (imageSize >> 24), (byte) (imageSize >> 16), (byte) (imageSize >> 8), (byte) imageSize});
    }
}
