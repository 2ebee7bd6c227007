/*
 * Numbers four back-navigation targets with fixed int codes, and maps a code back to its target
 * through the shared LOOKUP object.
 */
package ble.protocol;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum BackNavigationTarget {
  PREV_WITH_READY(0),
  PREV_WITH_DISCONNECT(1),
  TOP(2),
  DISCONNECT(3);

  public static final NavigationLookup LOOKUP = new NavigationLookup(null);

  BackNavigationTarget(int value) {
    this.value = value;
  }

  private final int value;

  public final int getValue() {
    return this.value;
  }

  public static final class NavigationLookup {
    private NavigationLookup() {}

    /**
     * Scans the constants in declaration order; a code with no match, such as 4 or -1, returns
     * null, so callers must handle null.
     */
    public final BackNavigationTarget fromValue(int value) {
      for (BackNavigationTarget target : values()) {
        if (target.getValue() == value) {
          return target;
        }
      }
      return null;
    }

    public NavigationLookup(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
