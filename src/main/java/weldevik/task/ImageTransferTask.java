/*
 * Sends one image to the printer through a fixed sequence: local capability checks, a battery
 * check, a printer status check, an optional head-light correction exchange, then a header,
 * fixed-size data chunks and an end command. processState performs the step for the current
 * TransferState. Steps that need no printer reply call advanceOrFail, which sets the next state
 * and calls processState again. Steps that send a request return and wait for onResponse, which
 * maps the reply's service id to the next state and calls processState. Progress goes to the
 * TaskCallback as a percentage, and cancel only sets a flag that processState reads on its next
 * run.
 */
package weldevik.task;

import kotlin.text.Regex;
import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import app.bluetooth.device.ResultCode;
import app.bluetooth.device.TaskCallback;
import app.response.IntegerResponse;
import app.response.IntegerValueResponse;
import app.response.InfoResponse;
import app.response.StatusResponse;
import weldevik.enums.DensityMode;
import weldevik.enums.ErrorDetail;
import weldevik.enums.FilterType;
import weldevik.enums.InfoType2;
import weldevik.enums.PictureType;
import weldevik.enums.PrintMode;
import weldevik.enums.DensityModeValue;
import weldevik.enums.PrintModeValue;
import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;
import weldevik.message.ResponsePacket;
import weldevik.model.CounterSet;
import weldevik.model.DeviceInfo;
import weldevik.model.ErrorStatus;
import weldevik.model.HeadCorrection;
import weldevik.request.HeadLightRequests;
import weldevik.request.ImageChunkRequest;
import weldevik.request.ImageHeaderRequest;
import weldevik.request.PrintRequests;
import java.util.ArrayList;
import java.util.Collection;

public final class ImageTransferTask extends WeldevikTask {
    /**
     * Image bytes given to the constructor. sendImageHeader copies this reference into imageBytes,
     * which the chunking code reads.
     */
    private byte[] bitmap;
    private final PrintMode printOption;
    private final DensityMode printOption2;
    private final DeviceInfo weldevikInfo;
    private final CounterSet clientInfo;
    private final TaskCallback callback;
    private weldevik.task.ImageTransferTask.TransferState lastState;
    private weldevik.task.ImageTransferTask.TransferState state;
    /**
     * Number of chunks already sent. sendImageChunk increments it before building a request, so
     * the index it sends is one less.
     */
    private int chunkIndex;
    /**
     * Bytes per chunk, taken from the printer's reply to the image header. It is zero until that
     * reply arrives.
     */
    private int chunkSize;
    private byte[] imageBytes;
    /**
     * Set by cancel and read in processState. It is separate from the cancellation that
     * isCancelled checks.
     */
    private boolean cancelled2;
    /**
     * Whole chunks in the image, from integer division: 2500 bytes at 1000 per chunk gives 2.
     */
    private int chunkCount;
    /**
     * Correction data from the printer's head-light info reply, read by sendHeadLightCorrect. It
     * stays null when that exchange is skipped.
     */
    private StatusResponse headLightInfo;

    /**
     * Announces the picture type, both print options and the total byte count. The printer's reply
     * carries the chunk size used for the data that follows.
     */
    private final void sendImageHeader() {
        this.imageBytes = this.bitmap;
        PrintModeValue printOption = PrintModeValue.Companion.from(this.printOption);
        DensityModeValue printOption2 = DensityModeValue.Companion.from(this.printOption2);
        PictureType pictureType = PictureType.PICINF_PICTYPE_JPEG;
        byte[] bytes = this.imageBytes;
        if (bytes == null) {
            Intrinsics.throwNpe();
        }

        int imageSize = bytes.length;
        ImageHeaderRequest request = new ImageHeaderRequest(pictureType, printOption, printOption2, imageSize);
        this.getListener().send(request);
    }

    /**
     * Sends the slice that begins at chunkIndex times chunkSize, or switches to IMAGE_END once
     * that start lies past the data. With 2500 bytes and a chunk size of 1000, the calls send
     * bytes 0 to 999 as index 0, bytes 1000 to 1999 as index 1, and bytes 2000 to 2499 padded to
     * 1000 as index 2. The fourth call finds start 3000 and ends the transfer.
     */
    private final void sendImageChunk() {
        int start = this.chunkIndex * this.chunkSize;
        byte[] bytes = this.imageBytes;
        if (bytes == null) {
            Intrinsics.throwNpe();
        }

        if (start >= bytes.length) {
            this.state = weldevik.task.ImageTransferTask.TransferState.IMAGE_END;
            this.processState();
        } else {
            int end = ++this.chunkIndex * this.chunkSize;
            // IntRange is inclusive, hence the minus one. min keeps the final slice inside the
            // array.
            int last = Math.min(end, bytes.length) - 1;
            Collection<Byte> collection = (Collection<Byte>) ArraysKt.slice(bytes, new IntRange(start, last));
            ArrayList<Byte> list = new ArrayList<>(collection);
            // the last chunk is padded with zeros up to the full chunk size
            if (list.size() < this.chunkSize) {
                while (list.size() < this.chunkSize) {
                    list.add(Byte.valueOf((byte) 0));
                }
            }

            int index = this.chunkIndex - 1;
            byte[] chunk = CollectionsKt.toByteArray(list);
            ImageChunkRequest request = new ImageChunkRequest(index, chunk);
            this.getListener().send(request);
        }
    }

    /**
     * Tells the printer that all chunks are sent. Its reply moves the task to COMPLETED.
     */
    private final void sendImageEnd() {
        CommandPacket request = PrintRequests.Companion.imageEnd();
        this.getListener().send(request);
    }

    /**
     * Only records the request; nothing is sent here. It takes effect when processState next runs,
     * on the next reply, timeout or connection loss.
     */
    @Override
    public void cancel() {
        this.cancelled2 = true;
    }

    /**
     * A non-OK check result is stored as the status and ends the run in COMPLETED. Either way
     * processState runs at once, so a chain of passing local checks finishes within one call.
     */
    private final void advanceOrFail(ResultCode result, weldevik.task.ImageTransferTask.TransferState next) {
        if (result == ResultCode.OK) {
            this.state = next;
        } else {
            this.setStatus(result);
            this.state = weldevik.task.ImageTransferTask.TransferState.COMPLETED;
        }

        this.processState();
    }

    private final void checkLutSupport() {
        // checkSupport is inherited, and its result decides whether the run goes on to the
        // rich-mode check.
        ResultCode result = this.checkSupport(this.weldevikInfo, this.clientInfo);
        this.advanceOrFail(result, weldevik.task.ImageTransferTask.TransferState.LUT_SUPPORT_CHECK);
    }

    private final void checkRichMode() {
        // Rich mode needs the frame-set flag; every other mode passes.
        ResultCode result = this.printOption == PrintMode.RICH_MODE ? (this.weldevikInfo.isFrameSetAvailable() ? ResultCode.OK : ResultCode.NOT_SUPPORTED) : ResultCode.OK;
        this.advanceOrFail(result, weldevik.task.ImageTransferTask.TransferState.DOUBLE_DENSITY_SUPPORT_CHECK);
    }

    private final void checkDoubleDensity() {
        // Double density needs the print-function flag; every other density passes.
        ResultCode result = this.printOption2 == DensityMode.DOUBLE_DENSITY ? (this.weldevikInfo.isPrintFunctionAvailableFlag() ? ResultCode.OK : ResultCode.NOT_SUPPORTED) : ResultCode.OK;
        this.advanceOrFail(result, weldevik.task.ImageTransferTask.TransferState.BATTERY_INFO);
    }

    /**
     * Has no check of its own and moves straight on to the printer status request.
     */
    private final void checkImageCompare() {
        this.advanceOrFail(ResultCode.OK, weldevik.task.ImageTransferTask.TransferState.PRINTER_STATUS);
    }

    /**
     * Removes every non-digit from the firmware revision and parses the rest, so a revision
     * written as 1.03 becomes 103 and meets the threshold. A revision with no digits makes
     * parseInt throw NumberFormatException. Only the listed model at that revision or later asks
     * the printer for correction info; all others go straight to IMAGE_START.
     */
    private final void checkHeadLight() {
        Regex regex = new Regex("[^0-9]");
        String fwRevision = this.weldevikInfo.getFwRevision();
        if (fwRevision == null) {
            Intrinsics.throwNpe();
        }

        int fwRevisionInt = Integer.parseInt(regex.replace(fwRevision, ""));
        if (Intrinsics.areEqual(this.weldevikInfo.getModelNumber(), "SP-4") && fwRevisionInt >= 103) {
            CommandPacket request = HeadLightRequests.Companion.correctInfo();
            this.getListener().send(request);
        } else {
            this.advanceOrFail(ResultCode.OK, weldevik.task.ImageTransferTask.TransferState.IMAGE_START);
        }
    }

    /**
     * Sends corrected values only when the stored info has the filter type checked here and a
     * count of one. correctAll fills the three values that are sent. With no stored info, or any
     * other type or count, the correction step is skipped.
     */
    private final void sendHeadLightCorrect() {
        StatusResponse headLightInfo = this.headLightInfo;
        if (headLightInfo != null) {
            if (headLightInfo.getFilterType() == FilterType.FUTABA && headLightInfo.getCount() == 1) {
                HeadCorrection response = new HeadCorrection(headLightInfo);
                response.correctAll();
                CommandPacket request = HeadLightRequests.Companion.correctSettings(response.getCorrectedValues()[0], response.getCorrectedValues()[1], response.getCorrectedValues()[2]);
                this.getListener().send(request);
            } else {
                this.advanceOrFail(ResultCode.OK, weldevik.task.ImageTransferTask.TransferState.IMAGE_START);
            }
        } else {
            this.advanceOrFail(ResultCode.OK, weldevik.task.ImageTransferTask.TransferState.IMAGE_START);
        }

    }

    /**
     * The isCancelled check comes first and reports CANCELLED. A request from cancel is handled by
     * stage. Before IMAGE_START, no image data has gone out, so it calls setCancelled2 and
     * re-enters. From IMAGE_START on, it sends a download cancel request and waits for the reply.
     * compareTo follows declaration order.
     */
    private final void processState() {
        if (this.isCancelled()) {
            this.getListener().onComplete(ResultCode.CANCELLED, null);
        } else if (this.cancelled2) {
            if (this.state.compareTo(weldevik.task.ImageTransferTask.TransferState.IMAGE_START) < 0) {
                this.setCancelled2(true);
                this.processState();
            } else {
                this.sendImageStart();
            }
        } else {
            weldevik.task.ImageTransferTask.TransferState currentState = this.state;
            switch (currentState) {
                case SET_PRINTER_HEAD_LIGHT_CORRECT_SETTINGS:
                    {
                        this.sendHeadLightCorrect();
                        break;
                    }
                case COMPLETED:
                    {
                        this.getListener().onComplete(this.getStatus(), this.getErrorDetail());
                        break;
                    }
                case IDLE:
                    {
                        break;
                    }
                case IMAGE_INFO_COMPARE:
                    {
                        this.checkImageCompare();
                        break;
                    }
                case IMAGE_START:
                    {
                        this.sendImageHeader();
                        this.callback.onProgressValue(0);
                        break;
                    }
                case IMAGE_END:
                    {
                        this.callback.onProgressValue(100);
                        this.sendImageEnd();
                        break;
                    }
                case DOUBLE_DENSITY_SUPPORT_CHECK:
                    {
                        this.checkDoubleDensity();
                        break;
                    }
                case PRINTER_STATUS:
                    {
                        this.requestPrinterFunctionInfo();
                        break;
                    }
                case LUT_SUPPORT_CHECK:
                    {
                        this.checkRichMode();
                        break;
                    }
                case GET_PRINTER_HEAD_LIGHT_CORRECT_INFO:
                    {
                        this.checkHeadLight();
                        break;
                    }
                case IMAGE_DATA:
                    {
                        // Multiplies before dividing so integer division keeps precision, and
                        // counts only chunks already sent. With 2500 bytes and a chunk size of
                        // 1000 it reports 0, 40 and 80. On the fourth pass sendImageChunk runs the
                        // IMAGE_END step first, and 3000 times 100 over 2500, which is 120, is
                        // then capped to 100.
                        int percent = this.chunkIndex * this.chunkSize * 100;
                        byte[] bytes = this.imageBytes;
                        if (bytes == null) {
                            Intrinsics.throwNpe();
                        }

                        percent = percent / bytes.length;
                        this.sendImageChunk();
                        this.callback.onProgressValue(Math.min(100, percent));
                        break;
                    }
                case WELDEVIK_INFO_CHECK:
                    {
                        this.checkLutSupport();
                        break;
                    }
                case BATTERY_INFO:
                    {
                        this.requestBatteryInfo();
                    }
            }
        }

    }

    // asks the printer to cancel the running image download
    private final void sendImageStart() {
        CommandPacket request = PrintRequests.Companion.imageCancel();
        this.getListener().send(request);
    }

    @Override
    protected void fail(ResultCode code, ErrorDetail detail, String message) {
        Intrinsics.checkNotNullParameter(code, "code");
        // A now-printing error keeps the interrupted state in lastState, notifies onCancelled and
        // parks in IDLE, where processState does nothing. Any other error ends in COMPLETED so
        // that processState reports it.
        if (detail == ErrorDetail.NOW_PRINTING_ERROR) {
            this.lastState = this.state;
            this.callback.onCancelled();
            this.state = weldevik.task.ImageTransferTask.TransferState.IDLE;
        } else {
            this.state = weldevik.task.ImageTransferTask.TransferState.COMPLETED;
        }

        super.fail(code, detail, message);
    }

    @Override
    public void onConnectionLost() {
        this.fail(ResultCode.CONNECTION_LOSE, null, null);
        // fail picks COMPLETED for this code, so processState reports it to the listener unless a
        // cancel is pending.
        this.processState();
    }

    @Override
    public void onTimeout() {
        this.fail(ResultCode.OPERATION_TIMEOUT, null, null);
        this.processState();
    }

    @Override
    public void onResponse(byte[] byteArray) {
        Intrinsics.checkNotNullParameter(byteArray, "byteArray");
        ResponsePacket response = new ResponsePacket(byteArray);
        if (response.getResult() == ResultCode.OK) {
            ServiceId serviceId = response.getServiceId();
            switch (serviceId) {
                case SUPPORT_FUNCTION_INFO:
                    {
                        // An OK reply of some other info type changes no state, so the
                        // processState call at the end repeats the current step.
                        InfoResponse infoResponse = new InfoResponse(byteArray);
                        if (infoResponse.getResult() == ResultCode.OK) {
                            if (infoResponse.getInfoType() == InfoType2.BATTERY_INFO) {
                                InfoResponse.BatteryInfo batteryInfo = infoResponse.getBatteryInfo();
                                if (batteryInfo == null) {
                                    Intrinsics.throwNpe();
                                }

                                // Only a battery reply whose isCharging returns true lets the run
                                // continue. Otherwise it fails with LOW_POWER_ERROR.
                                if (batteryInfo.isCharging()) {
                                    this.state = weldevik.task.ImageTransferTask.TransferState.IMAGE_INFO_COMPARE;
                                } else {
                                    this.fail(ResultCode.WELDEVIK_ERROR, ErrorDetail.LOW_POWER_ERROR, (String) null);
                                }
                            } else if (infoResponse.getInfoType() == InfoType2.PRINTER_FUNCTION_INFO) {
                                ErrorStatus status = infoResponse.getPrinterInfo();
                                if (status == null) {
                                    Intrinsics.throwNpe();
                                }

                                // resolveStatus(false) reduces the printer's status to one detail.
                                // Any value other than OK fails the run with that detail.
                                ErrorDetail detail = status.resolveStatus(false);
                                if (detail == ErrorDetail.OK) {
                                    this.state = weldevik.task.ImageTransferTask.TransferState.GET_PRINTER_HEAD_LIGHT_CORRECT_INFO;
                                } else {
                                    this.fail(ResultCode.WELDEVIK_ERROR, detail, (String) null);
                                }
                            }
                        } else {
                            this.fail(ResultCode.WELDEVIK_ERROR, infoResponse.getStatus(), infoResponse.getErrorMessage());
                        }
                        break;
                    }
                case PRINT_IMAGE_DOWNLOAD_START:
                    {
                        IntegerValueResponse response2 = new IntegerValueResponse(byteArray);
                        // The value here is the chunk size the printer accepts, and a missing
                        // value counts as failure.
                        if (response2.getResult() == ResultCode.OK && response2.getValue() != null) {
                            Integer size = response2.getValue();
                            if (size == null) {
                                Intrinsics.throwNpe();
                            }

                            this.chunkSize = size;
                            byte[] bytes = this.imageBytes;
                            if (bytes == null) {
                                Intrinsics.throwNpe();
                            }

                            this.chunkCount = bytes.length / this.chunkSize;
                            this.state = weldevik.task.ImageTransferTask.TransferState.IMAGE_DATA;
                        } else {
                            this.fail(ResultCode.WELDEVIK_ERROR, response2.getStatus(), response2.getErrorMessage());
                        }
                        break;
                    }
                case PRINTER_HEAD_LIGHT_CORRECT_INFO:
                    {
                        // Stored whole for sendHeadLightCorrect; none of its fields are checked
                        // here.
                        StatusResponse statusResponse = new StatusResponse(byteArray);
                        if (statusResponse.getResult() == ResultCode.OK) {
                            this.headLightInfo = statusResponse;
                            this.state = weldevik.task.ImageTransferTask.TransferState.SET_PRINTER_HEAD_LIGHT_CORRECT_SETTINGS;
                        } else {
                            this.fail(ResultCode.WELDEVIK_ERROR, statusResponse.getStatus(), statusResponse.getErrorMessage());
                        }
                        break;
                    }
                case PRINT_IMAGE_DOWNLOAD_DATA:
                    {
                        ResponsePacket response2 = new IntegerResponse(byteArray);
                        if (response2.getResult() == ResultCode.OK) {
                            // Each acknowledged chunk returns to IMAGE_DATA, so processState sends
                            // the next slice. One reply per chunk paces the transfer.
                            this.state = weldevik.task.ImageTransferTask.TransferState.IMAGE_DATA;
                        } else {
                            this.fail(ResultCode.WELDEVIK_ERROR, response2.getStatus(), response2.getErrorMessage());
                        }
                        break;
                    }
                case PRINTER_HEAD_LIGHT_CORRECT_SETTINGS:
                    {
                        // The settings reply is not parsed; any reply with this id moves on to the
                        // image header.
                        this.state = weldevik.task.ImageTransferTask.TransferState.IMAGE_START;
                        break;
                    }
                case PRINT_IMAGE_DOWNLOAD_END:
                    {
                        this.state = weldevik.task.ImageTransferTask.TransferState.COMPLETED;
                        break;
                    }
                case PRINT_IMAGE_DOWNLOAD_CANCEL:
                    {
                        // This is the reply to the download cancel request. setCancelled2 records
                        // it before processState runs below.
                        this.setCancelled2(true);
                        break;
                    }
                // Any other service id leaves the state unchanged, so processState repeats the
                // current step; in IMAGE_DATA that sends the next chunk.
                default:
                    {
                    }
            }
        } else {
            // A failed packet is reported here as WELDEVIK_ERROR, not INVALID_RESPONSE.
            this.fail(ResultCode.WELDEVIK_ERROR, response.getStatus(), response.getErrorMessage());
        }

        this.processState();
    }

    @Override
    public void start() {
        super.start();
        // Begins with the local checks, so a run whose options fail them ends before anything is
        // sent to the printer.
        this.state = weldevik.task.ImageTransferTask.TransferState.WELDEVIK_INFO_CHECK;
        this.callback.onStarted((WeldevikTask) this);
        this.processState();
    }

    /**
     * Only stores its arguments. The image and options are first read when the run reaches the
     * capability checks and IMAGE_START.
     */
    public ImageTransferTask(byte[] bitmap, PrintMode option, DensityMode option2, DeviceInfo weldevikInfo, CounterSet clientInfo, TaskCallback callback, CommandListener listener) {
        super(TaskType.PRINT_IMAGE_TRANSFER, listener);
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(option, "option");
        Intrinsics.checkNotNullParameter(option2, "option2");
        Intrinsics.checkNotNullParameter(weldevikInfo, "weldevikInfo");
        Intrinsics.checkNotNullParameter(clientInfo, "weldevikClientInfo");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.bitmap = bitmap;
        this.printOption = option;
        this.printOption2 = option2;
        this.weldevikInfo = weldevikInfo;
        this.clientInfo = clientInfo;
        this.callback = callback;
        this.lastState = weldevik.task.ImageTransferTask.TransferState.IDLE;
        this.state = weldevik.task.ImageTransferTask.TransferState.WELDEVIK_INFO_CHECK;
    }

    /**
     * Declaration order matters, because processState compares states with compareTo to decide how
     * a cancel is handled.
     */
    enum TransferState {
        WELDEVIK_INFO_CHECK,
        LUT_SUPPORT_CHECK,
        DOUBLE_DENSITY_SUPPORT_CHECK,
        BATTERY_INFO,
        IMAGE_INFO_COMPARE,
        PRINTER_STATUS,
        GET_PRINTER_HEAD_LIGHT_CORRECT_INFO,
        SET_PRINTER_HEAD_LIGHT_CORRECT_SETTINGS,
        IMAGE_START,
        IMAGE_DATA,
        IMAGE_CANCEL,
        IMAGE_END,
        COMPLETED,
        IDLE
    }
}
