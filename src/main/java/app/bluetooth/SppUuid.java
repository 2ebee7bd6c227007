/*
 * Holds the well-known Bluetooth Serial Port Profile service UUID as one shared constant.
 */
package app.bluetooth;

import java.util.UUID;

public abstract class SppUuid {
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final UUID getSppUuid() {
        return sppUuid;
    }
}
