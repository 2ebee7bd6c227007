/*
 * Sets up the whole process and holds the state the app shares. onCreate creates the Bluetooth
 * connector and preferences before anything else, because the region check and remote config read
 * preferences. It then starts analytics, remote config, emoji fonts, the JSON config and the Room
 * database, in that order. Most shared state lives in public static fields behind the Companion
 * accessors, readable anywhere once onCreate has run. Process lifecycle callbacks stop Bluetooth
 * scanning on background and restart auto-connect on return, gated by runtime Bluetooth
 * permissions on Android 12 and later.
 */
package com.elsadex.instaxbod;

import analytics.Analytics;
import analytics3.AnalyticsLogger;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.Room;

import app.bluetooth.device.DeviceConnector;
import app.bluetooth.device.WeldevikPrinter;
import app.bluetooth.device.PrinterModel;
import weldevik.model.DeviceInfo;

import com.elsadex.instaxbod.db.AppDatabase;
import com.elsadex.instaxminiLink.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.image.AppPreferences;
import app.image.Region2;
import app.image.FontLoader;
import app.image.WeldevikAccessService;
import app.image.OrientationTracker;

import country.CountryCode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

import analytics4.PostHogTracker;

import weldevik.model.ErrorStatus;

import kotlin.Pair;

/**
 * onCreate registers this instance with ProcessLifecycleOwner, so ON_STOP and ON_START reach it
 * once per app-wide transition, not once per activity.
 */
public final class WeldevikApplication extends Application implements LifecycleObserver {
   /**
    * companion is a second name for this same object, and both reach the same statics.
    */
   public static final WeldevikApplication.Companion Companion = new WeldevikApplication.Companion();
   public static final WeldevikApplication.Companion companion = Companion;
   /**
    * This is null until onCreate sets it, which it does before any other setup step reads it.
    */
   public static AppPreferences preferences;
   /**
    * loadConfigJson builds this from the AxisControl object of the config asset.
    */
   public static OrientationTracker accelerationService;
   public static DeviceConnector btcService;
   public static Pair<String, String> analytics;
   /**
    * initDatabase sets this last in onCreate, and main-thread queries are allowed on it.
    */
   public static AppDatabase databaseObject;
   public static boolean firstLaunch;
   public static boolean reprintEnabled;
   public static String countryCode;
   public static ErrorStatus bluetoothManager;
   public static String sessionId;
   public static Uri mediaUri;
   /**
    * Every ON_STOP sets this and every ON_START clears it, so auto-connect restarts only after a
    * real trip to the background, not on the first start.
    */
   public static boolean movedToBackground;
   /** Whether the video picker's media count was logged in this run of the app. */
   private static boolean videoCountLogged;
   public static boolean powerOffEnabled;
   public static boolean demoMode;
   public static boolean bluetoothPermitted;
   public static boolean connected;
   /**
    * Keeps 2.0 unless loadConfigJson reads AnimationSpeedFactor.factor from the config asset.
    */
   public static float animationSpeedFactor = 2.0F;

   /**
    * False until onCreate has set up the Bluetooth connector.
    */
   public static boolean isBtcServiceInitialized() {
      return btcService != null;
   }

   /**
    * This is assigned at the start of onCreate, so getInstance returns null before then.
    */
   private static WeldevikApplication instance;

   public static WeldevikApplication getInstance() {
      return instance;
   }

   /** The largest print image in bytes: the connected printer's image capacity, or no limit while none is known. */
   public int getImageSizeLimit() {
      DeviceInfo model = WeldevikPrinter.getInstance().getModel();
      Integer capacity = model != null ? model.getSupportFlagsE() : null;
      // A printer reporting 2000000 gives a limit of 2000000. A missing model and a model with a
      // null value both give Integer.MAX_VALUE.
      return capacity != null ? capacity : Integer.MAX_VALUE;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Stored first so getInstance already works for everything created below.
      instance = this;
      AppCompatDelegate.setDefaultNightMode(1);
      ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
      // The connector and preferences exist before Firebase and analytics start, since the region
      // check and fetchRemoteConfig below read preferences.
      Companion.setBtcService(new DeviceConnector(this, PrinterModel.BOD_AND_BO23));
      Companion.setPreferences(new AppPreferences(this));
      FirebaseApp.initializeApp(this);
      // The CN defaults apply only when CountryCode.CN's code string equals "WW". In that case the
      // region is fixed to CN, and the region and log-collection prompts are switched off.
      if ("WW".equals(CountryCode.CN.getCode())) {
         Companion.getPreferences().setCurrentAppRegion(Region2.CN);
         Companion.getPreferences().setShowRegionSelection(false);
         Companion.getPreferences().setShowLogCollectionDescription(false);
      }

      AnalyticsLogger.Companion.getInstance().initFirebase();
      Analytics.INSTANCE.initFirebase();
      analytics2.AnalyticsTracker.INSTANCE.init(this);
      PostHogTracker.Companion.getLazyInstance().initialize(this);
      // Collection starts here with the stored settings. applyRemoteConfig starts it again once
      // fresh remote values are active.
      AnalyticsLogger.startCollection$default(AnalyticsLogger.Companion.getInstance(), null, 1, null);
      this.fetchRemoteConfig();

      // An emoji or font failure is sent to Crashlytics with custom keys and does not stop the
      // rest of onCreate.
      try {
         this.initEmojiCompat();
         // The font download runs on each launch until preferences record a finished sync.
         if (!Companion.getPreferences().isDownloadableFontsSynced()) {
            (new FontLoader(this)).start();
         }
      } catch (Exception e) {
         e.printStackTrace();
         FirebaseCrashlytics.getInstance().setCustomKey("nserror-code", 2005);
         FirebaseCrashlytics.getInstance().setCustomKey("nserror-domain", "com.example.photoprinter");
         FirebaseCrashlytics.getInstance().setCustomKey("NSLocalizedDescription", "Exception occurred for fontDownload / Emoji");
         FirebaseCrashlytics.getInstance().recordException(e);
      }

      // Config errors are rethrown, so a missing or malformed config asset ends onCreate before
      // the database is built.
      this.loadConfigJson();
      this.initDatabase();
   }

   private final void initDatabase() {
      Migration1To2 migration1To2 = new Migration1To2();
      Migration2To3 migration2To3 = new Migration2To3();
      Migration3To4 migration3To4 = new Migration3To4();
      Migration4To5 migration4To5 = new Migration4To5();
      Migration5To6 migration5To6 = new Migration5To6();
      // The database file name is fixed. The five migrations chain schema 1 through 6, so Room can
      // upgrade an older file one version at a time.
      AppDatabase database = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "weldevik_bod")
              .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5, migration5To6)
              .allowMainThreadQueries()
              .build();
      Companion.setDatabaseObject(database);
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
   public final void onMoveToBackground() {
      movedToBackground = true;
      // On Android 12 and later, stopping the scan needs both BLUETOOTH_SCAN and
      // BLUETOOTH_CONNECT, and without them the call is skipped. Earlier versions call it
      // unconditionally.
      if (this.isAndroid12OrLater()) {
         if (this.hasPermission("android.permission.BLUETOOTH_SCAN") && this.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
            WeldevikAccessService.Companion.getInstance().stopScanning();
         }
      } else {
         WeldevikAccessService.Companion.getInstance().stopScanning();
      }

      Log.i("WeldevikApplication", "onMoveToBackground");
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_START)
   public final void onMoveToForeground() {
      if (movedToBackground) {
         // Uses the same permission gate as onMoveToBackground, here for starting auto-connect.
         if (this.isAndroid12OrLater()) {
            if (this.hasPermission("android.permission.BLUETOOTH_SCAN") && this.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
               WeldevikAccessService.Companion.getInstance().startAutoConnect();
            }
         } else {
            WeldevikAccessService.Companion.getInstance().startAutoConnect();
         }
      }

      // This is cleared whatever the permission outcome, so a skipped start is not tried again
      // until the next trip to the background.
      movedToBackground = false;
      Log.i("WeldevikApplication", "onMoveToForeground");
   }

   @Override
   public void onTerminate() {
      super.onTerminate();
      // The power-off and reprint flags are sent only when the feature is on and the printer is
      // not busy. PowerOffStatusListener only logs the reply.
      if (powerOffEnabled && !WeldevikPrinter.Companion.getInstance().isBusy()) {
         WeldevikPrinter.Companion.getInstance().setFlags(true, true, new PowerOffStatusListener());
      }

   }

   /**
    * The default for ga_log is the stored setting, so getBoolean returns the last known value
    * until a fetch activates a new one.
    */
   private final void fetchRemoteConfig() {
      HashMap<String, Object> defaultsMap = new HashMap<>();
      defaultsMap.put("ga_log", Companion.getPreferences().isRemoteConfigLogEnabled());
      FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
      // The fetch waits until the defaults are set. The update listener is registered at once and
      // handles later pushes.
      remoteConfig.setDefaultsAsync(defaultsMap).addOnCompleteListener(task -> onDefaultsSet(remoteConfig, task));
      remoteConfig.addOnConfigUpdateListener(new RemoteConfigUpdateListener(remoteConfig));
   }

   private static final void onDefaultsSet(FirebaseRemoteConfig remoteConfig, Task<?> task) {
      // This runs whether or not setting the defaults succeeded, because the task's result is
      // never checked.
      remoteConfig.fetchAndActivate().addOnCompleteListener(result -> applyRemoteConfig(remoteConfig, result));
   }

   /**
    * Only a successful fetchAndActivate updates the stored ga_log flag and restarts collection; a
    * failed fetch leaves both unchanged.
    */
   private static final void applyRemoteConfig(FirebaseRemoteConfig remoteConfig, Task<?> task) {
      if (task.isSuccessful()) {
         try {
            Companion.getPreferences().setRemoteConfigLogEnabled(remoteConfig.getBoolean("ga_log"));
         } catch (Exception e) {
            e.printStackTrace();
         }

         AnalyticsLogger.startCollection$default(AnalyticsLogger.Companion.getInstance(), null, 1, null);
      }
   }

   private final void loadConfigJson() {
      try {
         // The asset must contain both the AxisControl and AnimationSpeedFactor objects, because
         // getJSONObject throws when either is missing.
         InputStream stream = getApplicationContext().getAssets().open("config/Config.json");
         String str;
         // try-with-resources closes the reader after readText, and with it the asset stream
         // underneath.
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192)) {
            str = TextStreamsKt.readText(reader);
         }

         JSONObject axisControl = new JSONObject(str).getJSONObject("AxisControl");
         Companion.setAccelerationService(new OrientationTracker(axisControl));
         JSONObject speedFactor = new JSONObject(str).getJSONObject("AnimationSpeedFactor");
         animationSpeedFactor = readAnimationSpeedFactor(speedFactor);
      } catch (Throwable thrown) {
         // sneakyThrow never returns, so IOException and JSONException leave unwrapped; the outer
         // throw only ends the method for flow analysis.
         throw sneakyThrow(thrown);
      }
   }

   private static final float readAnimationSpeedFactor(JSONObject object) throws JSONException {
      // For {"factor": 1.5} this returns 1.5f. A missing factor throws JSONException.
      return (float) object.getDouble("factor");
   }

   private final void initEmojiCompat() {
      // Asks Google Play services' font provider for the emoji font. The certificate array lets
      // the system verify that provider.
      FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
      // With setReplaceAll(false), emoji the system font can already draw are left alone.
      // EmojiInitCallback only logs the result.
      EmojiCompat.Config emojiCompat = new FontRequestEmojiCompatConfig(getApplicationContext(), fontRequest).setReplaceAll(false).registerInitCallback(new EmojiInitCallback());
      EmojiCompat.init(emojiCompat);
   }

   private final boolean hasPermission(String permission) {
      boolean granted;
      // 0 is PackageManager.PERMISSION_GRANTED. Any other result counts as not granted.
      if (ContextCompat.checkSelfPermission(this, permission) == 0) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   private final boolean isAndroid12OrLater() {
      // API level 31 is Android 12, where runtime Bluetooth scan and connect permissions apply.
      return Build.VERSION.SDK_INT >= 31;
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Each getter or setter here reads or writes the matching static field of the outer class
    * directly, with no checks and no synchronization.
    */
   public static final class Companion {
      private Companion() {
      }

      public final Pair<String, String> getAnalytics() {
         return WeldevikApplication.analytics;
      }

      public final void setAnalytics(Pair<String, String> value) {
         WeldevikApplication.analytics = value;
      }

      public final AppPreferences getPreferences() {
         return WeldevikApplication.preferences;
      }

      public final void setPreferences(AppPreferences value) {
         WeldevikApplication.preferences = value;
      }

      public final OrientationTracker getAccelerationService() {
         return WeldevikApplication.accelerationService;
      }

      public final void setAccelerationService(OrientationTracker value) {
         WeldevikApplication.accelerationService = value;
      }

      /**
       * As a plain static, this resets only when the process restarts.
       */
      public final boolean isVideoCountLogged() {
         return WeldevikApplication.videoCountLogged;
      }

      public final void setVideoCountLogged(boolean value) {
         WeldevikApplication.videoCountLogged = value;
      }

      /**
       * There is no setter here; only the lifecycle callbacks change this flag.
       */
      public final boolean isMovedToBackground() {
         return WeldevikApplication.movedToBackground;
      }

      public final DeviceConnector getBtcService() {
         return WeldevikApplication.btcService;
      }

      public final void setBtcService(DeviceConnector value) {
         WeldevikApplication.btcService = value;
      }

      public final AppDatabase getDatabaseObject() {
         return WeldevikApplication.databaseObject;
      }

      public final void setDatabaseObject(AppDatabase value) {
         WeldevikApplication.databaseObject = value;
      }

      public final boolean isPowerOffEnabled() {
         return WeldevikApplication.powerOffEnabled;
      }

      public final void setPowerOffEnabled(boolean value) {
         WeldevikApplication.powerOffEnabled = value;
      }

      public final String getCountryCode() {
         return WeldevikApplication.countryCode;
      }

      public final void setCountryCode(String value) {
         WeldevikApplication.countryCode = value;
      }

      public final boolean getBluetoothPermitted() {
         return WeldevikApplication.bluetoothPermitted;
      }

      public final void setBluetoothPermitted(boolean value) {
         WeldevikApplication.bluetoothPermitted = value;
      }

      public final boolean getConnected() {
         return WeldevikApplication.connected;
      }

      /**
       * Returns the same field as getConnected.
       */
      public final boolean isConnected() {
         return WeldevikApplication.connected;
      }

      public final void setConnected(boolean value) {
         WeldevikApplication.connected = value;
      }

      public final ErrorStatus getBluetoothManager() {
         return WeldevikApplication.bluetoothManager;
      }

      public final void setBluetoothManager(ErrorStatus value) {
         WeldevikApplication.bluetoothManager = value;
      }

      /**
       * There is no setter; only loadConfigJson changes this value.
       */
      public final float getAnimationSpeedFactor() {
         return WeldevikApplication.animationSpeedFactor;
      }

      public final boolean getFirstLaunch() {
         return WeldevikApplication.firstLaunch;
      }

      public final void setFirstLaunch(boolean value) {
         WeldevikApplication.firstLaunch = value;
      }

      public final String getSessionId() {
         return WeldevikApplication.sessionId;
      }

      public final void setSessionId(String value) {
         WeldevikApplication.sessionId = value;
      }

      /**
       * There is no setter here, so mediaUri changes only through direct writes to the public
       * static field.
       */
      public final Uri getMediaUri() {
         return WeldevikApplication.mediaUri;
      }

      public final boolean isReprintEnabled() {
         return WeldevikApplication.reprintEnabled;
      }

      public final void setReprintEnabled(boolean value) {
         WeldevikApplication.reprintEnabled = value;
      }

      public final boolean isDemoMode() {
         return WeldevikApplication.demoMode;
      }

      public final void setDemoMode(boolean value) {
         WeldevikApplication.demoMode = value;
      }
   }
}
