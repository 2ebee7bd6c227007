/*
 * Wraps one private SharedPreferences file with typed getters and setters, and each getter
 * supplies its own default when its key was never written. Enum-like settings such as printer
 * type, region and date order are stored as int codes and turned back through each type's lookup
 * method. Many public methods are aliases that delegate to a single getter or setter, so changing
 * one key changes every alias that reads it. Each setter opens its own editor and calls apply, so
 * a new value is visible to later reads through this object at once while the disk write happens
 * later.
 */
package app.image;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Pair;
import printer.PrinterType;

/**
 * The app's stored settings and flags, kept in one SharedPreferences file. Screens call several
 * settings under more than one name; those names read and write the same key.
 */
public final class AppPreferences {
   /**
    * Name of the preferences file; changing it makes every setting read its default again, since
    * the old file is no longer opened.
    */
   private static final String FILE_NAME = "weldevik_preferences";

   private static final String PRINTER_TYPE = "printer_type";
   private static final String SAVED_PRINTER_TYPE = "saved_printer_type";
   private static final String LAST_APP_MODE = "last_app_mode";
   private static final String LAST_DEVICE_NAME = "last_device_name";
   private static final String LAST_DEVICE_ADDRESS = "last_device_address";
   private static final String LAST_LINK2_PRINTER_ID = "last_link2_printer_id";
   private static final String KNOWN_PRINTERS = "known_printers";
   private static final String REGION = "region";
   private static final String DATE_ORDER = "date_order";
   private static final String SESSION_ID = "session_id";
   private static final String DEVICE_ID = "device_id";
   private static final String USER_ID = "user_id";
   private static final String FCM_TOKEN = "fcm_token";
   private static final String PRIVACY_POLICY_VERSION = "privacy_policy_version";
   private static final String TERMS_OF_USE_VERSION = "terms_of_use_version";
   private static final String SHOW_TERMS_OF_USE = "show_terms_of_use";
   private static final String SHOW_PRIVACY_POLICY = "show_privacy_policy";
   private static final String SHOW_REGION_SELECTION = "show_region_selection";
   private static final String SHOW_LOG_COLLECTION = "show_log_collection";
   private static final String SHOW_AIR_WALK_THROUGH = "show_air_walk_through";
   private static final String PRIVACY_AGREEMENT = "privacy_agreement";
   private static final String STORED_EVENTS_HANDLED = "stored_events_handled";
   private static final String FIRST_LAUNCH = "first_launch";
   private static final String PERMISSION_GUIDANCE_PENDING = "permission_guidance_pending";
   private static final String INITIAL_ITEM_COUNT = "initial_item_count";
   private static final String OPENED_FROM_VIDEO_LINK = "opened_from_video_link";
   private static final String DOWNLOADABLE_FONTS_SYNCED = "downloadable_fonts_synced";
   private static final String REMOTE_CONFIG_LOG = "remote_config_log";
   private static final String ACCELERATION_LINKED = "acceleration_linked";
   private static final String SOUND = "sound";
   private static final String VIBRATION = "vibration";
   private static final String THREE_D_LUT = "three_d_lut";
   private static final String PRINT_DOWNLOAD_WITH_VIDEO = "print_download_with_video";
   private static final String PRINT_WITH_VIDEO_DIALOG_SHOWN = "print_with_video_dialog_shown";
   private static final String RICH_MODE_DONT_SHOW_AGAIN = "rich_mode_dont_show_again";
   private static final String FW_UPDATE_PROGRESS = "fw_update_progress";
   private static final String FLASH_MODE = "flash_mode";
   private static final String TIMER_SETTING = "timer_setting";
   private static final String TIMER_SECONDS = "timer_seconds";
   private static final String MIRROR_MODE = "mirror_mode";
   private static final String FRONT_CAMERA = "front_camera";
   private static final String DATE_STAMP = "date_stamp";
   private static final String AUTO_POWER_OFF = "auto_power_off";
   private static final String DRAWING_LOCK = "drawing_lock";
   /**
    * Only a prefix: the stored key is this text followed by a brush type, giving one flag per
    * brush.
    */
   private static final String AIR_EFFECT_GUIDE_PREFIX = "air_effect_guide_";
   private static final String GUIDANCE_COMPLETED = "guidance_completed";
   private static final String AIR_FLASH_MODE = "air_flash_mode";
   private static final String GUIDANCE_SHOWN = "guidance_shown";
   private static final String LINK2_GUIDANCE_SHOWN = "link2_guidance_shown";
   private static final String CAMERA_GUIDANCE_SHOWN = "camera_guidance_shown";
   private static final String PRINT_HISTORY_GUIDANCE_COMPLETED = "print_history_guidance_completed";
   private static final String VIDEO_GUIDANCE_COMPLETED = "video_guidance_completed";
   private static final String PENDING_SETUP = "pending_setup";
   private static final String PENDING_CONNECTION = "pending_connection";
   private static final String SETUP_COMPLETE = "setup_complete";
   private static final String EXTRACTION_GUIDANCE = "show_extraction_guidance";
   private static final String SHOW_INTRO = "show_intro";
   private static final String SHOW_GUIDE = "show_guide";
   private static final String COMPATIBILITY_POINTS = "compatibility_points";
   private static final String IMAGE_QUALITY = "image_quality";
   private static final String PRINT_IMAGE_COUNT = "print_image_count";
   private static final String PASSWORD = "password";
   private static final String PASSWORD_ENABLED = "password_enabled";
   private static final String TERMS_AGREEMENT_PENDING = "terms_agreement_pending";
   private static final String PRECAUTIONS_AGREED = "precautions_agreed";
   private static final String ZENVAVEL_AGREED = "zenvavel_agreed";

   /**
    * Obtained once in the constructor and shared by every accessor below.
    */
   private final SharedPreferences prefs;

   public AppPreferences(Context context) {
      // Uses the application context so this object holds no reference to the calling screen;
      // MODE_PRIVATE keeps the file to this app.
      this.prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
   }

   /**
    * Central boolean read; the default comes back whenever the key is absent, so each flag's
    * default below decides what a fresh install sees.
    */
   private boolean bool(String key, boolean defaultValue) {
      return prefs.getBoolean(key, defaultValue);
   }

   /**
    * Each write uses its own editor and apply, so two setters called in a row make two separate
    * commits, not one batch.
    */
   private void put(String key, boolean value) {
      prefs.edit().putBoolean(key, value).apply();
   }

   private void put(String key, int value) {
      prefs.edit().putInt(key, value).apply();
   }

   private void put(String key, String value) {
      prefs.edit().putString(key, value).apply();
   }

   /** A random id made on first use and kept from then on. */
   private String generatedId(String key) {
      // A stored empty string is not null and is returned as it is; only a missing key leads to a
      // new id.
      String id = prefs.getString(key, null);
      if (id == null) {
         // The UUID text, 36 characters with hyphens, is written back at once so the next call
         // returns the same value.
         id = UUID.randomUUID().toString();
         prefs.edit().putString(key, id).apply();
      }
      return id;
   }

   // Printer type chosen by the user; it is also the app mode.

   public final PrinterType getPrinterType() {
      // Stored as the enum's int value; with nothing stored, UNKNOWN's value is read and fromValue
      // turns it back into a type.
      return PrinterType.Companion.fromValue(prefs.getInt(PRINTER_TYPE, PrinterType.UNKNOWN.getValue()));
   }

   public final void setPrinterType(PrinterType type) {
      put(PRINTER_TYPE, type.getValue());
   }

   /**
    * Like the next three getters, an alias for the same PRINTER_TYPE key, so they all return the
    * same type.
    */
   public final PrinterType getCurrentPrinterType() {
      return getPrinterType();
   }

   public final void setCurrentPrinterType(PrinterType type) {
      setPrinterType(type);
   }

   public final PrinterType getAppMode() {
      return getPrinterType();
   }

   public final PrinterType getLinkType() {
      return getPrinterType();
   }

   public final PrinterType getPrinterModel() {
      return getPrinterType();
   }

   /** The type of the printer last connected. */
   public final PrinterType getSavedPrinterType() {
      // Kept under its own key, apart from the user's choice in PRINTER_TYPE, so the two can
      // differ.
      return PrinterType.Companion.fromValue(prefs.getInt(SAVED_PRINTER_TYPE, PrinterType.UNKNOWN.getValue()));
   }

   public final void setConnectedPrinterType(PrinterType type) {
      put(SAVED_PRINTER_TYPE, type.getValue());
   }

   /** The app mode last reported to analytics. */
   public final PrinterType getLastAppMode() {
      // Same int-code storage with UNKNOWN as the default, under a key of its own.
      return PrinterType.Companion.fromValue(prefs.getInt(LAST_APP_MODE, PrinterType.UNKNOWN.getValue()));
   }

   public final void saveAppMode(PrinterType mode) {
      put(LAST_APP_MODE, mode.getValue());
   }

   /** Name and address of the printer last connected, or null. */
   public final Pair<String, String> getLastDevice() {
      // The address alone decides whether a device is stored; the name in the returned pair may
      // still be null.
      String address = prefs.getString(LAST_DEVICE_ADDRESS, null);
      if (address == null) {
         return null;
      }
      return new Pair<>(prefs.getString(LAST_DEVICE_NAME, null), address);
   }

   public final void setLastDevice(Pair<String, String> device) {
      SharedPreferences.Editor editor = prefs.edit();
      if (device == null) {
         // Both keys are removed in one edit, so clearing the device leaves no name behind without
         // its address.
         editor.remove(LAST_DEVICE_NAME).remove(LAST_DEVICE_ADDRESS);
      } else {
         // Name is stored first and address second, the same order getLastDevice uses to build the
         // pair.
         editor.putString(LAST_DEVICE_NAME, device.getFirst()).putString(LAST_DEVICE_ADDRESS, device.getSecond());
      }
      editor.apply();
   }

   public final Pair<String, String> getSavedPrinter() {
      return getLastDevice();
   }

   public final boolean getPrinterPaired() {
      // True exactly when an address is stored: true after setLastDevice with a pair, false again
      // after setLastDevice(null).
      return getLastDevice() != null;
   }

   public final void setLastConnectedLink2PrinterId(String id) {
      put(LAST_LINK2_PRINTER_ID, id);
   }

   /** Whether this firmware revision was already reported. */
   public final boolean isPrinterKnown(String fwRevision) {
      // A missing set reads as empty, so every revision counts as unknown until rememberPrinter
      // stores it.
      return prefs.getStringSet(KNOWN_PRINTERS, new HashSet<>()).contains(fwRevision);
   }

   public final void rememberPrinter(String fwRevision) {
      // The set returned by getStringSet must not be changed in place, so it is copied before the
      // revision is added.
      Set<String> known = new HashSet<>(prefs.getStringSet(KNOWN_PRINTERS, new HashSet<>()));
      // Adding a revision already in the set changes nothing, so calling this twice for one
      // revision stores it once.
      known.add(fwRevision);
      prefs.edit().putStringSet(KNOWN_PRINTERS, known).apply();
   }

   // Region

   public final Region2 getRegion() {
      // Region is stored as its id; with no region chosen, OTHER's id is read and fromId turns it
      // back into a region.
      return Region2.Companion.fromId(prefs.getInt(REGION, Region2.OTHER.getId()));
   }

   public final void setRegion(Region2 region) {
      put(REGION, region.getId());
   }

   public final Region2 getCurrentAppRegion() {
      return getRegion();
   }

   public final void setCurrentAppRegion(Region2 region) {
      setRegion(region);
   }

   // Date stamp order

   public final DateFormatter.DateOrder getDateOrder() {
      // Stored as the order's index, with YMD as the default before any order is chosen.
      return DateFormatter.DateOrder.fromIndex(prefs.getInt(DATE_ORDER, DateFormatter.DateOrder.YMD.getIndex()));
   }

   public final void setDateOrder(DateFormatter.DateOrder order) {
      put(DATE_ORDER, order.getIndex());
   }

   public final DateFormatter.DateOrder getDateFormat() {
      return getDateOrder();
   }

   public final DateFormatter.DateOrder getDatePrintSetting() {
      return getDateOrder();
   }

   // Ids

   public final String getSessionId() {
      return prefs.getString(SESSION_ID, null);
   }

   public final void setSessionId(String sessionId) {
      put(SESSION_ID, sessionId);
   }

   /** Replaces the stored session token; callers pass null to drop it. */
   public final void clearSessionId(String sessionId) {
      // Stores whatever is passed; putString with null removes the key, so clearSessionId(null)
      // makes getSessionId return null.
      setSessionId(sessionId);
   }

   public final String getDeviceId() {
      // Device and user ids use separate keys, so each is generated on its own first call and kept
      // independently.
      return generatedId(DEVICE_ID);
   }

   public final String getUserId() {
      return generatedId(USER_ID);
   }

   public final String getUserIdForGA() {
      return getUserId();
   }

   /** The phone number a share token is made from; null until one is stored. */
   public final String getPhoneNumber() {
      // The key is the literal "phoneNumber", not one of the constants above, so a rename has to
      // change it here.
      return prefs.getString("phoneNumber", null);
   }

   public final String getFcmToken() {
      return prefs.getString(FCM_TOKEN, null);
   }

   // Consent walkthrough. A consent state of 1 means version 1 of the text was answered.

   public final int getPrivacyConsentState() {
      // 0 means no version was answered yet; a stored 1 is what makes isAnalyticsReady true.
      return prefs.getInt(PRIVACY_POLICY_VERSION, 0);
   }

   public final void setPrivacyPolicyVersion(int version) {
      put(PRIVACY_POLICY_VERSION, version);
   }

   public final int getTermsConsentState() {
      return prefs.getInt(TERMS_OF_USE_VERSION, 0);
   }

   public final void setTermsOfUseVersion(int version) {
      put(TERMS_OF_USE_VERSION, version);
   }

   /**
    * Writes the SHOW_PRIVACY_POLICY flag, the same one setShowPrivacyPolicy writes; the terms
    * variant below likewise writes SHOW_TERMS_OF_USE.
    */
   public final void setPrivacyConsentPending(boolean pending) {
      setShowPrivacyPolicy(pending);
   }

   public final void setTermsConsentPending(boolean pending) {
      setShowTermsOfUse(pending);
   }

   public final boolean shouldShowTermsOfUse() {
      // Defaults to true so a fresh install shows the terms; the show flags below use the same
      // default.
      return bool(SHOW_TERMS_OF_USE, true);
   }

   public final void setShowTermsOfUse(boolean show) {
      put(SHOW_TERMS_OF_USE, show);
   }

   public final boolean shouldShowPrivacyPolicy() {
      return bool(SHOW_PRIVACY_POLICY, true);
   }

   public final void setShowPrivacyPolicy(boolean show) {
      put(SHOW_PRIVACY_POLICY, show);
   }

   public final boolean shouldShowRegionSelection() {
      return bool(SHOW_REGION_SELECTION, true);
   }

   public final void setShowRegionSelection(boolean show) {
      put(SHOW_REGION_SELECTION, show);
   }

   public final boolean shouldShowLogCollection() {
      return bool(SHOW_LOG_COLLECTION, true);
   }

   public final void setShowLogCollection(boolean show) {
      put(SHOW_LOG_COLLECTION, show);
   }

   /** The video-print walk-through on the history preview; its "don't show again" box stores false. */
   public final boolean shouldShowAirWalkThrough() {
      return bool(SHOW_AIR_WALK_THROUGH, true);
   }

   public final void setShowAirWalkThrough(boolean show) {
      put(SHOW_AIR_WALK_THROUGH, show);
   }

   /**
    * Alias writing the SHOW_LOG_COLLECTION flag.
    */
   public final void setShowLogCollectionDescription(boolean show) {
      setShowLogCollection(show);
   }

   /** The answer to the privacy policy: it is the analytics and log-collection consent. */
   public final void setPrivacyAgreement(boolean agreed) {
      put(PRIVACY_AGREEMENT, agreed);
   }

   public final boolean isAnalyticsEnabled() {
      // Defaults to false: until the privacy agreement is stored as true, analytics counts as off.
      return bool(PRIVACY_AGREEMENT, false);
   }

   public final void setAnalyticsEnabled(boolean enabled) {
      setPrivacyAgreement(enabled);
   }

   public final boolean isTrackingAllowed() {
      return isAnalyticsEnabled();
   }

   /** The consent, while remote config's "ga_log" leaves analytics on. */
   public final boolean isLogCollectionAllowed() {
      // Both must hold: with consent true and the remote flag at its default of true this is true;
      // once remote config stores false it turns false even with consent.
      return isAnalyticsEnabled() && isRemoteConfigLogEnabled();
   }

   /** Analytics is sent directly once the privacy policy was answered; before that it is stored. */
   public final boolean isAnalyticsReady() {
      // Compares with exactly 1, so 0 (never answered) gives false, and so would any other stored
      // version such as 2.
      return getPrivacyConsentState() == 1;
   }

   public final boolean isStoredEventsHandled() {
      return bool(STORED_EVENTS_HANDLED, false);
   }

   public final void setStoredEventsHandled(boolean handled) {
      put(STORED_EVENTS_HANDLED, handled);
   }

   // Start-up

   public final boolean isFirstLaunch() {
      // True until setFirstLaunch(false) is stored, so a new install or cleared app data reads as
      // a first launch.
      return bool(FIRST_LAUNCH, true);
   }

   public final void setFirstLaunch(boolean firstLaunch) {
      put(FIRST_LAUNCH, firstLaunch);
   }

   public final boolean isPermissionGuidancePending() {
      return bool(PERMISSION_GUIDANCE_PENDING, false);
   }

   public final int getInitialItemCount() {
      return prefs.getInt(INITIAL_ITEM_COUNT, 0);
   }

   public final void setInitialItemCount(int count) {
      // Stored as given, with 0 read back before any count is set.
      put(INITIAL_ITEM_COUNT, count);
   }

   public final void setOpenedFromVideoLink(boolean opened) {
      put(OPENED_FROM_VIDEO_LINK, opened);
   }

   public final boolean isDownloadableFontsSynced() {
      return bool(DOWNLOADABLE_FONTS_SYNCED, false);
   }

   public final void setDownloadableFontsSynced(boolean synced) {
      put(DOWNLOADABLE_FONTS_SYNCED, synced);
   }

   public final boolean isRemoteConfigLogEnabled() {
      // Defaults to true, so log collection depends on consent alone until remote config writes a
      // value.
      return bool(REMOTE_CONFIG_LOG, true);
   }

   public final void setRemoteConfigLogEnabled(boolean enabled) {
      put(REMOTE_CONFIG_LOG, enabled);
   }

   // Settings switches

   public final boolean isAccelerationLinked() {
      return bool(ACCELERATION_LINKED, false);
   }

   public final void setAccelerationLinked(boolean linked) {
      put(ACCELERATION_LINKED, linked);
   }

   public final boolean isAccelerationLinkageEnabled() {
      // This and the next two getters all read ACCELERATION_LINKED and return the same value.
      return isAccelerationLinked();
   }

   public final boolean isToggleSwitchEnabled() {
      return isAccelerationLinked();
   }

   public final boolean isCameraEnabled() {
      return isAccelerationLinked();
   }

   public final boolean isSoundEnabled() {
      // Defaults to true; isToggleOptionEnabled below reads the same key.
      return bool(SOUND, true);
   }

   public final void setSoundEnabled(boolean enabled) {
      put(SOUND, enabled);
   }

   public final boolean isToggleOptionEnabled() {
      return isSoundEnabled();
   }

   public final boolean isVibrationEnabled() {
      // Defaults to true; isOnOffModeEnabled below reads the same key.
      return bool(VIBRATION, true);
   }

   public final void setVibrationEnabled(boolean enabled) {
      put(VIBRATION, enabled);
   }

   public final boolean isOnOffModeEnabled() {
      return isVibrationEnabled();
   }

   /** The rich colour tone (3D LUT) print setting. */
   public final boolean isThreeDLutEnabled() {
      return bool(THREE_D_LUT, false);
   }

   public final void setThreeDLutEnabled(boolean enabled) {
      put(THREE_D_LUT, enabled);
   }

   public final boolean isRichMode() {
      // This and the next two getters are aliases for the 3D LUT flag and return the same value.
      return isThreeDLutEnabled();
   }

   public final boolean isRichColor() {
      return isThreeDLutEnabled();
   }

   public final boolean isRichColorTone() {
      return isThreeDLutEnabled();
   }

   public final boolean isPrintDownloadWithVideoEnabled() {
      return bool(PRINT_DOWNLOAD_WITH_VIDEO, false);
   }

   public final void setPrintDownloadWithVideoEnabled(boolean enabled) {
      put(PRINT_DOWNLOAD_WITH_VIDEO, enabled);
   }

   public final boolean isDownloadAllowed() {
      // Alias for the print-download-with-video flag, false until enabled.
      return isPrintDownloadWithVideoEnabled();
   }

   /** Whether the print-with-video dialog was shown once. */
   public final boolean getHasShownSetup() {
      // Reads the print-with-video dialog flag that markDialogShown writes.
      return bool(PRINT_WITH_VIDEO_DIALOG_SHOWN, false);
   }

   public final void markDialogShown(boolean shown) {
      put(PRINT_WITH_VIDEO_DIALOG_SHOWN, shown);
   }

   public final boolean getHasShownRichMode() {
      // Reads the don't-show-again choice stored by setRichModeDontShowAgain.
      return bool(RICH_MODE_DONT_SHOW_AGAIN, false);
   }

   public final void setRichModeDontShowAgain(boolean dontShowAgain) {
      put(RICH_MODE_DONT_SHOW_AGAIN, dontShowAgain);
   }

   /** Firmware update progress while sending; -1 when no update is running. */
   public final int getFirmwareUpdateProgress() {
      // -1 is the default, so a value of 0 or more only appears after setFirmwareUpdateProgress
      // has run.
      return prefs.getInt(FW_UPDATE_PROGRESS, -1);
   }

   public final void setFirmwareUpdateProgress(int progress) {
      put(FW_UPDATE_PROGRESS, progress);
   }

   public final int getFwUpdatedProgramNumber() {
      // Alias returning the same progress value, -1 included.
      return getFirmwareUpdateProgress();
   }

   // Camera

   /** Flash setting of the print camera: "auto", "on" or "off". */
   public final String getFlashMode() {
      // The stored string comes back unchecked, so any value a caller stored is returned as it is.
      return prefs.getString(FLASH_MODE, "auto");
   }

   public final void setFlashMode(String flashMode) {
      put(FLASH_MODE, flashMode);
   }

   /** Flash level of the drawing camera: 0 auto, 1 on, 2 off. */
   public final int getAirFlashMode() {
      // An int key apart from the print camera's string flash mode, so the two cameras keep
      // independent settings.
      return prefs.getInt(AIR_FLASH_MODE, 0);
   }

   public final void setAirFlashMode(int level) {
      // Writes directly rather than through put, with the same effect.
      prefs.edit().putInt(AIR_FLASH_MODE, level).apply();
   }

   /** Timer of the print camera as an index: 0 off, 1 short, 2 long. */
   public final int getTimerSetting() {
      return prefs.getInt(TIMER_SETTING, 0);
   }

   public final void setTimerSetting(int timer) {
      put(TIMER_SETTING, timer);
   }

   /** Timer of the drawing camera in seconds; 0 is off. */
   public final int getTimerSeconds() {
      // Separate from the timer index above: an index of 2 and a seconds value of 10 can both be
      // stored at the same time.
      return prefs.getInt(TIMER_SECONDS, 0);
   }

   public final void setTimerSeconds(int seconds) {
      put(TIMER_SECONDS, seconds);
   }

   public final int getMirrorMode() {
      return prefs.getInt(MIRROR_MODE, 0);
   }

   public final void setMirrorMode(int mode) {
      put(MIRROR_MODE, mode);
   }

   public final boolean isFrontCamera() {
      return bool(FRONT_CAMERA, false);
   }

   public final void setFrontCamera(boolean front) {
      put(FRONT_CAMERA, front);
   }

   public final boolean isDateStampEnabled() {
      return bool(DATE_STAMP, false);
   }

   public final void setDateStampEnabled(boolean enabled) {
      put(DATE_STAMP, enabled);
   }

   public final boolean isAutoPowerOffEnabled() {
      // Defaults to false when nothing was stored under the key.
      return bool(AUTO_POWER_OFF, false);
   }

   public final boolean isLockEnabled() {
      return bool(DRAWING_LOCK, false);
   }

   public final boolean isAirEffectGuideShown(String brushType) {
      // Key is the prefix plus the brush type: brush "pen" reads air_effect_guide_pen, and a null
      // brush type makes the key end in "null".
      return bool(AIR_EFFECT_GUIDE_PREFIX + brushType, false);
   }

   public final void markAirEffectGuideShown(String brushType) {
      // Always stores true for that brush's key; other brushes keep their own flags.
      put(AIR_EFFECT_GUIDE_PREFIX + brushType, true);
   }

   // Guidance screens

   public final boolean isGuidanceCompleted() {
      return bool(GUIDANCE_COMPLETED, false);
   }

   public final void setGuidanceCompleted(boolean completed) {
      put(GUIDANCE_COMPLETED, completed);
   }

   public final void setGuidanceShown(boolean shown) {
      put(GUIDANCE_SHOWN, shown);
   }

   public final void setLink2GuidanceShown(boolean shown) {
      put(LINK2_GUIDANCE_SHOWN, shown);
   }

   public final boolean isCameraGuidanceShown() {
      return bool(CAMERA_GUIDANCE_SHOWN, false);
   }

   public final void setCameraGuidanceShown(boolean shown) {
      put(CAMERA_GUIDANCE_SHOWN, shown);
   }

   public final void setPrintHistoryGuidanceCompleted(boolean completed) {
      put(PRINT_HISTORY_GUIDANCE_COMPLETED, completed);
   }

   public final boolean isPrintHistoryGuidanceCompleted() {
      return bool(PRINT_HISTORY_GUIDANCE_COMPLETED, false);
   }

   public final void setVideoGuidanceCompleted(boolean completed) {
      put(VIDEO_GUIDANCE_COMPLETED, completed);
   }

   public final boolean hasPendingSetup() {
      return bool(PENDING_SETUP, false);
   }

   public final boolean hasPendingConnection() {
      return bool(PENDING_CONNECTION, false);
   }

   public final boolean getSetupComplete() {
      return bool(SETUP_COMPLETE, false);
   }

   public final boolean shouldShowExtractionGuidance() {
      // Defaults to true, so the stamp maker's extraction guide shows until
      // setTutorialShown(false) is stored.
      return bool(EXTRACTION_GUIDANCE, true);
   }

   /** False once the stamp maker's extraction guide has been gone through. */
   public final void setTutorialShown(boolean show) {
      put(EXTRACTION_GUIDANCE, show);
   }

   public final void setShowIntro(boolean show) {
      put(SHOW_INTRO, show);
   }

   public final void setShowGuide(boolean show) {
      put(SHOW_GUIDE, show);
   }

   // Prints and the match test

   public final int getCompatibilityPoints() {
      return prefs.getInt(COMPATIBILITY_POINTS, 0);
   }

   public final void setCompatibilityPoints(int points) {
      put(COMPATIBILITY_POINTS, points);
   }

   /** JPEG quality used when an image is compressed for printing. */
   public final int getImageQuality() {
      // Defaults to 100, the top of the JPEG quality scale, when no quality was stored.
      return prefs.getInt(IMAGE_QUALITY, 100);
   }

   public final int getCompressQuality() {
      return getImageQuality();
   }

   public final int getPrintImageCount() {
      return prefs.getInt(PRINT_IMAGE_COUNT, 0);
   }

   public final void incrementPrintCount() {
      // Reads the count and stores it plus one, so a stored 4 becomes 5; increasePrintCount and
      // onPrintFinished do the same.
      put(PRINT_IMAGE_COUNT, getPrintImageCount() + 1);
   }

   public final void increasePrintCount() {
      incrementPrintCount();
   }

   public final void onPrintFinished() {
      incrementPrintCount();
   }

   // Password

   public final String getPassword() {
      // Returned as stored, and null when no password was set.
      return prefs.getString(PASSWORD, null);
   }

   public final void setPassword(String password) {
      put(PASSWORD, password);
   }

   public final void setPasswordEnabled(boolean enabled) {
      put(PASSWORD_ENABLED, enabled);
   }

   /**
    * Alias for getPassword that reads the same key.
    */
   public final String getPasswordForChina() {
      return getPassword();
   }

   // Sketch-to-stamp terms

   public final void setTermsAgreementPending(boolean pending) {
      put(TERMS_AGREEMENT_PENDING, pending);
   }

   public final boolean isPrecautionsAgreed() {
      // Defaults to false until setPrecautionsAgreed(true) is stored.
      return bool(PRECAUTIONS_AGREED, false);
   }

   public final void setPrecautionsAgreed(boolean agreed) {
      put(PRECAUTIONS_AGREED, agreed);
   }

   public final void setZenvavelAgreed(boolean agreed) {
      put(ZENVAVEL_AGREED, agreed);
   }
}
