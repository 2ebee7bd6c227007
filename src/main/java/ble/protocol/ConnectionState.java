/*
 * Three connection phases, held as plain constants with no int codes.
 */
package ble.protocol;

public enum ConnectionState {
  DISCONNECT,
  CONNECTING,
  CONNECTED
}
