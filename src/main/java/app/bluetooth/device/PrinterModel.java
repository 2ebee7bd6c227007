/*
 * Printer model kinds with NONE for no model; ModelOrdinalMap gives each a fixed switch index.
 */
package app.bluetooth.device;

public enum PrinterModel {
    DM1_GLOBAL,
    DM1_CHINA,
    BOD,
    WIDE,
    BO19,
    BO23,
    BO17,
    BOD_AND_BO23,
    NONE
}
