package analytics3;

/**
 * Analyticsイベントタイプ。
 */
public enum AnalyticsEvent {

    // システム共通
    /** アプリ起動 */
    APP_START("app_start"),
    /** 権限付与 */
    APP_PERMISSION("app_permissions"),
    /** アプリ設定 */
    APP_SETTINGS("app_settings"),
    /** Bluetooth検索 */
    BT_SEARCH("bt_search"),
    /** Bluetooth接続成功 */
    BT_CONNECT_SUCCESS("bt_connect_success"),
    /** Bluetooth接続失敗 */
    BT_CONNECT_FAILURE("bt_connect_failure"),
    /** Bluetooth切断 */
    BT_DISCONNECT("bt_disconnect"),

    // システムエラー
    /** 印刷失敗 */
    PRINT_FAILURE("print_failure"),
    /** 印刷キャンセル */
    PRINT_CANCEL("print_cancel"),
    /** アップロード失敗 */
    UPLOAD_FAILURE("upload_failure"),
    /** アップロードキャンセル */
    UPLOAD_CANCEL("upload_cancel"),
    /** ダウンロード失敗 */
    DOWNLOAD_FAILURE("download_failure"),
    /** ダウンロードキャンセル */
    DOWNLOAD_CANCEL("download_cancel"),

    // Simple Print機能
    /** 印刷完了 */
    SIMPLE_PRINT_PRINT_SUCCESS("simple_print_print_success"),

    // 動画プリント機能
    /** 印刷完了 */
    VIDEO_PRINT_PRINT_SUCCESS("video_print_print_success"),

    // カメラ機能
    /** 撮影 */
    WELDEVIK_CAMERA_SHOOT("weldevik_camera_shoot"),
    /** 印刷完了 */
    WELDEVIK_CAMERA_PRINT_SUCCESS("weldevik_camera_print_success"),

    // フレームプリント機能
    /** 印刷完了 */
    FRAME_PRINT_PRINT_SUCCESS("frame_print_print_success"),

    // コラージュプリント機能
    /** 印刷完了 */
    COLLAGE_PRINT_PRINT_SUCCESS("collage_print_print_success"),

    // MatchTest機能
    /** 撮影 */
    MATCH_TEST_SHOOT("match_test_shoot"),
    /** 印刷完了 */
    MATCH_TEST_PRINT_SUCCESS("match_test_print_success"),

    // パーティプリント機能
    /** 印刷完了 */
    PARTY_PRINT_PRINT_SUCCESS("party_print_print_success"),

    // weldevikAIR機能
    /** 撮影 */
    WELDEVIK_AIR_SHOOT("weldevik_air_shoot"),
    /** 印刷完了 */
    WELDEVIK_AIR_PRINT_SUCCESS("weldevik_air_print_success"),
    /** アップロード完了 */
    WELDEVIK_AIR_UPLOAD_SUCCESS("weldevik_air_upload_success"),
    /** ダウンロード完了 */
    WELDEVIK_AIR_DOWNLOAD_SUCCESS("weldevik_air_download_success"),

    // スケッチプリント機能
    /** コレクション追加 */
    SKETCH_PRINT_COLLECTION_ADD("sketch_print_collection_add"),
    /** コレクション削除 */
    SKETCH_PRINT_COLLECTION_DELETE("sketch_print_collection_delete"),
    /** 印刷完了 */
    SKETCH_PRINT_PRINT_SUCCESS("sketch_print_print_success"),

    // プリント履歴
    /** プリント履歴 閲覧 */
    PRINT_HISTORY_VIEW("print_history_view"),
    /** プリント履歴 印刷完了 */
    PRINT_HISTORY_PRINT_SUCCESS("print_history_print_success"),
    /** プリント履歴 保存 */
    PRINT_HISTORY_SAVE("print_history_save"),
    /** プリント履歴 削除 */
    PRINT_HISTORY_DELETE("print_history_delete"),

    // 編集機能
    /** 画像編集 */
    IMAGE_EDIT("image_edit"),
    /** テキストを使った画像編集 */
    IMAGE_EDIT_WITH_TEXT("image_edit_with_text"),
    /** スタンプを使った画像編集 */
    IMAGE_EDIT_WITH_STICKER("image_edit_with_sticker"),
    /** 画像印刷 */
    PRINT_IMAGE("print_image"),

    // 設定
    /** プリントモード設定 */
    SETTINGS_PRINT_MODE("settings_print_mode"),
    /** カメラ設定 */
    SETTINGS_CAMERA("settings_camera"),
    /** バイブレーション設定 */
    SETTINGS_VIBRATION("settings_vibration"),
    /** 自動パワーオフ設定 */
    SETTINGS_AUTO_POWER_OFF("settings_auto_power_off"),
    /** サウンド設定 */
    SETTINGS_SOUND("settings_sound"),
    /** 日付プリント設定 */
    SETTINGS_DATE_PRINT("settings_date_print"),
    /** アプリモード設定 */
    SETTINGS_APP_MODE("settings_app_mode"),
    /** 電源ボタンライト設定 */
    SETTINGS_POWER_BUTTON_LIGHT("settings_power_button_light"),
    /** ダウンロード設定 */
    SETTINGS_DOWNLOAD("settings_download"),
    /** 地域設定 */
    SETTINGS_REGION("settings_region"),
    /** FAQ閲覧 */
    SETTINGS_FAQ("settings_faq"),
    /** FW更新完了 */
    SETTINGS_FW_UPDATE_SUCCESS("settings_fw_update_success"),
    /** プライバシー */
    SETTINGS_PRIVACY("settings_privacy"),

    // インアプリ
    /** インアプリ表示 */
    INAPPMSG_VIEW("inappmsg_view"),
    /** インアプリ リンクを開く */
    INAPPMSG_OPEN_LINK("inappmsg_open_link"),
    /** インアプリ 閉じる */
    INAPPMSG_DISMISS("inappmsg_dismiss"),

    // Push通知
    /** 通知を開く */
    NOTIFICATION_OPENED("notification_open"),

    // ガイダンス
    /** ユーザーガイダンス */
    USER_GUIDANCE("user_guidance"),

    // プリンタ
    /** Bluetooth設定 */
    BT_SETTINGS("bt_settings");

    /**
     * Labels are the event names and are mostly the snake_case form of the constant. The
     * exceptions are APP_PERMISSION, which gives "app_permissions", and NOTIFICATION_OPENED, which
     * gives "notification_open".
     */
    private final String label;

    /**
     * Feature events spell out a PrintFeature label plus an action suffix as plain literals. For
     * example, "weldevik_air" plus "_upload_success" gives "weldevik_air_upload_success". Renaming a
     * feature label does not update these strings.
     */
    AnalyticsEvent(String label) {
        // The grouping comments between constants have no effect. Declaration order sets the
        // ordinals, so inserting an event shifts every later ordinal.
        this.label = label;
    }

    /** イベント名ラベルを返す */
    public final String getLabel() {
        // Returns the literal given at declaration, with no prefix or case conversion. For
        // example, SETTINGS_FW_UPDATE_SUCCESS gives "settings_fw_update_success".
        return label;
    }
}
