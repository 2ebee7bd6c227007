/*
 * Gives each PrinterModel a fixed case number for switch statements, so those switches depend on
 * these numbers rather than on declaration order.
 */
package app.bluetooth.device;

// Switch indices for PrinterModel
public abstract class ModelOrdinalMap {
    /**
     * Indexed by ordinal: BOD, ordinal 2, holds 1 and DM1_GLOBAL, ordinal 0, holds 7; all nine
     * slots are filled, so none stays 0.
     */
    public static final int[] $SwitchMap$app$bluetooth$device$PrinterModel = new int[PrinterModel.values().length];

    static {
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.BOD.ordinal()] = 1;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.WIDE.ordinal()] = 2;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.BO19.ordinal()] = 3;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.BO23.ordinal()] = 4;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.BO17.ordinal()] = 5;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.BOD_AND_BO23.ordinal()] = 6;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.DM1_GLOBAL.ordinal()] = 7;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.DM1_CHINA.ordinal()] = 8;
        $SwitchMap$app$bluetooth$device$PrinterModel[PrinterModel.NONE.ordinal()] = 9;
    }
}
