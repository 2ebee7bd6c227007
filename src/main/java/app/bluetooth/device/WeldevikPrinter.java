/*
 * Single shared printer that adds device commands to BasePrinter. Most commands pass
 * isCommandAllowed, which requires readiness, a loaded model and model number SP-4 or FI023;
 * several then also demand FI023 and otherwise report NOT_SUPPORTED. An allowed command installs
 * its task with setCurrentTask and starts it with setPending. Sleep-setting commands go through
 * sendCommand, which checks readiness only, and setDefaultSleepSetting(false) chains a read task
 * and a write task through a wrapping callback.
 */
package app.bluetooth.device;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import weldevik.model.CounterSet;
import weldevik.model.DeviceInfo;
import weldevik.model.PrinterStatus;
import weldevik.task.AdditionalInfoTask;
import weldevik.task.ArLedVibrationCommand;
import weldevik.task.AutoSleepTask;
import weldevik.task.AxisInfoTask;
import weldevik.task.DeviceSettingsCommand;
import weldevik.task.FirmwareUpdateCommand;
import weldevik.task.WeldevikTask;
import weldevik.task.LedSettingHandler;
import weldevik.task.SetLedColorCommand;

import weldevik.enums.CommandType;
import weldevik.enums.ErrorDetail;
import weldevik.enums.PatternMode;

import java.util.ArrayList;

public final class WeldevikPrinter extends BasePrinter {

    public static final Companion Companion = new Companion(null);

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final WeldevikPrinter instance = new WeldevikPrinter();

    /**
     * Runs an AutoSleepTask for the given status after checking readiness alone, so sleep commands
     * work even before a model is loaded.
     */
    private void sendCommand(PrinterStatus printerStatus, ModelCallback modelCallback) {
        if(checkReadiness(modelCallback)) {
            WeldevikTask setCurrentTask = new AutoSleepTask(printerStatus,this,modelCallback);
            setCurrentTask(setCurrentTask);
            setPending(modelCallback);
        }

    }

    /**
     * Checks in order: readiness, then a loaded model (NOT_INITIALIZE), then model number SP-4 or
     * FI023 (NOT_SUPPORTED). For example an SP-4 passes here, yet getPrinterState then still
     * answers NOT_SUPPORTED because it needs FI023. Each failure is reported to the callback
     * before returning false.
     */
    private boolean isCommandAllowed(ResultCallback resultCallback) {
        if(checkReadiness(resultCallback)) {
            if(getModel() == null) {
                resultCallback.onCompleted(ResultCode.NOT_INITIALIZE,null);
                return false;
            } else {
                DeviceInfo model = getModel();
                if(!Intrinsics.areEqual(model != null ? model.getModelNumber() : null, "SP-4")) {
                    DeviceInfo model2 = getModel();
                    if(!Intrinsics.areEqual(model2 != null ? model2.getModelNumber() : null, "FI023")) {
                        resultCallback.onCompleted(ResultCode.NOT_SUPPORTED,null);
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * FI023 only; runs an AdditionalInfoTask.
     */
    public final void getPrinterState(ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        if(isCommandAllowed(modelCallback)) {
            DeviceInfo model = getModel();
            if(Intrinsics.areEqual(model != null ? model.getModelNumber() : null, "FI023")) {
                setCurrentTask(new AdditionalInfoTask(this,modelCallback));
                setPending(modelCallback);
            } else {
                modelCallback.onCompleted(ResultCode.NOT_SUPPORTED,null);
            }

        }
    }

    /**
     * Allowed for both SP-4 and FI023 without a further model check; runs an AxisInfoTask.
     */
    public final void getBatteryLevel(ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        if(isCommandAllowed(modelCallback)) {
            setCurrentTask(new AxisInfoTask(this,modelCallback));
            setPending(modelCallback);
        }

    }

    /**
     * Reads the current sleep setting without needing a loaded model.
     */
    public final void getSleepSetting(ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        sendCommand(new PrinterStatus(CommandType.GET_CURRENT_SLEEP_SETTING), modelCallback);
    }

    /**
     * FI023 only; runs a LedSettingHandler with fixed arguments 0, 4 and null, unlike
     * setFanTimer's caller-supplied value.
     */
    public final void getLifetimeCounter(ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        if(isCommandAllowed(modelCallback)) {
            DeviceInfo model = getModel();
            if(Intrinsics.areEqual(model != null ? model.getModelNumber() : null, "FI023")) {
                setCurrentTask(new LedSettingHandler(this,modelCallback,0,4,null));
                setPending(modelCallback);
            } else {
                modelCallback.onCompleted(ResultCode.NOT_SUPPORTED,null);
            }

        }
    }

    /**
     * FI023 only; the flag and byte are handed to an ArLedVibrationCommand.
     */
    public final void setAutoPower(boolean value, byte vs, ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        if(isCommandAllowed(modelCallback)) {
            DeviceInfo model = getModel();
            if(Intrinsics.areEqual(model != null ? model.getModelNumber() : null, "FI023")) {
                setCurrentTask(new ArLedVibrationCommand(this,value, vs,modelCallback));
                setPending(modelCallback);
            } else {
                modelCallback.onCompleted(ResultCode.NOT_SUPPORTED,null);
            }

        }
    }

    /**
     * Allowed for SP-4 and FI023; the non-null patterns list is handed to a SetLedColorCommand.
     */
    public final void sendRgbPatterns(PatternMode patternMode, int value, int value2,
                                ArrayList arrayList, ResultCallback resultCallback) {
        Intrinsics.checkNotNullParameter(patternMode, "patternMode");
        Intrinsics.checkNotNullParameter(arrayList, "rgb24Patterns");
        Intrinsics.checkNotNullParameter(resultCallback, "callback");
        if(isCommandAllowed(resultCallback)) {
            setCurrentTask(new SetLedColorCommand(patternMode,value, value2,arrayList,this,resultCallback));
            setPending(resultCallback);
        }
    }

    /**
     * With def true, one SET_DEFAULT_SLEEP_SETTING command is sent with a fresh status. With def
     * false, the default setting is read first, its fields copied into ps, and only after that
     * task completes OK is ps sent as the set command; a failed read ends the chain with its
     * result.
     */
    public final void setDefaultSleepSetting(boolean def, ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        // Reads the default sleep setting, whose values are then sent back with the set command
        final class SetDefaultSleepAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            public void execute(ModelCallback modelCallback2) {
                Intrinsics.checkNotNullParameter(modelCallback2, "callback");
                WeldevikPrinter.dispatchCommand(WeldevikPrinter.this,new PrinterStatus(CommandType.GET_DEFAULT_SLEEP_SETTING), modelCallback2);
            }

            SetDefaultSleepAction() {
                super(1);
            }

            @Override
            public Object invoke(Object callback) {
                execute((ModelCallback) callback);
                return kotlin.Unit.INSTANCE;
            }
        }

        final SetDefaultSleepAction action = new SetDefaultSleepAction();
        if(def) {
            sendCommand(new PrinterStatus(CommandType.SET_DEFAULT_SLEEP_SETTING), modelCallback);
        } else {
            final PrinterStatus ps = new PrinterStatus(CommandType.SET_DEFAULT_SLEEP_SETTING);
            // The second task starts from inside this callback's onCompleted, which
            // BasePrinter.onComplete calls after clearing busy and the task, so its readiness
            // check passes.
            action.execute(new ModelCallback() {
                @Override
                public void onStarted(Object task) {
                    handleStarted((AutoSleepTask)task);
                }

                @Override
                public void onCancelled() {
                    modelCallback.onCancelled();
                }

                @Override
                public void onModel(Object model) {
                    // The read result is copied into ps and not passed to modelCallback.
                    handleModel((PrinterStatus)model);
                }

                @Override
                public void onCompleted(ResultCode resultCode, ErrorDetail errorDetail) {
                    Intrinsics.checkNotNullParameter(resultCode, "status");
                    if(resultCode == ResultCode.OK) {
                        WeldevikPrinter.dispatchCommand(WeldevikPrinter.this,ps, modelCallback);
                    } else {
                        modelCallback.onCompleted(resultCode, errorDetail);
                    }

                }

                public void handleModel(PrinterStatus status) {
                    Intrinsics.checkNotNullParameter(status, "model");
                    ps.copyFrom(status);
                }

                public void handleStarted(AutoSleepTask task) {
                    Intrinsics.checkNotNullParameter(task, "task");
                    modelCallback.onStarted(task);
                }
            });
        }
    }

    /**
     * FI023 only; value goes into a LedSettingHandler.
     */
    public final void setFanTimer(int value, ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        if(isCommandAllowed(modelCallback)) {
            DeviceInfo model = getModel();
            if(Intrinsics.areEqual(model != null ? model.getModelNumber() : null, "FI023")) {
                setCurrentTask(new LedSettingHandler(this,modelCallback,value));
                setPending(modelCallback);
            } else {
                modelCallback.onCompleted(ResultCode.NOT_SUPPORTED,null);
            }

        }

    }

    /**
     * Allowed for SP-4 and FI023; model is non-null after isCommandAllowed, and clientInfo is null
     * only if load never ran.
     */
    public final void updateFirmware(byte[] bs, int value, IntCallback intCallback) {
        Intrinsics.checkNotNullParameter(bs, "fwData");
        Intrinsics.checkNotNullParameter(intCallback, "callback");
        if(isCommandAllowed(intCallback)) {
            DeviceInfo model = getModel();
            if(model == null) {
                Intrinsics.throwNpe();
            }
            CounterSet clientInfo = getClientInfo();
            if(clientInfo == null) {
                Intrinsics.throwNpe();
            }
            setCurrentTask(new FirmwareUpdateCommand(bs,value,model,clientInfo,intCallback,this));
            setPending(intCallback);
        }

    }

    /**
     * Allowed for SP-4 and FI023; both flags go into a DeviceSettingsCommand.
     */
    public final void setFlags(boolean v1, boolean v2, ResultCallback resultCallback) {
        Intrinsics.checkNotNullParameter(resultCallback, "callback");
        if(isCommandAllowed(resultCallback)) {
            setCurrentTask(new DeviceSettingsCommand(v1,v2,this,resultCallback));
            setPending(resultCallback);
        }

    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {}

        /**
         * Same singleton as the static getInstance.
         */
        public final WeldevikPrinter getInstance() {
            return WeldevikPrinter.getInstance();
        }
    }

    /**
     * Static bridge that lets the local and anonymous classes in setDefaultSleepSetting call the
     * private sendCommand.
     */
    public static final void dispatchCommand(WeldevikPrinter weldevikPrinter, PrinterStatus ps, ModelCallback modelCallback) {
        weldevikPrinter.sendCommand(ps, modelCallback);
    }

    private WeldevikPrinter() {
        super();
    }

    public static final WeldevikPrinter getInstance() {
        return instance;
    }

}
