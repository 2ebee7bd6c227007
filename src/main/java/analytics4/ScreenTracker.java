/*
 * Gives each app screen and dialog its own method that reports one view of it through the shared
 * PostHogTracker. Each method passes a fixed ScreenName constant to trackScreen, which refreshes
 * the common properties and sends the view. The only state is the tracker reference, so all
 * instances report to the same client.
 */
package analytics4;

import analytics3.ScreenName;

public final class ScreenTracker {
    /**
     * Resolved when this object is constructed; the lazy wrapper returns the same tracker every
     * time, so if that tracker is initialized later, these calls start being sent.
     */
    private final PostHogTracker analytics = PostHogTracker.Companion.getInstance();

    /**
     * Each method sends only a screen name, with extra data coming from the tracker's common
     * properties. A call made before the tracker is initialized is dropped.
     */
    public final void trackAutomaticPowerOffSettings() {
        this.analytics.trackScreen(ScreenName.AUTOMATIC_POWER_OFF_SETTINGS_DIALOG);
    }

    public final void trackBtConnection() {
        this.analytics.trackScreen(ScreenName.BT_CONNECTION_ACTIVITY);
    }

    public final void trackBtConnectionHelp() {
        this.analytics.trackScreen(ScreenName.BT_CONNECTION_HELP_ACTIVITY);
    }

    public final void trackCamera() {
        this.analytics.trackScreen(ScreenName.CAMERA_ACTIVITY);
    }

    public final void trackCameraOperationSettings() {
        this.analytics.trackScreen(ScreenName.CAMERA_OPERATION_SETTINGS_DIALOG);
    }

    public final void trackChangePassword() {
        this.analytics.trackScreen(ScreenName.CHANGE_PASSWORD_DIALOG);
    }

    /**
     * The constant in ScreenName is spelled COLOR_COMPATABILITY_ACTIVITY, so a search for the
     * method's spelling will not find it.
     */
    public final void trackColorCompatibility() {
        this.analytics.trackScreen(ScreenName.COLOR_COMPATABILITY_ACTIVITY);
    }

    public final void trackCompDiagnoseSelect() {
        this.analytics.trackScreen(ScreenName.COMP_DIAGNOSE_SELECT_ACTIVITY);
    }

    public final void trackCompImageSelectionMethod() {
        this.analytics.trackScreen(ScreenName.COMP_IMAGE_SELECTION_METHOD_ACTIVITY);
    }

    public final void trackCompQuestions() {
        this.analytics.trackScreen(ScreenName.COMP_QUESTIONS_ACTIVITY);
    }

    public final void trackCompatibilityIntro() {
        this.analytics.trackScreen(ScreenName.COMPATIBILITY_INTRO_ACTIVITY);
    }

    public final void trackDeleteConfirmation() {
        this.analytics.trackScreen(ScreenName.DELETE_CONFIRMATION_DIALOG);
    }

    public final void trackEditScreen() {
        this.analytics.trackScreen(ScreenName.EDIT_SCREEN_ACTIVITY);
    }

    public final void trackExtractionGuidance() {
        this.analytics.trackScreen(ScreenName.EXTRACTION_GUIDANCE_ACTIVITY);
    }

    public final void trackFirmwareUpdate() {
        this.analytics.trackScreen(ScreenName.FIRMWARE_UPDATE_DIALOG);
    }

    public final void trackFirstDiagnosisCompletedPopup() {
        this.analytics.trackScreen(ScreenName.FIRST_DIAGNOSIS_COMPLETED_POPUP_DIALOG);
    }

    public final void trackFirstDiagnosisPopup() {
        this.analytics.trackScreen(ScreenName.FIRST_DIAGNOSIS_POPUP_DIALOG);
    }

    public final void trackZenvavelMethodSelect() {
        this.analytics.trackScreen(ScreenName.ZENVAVEL_METHOD_SELECT_ACTIVITY);
    }

    public final void trackZenvavelPrecautions() {
        this.analytics.trackScreen(ScreenName.ZENVAVEL_PRECAUTIONS_ACTIVITY);
    }

    public final void trackZenvavelTermsOfUse() {
        this.analytics.trackScreen(ScreenName.ZENVAVEL_TERMS_OF_USE_ACTIVITY);
    }

    public final void trackGuidance() {
        this.analytics.trackScreen(ScreenName.GUIDANCE_ACTIVITY);
    }

    public final void trackImageAndVideoSelection() {
        this.analytics.trackScreen(ScreenName.IMAGE_AND_VIDEO_SELECTION_ACTIVITY);
    }

    public final void trackInitSimultaneousEditing() {
        this.analytics.trackScreen(ScreenName.INIT_SIMULTANEOUS_EDITING_ACTIVITY);
    }

    public final void trackWeldevikAirGuidance() {
        this.analytics.trackScreen(ScreenName.WELDEVIK_AIR_GUIDANCE_ACTIVITY);
    }

    public final void trackWeldevikAirMain() {
        this.analytics.trackScreen(ScreenName.WELDEVIK_AIR_MAIN_ACTIVITY);
    }

    public final void trackWeldevikCameraGuidance() {
        this.analytics.trackScreen(ScreenName.WELDEVIK_CAMERA_GUIDANCE_ACTIVITY);
    }

    /**
     * Unlike the other Weldevik guidance methods, this one reports a DIALOG constant.
     */
    public final void trackWeldevikUpGuidance() {
        this.analytics.trackScreen(ScreenName.WELDEVIK_UP_GUIDANCE_DIALOG);
    }

    public final void trackLayoutSelection() {
        this.analytics.trackScreen(ScreenName.LAYOUT_SELECTION_ACTIVITY);
    }

    public final void trackLinkIntegration() {
        this.analytics.trackScreen(ScreenName.LINK_INTEGRATION_ACTIVITY);
    }

    public final void trackMain() {
        this.analytics.trackScreen(ScreenName.MAIN_ACTIVITY);
    }

    public final void trackMoviePreview() {
        this.analytics.trackScreen(ScreenName.MOVIE_PREVIEW_ACTIVITY);
    }

    public final void trackMovieSelection() {
        this.analytics.trackScreen(ScreenName.MOVIE_SELECTION_ACTIVITY);
    }

    public final void trackMyCollection() {
        this.analytics.trackScreen(ScreenName.MY_COLLECTION_ACTIVITY);
    }

    public final void trackOssDialog() {
        this.analytics.trackScreen(ScreenName.OSS_DIALOG);
    }

    public final void trackPrintDateSettings() {
        this.analytics.trackScreen(ScreenName.PRINT_DATE_SETTINGS_DIALOG);
    }

    public final void trackPrintHistory() {
        this.analytics.trackScreen(ScreenName.PRINT_HISTORY_ACTIVITY);
    }

    public final void trackPrintHistoryAirPreview() {
        this.analytics.trackScreen(ScreenName.PRINT_HISTORY_AIR_PREVIEW_ACTIVITY);
    }

    public final void trackPrintHistoryGuidance() {
        this.analytics.trackScreen(ScreenName.PRINT_HISTORY_GUIDANCE_ACTIVITY);
    }

    public final void trackPrintHistorySaveToGallery() {
        this.analytics.trackScreen(ScreenName.PRINT_HISTORY_SAVE_TO_GALLERY_ACTIVITY);
    }

    public final void trackPrintModeOptionsSelection() {
        this.analytics.trackScreen(ScreenName.PRINT_MODE_OPTIONS_SELECTION_DIALOG);
    }

    public final void trackPrintPopup() {
        this.analytics.trackScreen(ScreenName.PRINT_POPUP_DIALOG);
    }

    public final void trackPrintWithVideoDownloadSettings() {
        this.analytics.trackScreen(ScreenName.PRINT_WITH_VIDEO_DOWNLOAD_SETTINGS_DIALOG);
    }

    public final void trackPrinterGuidance() {
        this.analytics.trackScreen(ScreenName.PRINTER_GUIDANCE_ACTIVITY);
    }

    public final void trackPrinterTypeSelection() {
        this.analytics.trackScreen(ScreenName.PRINTER_TYPE_SELECTION_ACTIVITY);
    }

    public final void trackPrivacyPolicy() {
        this.analytics.trackScreen(ScreenName.PRIVACY_POLICY_DIALOG);
    }

    public final void trackPrivacyWalkthrough() {
        this.analytics.trackScreen(ScreenName.PRIVACY_WALKTHROUGH_ACTIVITY);
    }

    public final void trackQuickDiagnosisPrint() {
        this.analytics.trackScreen(ScreenName.QUICK_DIAGNOSIS_PRINT_DIALOG);
    }

    public final void trackRegionSelection() {
        this.analytics.trackScreen(ScreenName.REGION_SELECTION_DIALOG);
    }

    public final void trackRichModeInduction() {
        this.analytics.trackScreen(ScreenName.RICH_MODE_INDUCTION_DIALOG);
    }

    /**
     * The method name leaves out "Popup", but the constant sent is
     * SECOND_PERSON_DIAGNOSIS_COMPLETE_POPUP_DIALOG.
     */
    public final void trackSecondPersonDiagnosisComplete() {
        this.analytics.trackScreen(ScreenName.SECOND_PERSON_DIAGNOSIS_COMPLETE_POPUP_DIALOG);
    }

    public final void trackSelectPhotoPopup() {
        this.analytics.trackScreen(ScreenName.SELECT_PHOTO_POPUP_DIALOG);
    }

    public final void trackSetPassword() {
        this.analytics.trackScreen(ScreenName.SET_PASSWORD_ACTIVITY);
    }

    public final void trackSettings() {
        this.analytics.trackScreen(ScreenName.SETTINGS_ACTIVITY);
    }

    public final void trackSettingsTermsOfUse() {
        this.analytics.trackScreen(ScreenName.SETTINGS_TERMS_OF_USE_ACTIVITY);
    }

    public final void trackShowPassword() {
        this.analytics.trackScreen(ScreenName.SHOW_PASSWORD_DIALOG);
    }

    public final void trackSketchEditGuidance() {
        this.analytics.trackScreen(ScreenName.SKETCH_EDIT_GUIDANCE_ACTIVITY);
    }

    public final void trackSoundSettings() {
        this.analytics.trackScreen(ScreenName.SOUND_SETTINGS_DIALOG);
    }

    public final void trackSplash() {
        this.analytics.trackScreen(ScreenName.SPLASH_ACTIVITY);
    }

    public final void trackTemplateSelection() {
        this.analytics.trackScreen(ScreenName.TEMPLATE_SELECTION_ACTIVITY);
    }

    public final void trackVibrationSettings() {
        this.analytics.trackScreen(ScreenName.VIBRATION_SETTINGS_DIALOG);
    }

    public final void trackVideoAirPreview() {
        this.analytics.trackScreen(ScreenName.VIDEO_AIR_PREVIEW_ACTIVITY);
    }

    public final void trackVideoPrintGuidance() {
        this.analytics.trackScreen(ScreenName.VIDEO_PRINT_GUIDANCE_ACTIVITY);
    }
}
