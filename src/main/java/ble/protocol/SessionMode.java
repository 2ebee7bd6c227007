/*
 * Numbers three session modes with fixed int codes, and maps a code back to its mode through the
 * shared LOOKUP object.
 */
package ble.protocol;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SessionMode {
  NORMAL(0),
  EDITING(1),
  SENDING(2);

  public static final ModeLookup LOOKUP = new ModeLookup(null);

  SessionMode(int value) {
    this.value = value;
  }

  private final int value;

  public final int getValue() {
    return value;
  }

  public static final class ModeLookup {
    private ModeLookup() {}

    /**
     * Linear scan in declaration order; an unknown code such as 3 returns null.
     */
    public final SessionMode fromValue(int value) {
      for (SessionMode mode : values()) {
        if (mode.getValue() == value) {
          return mode;
        }
      }

      return null;
    }

    public ModeLookup( DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
