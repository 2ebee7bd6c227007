/*
 * Enum of flash modes with lowercase keys, plus a companion that turns a short setting value into
 * a mode.
 */
package app.weldevik.state;

import java.util.Objects;

public enum FlashMode {
  FLASH_OFF("flash_off"),
    FLASH_AUTO("flash_auto"),
    FLASH_ON("flash_on");

public static final FlashMode.Companion companion = new FlashMode.Companion();
private final String key;

    FlashMode(String key){
        this.key = key;
    }

public final String getKey() {
        return this.key;
    }
    public static final class Companion {
        private Companion() {
        }

        /**
         * Matching is exact and case-sensitive. "on" gives FLASH_ON and "auto" gives FLASH_AUTO,
         * while anything else, including null, "off" or "ON", falls back to FLASH_OFF.
         */
        public final FlashMode fromValue(String value) {
            return Objects.equals(value, "on") ? FlashMode.FLASH_ON : (Objects.equals(value, "auto") ? FlashMode.FLASH_AUTO : FlashMode.FLASH_OFF);
        }
    }
}
