/*
 * Keeps numeric codes in private static long fields and reads them through getters on the
 * singleton instance. It republishes thirteen of them under cause names as final constants copied
 * at class initialization. The named constants come last, after the fields they copy, as static
 * initialization order and the forward-reference rule require.
 */
package ble.protocol;

public final class ProtocolConstants {
  public static final ProtocolConstants instance = new ProtocolConstants();

  private ProtocolConstants() {}

  /**
   * addr00 is the only non-final address field and has no named constant; getAddr00() and
   * getErrorCode() both read it live, so they always agree.
   */
  private static long addr00 = 0xF0600000L;

  /**
   * Each value is above Integer.MAX_VALUE (0xF0700000 is 4033871872), so the L suffix and long
   * type keep it positive; narrowing one to int would make it negative.
   */
  private static final long addr01 = 0xF0700000L;
  private static final long addr02 = 0xF0800000L;
  private static final long addr03 = 0xF0900000L;
  private static final long addr04 = 0xF0A00000L;
  private static final long addr05 = 0xF0B00000L;
  private static final long addr06 = 0xF0C00000L;
  private static final long addr07 = 0xF0D00000L;
  private static final long addr08 = 0xF0E00000L;
  private static final long addr09 = 0xF1000000L;
  private static final long addr10 = 0xF1100000L;
  private static final long addr11 = 0xF1200000L;
  private static final long addr12 = 0xF1400000L;
  private static final long addr13 = 0xF1500000L;
  
  public final long getAddr09() {
    return addr09;
  }

  public final long getAddr06() {
    return addr06;
  }

  public final long getAddr08() {
    return addr08;
  }

  public final long getAddr07() {
    return addr07;
  }

  public final long getAddr12() {
    return addr12;
  }

  public final long getAddr02() {
    return addr02;
  }

  public final long getAddr13() {
    return addr13;
  }

  public final long getAddr11() {
    return addr11;
  }

  public final long getAddr01() {
    return addr01;
  }

  public final long getAddr05() {
    return addr05;
  }

  public final long getAddr10() {
    return addr10;
  }

  public final long getAddr03() {
    return addr03;
  }

  public final long getAddr04() {
    return addr04;
  }

  public final long getAddr00() {
    return addr00;
  }

  private static int code00 = 10;
  private static int code01 = 11;
  private static int code02 = 13;
  private static int code03 = 14;
  private static int code04 = 15;
  private static int code05 = 16;
  private static int code06 = 18;

  /**
   * The error codes by cause, shared by the parent (BluetoothCentral) and the child (BlePeripheral).
   * The screens test for BLUETOOTH_OFF (addr01), CONNECT_FAILED (addr06), the version verdicts
   * (addr07, addr08) and GATT_REQUEST_FAILED (addr13, shown to no one); any other code is shown
   * as a number.
   */
  public static final long BLUETOOTH_OFF = addr01;
  public static final long GPS_OFF = addr02;
  public static final long SCAN_FAILED = addr03;
  public static final long ADD_SERVICE_FAILED = addr04;
  public static final long ADVERTISE_START_FAILED = addr05;
  /**
   * Each named constant equals the getter of the same address, for example CONNECT_FAILED ==
   * getAddr06(), because those address fields are final.
   */
  public static final long CONNECT_FAILED = addr06;
  public static final long VERSION_LOW = addr07;
  public static final long VERSION_HIGH = addr08;
  public static final long DISCOVER_SERVICES_FAILED = addr09;
  public static final long MTU_FAILED = addr10;
  public static final long NOTIFY_FAILED = addr11;
  public static final long PARENT_ID_WRITE_FAILED = addr12;
  public static final long GATT_REQUEST_FAILED = addr13;

  /** The code shown when the device cannot run the session. */
  public final long getErrorCode() {
    return addr00;
  }
}
