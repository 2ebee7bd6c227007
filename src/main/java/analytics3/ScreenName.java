package analytics3;

/**
 * 画面名タイプ。
 */
public enum ScreenName {
    /** スプラッシュ画面 */
    SPLASH_ACTIVITY("SplashScreenActivity"),
    /** メイン画面 */
    MAIN_ACTIVITY("MainActivity"),
    /** プライバシー説明画面 */
    PRIVACY_WALKTHROUGH_ACTIVITY("PrivacyWalkthroughActivity"),
    /** プリンタタイプ選択画面 */
    PRINTER_TYPE_SELECTION_ACTIVITY("PrinterTypeSelectionActivity"),
    /** プリンタ ガイダンス画面 */
    PRINTER_GUIDANCE_ACTIVITY("PrinterGuidanceActivity"),
    /** Bluetooth接続画面 */
    BT_CONNECTION_ACTIVITY("BtConnectionActivity"),
    /** Bluetooth接続ヘルプ画面 */
    BT_CONNECTION_HELP_ACTIVITY("BtConnectionHelpActivity"),
    /** パスワード設定画面 */
    SET_PASSWORD_ACTIVITY("SetPasswordActivity"),
    /** ガイダンス画面 */
    GUIDANCE_ACTIVITY("GuidanceActivity"),
    /** 設定画面 */
    SETTINGS_ACTIVITY("SettingsActivity"),
    /** テンプレート選択画面 */
    TEMPLATE_SELECTION_ACTIVITY("TemplateSelectionActivity"),
    /** 編集画面 */
    EDIT_SCREEN_ACTIVITY("EditScreenActivity"),
    /** プリント ポップアップ ダイアログ */
    PRINT_POPUP_DIALOG("PrintPopUpDialog"),
    /** レイアウト選択画面 */
    LAYOUT_SELECTION_ACTIVITY("LayoutSelectionActivity"),
    /** 相性診断 導入画面 */
    COMPATIBILITY_INTRO_ACTIVITY("CompatibilityIntroActivity"),
    /** 相性診断 選択画面 */
    COMP_DIAGNOSE_SELECT_ACTIVITY("CompDiagnoseSelectActivity"),
    /** 相性診断 画像選択方法画面 */
    COMP_IMAGE_SELECTION_METHOD_ACTIVITY("CompImageSelectMethodActivity"),
    /** 写真選択 ポップアップ ダイアログ */
    SELECT_PHOTO_POPUP_DIALOG("SelectPhotoPopUpDialog"),
    /** カメラ画面 */
    CAMERA_ACTIVITY("CameraActivity"),
    /** 1人目診断 ポップアップ ダイアログ */
    FIRST_DIAGNOSIS_POPUP_DIALOG("FirstDiagnosisPopUpDialog"),
    /** 2人目診断完了 ポップアップ ダイアログ */
    SECOND_PERSON_DIAGNOSIS_COMPLETE_POPUP_DIALOG("SecondPersonDiagnosisCompletedPopUpDialog"),
    /** 1人目診断完了 ポップアップ ダイアログ */
    FIRST_DIAGNOSIS_COMPLETED_POPUP_DIALOG("FirstDiagnosisCompletedPopUpDialog"),
    /** 相性診断 質問画面 */
    COMP_QUESTIONS_ACTIVITY("CompQuestionsActivity"),
    /** カラー相性診断画面 */
    COLOR_COMPATABILITY_ACTIVITY("ColorCompatabilityActivity"),
    /** 同時編集 初期画面 */
    INIT_SIMULTANEOUS_EDITING_ACTIVITY("InitSimultaneousEditingActivity"),
    /** プリント履歴 ガイダンス画面 */
    PRINT_HISTORY_GUIDANCE_ACTIVITY("PrintHistoryGuidanceActivity"),
    /** プリント履歴 一覧画面 */
    PRINT_HISTORY_ACTIVITY("PrintHistoryActivity"),
    /** プリント履歴 プレビュー画面 */
    PRINT_HISTORY_AIR_PREVIEW_ACTIVITY("PrintHistoryAirPreviewActivity"),
    /** 動画 プレビュー画面 */
    VIDEO_AIR_PREVIEW_ACTIVITY("VideoAirPreviewActivity"),
    /** weldevik UP ガイダンス ダイアログ */
    WELDEVIK_UP_GUIDANCE_DIALOG("WeldevikUpGuidanceDialog"),
    /** 削除確認 ダイアログ */
    DELETE_CONFIRMATION_DIALOG("DeleteConfirmationDialog"),
    /** プリント履歴 ギャラリー保存画面 */
    PRINT_HISTORY_SAVE_TO_GALLERY_ACTIVITY("PrintHistorySaveToGalleryActivity"),
    /** スケッチ編集 ガイダンス画面 */
    SKETCH_EDIT_GUIDANCE_ACTIVITY("SketchEditGuidanceActivity"),
    /** フォントジェニック 利用規約画面 */
    ZENVAVEL_TERMS_OF_USE_ACTIVITY("ZenvavelTermsOfUseActivity"),
    /** フォントジェニック 注意事項画面 */
    ZENVAVEL_PRECAUTIONS_ACTIVITY("ZenvavelPrecautionsActivity"),
    /** フォントジェニック 方法選択画面 */
    ZENVAVEL_METHOD_SELECT_ACTIVITY("ZenvavelMethodSelectActivity"),
    /** 抽出 ガイダンス画面 */
    EXTRACTION_GUIDANCE_ACTIVITY("ExtractionGuidanceActivity"),
    /** リンク連携画面 */
    LINK_INTEGRATION_ACTIVITY("LinkIntegrationActivity"),
    /** マイコレクション画面 */
    MY_COLLECTION_ACTIVITY("MyCollectionActivity"),
    /** 動画プリント ガイダンス画面 */
    VIDEO_PRINT_GUIDANCE_ACTIVITY("VideoPrintGuidanceActivity"),
    /** instaxカメラ ガイダンス画面 */
    WELDEVIK_CAMERA_GUIDANCE_ACTIVITY("WeldevikCameraGuidanceActivity"),
    /** weldevikAIR ガイダンス画面 */
    WELDEVIK_AIR_GUIDANCE_ACTIVITY("InstaxairGuidanceActivity"),
    /** weldevikAIR メイン画面 */
    WELDEVIK_AIR_MAIN_ACTIVITY("InstaxairMainActivity"),
    /** 設定画面 プリントモードオプション選択 ダイアログ */
    PRINT_MODE_OPTIONS_SELECTION_DIALOG("PrintModeOptionsSelectionDialog"),
    /** 設定画面 カメラ操作設定 ダイアログ */
    CAMERA_OPERATION_SETTINGS_DIALOG("CameraOperationSettingsDialog"),
    /** 設定画面 バイブレーション設定 ダイアログ */
    VIBRATION_SETTINGS_DIALOG("VibrationSettingsDialog"),
    /** 設定画面 自動電源OFF設定 ダイアログ */
    AUTOMATIC_POWER_OFF_SETTINGS_DIALOG("AutomaticPowerOffSettingsDialog"),
    /** 設定画面 サウンド設定 ダイアログ */
    SOUND_SETTINGS_DIALOG("SoundSettingsDialog"),
    /** 設定画面 日付プリント設定 ダイアログ */
    PRINT_DATE_SETTINGS_DIALOG("PrintDateSettingsDialog"),
    /** 設定画面 ファームウェアアップデート ダイアログ */
    FIRMWARE_UPDATE_DIALOG("FirmwareUpdateDialog"),
    /** 設定画面 動画付きプリントのダウンロード設定 ダイアログ */
    PRINT_WITH_VIDEO_DOWNLOAD_SETTINGS_DIALOG("PrintWithVideoDownloadSettingsDialog"),
    /** 設定画面 地域 選択 ダイアログ */
    REGION_SELECTION_DIALOG("RegionSelectionDialog"),
    /** 設定画面 オープンソースソフトウェア ダイアログ */
    OSS_DIALOG("OSSDialog"),
    /** 設定画面 利用規約 */
    SETTINGS_TERMS_OF_USE_ACTIVITY("SettingsTermsOfUseActivity"),
    /** 設定画面 プライバシーポリシー ダイアログ */
    PRIVACY_POLICY_DIALOG("PrivacyPolicyDialog"),
    /** 画像動画選択 */
    IMAGE_AND_VIDEO_SELECTION_ACTIVITY("ImageAndVideoSelectActivity"),
    /** 動画プレビュー */
    MOVIE_PREVIEW_ACTIVITY("MoviePreviewActivity"),
    /** 動画選択 */
    MOVIE_SELECTION_ACTIVITY("MovieSelectionActivity"),
    /** パスワード表示 ダイアログ */
    SHOW_PASSWORD_DIALOG("ShowPasswordDialog"),
    /** パスワード変更 ダイアログ */
    CHANGE_PASSWORD_DIALOG("ChangePasswordDialog"),
    /** リッチモード誘導 ダイアログ */
    RICH_MODE_INDUCTION_DIALOG("RichModeInductionDialog"),
    /** クイック診断プリント ダイアログ */
    QUICK_DIAGNOSIS_PRINT_DIALOG("QuickDiagnosisPrintDialog");

    /**
     * Labels are PascalCase strings set per constant, not derived from the constant names, and
     * several differ from them. For example, COMP_IMAGE_SELECTION_METHOD_ACTIVITY gives
     * "CompImageSelectMethodActivity" and IMAGE_AND_VIDEO_SELECTION_ACTIVITY gives
     * "ImageAndVideoSelectActivity".
     */
    private final String label;

    /**
     * Each constant carries its label explicitly, so reordering or renaming constants leaves every
     * label unchanged. Editing a label string changes what getLabel() returns for that screen.
     */
    ScreenName(String label) {
        // The label is stored as given, with no validation or deduplication. This enum has no
        // lookup by label, so any reverse mapping must scan values() and compare strings.
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        // Returns the exact case-sensitive string, with spelling and casing as declared. For
        // example, WELDEVIK_AIR_GUIDANCE_ACTIVITY gives "InstaxairGuidanceActivity", and
        // SECOND_PERSON_DIAGNOSIS_COMPLETE_POPUP_DIALOG gives
        // "SecondPersonDiagnosisCompletedPopUpDialog".
        return label;
    }
}
