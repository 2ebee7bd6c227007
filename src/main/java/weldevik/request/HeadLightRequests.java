/*
 * Builds the two head-light correction requests through a shared Companion instance; the class
 * itself cannot be instantiated, so callers go through HeadLightRequests.Companion.
 */
package weldevik.request;

import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;

/** Head-light correction: read the printer's values, or send corrected ones (3 x i16). */
public final class HeadLightRequests {
    public static final Companion Companion = new Companion();

    private HeadLightRequests() {
    }

    public static final class Companion {
        private Companion() {
        }

        public final CommandPacket correctInfo() {
            return new CommandPacket(ServiceId.PRINTER_HEAD_LIGHT_CORRECT_INFO, new byte[0]);
        }

        /**
         * Each short goes out high byte first, two bytes apiece, in argument order: first = 0x0102
         * gives 0x01, 0x02, and -1 gives 0xFF, 0xFF.
         */
        public final CommandPacket correctSettings(short first, short second, short third) {
            return new CommandPacket(ServiceId.PRINTER_HEAD_LIGHT_CORRECT_SETTINGS, new byte[]{
                    (byte) (first >> 8), (byte) first, (byte) (second >> 8), (byte) second, (byte) (third >> 8), (byte) third});
        }
    }
}
