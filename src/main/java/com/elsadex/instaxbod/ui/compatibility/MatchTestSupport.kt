/*
 * Adapts the names the match-test screens call onto the app's printer, LED, picker, storage,
 * dialog, image and analytics classes, as extension functions and small factories that forward
 * their arguments. The three step-listener interfaces differ only in their method names. Each
 * sendImage, startPrint and printImage overload wraps its listener in taskCallback, which turns
 * the printer's start, progress, cancel and completion into the listener's start, progress and end
 * methods, so a cancel reaches the end method as CANCELLED. Nothing here holds state of its own;
 * the database is the application's shared object.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import analytics3.AnalyticsLogger
import analytics3.ColorTone
import analytics3.ImageSourceType
import analytics3.LinkAction
import analytics3.PrintFeature
import analytics3.PrintQuality
import analytics3.StepOption
import analytics4.ScreenTracker
import app.bluetooth.device.ResultCode
import app.bluetooth.device.TaskCallback
import app.bluetooth.device.WeldevikPrinter
import app.weldevik.state.DiagnosisType
import app.compress.ImageCompressor
import com.elsadex.instaxbod.db.AppDatabase
import app.history.entity.PrintHistory
import app.image.AppUtils
import app.image.DateUtils2
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.MediaType
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.CustomImageView
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.components.WeldevikCardView
import com.elsadex.instaxbod.model.ColorPattern
import com.elsadex.instaxbod.ui.BaseActivity
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import weldevik.enums.DensityMode
import weldevik.enums.ErrorDetail
import weldevik.enums.PatternMode
import weldevik.enums.PrintMode
import weldevik.model.DeviceInfo
import weldevik.task.ImageTransferTask
import weldevik.task.PrintImageHandler
import weldevik.task.WeldevikTask
import java.io.File
import java.util.Date

/*
 * The members the match-test screens call under the names they were written with, each on top of
 * the app's printer, LED, picker, storage and analytics classes.
 */

/** Print steps as the quick diagnosis hears them: onStart, onProgress, onWaiting, onComplete. */
interface PrintStepCallback<T> {
    /**
     * Receives the task the printer reports as started, cast to T by taskCallback; for sendImage T
     * is ImageTransferTask.
     */
    fun onStart(task: T)
    /**
     * The end of a step: the printer's ResultCode and detail, or ResultCode.CANCELLED with a null
     * detail when the task was cancelled.
     */
    fun onComplete(status: ResultCode, error: ErrorDetail?)
    fun onProgress(progress: Int)
    fun onWaiting()
}

/** Print steps as the precise diagnosis hears them: onStart, onProgress, onCancel, onResult. */
interface PrintListener<T> {
    fun onStart(task: T)
    fun onProgress(progress: Int)
    fun onCancel()
    /**
     * taskCallback delivers both completions and cancels here; a cancel comes as
     * ResultCode.CANCELLED with a null error.
     */
    fun onResult(status: ResultCode, error: ErrorDetail?)
}

/** Print steps as the colour diagnosis hears them: onStart, onProgress, onPending, onResult. */
interface CommandCallbackAdapter<T> {
    fun onStart(task: T)
    /**
     * End of the command; a cancelled task also ends here, with ResultCode.CANCELLED and a null
     * errorDetail.
     */
    fun onResult(status: ResultCode, errorDetail: ErrorDetail?)
    fun onProgress(progress: Int)
    fun onPending()
}

/** A printer command's single answer. */
interface CommandResultCallback {
    /**
     * Status and detail exactly as the printer's RGB pattern command reports them.
     */
    fun onResult(status: ResultCode, error: ErrorDetail?)
}

/**
 * Bridges three lambdas to the printer's TaskCallback. onStarted casts the task to T, and because
 * T is erased the cast checks nothing at this point, so a wrong type fails only where the receiver
 * uses it. onCancelled is folded into onDone as (CANCELLED, null), so listeners learn of a cancel
 * through their end method.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> taskCallback(
    onStart: (T) -> Unit, onProgress: (Int) -> Unit, onDone: (ResultCode, ErrorDetail?) -> Unit
): TaskCallback<Any?> = object : TaskCallback<Any?> {
    override fun onStarted(task: Any?) = onStart(task as T)
    override fun onProgressValue(progress: Int) = onProgress(progress)
    override fun onCancelled() = onDone(ResultCode.CANCELLED, null)
    override fun onCompleted(resultCode: ResultCode, errorDetail: ErrorDetail?) = onDone(resultCode, errorDetail)
}

/** The model read from the connected printer, null before it was read. */
val WeldevikPrinter.connectedDevice: DeviceInfo? get() = model
/**
 * Empty string when the printer reported no model number, so screens can show or log it without a
 * null check.
 */
val DeviceInfo.modelName: String get() = modelNumber ?: ""
/**
 * Same value as modelName; both read modelNumber.
 */
val DeviceInfo.deviceName: String get() = modelNumber ?: ""

/** Sends the picture to the printer (the image transfer). */
fun WeldevikPrinter.sendImage(bytes: ByteArray, mode: PrintMode, callback: PrintStepCallback<ImageTransferTask>) =
    sendPrintImage(bytes, mode, DensityMode.NONE, taskCallback<ImageTransferTask>(callback::onStart, callback::onProgress, callback::onComplete))

/**
 * Same transfer as the PrintStepCallback form, DensityMode.NONE included; the end reaches
 * onResult.
 */
fun WeldevikPrinter.sendImage(bytes: ByteArray, mode: PrintMode, listener: PrintListener<ImageTransferTask>) =
    sendPrintImage(bytes, mode, DensityMode.NONE, taskCallback<ImageTransferTask>(listener::onStart, listener::onProgress, listener::onResult))

/**
 * Colour diagnosis form of the same transfer; the end, a cancel included, reaches onResult.
 */
fun WeldevikPrinter.sendImage(bytes: ByteArray, mode: PrintMode, callback: CommandCallbackAdapter<ImageTransferTask>) =
    sendPrintImage(bytes, mode, DensityMode.NONE, taskCallback<ImageTransferTask>(callback::onStart, callback::onProgress, callback::onResult))

/** Prints the picture sent last (the printer's print command). */
fun WeldevikPrinter.startPrint(callback: PrintStepCallback<PrintImageHandler>) =
    requestFilmCount(taskCallback<PrintImageHandler>(callback::onStart, callback::onProgress, callback::onComplete))

/**
 * Same requestFilmCount call as the PrintStepCallback form, with the end delivered to onResult.
 */
fun WeldevikPrinter.startPrint(listener: PrintListener<PrintImageHandler>) =
    requestFilmCount(taskCallback<PrintImageHandler>(listener::onStart, listener::onProgress, listener::onResult))

/**
 * Colour diagnosis form of the same call; onStart gets the task cast to PrintImageHandler.
 */
fun WeldevikPrinter.printImage(callback: CommandCallbackAdapter<PrintImageHandler>) =
    requestFilmCount(taskCallback<PrintImageHandler>(callback::onStart, callback::onProgress, callback::onResult))

/** Plays the colours on the printer's LED while it prints; completion runs whatever the answer. */
fun WeldevikPrinter.sendColorPattern(mode: PatternMode, interval: Int, repeat: Int, colors: ArrayList<*>, completion: () -> Unit) =
    sendRgbPatterns(mode, interval, repeat, colors, { _, _ -> completion() })

/**
 * Forwards the command's status and error unchanged, where the completion form above drops them
 * and only runs completion.
 */
fun WeldevikPrinter.sendColorPattern(mode: PatternMode, interval: Int, repeat: Int, colors: ArrayList<*>, callback: CommandResultCallback) =
    sendRgbPatterns(mode, interval, repeat, colors, { status, error -> callback.onResult(status, error) })

/**
 * Resolves to the CommandResultCallback overload above because callback has that type, so
 * setPrintColors and sendColorPattern send the same command.
 */
fun WeldevikPrinter.setPrintColors(mode: PatternMode, interval: Int, repeat: Int, colors: ArrayList<*>, callback: CommandResultCallback) =
    sendColorPattern(mode, interval, repeat, colors, callback)

/** The LED pattern of a step of the print (BaseActivity.setColorPattern). */
fun BaseActivity.changeLedPattern(mode: PatternMode, pattern: ColorPattern, completion: () -> Unit) = setColorPattern(mode, pattern, completion)
/**
 * showPrintFlowPattern and playColorPattern pass the same three arguments to setColorPattern as
 * changeLedPattern does.
 */
fun BaseActivity.showPrintFlowPattern(mode: PatternMode, pattern: ColorPattern, completion: () -> Unit) = setColorPattern(mode, pattern, completion)
fun BaseActivity.playColorPattern(mode: PatternMode, pattern: ColorPattern, completion: () -> Unit) = setColorPattern(mode, pattern, completion)

/**
 * Applies BaseActivity's touch-alpha feedback to one view.
 */
fun BaseActivity.addTouchEffect(view: View) = setTouchAlphaListeners(view)
/**
 * canClick, isClickAllowed and isReadyForAction all run shouldHandleClick, the same check home's
 * buttons pass before acting.
 */
fun BaseActivity.canClick(): Boolean = shouldHandleClick()
fun BaseActivity.isClickAllowed(): Boolean = shouldHandleClick()
fun BaseActivity.isReadyForAction(): Boolean = shouldHandleClick()
/**
 * errorPage is passed as the dialog's only flag.
 */
fun BaseActivity.showInvalidImageDialog(errorPage: Boolean) = showUnsupportedImageDialog(errorPage)
/**
 * value and completion go straight to checkCameraPermission; when completion runs is up to that
 * method.
 */
fun BaseActivity.checkCameraPermissions(value: String, completion: () -> Unit) = checkCameraPermission(value, completion)

/** The picker's options for one picture, returned as a file copy ("file://..."). */
fun BaseActivity.createPickerConfig(mediaType: MediaType): ImagePickerActivityConfiguration =
    buildMediaDialogOptions(mediaType)

/**
 * getAppDatabase, getDatabase and database all return the application's one databaseObject.
 */
fun BaseActivity.getAppDatabase(): AppDatabase = WeldevikApplication.databaseObject
fun BaseActivity.getDatabase(): AppDatabase = WeldevikApplication.databaseObject
val BaseActivity.database: AppDatabase @JvmName("databaseOf") get() = WeldevikApplication.databaseObject

/** A dialog built by [builder], not shown yet. */
fun BaseActivity.showAlertDialog(builder: AlertDialog.Builder.() -> Unit): AlertDialog =
    AlertDialog.Builder(this).apply(builder).create()

/**
 * Labels the positive button with R.string.dialog_ok; the click's dialog and which arguments are
 * dropped before onClick.
 */
fun AlertDialog.Builder.setOkButton(onClick: () -> Unit) = setPositiveButton(context.getString(com.elsadex.instaxminiLink.R.string.dialog_ok)) { _, _ -> onClick() }
fun AlertDialog.Builder.addOkButton(onClick: () -> Unit) = setOkButton(onClick)
/**
 * Uses R.string.ok instead and passes which, which for a positive button is
 * DialogInterface.BUTTON_POSITIVE, -1.
 */
fun AlertDialog.Builder.addButton(onClick: (Int) -> Unit) = setPositiveButton(context.getString(com.elsadex.instaxminiLink.R.string.ok)) { _, which -> onClick(which) }

/**
 * The extra key under which the picker's result carries the chosen image path.
 */
val ImagePickerActivity.Companion.RESULT_IMAGE_PATH: String get() = imagePathKey

/**
 * Both names build the same printing status dialog; cancelAction receives that dialog.
 */
fun DialogHelper.createPrintingDialog(activity: android.app.Activity, cancelAction: (Dialog) -> Unit): Dialog = createPrintingStatusDialog(activity, cancelAction)
fun DialogHelper.createPrintProgressDialog(activity: android.app.Activity, cancelAction: (Dialog) -> Unit): Dialog = createPrintingStatusDialog(activity, cancelAction)

/**
 * Wraps directory in a File; path may be null and is passed on as given.
 */
fun ImageCompressor.compress(path: String?, quality: Int, directory: String): String = compress(path, quality, File(directory))

fun WeldevikCardView.addContent(view: View) = setContentView(view)

fun CustomImageView.setImage(uri: android.net.Uri) = load(uri)
/**
 * loadWithAspect takes a height-to-width ratio: width 300 and height 400 give 1.333. A width of 0
 * gives Infinity, or NaN when height is also 0.
 */
fun CustomImageView.setImageWithSize(uri: android.net.Uri, width: Float, height: Float) = loadWithAspect(uri, width, height / width)
/**
 * invalidate only schedules a redraw of the view.
 */
fun CustomImageView.refreshImage() = invalidate()

fun AppUtils.getCurrentDate(context: Context): String = formatMonthAndDay(context)
/**
 * Sets the application's connected flag to false; onPrinted and updatePrintStatus below run this
 * same step.
 */
fun AppUtils.resetPrintState(context: Context) = WeldevikApplication.companion.setConnected(false)
fun AppUtils.onPrinted(context: Context) = resetPrintState(context)
fun AppUtils.updatePrintStatus(context: Context) = resetPrintState(context)

fun DateUtils2.Companion.format(pattern: String): String = formatNow(pattern)

/** Screen views of the match test, under the names its screens use. */
fun ScreenTracker.logMethodSelect() = trackCompImageSelectionMethod()
fun ScreenTracker.logDiagnosisStart() = trackFirstDiagnosisPopup()
fun ScreenTracker.logPrintConfirm() = trackQuickDiagnosisPrint()
/**
 * Sends the same screen view as logMethodSelect.
 */
fun ScreenTracker.logSourceSelect() = trackCompImageSelectionMethod()
fun ScreenTracker.logQuestionScreen() = trackCompQuestions()
fun ScreenTracker.logFirstResultScreen() = trackFirstDiagnosisCompletedPopup()
fun ScreenTracker.logSecondResultScreen() = trackSecondPersonDiagnosisComplete()
fun ScreenTracker.trackColorCompatibilityScreen() = trackColorCompatibility()

/** Print analytics of the match test, under the names its screens use. */
fun AnalyticsLogger.logPrintCancelled(feature: PrintFeature, device: String, link: LinkAction) = logPrintCancel(feature, device, link)
/**
 * logPrintError and logPrintFailed both log a failure, with code passed as given.
 */
fun AnalyticsLogger.logPrintError(feature: PrintFeature, device: String, link: LinkAction, code: String) = logPrintFailure(feature, device, link, code)
fun AnalyticsLogger.logPrintFailed(feature: PrintFeature, device: String, link: LinkAction, code: String) = logPrintFailure(feature, device, link, code)
/**
 * Match-test print log; logPrintSuccess below sends the same event with the same arguments.
 * method, source1 and source2 may be null.
 */
fun AnalyticsLogger.logPrint(
    printId: String, device: String, link: LinkAction, copies: Int, tone: ColorTone, dateTime: String,
    method: PrintQuality?, count: StepOption, source1: ImageSourceType?, source2: ImageSourceType?
) = logMatchTestPrint(printId, device, link, copies, tone, dateTime, method, count, source1, source2)
/**
 * The seventeen Int values a through q go to logImageEdit in their order, and logPrintDetails does
 * the same, so callers must keep that order.
 */
fun AnalyticsLogger.logPrintJob(
    printId: String, feature: PrintFeature, a: Int, b: Int, c: Int, d: Int, e: Int, f: Int, g: Int, h: Int, i: Int, j: Int,
    k: Int, l: Int, m: Int, n: Int, o: Int, p: Int, q: Int
) = logImageEdit(printId, feature, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q)
fun AnalyticsLogger.logPrintDetails(
    printId: String, feature: PrintFeature, a: Int, b: Int, c: Int, d: Int, e: Int, f: Int, g: Int, h: Int, i: Int, j: Int,
    k: Int, l: Int, m: Int, n: Int, o: Int, p: Int, q: Int
) = logImageEdit(printId, feature, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q)

/** A history row of a match-test print, as the screens name its fields. */
fun PrintHistory(imagePath: String, createdAt: Date, type: Int): PrintHistory =
    PrintHistory(0, imagePath, createdAt, type, WeldevikApplication.preferences.currentAppRegion.id)
/**
 * Same row under the screens' other field names: imageUri becomes imagePath and date becomes
 * createdAt.
 */
fun HistoryItem(imageUri: String, date: Date, type: Int): PrintHistory = PrintHistory(imagePath = imageUri, createdAt = date, type = type)

val DiagnosisType.value: String get() = key

fun AnalyticsLogger.logPrintSuccess(
    printId: String, device: String, link: LinkAction, copies: Int, tone: ColorTone, dateTime: String,
    method: PrintQuality?, count: StepOption, source1: ImageSourceType?, source2: ImageSourceType?
) = logMatchTestPrint(printId, device, link, copies, tone, dateTime, method, count, source1, source2)

/** The image analysis of a printed picture (faces, labels, text), for the print's analytics. */
fun app.analysis.ImageAnalyzer.upload(context: Context, uri: android.net.Uri, callback: (app.analysis.AnalysisResult) -> Unit) =
    analyze(context, uri, callback)

/** The older picture screen's (CompMethodSelectActivity) steps, under the names it uses. */
fun WeldevikCardView.setPreview(view: View) = setContentView(view)
/**
 * Spreads the array into the vararg of setTouchAlphaListeners.
 */
fun BaseActivity.setupViews(views: Array<View>) = setTouchAlphaListeners(*views)
fun BaseActivity.isValidSelection(): Boolean = shouldHandleClick()
/**
 * Runs the camera permission check with value and completion, as checkCameraPermissions does.
 */
fun BaseActivity.bindAction(value: String, completion: () -> Unit) = checkCameraPermission(value, completion)
fun BaseActivity.showImageError(quickSave: Boolean) = showUnsupportedImageDialog(quickSave)
fun ImagePickerActivity.Companion.resultPathKey(): String = imagePathKey
fun CustomImageView.loadFullImage(uri: android.net.Uri) = load(uri)
/**
 * height is an Int divided by a Float, so the ratio stays fractional: 400 / 300f is 1.333, not 1.
 */
fun CustomImageView.loadImage(uri: android.net.Uri, width: Float, height: Int) = loadWithAspect(uri, width, height / width)
fun CustomImageView.refresh() = invalidate()
/**
 * The view's reset, under the name clear.
 */
fun CustomImageView.clear() = reset()
