/*
 * Supplies the end and cancel requests that close an image download through the Companion
 * instance, building a new CommandPacket on every call; the class itself cannot be instantiated.
 */
package weldevik.request;

import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;

/** The image download's closing requests; both have an empty payload. */
public final class PrintRequests {
    public static final Companion Companion = new Companion();

    private PrintRequests() {
    }

    public static final class Companion {
        private Companion() {
        }

        public final CommandPacket imageEnd() {
            return new CommandPacket(ServiceId.PRINT_IMAGE_DOWNLOAD_END, new byte[0]);
        }

        public final CommandPacket imageCancel() {
            return new CommandPacket(ServiceId.PRINT_IMAGE_DOWNLOAD_CANCEL, new byte[0]);
        }
    }
}
