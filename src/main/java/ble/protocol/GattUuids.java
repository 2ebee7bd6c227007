/*
 * Holds the UUIDs of one GATT service, its characteristics and the client configuration
 * descriptor, each parsed once when the class initializes. Each UUID sits in a private static
 * field and is read through a getter of the same number on the singleton instance. It is also
 * published as a role-named constant that shares the same UUID object. Static initialization runs
 * top to bottom, so every role constant at the end copies a field declared above it.
 */
package ble.protocol;

import java.util.UUID;

public final class GattUuids {
  /**
   * Holds no per-instance state; the getters only read static fields, so this one object serves
   * every caller.
   */
  public static final GattUuids instance = new GattUuids();

  private GattUuids() {}

  /**
   * Every UUID here except the descriptor shares the prefix 9639C947-E7C9-4F77-8F21-8B944E and
   * differs only in its last six hex digits. fromString accepts the uppercase text but toString
   * returns lowercase, so compare UUID objects with equals rather than comparing strings.
   */
  private static UUID uuid510001 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510001");

  private static UUID uuid510767 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510767");

  private static UUID uuid510667 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510667");
  /**
   * 520668 and 530668 share the 0668 tail with 510668 but are separate UUIDs, so matching on the
   * tail alone would confuse them.
   */
  private static UUID uuid520668 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E520668");
  private static UUID uuid530668 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E530668");

  /**
   * Each getter returns the object held by its field, so its result is the same instance as the
   * role constant of that number; for example, getUuid510618() and CH_UNLOCK_RESPONCE return one
   * object.
   */
  public final UUID getUuid510618() {
    return uuid510618;
  }

  public final UUID getUuid510001() {
    return uuid510001;
  }

  public final UUID getUuid510613() {
    return uuid510613;
  }

  public final UUID getUuid510669() {
    return uuid510669;
  }

  public final UUID getUuid510667() {
    return uuid510667;
  }

  public final UUID getUuid510767() {
    return uuid510767;
  }

  public final UUID getUuid510610() {
    return uuid510610;
  }

  /**
   * These fields are static but not final, while the role constants below are final copies taken
   * during class initialization; reassigning a field afterwards would change its getter but not
   * its constant.
   */
  private static UUID uuid510668 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510668");
  private static UUID uuid510669 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510669");

  private static UUID uuid510610 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510610");
  private static UUID uuid510611 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510611");
  private static UUID uuid510612 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510612");
  private static UUID uuid510613 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510613");
  private static UUID uuid510614 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510614");
  private static UUID uuid510814 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510814");
  private static UUID uuid510615 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510615");
  private static UUID uuid510616 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510616");
  private static UUID uuid510617 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510617");
  private static UUID uuid510618 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510618");
  private static UUID uuid510619 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510619");
  private static UUID uuid510620 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510620");
  private static UUID uuid510621 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510621");
  private static UUID uuid510622 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510622");
  private static UUID uuid510623 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510623");
  private static UUID uuid510624 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510624");
  private static UUID uuid510625 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510625");
  private static UUID uuid510626 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510626");
  private static UUID uuid510627 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510627");
  private static UUID uuid510628 = UUID.fromString("9639C947-E7C9-4F77-8F21-8B944E510628");

  public final UUID getUuid510625() {
    return uuid510625;
  }

  public final UUID getUuid510668() {
    return uuid510668;
  }

  public final UUID getUuid510615() {
    return uuid510615;
  }

  public final UUID getUuid510616() {
    return uuid510616;
  }

  public final UUID getUuid510611() {
    return uuid510611;
  }

  public final UUID getUuid510624() {
    return uuid510624;
  }

  public final UUID getUuid510626() {
    return uuid510626;
  }

  public final UUID getUuid510614() {
    return uuid510614;
  }

  public final UUID getUuid510814() {
    return uuid510814;
  }

  public final UUID getUuid510623() {
    return uuid510623;
  }

  public final UUID getUuid510622() {
    return uuid510622;
  }

  public final UUID getUuid510621() {
    return uuid510621;
  }

  public final UUID getUuid510628() {
    return uuid510628;
  }

  public final UUID getUuid510620() {
    return uuid510620;
  }

  public final UUID getUuid510627() {
    return uuid510627;
  }

  public final UUID getUuid510612() {
    return uuid510612;
  }

  public final UUID getUuid510617() {
    return uuid510617;
  }

  /**
   * Returns the same object as CH_DISCRIPTOR.
   */
  public final UUID getClientConfigDescriptor() {
    return clientConfigDescriptor;
  }

  public final UUID getUuid510619() {
    return uuid510619;
  }

  public final UUID getUuid520668() {
    return uuid520668;
  }

  public final UUID getUuid530668() {
    return uuid530668;
  }

  /**
   * The 16-bit value 0x2902 placed in the Bluetooth base UUID, which is the standard client
   * characteristic configuration descriptor that a client writes to turn a characteristic's
   * notifications or indications on or off.
   */
  private static final UUID clientConfigDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  /**
   * The service and its characteristics by role, read by both the parent (BluetoothCentral) and
   * the child (BlePeripheral), so both sides use one mapping. The numbers follow the order in which
   * the child declares its characteristics; 510623 has no role name.
   */
  public static final UUID SERVICE_UUID = uuid510001;
  /**
   * Each constant copies its field's reference at initialization. Moving a field declaration below
   * these lines would not compile, because a static initializer may not read a later static field
   * by its simple name.
   */
  public static final UUID CH_CONNECT_PARENT_ID = uuid510667;
  public static final UUID CH_CONNECT_RESPONCE = uuid510767;
  public static final UUID CH_FUNCTION_VERSION = uuid510668;
  public static final UUID CH_FUNCTION_VERSION_RESULT = uuid510669;
  /**
   * These two are the only roles drawn from the 520668 and 530668 fields.
   */
  public static final UUID CH_LIFE_CHECK = uuid520668;
  public static final UUID CH_CONNECTED_INFO = uuid530668;
  public static final UUID CH_DISCONNECT_REQUEST = uuid510814;
  public static final UUID CH_NEXT_PAGE = uuid510610;
  public static final UUID CH_TRANSITION_READY = uuid510611;
  public static final UUID CH_BACK_PAGE = uuid510612;
  public static final UUID CH_SELECTED_LAYOUT = uuid510613;
  public static final UUID CH_SELECTED_LAYOUT_COMPLETE = uuid510614;
  public static final UUID CH_LOCK_REQUEST = uuid510615;
  public static final UUID CH_LOCK_RESPONCE = uuid510616;
  public static final UUID CH_UNLOCK_REQUEST = uuid510617;
  public static final UUID CH_UNLOCK_RESPONCE = uuid510618;
  public static final UUID CH_FRAME_EDIT_STATE = uuid510619;
  /**
   * The two image-transfer sets differ: TO_CHILD has info, data and complete roles, while
   * TO_PARENT has only info and data.
   */
  public static final UUID CH_SEND_IMAGE_INFO_TO_CHILD = uuid510620;
  public static final UUID CH_SEND_IMAGE_DATA_TO_CHILD = uuid510621;
  public static final UUID CH_SEND_IMAGE_COMPLETE = uuid510622;
  public static final UUID CH_PRINTLINE_MODE = uuid510624;
  public static final UUID CH_FUN_MODE = uuid510625;
  public static final UUID CH_PRINT_START = uuid510626;
  public static final UUID CH_SEND_IMAGE_INFO_TO_PARENT = uuid510627;
  public static final UUID CH_SEND_IMAGE_DATA_TO_PARENT = uuid510628;
  /**
   * The only constant outside the shared 9639C947 prefix.
   */
  public static final UUID CH_DISCRIPTOR = clientConfigDescriptor;
}
