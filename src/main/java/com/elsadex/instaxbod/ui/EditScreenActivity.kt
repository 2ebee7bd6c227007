package com.elsadex.instaxbod.ui

import analytics3.ConfirmAnswer
import analytics3.ShootMode
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bluetooth.device.ResultCallback
import app.bluetooth.device.ResultCode
import app.bluetooth.device.TaskCallback
import app.bluetooth.device.WeldevikPrinter
import app.cardview.CardViewFragment
import app.combination.CombinationPrintFragment
import app.history.entity.PrintHistory
import app.history.entity.PrintHistoryEntitiesModel
import app.history.entity.WeldevikAirVideoEntity
import app.image.AppUtils
import app.image.ImageUtils
import app.image.MediaSaver
import app.image.PrintCategory
import app.image.VideoStatus
import app.log.LogHub
import app.lut.WeldevikLutFilter
import app.media2.StampParams
import app.print.PrintFragment
import app.qr.editor.QrCodeController
import app.qr.editor.QrEditorController
import app.sticker.StickerController
import app.sticker.StickerEditorController
import app.textedit.menu.TextEditMenuController
import app.textedit.menu.TextEditorOverlay
import app.upload.ImageUploader
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.WeldevikCardView
import com.elsadex.instaxbod.model.PrintedImageData
import com.elsadex.instaxminiLink.R
import kotlin.jvm.internal.Ref
import printing.PrintSettings
import repository.PrintHistoryRepository
import simpleprint.SimplePrintFragment
import template.TemplateFragment
import weldevik.task.WeldevikTask
import weldevik.enums.DensityMode
import weldevik.enums.ErrorDetail
import weldevik.enums.PatternMode
import weldevik.enums.PrintMode
import java.io.File
import java.io.Serializable
import java.util.Date

/**
 * The print editor. Hosts one print fragment (simple, template, combination, or the card view for
 * the party's joined picture), shows its title and the print button, and sends the fragment's
 * print image to the printer; each finished print becomes a print-history row.
 */
class EditScreenActivity : BaseActivity(), PrintFragment.Listener {

    companion object Launcher {
        const val lookupKey = "EditScreenActivity"

        private const val EXTRA_URI = "uri"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_PRINT_TYPE = "printType"
        private const val EXTRA_ID = "id"
        private const val EXTRA_SHOOT_MODE = "shootMode"
        private const val EXTRA_DOWNLOADED = "downloaded"
        private const val EXTRA_PRINT_SETTINGS = "printSettings"
        private const val EXTRA_IS_REPRINT = "isReprint"
        private const val EXTRA_EFFECTS_URI = "effectsUri"
        private const val EXTRA_PRINTER_EFFECTS = "printerModeEffectsCount"
        private const val EXTRA_PHONE_EFFECTS = "phoneModeEffectsCount"
        private const val EXTRA_EFFECT_TYPES = "effectTypeList"
        private const val EXTRA_EFFECT_COLORS = "effectTypeColorList"
        private const val EXTRA_STAMP = "stampParams"
        private const val EXTRA_SECRET = "secretImagePath"

        private fun editIntent(context: Context, uri: String?, category: PrintCategory, shootMode: ShootMode): Intent =
            Intent(context, EditScreenActivity::class.java)
                .putExtra(EXTRA_URI, uri)
                .putExtra(EXTRA_PRINT_TYPE, category)
                .putExtra(EXTRA_SHOOT_MODE, shootMode)

        /** Simple print of one picture; a downloaded video's frame is recorded as such in history. */
        @JvmStatic
        @JvmOverloads
        fun launchSimplePrint(
            context: Context,
            uri: String,
            title: String? = null,
            shootMode: ShootMode = ShootMode.STILL,
            downloaded: ConfirmAnswer = ConfirmAnswer.NO
        ) {
            context.startActivity(
                editIntent(context, uri, PrintCategory.SIMPLE_PRINT, shootMode)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_DOWNLOADED, downloaded)
            )
        }

        /** Template print starting at template [id]. */
        @JvmStatic
        @JvmOverloads
        fun launchTemplate(context: Context, uri: String?, id: Int, shootMode: ShootMode = ShootMode.STILL) {
            context.startActivity(editIntent(context, uri, PrintCategory.TEMPLATE, shootMode).putExtra(EXTRA_ID, id))
        }

        /** Collage print in layout [id]. */
        @JvmStatic
        @JvmOverloads
        fun launchCombination(context: Context, uri: String?, id: Int, shootMode: ShootMode = ShootMode.STILL) {
            context.startActivity(editIntent(context, uri, PrintCategory.COMBINATION, shootMode).putExtra(EXTRA_ID, id))
        }

        /**
         * A layout of the "separate" grid, chosen before any picture. No editor for separate
         * layouts exists yet, so the collage editor opens empty at that position and picks its
         * own picture.
         */
        @JvmStatic
        fun startWithLayout(context: Context, position: Int) {
            launchCombination(context, null, position)
        }

        /** Print of an Air picture or video frame; [printSettings] carries the QR of a video. */
        @JvmStatic
        @JvmOverloads
        fun launchWeldevikAir(
            context: Context,
            uri: String,
            title: String?,
            printSettings: PrintSettings?,
            isReprint: Boolean,
            effectsUri: String?,
            printerModeEffectCount: Int,
            phoneModeEffectCount: Int,
            effectTypeList: ArrayList<*>,
            effectTypeColorList: ArrayList<*>,
            shootMode: ShootMode = ShootMode.STILL
        ) {
            context.startActivity(
                editIntent(context, uri, PrintCategory.WELDEVIK_AIR, shootMode)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_PRINT_SETTINGS, printSettings)
                    .putExtra(EXTRA_IS_REPRINT, isReprint)
                    .putExtra(EXTRA_EFFECTS_URI, effectsUri)
                    .putExtra(EXTRA_PRINTER_EFFECTS, printerModeEffectCount)
                    .putExtra(EXTRA_PHONE_EFFECTS, phoneModeEffectCount)
                    .putExtra(EXTRA_EFFECT_TYPES, effectTypeList as Serializable)
                    .putExtra(EXTRA_EFFECT_COLORS, effectTypeColorList as Serializable)
            )
        }

        /** Print of a finished zenvavel stamp on its picture, titled [title]. */
        @JvmStatic
        fun launchZenvavel(context: Context, uri: String, title: String, userFlowModel: StampParams) {
            context.startActivity(
                editIntent(context, uri, PrintCategory.SIMPLE_PRINT, ShootMode.STILL)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_STAMP, userFlowModel)
            )
        }

        /**
         * The party's joined picture ([imagePath], a file path), shown as it is on the card; with
         * Surprise on, the card shows the print sheet [secretImagePath] in its place. The extra is
         * put even when null (Surprise off): its key marks the card route.
         */
        @JvmStatic
        fun launchPartyPrint(context: Context, imagePath: String, secretImagePath: String?) {
            context.startActivity(editIntent(context, imagePath, PrintCategory.SIMPLE_PRINT, ShootMode.STILL).putExtra(EXTRA_SECRET, secretImagePath))
        }
    }

    lateinit var printType: PrintCategory
    lateinit var fragment: PrintFragment
    override lateinit var stickerEditor: StickerController
    override var textEditor: TextEditorOverlay? = null
    lateinit var qrEditor: QrCodeController

    /** True from the start of a print until the printer has answered. */
    var isProcessing = false

    private var printSettings: PrintSettings? = null
    private var printHistoryType = VideoStatus.NONE
    private var colours = ColorMatrix()
    private lateinit var printButton: View
    private lateinit var statusText: TextView
    private var printCard: View? = null
    private var edited = false
    private lateinit var thumbnails: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_screen)
        printButton = findViewById(R.id.btnEditPrint)
        statusText = findViewById(R.id.txtEditPrintStatus)
        printButton.setOnClickListener { onPrintButtonClicked(it) }
        findViewById<View>(R.id.btnEditBack).setOnClickListener {
            if (hasEdits(true, true)) showDiscardWarning { finish() } else finish()
        }

        val uri = intent.getStringExtra(EXTRA_URI)
        val id = intent.getIntExtra(EXTRA_ID, 0)
        val title = intent.getStringExtra(EXTRA_TITLE)
        printType = intent.getSerializableExtra(EXTRA_PRINT_TYPE) as? PrintCategory ?: PrintCategory.SIMPLE_PRINT
        printSettings = intent.getParcelableExtra(EXTRA_PRINT_SETTINGS)
        printHistoryType = when {
            intent.getSerializableExtra(EXTRA_DOWNLOADED) == ConfirmAnswer.YES -> VideoStatus.DOWNLOADED
            printSettings != null -> VideoStatus.WELDEVIK_AIR_VIDEO
            else -> VideoStatus.NONE
        }
        title?.let { setTitle(it) }
        // Templates and collage layouts are chosen from a strip of thumbnails under the card; the
        // fragments highlight their choice while their views are made.
        thumbnails = findViewById(R.id.editThumbnailList)
        thumbnails.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        if (savedInstanceState == null) {
            val cardFactory: CardViewFragment.Factory = CardViewFragment.Factory
            fragment = when {
                intent.hasExtra(EXTRA_SECRET) -> cardFactory.newInstance(uri, intent.getStringExtra(EXTRA_SECRET))
                printType == PrintCategory.TEMPLATE -> TemplateFragment.newInstance(uri, id)
                printType == PrintCategory.COMBINATION -> CombinationPrintFragment.FACTORY.create(uri, id)
                else -> SimplePrintFragment.factory.newInstance(uri, title)
            }
            supportFragmentManager.beginTransaction().replace(R.id.editFragmentContainer, fragment).commitNow()
        } else {
            fragment = supportFragmentManager.findFragmentById(R.id.editFragmentContainer) as PrintFragment
        }
        thumbnails.adapter = (fragment as? TemplateFragment)?.getTemplateAdapter()
            ?: (fragment as? CombinationPrintFragment)?.adapter
        // The editing tools work on the card (or the selected collage half) the fragment handed over.
        findViewById<View>(R.id.btnEditText).setOnClickListener { textEditor?.addText(getString(R.string.collage_text_default), null); edited = true; openTextMenu() }
        findViewById<View>(R.id.btnEditSticker).setOnClickListener { addSticker(); openStickerPanel() }
        findViewById<View>(R.id.btnEditCrop).setOnClickListener { fragment.setCardZoom(50); edited = true }
    }

    private var textMenu: TextEditMenuController? = null
    private var stickerPanel: StickerEditorController? = null
    private var qrStrip: QrEditorController? = null

    /** The text menu (size and rotation, colour, font, alignment) works on the text editor of the card last touched. */
    private fun openTextMenu() {
        val editor = textEditor ?: return
        val menu = findViewById<View>(R.id.textToolMenu)
        (textMenu ?: TextEditMenuController(this, editor, findViewById(R.id.textBottomMenu), findViewById(R.id.textEditOptionsLayout), findViewById(R.id.txtColorSwitchLayout)) { confirmed, _ -> setViewVisibility(menu, !confirmed) }.also { textMenu = it }).setTextEditor(editor)
        setViewVisibility(menu, true)
    }

    /** The sticker panel (size and rotation) works on the sticker editor of the card last touched. */
    private fun openStickerPanel() {
        if (!::stickerEditor.isInitialized) return
        val menu = findViewById<View>(R.id.stickerToolMenu)
        val panel = stickerPanel ?: StickerEditorController(this, stickerEditor, findViewById(R.id.stickerBottomMenu), findViewById(R.id.stickerEditOptionsLayout)) { confirmed: Any? -> setViewVisibility(menu, confirmed != true) }.also { stickerPanel = it }
        panel.setStickerEditor(stickerEditor)
        setViewVisibility(menu, true)
        panel.setEditMode(StickerEditorController.EditMode.NONE)
        panel.enterEditMode(StickerEditorController.EditMode.CHANGE_SCALE_POS_MODE)
    }

    /** A tap on the QR code opens its colour strip. */
    private fun openQrStrip() {
        val menu = findViewById<View>(R.id.qrToolMenu)
        val strip = qrStrip ?: QrEditorController(this, qrEditor, findViewById(R.id.qrBottomMenu), findViewById(R.id.qrEditOptionsLayout)) { confirmed: Any? -> setViewVisibility(menu, confirmed != true) }.also { qrStrip = it }
        setViewVisibility(menu, true)
        strip.setEditMode(QrEditorController.EditMode.CHANGE_QR_COLOR_MODE)
    }

    /** Places the first sticker of the first pack on the card. */
    private fun addSticker() {
        if (!::stickerEditor.isInitialized) return
        val sticker = File(cacheDir, "sticker_pack1_star.png")
        assets.open("StickerIcons/pack1/star.png").use { input -> sticker.outputStream().use { input.copyTo(it) } }
        stickerEditor.addIcon(sticker.path, app.sticker.StickerType.STICKER_PACK_1.value, "pack1", 0)
        edited = true
    }

    /*----------------------------------------------
     * Print
     * ---------------------------------------------*/

    fun onPrintButtonClicked(view: View) {
        if (isProcessing || !fragment.hasImage()) return
        // The print holds the printer until updatePrintState: the link's status polling sends nothing meanwhile.
        WeldevikApplication.connected = true
        setButtonsEnabled(false)
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        statusText.setText(R.string.edit_screen_preparing)
        // The print shows the texts and stickers, not the frames and handles of the one selected.
        textEditor?.deselect()
        if (::stickerEditor.isInitialized) stickerEditor.deselect()
        // A fragment sends a decodable image path as it is; an edited picture goes through the
        // fragment's crop step (with its text, stickers and drawing), so only an Air print names its file.
        val imagePath = if (printType == PrintCategory.WELDEVIK_AIR) withDrawing(Uri.parse(intent.getStringExtra(EXTRA_URI) ?: "").path ?: "") else ""
        if (printType != PrintCategory.COMBINATION) {
            fragment.requestPrint(false, imagePath, printHistoryType, false, PrintedImageDataHandler(this, false, true))
            return
        }
        // A collage hands out one half per call, then an empty result that ends its cycle: each
        // half printed asks for the next (ApplyViewAction), until the empty result or an error.
        fragment.requestPrint(false, imagePath, printHistoryType, false) { data: PrintedImageData ->
            if (data.printImagePath == null) {
                // The cycle's end: the screen shows how the last half went, not "Preparing".
                statusText.text = if (lastPrintOk) getString(R.string.edit_screen_printed) else ""
                updatePrintState()
            }
            else printWithOptions(data, false, true) { if (lastPrintOk) ApplyViewAction(this, view)() }
        }
    }

    /** An AR still's file with the AR camera's drawing (its strokes, saved beside it) laid over it. */
    private fun withDrawing(path: String): String {
        val drawing = intent.getStringExtra(EXTRA_EFFECTS_URI)?.let { android.graphics.BitmapFactory.decodeFile(Uri.parse(it).path) } ?: return path
        val still = android.graphics.BitmapFactory.decodeFile(path)?.copy(android.graphics.Bitmap.Config.ARGB_8888, true) ?: return path
        android.graphics.Canvas(still).drawBitmap(drawing, null, android.graphics.Rect(0, 0, still.width, still.height), android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG))
        return MediaSaver.INSTANCE.saveBitmapToFile(still, MediaSaver.INSTANCE.getTempDirectory(this), "air_drawn.jpg").path ?: path
    }

    /** Whether the printer took the last image sent. */
    private var lastPrintOk = false

    /**
     * Sends the print's colour pattern to the printer's LED, then (through [PrintColorSetCallback]
     * and [PrintColorCompletionAction]) the image itself. [completion] runs once the printer has
     * answered, whatever the answer.
     */
    fun printWithOptions(printedImageData: PrintedImageData, keepOriginal: Boolean, isFinal: Boolean, completion: () -> Unit) {
        @Suppress("NAME_SHADOWING")
        val printedImageData = if (WeldevikApplication.preferences.isThreeDLutEnabled()) withLut(printedImageData) else printedImageData
        val bytes = File(printedImageData.printImagePath!!).readBytes()
        isProcessing = true
        val currentTask = Ref.ObjectRef<WeldevikTask?>()
        val isAnimationStarted = Ref.BooleanRef()
        val sending = AppUtils.loadColorPattern(this, AppUtils.UiAction.SENDPRINT_IMAGE)
        val completed = AppUtils.loadColorPattern(this, AppUtils.UiAction.PRINT_COMPLETE)
        val colorSet = PrintColorSetCallback(
            this, completed, bytes, currentTask, isAnimationStarted, keepOriginal,
            0.8f, AnimatorSet(), 300L, isFinal, printedImageData, completion
        )
        // A status request still open when the print began refuses the pattern: it is sent again after 100 ms.
        fun sendPattern() {
            WeldevikPrinter.getInstance().sendRgbPatterns(
                PatternMode.ON_PRINT,
                sending.timeInMilliSecond,
                sending.repeat,
                sending.rgb24Patterns,
                ResultCallback { status, detail ->
                    if (status == ResultCode.CONCURRENT_REQUEST) Handler(Looper.getMainLooper()).postDelayed({ sendPattern() }, 100)
                    else colorSet.onCompleted(status, detail)
                }
            )
        }
        sendPattern()
    }

    /**
     * The "Rich" print mode: the print image through the 3D-LUT filter. A LUT its licence check
     * refuses ("License error(n)") leaves the print as it is, natural.
     */
    private fun withLut(data: PrintedImageData): PrintedImageData {
        val path = data.printImagePath ?: return data
        return try {
            val filters = WeldevikLutFilter.Companion
            val lut = filters.instance
            if (!lut.isLoaded) lut.loadDefaultLut(this)
            val rich = lut.applyLut(this, android.graphics.BitmapFactory.decodeFile(path))
            val richPath = File(MediaSaver.INSTANCE.getTempDirectory(this), "lut_" + File(path).name)
            richPath.outputStream().use { rich.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, it) }
            PrintedImageData(richPath.path, data.imagePathWithoutQRCode, true, path)
        } catch (e: Exception) {
            LogHub.instance.logInfo("$lookupKey, 3D LUT: ${e.message}")
            data
        }
    }

    /**
     * Moves the card towards the printer while the image goes out, then records the print. Runs
     * on the main thread.
     */
    fun completePrintAnimation(
        currentTask: Ref.ObjectRef<WeldevikTask?>,
        isAnimationStarted: Ref.BooleanRef,
        keepOriginal: Boolean,
        scale: Float,
        animatorSet: AnimatorSet,
        delay: Long,
        isFinal: Boolean,
        printedImageData: PrintedImageData,
        completion: () -> Unit,
        bytes: ByteArray
    ) {
        printCard?.let { card ->
            if (!isAnimationStarted.element) {
                isAnimationStarted.element = true
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(card, View.SCALE_X, 1f, scale),
                    ObjectAnimator.ofFloat(card, View.SCALE_Y, 1f, scale)
                )
                animatorSet.startDelay = delay
                animatorSet.start()
            }
        }
        statusText.setText(R.string.edit_screen_sending)
        WeldevikPrinter.getInstance().sendPrintImage(bytes, PrintMode.NONE, DensityMode.NONE, object : TaskCallback<Any?> {
            override fun onStarted(task: Any?) {
                currentTask.element = task as? WeldevikTask
            }

            override fun onProgressValue(progress: Int) {
                runOnUiThread { statusText.text = getString(R.string.edit_screen_sending) + " " + progress + "%" }
            }

            override fun onCancelled() {
                onCompleted(ResultCode.CANCELLED, null)
            }

            override fun onCompleted(resultCode: ResultCode, errorDetail: ErrorDetail?) {
                LogHub.instance.logInfo("$lookupKey, print image: $resultCode($errorDetail)")
                if (resultCode == ResultCode.OK) {
                    // The image is on the printer: start the print (the printer's PRINT_IMAGE).
                    WeldevikPrinter.getInstance().requestFilmCount(object : TaskCallback<Any?> {
                        override fun onStarted(task: Any?) {}
                        override fun onProgressValue(progress: Int) {}
                        override fun onCancelled() = onPrinted(ResultCode.CANCELLED, null)
                        override fun onCompleted(resultCode: ResultCode, errorDetail: ErrorDetail?) = onPrinted(resultCode, errorDetail)
                    })
                } else {
                    onPrinted(resultCode, errorDetail)
                }
            }

            fun onPrinted(resultCode: ResultCode, errorDetail: ErrorDetail?) {
                LogHub.instance.logInfo("$lookupKey, print start: $resultCode($errorDetail)")
                lastPrintOk = resultCode == ResultCode.OK
                if (resultCode == ResultCode.OK) {
                    savePrintHistory(printedImageData, keepOriginal)
                }
                runOnUiThread {
                    animatorSet.cancel()
                    printCard?.scaleX = 1f
                    printCard?.scaleY = 1f
                    statusText.text = if (resultCode == ResultCode.OK) getString(R.string.edit_screen_printed) else ""
                    // Shows the printer's error (no film, low battery ...); OK and CANCELLED show nothing.
                    handleConnectionError(resultCode, errorDetail)
                    if (isFinal) updatePrintState()
                    completion()
                }
            }
        })
    }

    /** Writes the history row of a finished print, off the main thread; the sent file goes unless [keepOriginal]. */
    private fun savePrintHistory(printedImageData: PrintedImageData, keepOriginal: Boolean) {
        val source = printedImageData.imagePathWithoutQRCode ?: printedImageData.printImagePath ?: return
        Thread {
            val saved = MediaSaver.INSTANCE.saveImageToImagesDir(this, Uri.fromFile(File(source)), java.util.UUID.randomUUID().toString())
            val db = WeldevikApplication.databaseObject
            val history = PrintHistory(0, saved.toString(), Date(), printHistoryType.code, WeldevikApplication.preferences.currentAppRegion.id)
            val settings = printSettings
            if (printHistoryType == VideoStatus.WELDEVIK_AIR_VIDEO && settings?.shareUrl != null && settings.imagePath != null) saveVideoPrint(history, settings, saved.toString())
            else db.printHistoryDao().insertPrint(history)
            if (!keepOriginal) File(printedImageData.printImagePath!!).delete()
        }.start()
    }

    /**
     * A video print's row keeps its video and the share link its QR code shows; the video and the
     * picture then go to the cloud under the link's uid, so the printed QR code finds them.
     */
    private fun saveVideoPrint(history: PrintHistory, settings: PrintSettings, imagePath: String) {
        val uid = Uri.parse(settings.shareUrl).lastPathSegment.orEmpty()
        val video = MediaSaver.INSTANCE.copyVideoToVideoDir(uid, this, Uri.fromFile(File(settings.imagePath!!))).toString()
        val printer = WeldevikPrinter.getInstance().model
        val access: app.image.WeldevikAccessService.Companion = app.image.WeldevikAccessService.Companion
        val qr = qrEditor.getQrCodePosition()
        val entity = WeldevikAirVideoEntity(0, uid, null, settings.shareUrl, true, false, false, null, video, imagePath,
            printer?.deviceId, printer?.fwRevision, app.image.CameraColor.names.toSlug(access.instance.printerColor) ?: "unknown", settings.qrColor, qr.x, qr.y, 0, java.util.UUID.randomUUID().toString())
        PrintHistoryRepository.save(PrintHistoryEntitiesModel(history, entity)) {
            val id = WeldevikApplication.databaseObject.iconDao().findIdByVideoUid(uid)
            runOnUiThread { ImageUploader.instance.uploadPrintHistory(this, id, VideoStatus.WELDEVIK_AIR_VIDEO, false, false, 0, entity.printId) {} }
        }
    }

    /** Ends a print run: the screen takes touches again, and the link's status polling resumes. */
    fun updatePrintState() {
        isProcessing = false
        WeldevikApplication.connected = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        setButtonsEnabled(true)
    }

    /** True while the screen is going away; a print finishing then leaves the views alone. */
    fun hasBorder(): Boolean = isFinishing || isDestroyed

    fun setButtonsEnabled(enabled: Boolean) {
        printButton.isEnabled = enabled
        printButton.alpha = if (enabled) 1f else 0.5f
    }

    fun setViewVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setViewLabel(view: View, text: String) {
        (view as? TextView)?.text = text
    }

    fun closeDialog(dialog: Dialog) {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** Runs [setting] with the index and flag it was deferred with. */
    fun applyS4(index: Int, setting: (Any?, Any?) -> Unit, flag: Boolean) {
        setting(index, flag)
    }

    fun refreshQrEditor() {
        qrEditor.attachTouchListener()
    }

    /*----------------------------------------------
     * PrintFragment.Listener
     * ---------------------------------------------*/

    override fun getColours(): ColorMatrix = colours

    override fun hasEdits(includeText: Boolean, includeStickers: Boolean): Boolean = edited

    override fun onBeforeImagePick() {
        edited = false
    }

    override fun onImageChanged() {
        colours = ColorMatrix()
        edited = false
    }

    override fun onCardZoomChanged(progress: Int) {
        edited = true
    }

    override fun onCardRotationChanged(progress: Int) {
        edited = true
    }

    override fun setFilterType(type: ImageUtils.FilterType) {
        edited = type != ImageUtils.FilterType.NONE
    }

    override fun highlightIndex(index: Int) {
        thumbnails.adapter?.notifyDataSetChanged()
        thumbnails.scrollToPosition(index)
    }

    override fun clearSelection() {
        edited = false
    }

    override fun reset() {
        colours = ColorMatrix()
        edited = false
    }

    override fun setTitle(title: String) {
        findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    override fun setSwipeToPrintToView(view: View) {
        printCard = view
    }

    override fun setupEditViews(textContainer: View, guidelineView: View, magnifierLayout: View, contentHolder: View?) {
        textEditor = TextEditorOverlay.Builder(
            this, textContainer as android.widget.RelativeLayout, guidelineView as selmenia.GuidelineView,
            magnifierLayout as android.widget.RelativeLayout, (contentHolder ?: textContainer) as android.view.ViewGroup
        ).build()
    }

    override fun setTextContainer(view: View) {
        stickerEditor = StickerController(this, view as android.widget.RelativeLayout)
    }

    /** A video print carries its share link as a QR code on the card. */
    override fun setQrView(view: View) {
        val settings = printSettings ?: return
        // The card holding the QR view: the fragment hands it over while its view is made, before the screen holds it.
        val cardView = generateSequence(view.parent) { it.parent }.filterIsInstance<WeldevikCardView>().firstOrNull() ?: return
        qrEditor = QrCodeController(this, cardView, object : QrCodeController.QrCodeListener {
            override fun onQrCodeClick(view: View) = openQrStrip()
            // The colour chosen in the strip is the print's (and its history row's) QR colour.
            override fun onQrCodeValueChanged(value: Int) { settings.qrColor = value }
        }, false)
        qrEditor.createQrCodeView { qrEditor.showQrCode(settings, QrEditCallback(this, settings)) }
    }

    /** The AR camera's drawing (its strokes, saved beside the photo) lies over the photo on the card. */
    override fun setAirDrawingView(view: View) {
        val effects = intent.getStringExtra(EXTRA_EFFECTS_URI)?.let { Uri.parse(it).path } ?: return
        val drawing = android.widget.ImageView(this)
        drawing.scaleType = android.widget.ImageView.ScaleType.FIT_XY
        drawing.setImageBitmap(android.graphics.BitmapFactory.decodeFile(effects))
        (view as android.view.ViewGroup).addView(drawing, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
