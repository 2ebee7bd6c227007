package com.elsadex.instaxbod.components

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import analytics3.AnalyticsLogger
import analytics3.ColorTone
import analytics3.PrintModeKey
import analytics3.ToneChoice
import analytics3.TrackingPermission
import analytics4.ScreenTracker
import app.analytics.AnalyticsTracker
import app.image.AppUtils
import app.image.ViewExtensions
import app.weldevik.state.SettingsEvent
import app.log.LogHub
import app.res2.ResourceIds
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.ui.printhistory.PrintHistorySaveToGalleryActivity
import com.elsadex.instaxminiLink.R
import com.google.firebase.inappmessaging.FirebaseInAppMessaging

/**
 * Dialog factories and small show-helpers. The create* methods return dialogs without showing
 * them, so the caller decides when to show and dismiss; the show* methods call show() themselves.
 */
object DialogHelper {
    fun createVideoUploadDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.AppTheme_Dialog_Progress)
        dialog.setContentView(R.layout.dialog_video_upload_progress)
        dialog.setCancelable(false)
        // Keeps the screen on while the dialog is attached, so the device does not sleep during
        // the transfer.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return dialog
    }

    fun createVideoDownloadDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.AppTheme_Dialog_Progress)
        dialog.setContentView(R.layout.dialog_video_download_progress)
        dialog.setCancelable(false)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return dialog
    }

    fun createVideoDownloadResultDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.AppTheme_Dialog_Progress)
        dialog.setContentView(R.layout.dialog_video_download_result)
        return dialog
    }

    /**
     * Does nothing if the activity is destroyed or the background is not an AnimationDrawable.
     */
    private fun startLoadingAnimation(activity: Activity, view: ImageView){
        if(!activity.isDestroyed) {
            view.background.apply {
                if (this is AnimationDrawable) {
                    this.start()
                }
            }
        }
    }

    /**
     * The cast assumes the drawable resource is an animation list; any other type throws
     * ClassCastException.
     */
    fun showColorDiagnosisLoading(activity: Activity, imageView: ImageView){
        if(!activity.isDestroyed) {
            imageView.setBackgroundResource(R.drawable.color_diagnosis_loading_indicator)
            (imageView.background as AnimationDrawable).start()
        }
    }

    /**
     * Skipped for a destroyed activity; the cast requires the resource to be an AnimationDrawable.
     */
    fun showLoadingIndicator(activity: Activity, imageView: ImageView){
        if(!activity.isDestroyed) {
            imageView.setBackgroundResource(R.drawable.loading_indicator)
            (imageView.background as AnimationDrawable).start()
        }
    }

    fun createAccelerationLinkageDialog(context: Context): Dialog{
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_acceleration_linkage)
        dialog.findViewById<View>(R.id.close).setOnClickListener { dismissOnClick(dialog, it) }
        return dialog
    }

    fun Dialog.dismissDialogIfShowing() {
        if(this.isShowing) {
            this.dismiss()
        }
    }

    /**
     * 3D LUT option dialog
     * @param trackPrintMode If need to log the print mode user guidance
     */
    fun show3DLutOptionDialog(context: Context, trackPrintMode: Boolean = false) {
        ScreenTracker().trackPrintModeOptionsSelection()
        val arrayList = arrayOf(context.getString(R.string.settings_3D_LUT_off_radio),
                context.getString(R.string.settings_3D_LUT_on_radio))
        // The value from before the change is captured so the OK handler can tell whether the user
        // actually changed it.
        val is3dLutEnabled = WeldevikApplication.preferences.isThreeDLutEnabled()
        val isEnabled = if (WeldevikApplication.preferences.isThreeDLutEnabled()) 1 else 0
        val dialog = createOptionDialog(context, context.getString(R.string.settings_3D_LUT_title),
                context.getString(R.string.settings_3D_LUT_content),
                arrayList, context.getString(R.string.ok), context.getString(R.string.dialog_cancel),
                { selctedOptionIndex, thisDialog ->
                    WeldevikApplication.preferences.setThreeDLutEnabled(selctedOptionIndex == 1)

                    // The preference is written before this point, so the tracking calls below see
                    // the new value.
                    thisDialog.dismiss()
                    AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_THREE_DLUT, if(WeldevikApplication.preferences.isThreeDLutEnabled()) "on" else "off")

                    /** log only when the setting changed */
                    if (is3dLutEnabled != WeldevikApplication.preferences.isThreeDLutEnabled() && !trackPrintMode) {
                        AnalyticsLogger.getInstance().logSettingsPrintMode(
                                if (WeldevikApplication.preferences.isThreeDLutEnabled()) ColorTone.RICH
                                else ColorTone.NATURAL
                        )
                    }

                    if (trackPrintMode)
                    AnalyticsLogger.getInstance().logUserGuidance(
                            PrintModeKey.PRINT_MODE,
                            if (WeldevikApplication.preferences.isThreeDLutEnabled()) ToneChoice.RICH
                            else ToneChoice.NATURAL
                    )
                }, isEnabled,
                false,
                cancelCallback =
                {
                    if (trackPrintMode)
                    AnalyticsLogger.getInstance().logUserGuidance(
                            PrintModeKey.PRINT_MODE,
                            if (WeldevikApplication.preferences.isThreeDLutEnabled()) ToneChoice.RICH
                            else ToneChoice.NATURAL
                    )
                })

        dialog.show()
    }

    fun createAlertDialog(context: Context, title: String, message: String,
                          positiveButtonText: String, negativeButtonText: String?,
                          positiveCallback: () -> Unit, negativeButtonCallback: () -> Unit): Dialog {
        // AlertDialog buttons close the dialog themselves, so the callbacks do not dismiss. A null
        // negativeButtonText leaves no negative button.
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveButtonText) {dialog, which -> onPositiveClicked(positiveCallback, dialog, which) }
        builder.setNegativeButton(negativeButtonText) { dialog, which -> onNegativeClicked(negativeButtonCallback, dialog, which) }
        return builder.create()
    }

    /**
     * Title, OK button and non-cancelable defaults are set before dialogBuilder runs, so the
     * caller can override any of them.
     */
    fun showCustomizableDialog(context: Context, dialogBuilder: (AlertDialog.Builder) -> Unit) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.app_name))
        builder.setPositiveButton(context.getString(R.string.dialog_ok), null)
        builder.setCancelable(false)
        dialogBuilder.invoke(builder)
        val dialog = builder.create()
        // setCancelable(false) on the builder already blocks back; this also blocks closing by
        // touching outside.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    fun showMessageDialog(context: Context, message: String = context.getString(R.string.weldevik_air_permission_required_dialog_text),
                          btnText: String = context.getString(R.string.dialog_ok),
                          cancelable: Boolean = true,
                          completion: () -> Unit) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setMessage(message)
        // completion runs only from the button; closing with back when cancelable skips it.
        builder.setPositiveButton(btnText) { di, which -> onMessageDialogOk(completion, di, which) }
        builder.setCancelable(cancelable)
        builder.show()
    }

    fun showPrintDownloadWithVideoDialog(context: Context, hideNegativeButton: Boolean = false,
                          onOkBtnPressed: () -> Unit) {
        ScreenTracker().trackPrintWithVideoDownloadSettings()
        // Here the order is the reverse of the 3D LUT dialog: option 0 is "on" and option 1 is
        // "off". For example, an enabled setting pre-checks index 0, and picking index 1 stores
        // false.
        val arrayList = arrayOf(context.getString(R.string.settings_print_download_with_video_on_radio),
                                context.getString(R.string.settings_print_download_with_video_off_radio))
        val isEnabled = if (WeldevikApplication.preferences.isPrintDownloadWithVideoEnabled()) 0 else 1
        val isPdwvEnabled = WeldevikApplication.preferences.isPrintDownloadWithVideoEnabled()
        val dialog = createOptionDialog(context, context.getString(R.string.settings_print_download_with_video_title),
                context.getString(R.string.settings_print_download_with_video_content),
                arrayList, context.getString(R.string.dialog_ok),
                context.getString(R.string.dialog_cancel),
                { selectedOption, thisDialog ->
                    WeldevikApplication.preferences.setPrintDownloadWithVideoEnabled((selectedOption == 0))
                    // The caller's callback runs after the new value is stored and before the
                    // dialog closes.
                    onOkBtnPressed.invoke()
                    thisDialog.dismiss()
                    // In-app messages are un-suppressed and the launch trigger fired again after
                    // every OK, whether or not the value changed.
                    FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false)
                    FirebaseInAppMessaging.getInstance().triggerEvent("iam_trg_app_launch")


                    // hideNegativeButton also gates this log: when the cancel button is hidden, a
                    // change is not logged as a settings change.
                    if (isPdwvEnabled != WeldevikApplication.preferences.isPrintDownloadWithVideoEnabled() && !hideNegativeButton) {
                        AnalyticsLogger.getInstance().logSettingsDownload(
                                when {
                                    WeldevikApplication.preferences.isPrintDownloadWithVideoEnabled() -> TrackingPermission.ALLOW
                                    else -> TrackingPermission.NOT_ALLOW
                                }
                        )
                    }

                }, isEnabled, true, hideNegativeButton)

        dialog.show()
    }

    /**
     * Right button saves the video, left saves the image; the close icon dismisses without calling
     * onSaveOptionSelected.
     */
    fun createPrintHistorySaveDialog(context: Context, onSaveOptionSelected: (PrintHistorySaveToGalleryActivity.MediaKind) -> Unit): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_confirmation_dialog_with_close_button)

        dialog.findViewById<TextView>(ResourceIds.txtDialogTitle).text = context.getString(R.string.print_history_download_popup_title)
        dialog.findViewById<TextView>(ResourceIds.txtDialogDesc).text = context.getString(R.string.print_history_download_popup_content)
        dialog.findViewById<Button>(ResourceIds.btnViewRight).text = context.getString(R.string.print_history_download_popup_button_right)
        dialog.findViewById<Button>(ResourceIds.btnViewLeft).text = context.getString(R.string.print_history_download_popup_button_left)
        dialog.findViewById<ImageView>(ResourceIds.btnClose).setOnClickListener { onSaveDialogCloseClicked(dialog, it) }
        dialog.findViewById<Button>(ResourceIds.btnViewRight).setOnClickListener{ onVideoSaveClicked(onSaveOptionSelected, dialog, it) }
        dialog.findViewById<Button>(ResourceIds.btnViewLeft).setOnClickListener{ onImageSaveClicked(onSaveOptionSelected, dialog, it) }

        return dialog
    }

    /**
     * The dialog cannot be cancelled by back or outside touch. The cancel text does not dismiss it
     * but hands it to cancelAction, which decides whether to close it.
     */
    fun createPrintingStatusDialog(activity: Activity, cancelAction: (Dialog) -> Unit): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        dialog.window?.setDimAmount(0f)
        dialog.setContentView(R.layout.dialog_printing_status)
        showColorDiagnosisLoading(activity, dialog.findViewById<ImageView>(R.id.imageViewProgressIndicator))
        dialog.findViewById<TextView>(R.id.txtPrintCancel).setOnClickListener {
            onPrintCancelClicked(cancelAction, dialog, it)
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * positiveButtonCallback is bound to dismissal, not to the OK button. It runs on OK, on back
     * or outside tap when cancelable, and on the 2000 ms auto-dismiss.
     */
    fun Context.showMessageAlert(message: String, positiveButtonCallback: () -> Unit, cancelable: Boolean = true, autoDismiss: Boolean = false) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setMessage(message)
        builder.setPositiveButton(this.getString(R.string.ok)) { dialog: DialogInterface?, which: Int -> onMessageAlertOk(dialog, which) }
        builder.setCancelable(cancelable)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.show()
        if (autoDismiss) {
            // isShowing is checked because the user may already have closed the dialog before the
            // 2000 ms delay ends.
            Handler(Looper.getMainLooper()).postDelayed({ dismissIfShowing(dialog) }, 2000)
        }
        // The listener is attached after show(); the shown code only dismisses from a click or the
        // posted delay, which both run later on the main thread.
        dialog.setOnDismissListener { dismiss: DialogInterface? -> onDismissCallback(positiveButtonCallback, dismiss) }
    }

    fun createTwoButtonDialog(context: Context, title: String, description: String,
                              positiveButtonString: String, negativeButtonString: String,
                              positiveButtonCallback: () -> Unit, negativeButtonCallback: () -> Unit): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_confirmation)

        dialog.findViewById<TextView>(ResourceIds.txtDialogTitle).text = title
        dialog.findViewById<TextView>(ResourceIds.txtDialogDesc).text = description
        dialog.findViewById<Button>(ResourceIds.btnViewRight).text = positiveButtonString
        dialog.findViewById<Button>(ResourceIds.btnViewLeft).text = negativeButtonString
        dialog.findViewById<Button>(ResourceIds.btnViewLeft).setOnClickListener { onConfirmNegativeClicked(negativeButtonCallback, dialog, it) }
        dialog.findViewById<Button>(ResourceIds.btnViewRight).setOnClickListener{ onConfirmPositiveClicked(positiveButtonCallback, dialog, it) }

        return dialog
    }

    /**
     * Blank title or description views are hidden rather than left as empty space.
     */
    fun createSingleButtonDialog(context: Context, title: String = "", description: String = "",
                              positiveButtonString: String = context.getString(R.string.dialog_ok),
                              positiveButtonCallback: () -> Unit): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_custom_alert)
        val dialogWindowParams = WindowManager.LayoutParams()
        // Attributes are copied after setContentView so only the width changes to full screen
        // width.
        dialogWindowParams.copyFrom(dialog.window?.attributes)
        dialogWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        dialog.window?.attributes = dialogWindowParams

        dialog.findViewById<TextView>(ResourceIds.txtDialogTitle).text = title
        dialog.findViewById<TextView>(ResourceIds.txtDialogDesc).text = description

        if(title.isBlank()) {
            ViewExtensions.INSTANCE.hide(dialog.findViewById<TextView>(ResourceIds.txtDialogTitle))
        }

        if(description.isBlank()) {
            ViewExtensions.INSTANCE.hide(dialog.findViewById<TextView>(ResourceIds.txtDialogDesc))
        }

        dialog.findViewById<Button>(ResourceIds.btnViewRight).text = positiveButtonString
        dialog.findViewById<Button>(ResourceIds.btnViewRight).setOnClickListener { onConfirmClicked(positiveButtonCallback, dialog, it) }

        return dialog
    }

    /**
     * positiveButtonCallback runs on every dismissal (OK, back or outside tap when cancelable, or
     * the 2000 ms auto-dismiss), not only when OK is pressed.
     */
    fun showUploadAlert(context: Context, message: String, positiveButtonCallback: () -> Unit, cancelable: Boolean, autoDismiss: Boolean) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("")
        builder.setMessage(message)
        builder.setPositiveButton(context.getString(R.string.upload_dialog_action_ok)) { dialog: DialogInterface?, which: Int -> onUploadAlertOk(dialog, which) }
        builder.setCancelable(cancelable)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.show()
        if (autoDismiss) {
            Handler(Looper.getMainLooper()).postDelayed({ dismissAlertIfShowing(dialog) }, 2000)
        }
        dialog.setOnDismissListener { dismiss: DialogInterface? -> onUploadDismissCallback(positiveButtonCallback, dismiss) }
    }

    /**
     * The dialog cannot be cancelled by the user; the caller must dismiss it.
     */
    fun createFirmwareUpdateDialog(context: Context): Dialog{
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_fw_update)
        dialog.findViewById<ImageView>(R.id.imgProgressIndicator).apply {
            setBackgroundResource(R.drawable.loading_indicator)
            (background as AnimationDrawable).start()
        }
        // These empty listeners replace any cancel or dismiss listener set earlier on this dialog.
        dialog.setOnCancelListener { di: DialogInterface? -> onCancelNoOp(di) }
        dialog.setOnDismissListener { di: DialogInterface? -> onDismissNoOp(di) }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Like the printing status dialog: not cancelable, no dimming, and the cancel button leaves
     * dismissal to cancelAction.
     */
    fun createMultiplePrintingDialog(activity: Activity, cancelAction: (Dialog) -> Unit): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0f)
        dialog.setContentView(R.layout.dialog_multiple_printing)
        showLoadingIndicator(activity, dialog.findViewById<ImageView>(R.id.printProgressIndicator))
        dialog.findViewById<TextView>(R.id.btnMultiPrintCancel).setOnClickListener { onMultiplePrintCancelClicked(cancelAction, dialog, it) }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Builds one radio button per entry in optionsList and pre-checks preSelectedIndex.
     * preSelectedIndex must lie within 0 until optionsList.size; an empty list or an out-of-range
     * index throws when the pre-checked button is looked up. The OK button never dismisses the
     * dialog, so positiveCallback has to do that; Cancel runs cancelCallback and then cancels the
     * dialog.
     */
    fun createOptionDialog(context: Context, title: String, content: String,
                           optionsList: Array<String>, positiveButtonString: String,
                           negativeButtonString: String,
                           positiveCallback: (Int, Dialog)->Unit, preSelectedIndex: Int = 0,
                           isHtmlContent: Boolean = false,
                           hideNegativeButton: Boolean = false,
                           cancelCallback: ((Dialog) -> Unit)? = null): Dialog{
        val dialog = Dialog(context, R.style.AppTheme_DialogBase)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_custom_confirmation)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(ResourceIds.txtViewTitle).text = title
        val contentTextView = dialog.findViewById<TextView>(ResourceIds.txtViewInfoMsg)
        if (isHtmlContent) {
            // HTML collapses plain newlines, so each "\n" is turned into <br> first to keep the
            // line breaks of the source string.
            contentTextView.text = Html.fromHtml(content.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY)

            //support clickable links
            contentTextView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            contentTextView.text = content
        }
        dialog.findViewById<Button>(ResourceIds.btnOk).text = positiveButtonString
        dialog.findViewById<Button>(ResourceIds.btnCancel).apply {
            text = negativeButtonString
            if(hideNegativeButton) {
                ViewExtensions.INSTANCE.hide(this)
            }
        }
        val radioGroup = dialog.findViewById<RadioGroup>(ResourceIds.radioGroupOptionsList)
        // Holds the buttons in the same order as optionsList, so a position in this list is the
        // option index passed to positiveCallback.
        val radioButtonArray = ArrayList<RadioButton>().apply {  }
        radioGroup.orientation = RadioGroup.VERTICAL
        optionsList.forEach {
            val radioButton = RadioButton(context)
            radioButton.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.custom_radio_button))
            radioButton.setPadding(5,5,5,5)
            // Each button needs its own id so that checkedRadioButtonId can be mapped back to a
            // position in radioButtonArray.
            radioButton.id = View.generateViewId()
            radioButton.text = it
            radioButton.setTextColor(ContextCompat.getColor(context, R.color.mainColor))
            radioButton.textSize = 16f
            radioButtonArray.add(radioButton)
            radioGroup.addView(radioButton)
        }
        LogHub.instance.logError("createOptionDialog preSelectedIndex", preSelectedIndex)
        // At least one option is always checked from the start, and a RadioGroup offers no tap
        // that clears it, so the selected index reaches OK as a real position.
        radioButtonArray[preSelectedIndex].isChecked = true

        dialog.findViewById<Button>(ResourceIds.btnOk).setOnClickListener{onOptionSelected(radioButtonArray, positiveCallback, dialog, radioGroup, it)}
        dialog.findViewById<Button>(ResourceIds.btnCancel).setOnClickListener{ onOptionCancelClicked(cancelCallback, dialog, it) }
        return dialog
    }

    fun createPasswordInfoDialog(context: Context): Dialog {
        ScreenTracker().trackShowPassword()
        val dialog = Dialog(context, R.style.AppTheme_DialogBase)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_password_info)
        // "0000" is shown when no password is stored.
        val p = WeldevikApplication.preferences.password ?: "0000"
        dialog.findViewById<TextView>(ResourceIds.textViewPassword).text = p
        dialog.findViewById<Button>(ResourceIds.btnChangePassword).setOnClickListener{ onPasswordChangeClicked(context, dialog, it) }
        dialog.findViewById<Button>(ResourceIds.btnClosePasswordInfo).setOnClickListener{ onPasswordInfoCloseClicked(dialog, it) }
        return dialog
    }

    /**
     * The new password is stored in preferences before positiveCallback receives it.
     */
    private fun createPasswordChangeDialog(context: Context, positiveCallback: (String)->Unit): Dialog {
        ScreenTracker().trackChangePassword()
        val dialog = Dialog(context, R.style.AppTheme_DialogBase)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_password_change)
        val p = WeldevikApplication.preferences.password ?: "0000"
        // Each double quote in the template is replaced by the password wrapped in quotes. For
        // example, with p = "1234" a quote becomes "1234" in quotes.
        val s = context.getString(R.string.settings_pwd_current_pwd_content).replace("\"","\"${p}\"")
        dialog.findViewById<TextView>(ResourceIds.textViewCurrentPassword).text = s
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        btnOk.text = context.getString(R.string.ok_txt_link2)
        val editTextPassword = dialog.findViewById<EditText>(ResourceIds.inputTxtDialogPassword)

        // The second callback dims and disables the button; the third makes it clickable and
        // opaque again once the input has at least 4 characters.
        with(AppUtils) { editTextPassword.addTextWatcher({}, {
            btnOk.apply {
                isClickable = false
                isDuplicateParentStateEnabled = false
                alpha = 0.3f
            }
        }, {
            if(it?.length?:0>=4){
                btnOk.apply {
                    isClickable = true
                    alpha = 1f
                }
            }
        }) }
        // setOnClickListener marks the button clickable again, so the 4-character minimum is held
        // by the length check in onPasswordConfirmClicked.
        btnOk.setOnClickListener { onPasswordConfirmClicked(dialog, positiveCallback, it) }
        dialog.findViewById<Button>(ResourceIds.btnCancel).setOnClickListener { onPasswordCancelClicked(dialog, it) }
        return dialog
    }

    /**
     * Same layout as createPrintingStatusDialog but with the general loading animation instead of
     * the color diagnosis one.
     */
    fun createPrintingStatusWithCancelDialog(activity: Activity, cancelAction: (Dialog) -> Unit): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0f)
        dialog.setContentView(R.layout.dialog_printing_status)
        showLoadingIndicator(activity, dialog.findViewById<ImageView>(R.id.imageViewProgressIndicator))
        dialog.findViewById<TextView>(R.id.txtPrintCancel).setOnClickListener{ onPrintingCancelClicked(cancelAction, dialog, it) }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    fun createPrintTransferringDialog(activity: Activity, printCount: Int,
                                      copyCountBtnTapCallback: (ImageButton, ImageButton, TextView, TextView, Boolean) -> Unit,
                                      cancelAction: (Dialog) -> Unit
    ): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0f)
        dialog.setContentView(R.layout.dialog_print_transferring)

        // printCount both picks the plural form and fills the placeholder. For example, 1 selects
        // the singular message and 3 the plural one with "3" inserted.
        dialog.findViewById<TextView>(ResourceIds.textViewMessage).text = activity.resources.getQuantityString(R.plurals.print_transfer_dialog_message, printCount, printCount)
        startLoadingAnimation(activity, dialog.findViewById<ImageView>(ResourceIds.imageTransferAnim))
        // The callback receives plus, minus, the copy count and the message views, so it can
        // update them all; the last argument is true for plus and false for minus.
        dialog.findViewById<ImageButton>(ResourceIds.btnPlus).setOnClickListener{ onCopyPlusClicked(copyCountBtnTapCallback, dialog, it) }
        dialog.findViewById<ImageButton>(ResourceIds.btnMinus).setOnClickListener{ onCopyMinusClicked(copyCountBtnTapCallback, dialog, it) }
        // The minus button starts dimmed; the callback is responsible for changing its alpha
        // later.
        dialog.findViewById<ImageButton>(ResourceIds.btnMinus).alpha = 0.3f
        dialog.findViewById<TextView>(ResourceIds.txtTransferCancel).setOnClickListener{ onTransferCancelClicked(cancelAction, dialog, it) }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    fun createProgressDialog(context: Context, description: String = ""): Dialog {
        val progressDialog = Dialog(context, R.style.AppTheme_Dialog_Progress)
        progressDialog.setContentView(R.layout.dialog_progress)
        progressDialog.findViewById<TextView>(ResourceIds.txtProgressDescription).text = description
        progressDialog.setCancelable(false)
        progressDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        return progressDialog
    }

    /**
     * The "don't show again" state lives only in isCheckBoxSelected until a button writes it; both
     * close and the right button store it.
     */
    fun createRichModeInductionDialog(context: Context, positiveButtonCallback: () -> Unit): Dialog {
        ScreenTracker().trackRichModeInduction()
        val dialog = Dialog(context)
        dialog.apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
        }
        dialog.setContentView(R.layout.dialog_rich_mode_induction)
        val dialogWindowParams = WindowManager.LayoutParams()
        dialogWindowParams.copyFrom(dialog.window?.attributes)
        dialogWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        dialog.window?.attributes = dialogWindowParams
        var isCheckBoxSelected = false
        dialog.findViewById<LinearLayout>(ResourceIds.dontShowAgain).setOnClickListener {
            isCheckBoxSelected = !isCheckBoxSelected
            if (isCheckBoxSelected) {
                dialog.findViewById<ImageView>(ResourceIds.dontShowAgainCheckBox).setImageResource(R.drawable.checkbox_on)
            } else {
                dialog.findViewById<ImageView>(ResourceIds.dontShowAgainCheckBox).setImageResource(R.drawable.checkbox_off)
            }
        }

        dialog.findViewById<ImageView>(ResourceIds.imgClose).setOnClickListener {
            // Closing counts as a dismissal in user guidance; the right button logs nothing here
            // and leaves that to positiveButtonCallback.
            AnalyticsLogger.getInstance().logUserGuidance(PrintModeKey.PRINT_MODE, ToneChoice.DISMISS)
            WeldevikApplication.preferences.setRichModeDontShowAgain(isCheckBoxSelected)
            dialog.dismiss()
        }

        dialog.findViewById<Button>(ResourceIds.btnRight).setOnClickListener {
            WeldevikApplication.preferences.setRichModeDontShowAgain(isCheckBoxSelected)
            // The caller's callback runs before the dialog closes.
            positiveButtonCallback.invoke()
            dialog.dismiss()
        }
        return dialog
    }

    private fun onImageSaveClicked(onSaveOptionSelected: (PrintHistorySaveToGalleryActivity.MediaKind) -> Unit, thisApply: Dialog, it: View?) {
        onSaveOptionSelected(PrintHistorySaveToGalleryActivity.MediaKind.IMAGE)
        thisApply.dismiss()
    }

    private fun dismissOnClick(dialog: Dialog, it: View?) {
        dialog.dismiss()
    }

    private fun onPositiveClicked(positiveCallback: () -> Unit, dialog: DialogInterface?, which: Int) {
        positiveCallback.invoke()
    }

    private fun onNegativeClicked(negativeButtonCallback: () -> Unit, dialog: DialogInterface?, which: Int) {
        negativeButtonCallback.invoke()
    }

    private fun onMessageDialogOk(completion: () -> Unit, di: DialogInterface?, which: Int) {
        di?.dismiss()
        completion.invoke()
    }

    private fun onPrintCancelClicked(cancelAction: (Dialog) -> Unit, thisApply: Dialog, it: View?) {
        cancelAction.invoke(thisApply)
    }

    private fun onConfirmNegativeClicked(negativeButtonCallback: () -> Unit, thisApply: Dialog, it: View) {
        negativeButtonCallback.invoke()
        thisApply.dismiss()
    }

    private fun onConfirmPositiveClicked(positiveButtonCallback: () -> Unit, thisApply: Dialog, it: View) {
        positiveButtonCallback.invoke()
        thisApply.dismiss()
    }

    private fun onDismissCallback(positiveButtonCallback: () -> Unit, dismiss: DialogInterface?) {
        positiveButtonCallback.invoke()
    }

    private fun onMessageAlertOk(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

    private fun dismissIfShowing(dialog: AlertDialog) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun onConfirmClicked(positiveButtonCallback: () -> Unit, thisApply: Dialog, it: View) {
        positiveButtonCallback.invoke()
        thisApply.dismiss()
    }

    private fun onUploadAlertOk(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

    private fun dismissAlertIfShowing(dialog: AlertDialog) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun onUploadDismissCallback(positiveButtonCallback: () -> Unit, dismiss: DialogInterface?) {
        positiveButtonCallback.invoke()
    }

    private fun onCancelNoOp(di: DialogInterface?) {
    }

    private fun onDismissNoOp(di: DialogInterface?) {
    }

    private fun onMultiplePrintCancelClicked(cancelAction: (Dialog) -> Unit, thisApply: Dialog, it: View) {
        cancelAction.invoke(thisApply)
    }

    private fun onOptionSelected(radioButtonArray: ArrayList<RadioButton>, positiveCallback: (Int, Dialog) -> Unit, thisApply: Dialog, radioGroup: RadioGroup, it: View) {
        // indexOfFirst returns -1 if no button in the list carries the checked id.
        val selectedIndex = radioButtonArray.indexOfFirst { it.id == radioGroup.checkedRadioButtonId}
        positiveCallback.invoke(selectedIndex, thisApply)
    }

    private fun onOptionCancelClicked(cancelCallback: ((Dialog) -> Unit)?, thisApply: Dialog, it: View) {
        // The caller's cancel callback runs before cancel(), while the dialog is still open.
        cancelCallback?.invoke(thisApply)
        thisApply.cancel()
    }

    private fun onPasswordConfirmClicked(thisApply: Dialog, positiveCallback: (String) -> Unit, it: View) {
        val pwd = thisApply.findViewById<EditText>(ResourceIds.inputTxtDialogPassword).text.toString()
        // Input shorter than 4 characters is ignored and the dialog stays open.
        if(pwd.length>=4) {
            WeldevikApplication.preferences.setPassword(pwd)
            positiveCallback.invoke(pwd)
            thisApply.dismiss()
        }
    }

    private fun onPasswordCancelClicked(thisApply: Dialog, it: View) {
        thisApply.dismiss()
    }

    private fun onPasswordChangeClicked(context: Context, dialog: Dialog, it: View) {
        // The new password is written into the info dialog that is still open underneath, so it
        // shows the change without being reopened.
        createPasswordChangeDialog(context){
            dialog.findViewById<TextView>(ResourceIds.textViewPassword).text = it
        }.show()
    }

    private fun onPasswordInfoCloseClicked(thisApply: Dialog, it: View) {
        thisApply.dismiss()
    }

    private fun onPrintingCancelClicked(cancelAction: (Dialog) -> Unit, thisApply: Dialog, it: View) {
        cancelAction.invoke(thisApply)
    }

    private fun onCopyPlusClicked(copyCountBtnTapCallback: (ImageButton, ImageButton, TextView, TextView, Boolean) -> Unit, thisApply: Dialog, it: View) {
        copyCountBtnTapCallback.invoke(thisApply.findViewById<ImageButton>(ResourceIds.btnPlus), thisApply.findViewById<ImageButton>(ResourceIds.btnMinus), thisApply.findViewById<TextView>(ResourceIds.textViewCopyCount), thisApply.findViewById<TextView>(ResourceIds.textViewMessage), true)
    }

    private fun onCopyMinusClicked(copyCountBtnTapCallback: (ImageButton, ImageButton, TextView, TextView, Boolean) -> Unit, thisApply: Dialog, it: View) {
        copyCountBtnTapCallback.invoke(thisApply.findViewById<ImageButton>(ResourceIds.btnPlus), thisApply.findViewById<ImageButton>(ResourceIds.btnMinus), thisApply.findViewById<TextView>(ResourceIds.textViewCopyCount), thisApply.findViewById<TextView>(ResourceIds.textViewMessage), false)
    }

    private fun onTransferCancelClicked(cancelAction: (Dialog) -> Unit, thisApply: Dialog, it: View) {
        cancelAction.invoke(thisApply)
    }

    private fun onVideoSaveClicked(onSaveOptionSelected: (PrintHistorySaveToGalleryActivity.MediaKind) -> Unit, thisApply: Dialog, it: View?) {
        onSaveOptionSelected(PrintHistorySaveToGalleryActivity.MediaKind.VIDEO)
        thisApply.dismiss()
    }

    private fun onSaveDialogCloseClicked(thisApply: Dialog, it: View?) {
        thisApply.dismiss()
    }

}
