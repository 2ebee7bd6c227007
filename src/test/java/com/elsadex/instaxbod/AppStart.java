package com.elsadex.instaxbod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import app.image.Region2;
import app.image.AppPreferences;
import app.image.DebugFlags;
import app.log.FileLogger;
import cloudserver.CloudReplacementServer;
import posthogstub.PostHogReplacementServer;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;
import jp.co.elsadex.imagepickerlibrary.v2.PickerTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app in Robolectric from the manifest's launcher, follows
 * each screen the app starts, and writes what each shows (a PNG and its visible texts) under
 * target/screens. -Dwalk="text,text,..." taps the view showing each text in turn, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {com.elsadex.instaxbod.ui.movieprint.MoviePrintTest.ShadowVideoTexture.class, standin.PartyChildInRange.Server.class})
public class AppStart {
   /** The port the start profile names in posthog.host. */
   private static final int POSTHOG_PORT = 18080;
   private final File out = new File("target/screens");
   private PostHogReplacementServer posthog;
   private int shot;
   /** The last dialog a snapshot took. */
   private Dialog seen;
   private Drawable seenAnimation;
   private ShadowActivity.PermissionsRequest answered;
   /** The screens below the current one, as Android's back stack keeps them. */
   private final List<Activity> below = new ArrayList<>();
   /** Each screen's lifecycle: a covered screen is paused and stopped, and resumed when uncovered, as on a device. */
   private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();
   /** The implicit intent each screen was started by: its result goes back under that intent, as the starter asked for it. */
   private final java.util.Map<Activity, Intent> implicit = new java.util.HashMap<>();

   @Test
   public void start() throws Exception {
      out.mkdirs();
      // -Dscreen.qualifiers=xxhdpi: a phone with a denser screen (a video frame and its QR code are taken at the views' pixel size).
      if (System.getProperty("screen.qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("screen.qualifiers"));
      android.app.Application app = RuntimeEnvironment.getApplication();
      // The stand-ins: the printer in Bluetooth range, PostHog's endpoint on this machine.
      StandInPrinter printer = StandInPrinterInRange.bond(app);
      posthog = PostHogReplacementServer.start(Integer.getInteger("posthog.port", POSTHOG_PORT));
      CloudReplacementServer cloud = CloudReplacementServer.start(Integer.getInteger("cloud.port", 18081)); // the cloud API (-Dcloud.port moves it)
      remoteconfigstub.RemoteConfigServer.pushFromProperty(); // -Dremoteconfig.values="key=value;...": what the Remote Config server publishes
      com.google.firebase.messaging.FcmRegistration.register(app, System.getProperty("fcm.token", "fcm-token-of-this-phone")); // the phone's FCM registration (-Dfcm.token)
      Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
      // A phone grants INTERNET at install, before the app starts: PostHog's set-up and the consent switches run again now.
      analytics4.PostHogTracker.Companion.getInstance().initialize(app);
      analytics3.AnalyticsLogger.getInstance().updateCollectionConsent();
      // This machine has no internet: the app sees no active network, as a phone offline would;
      // -Donline=true: the phone is online, the replacement servers answering for the internet.
      if (!Boolean.getBoolean("online")) Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
      // The phone: a camera, and a media library holding pictures made for the run (-Dlibrary=album:#rrggbb,...),
      // upright photos of the print's shape (3:4); album:#top/#bottom: the top third in one colour, the rest in the other.
      Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
      Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
      // Bluetooth LE, as a phone has (party print); -Dparty.child=NAME: a second phone in range playing the child of a
      // party print (-Dparty.child.version=N: its app's party version).
      Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
      if (System.getProperty("party.child") != null) standin.PartyChildInRange.bring(app, System.getProperty("party.child"), Integer.getInteger("party.child.version", -1));
      Robolectric.setupContentProvider(PickerTest.MediaLibrary.class, android.provider.MediaStore.AUTHORITY);
      for (String picture : System.getProperty("library", "Red:#e02020,Blue:#2040e0").split(",")) {
         String[] album = picture.split(":");
         String[] colours = album[1].split("/");
         PickerTest.insertPicture(app, album[0], album[0].toLowerCase(), android.graphics.Color.parseColor(colours[0]),
               android.graphics.Color.parseColor(colours[colours.length - 1]), 900, 1200);
      }
      jp.co.elsadex.zenvavel.linkIntegration.StampMakerTest.insertDrawing(app); // and a photo of a drawing (album Drawings, sketch print)
      jp.co.elsadex.zenvavel.linkIntegration.StampMakerTest.insertStamps(app, Integer.getInteger("stamps", 0)); // -Dstamps=N: stamps kept in the collection
      // A video of 5 s, 640x360, as the platform's retriever reads it once the picker has copied it.
      PickerTest.insertVideo(app, "Clips", "clip", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
      org.robolectric.shadows.util.DataSource copied = org.robolectric.shadows.util.DataSource.toDataSource(app,
            android.net.Uri.fromFile(new File(app.getExternalCacheDir(), "videotoeditmp4.mp4")));
      org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copied, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
      org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copied, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
      org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copied, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
      DebugFlags.debug = Boolean.getBoolean("debug.build"); // -Ddebug.build=true: the app built for debugging (its file log on)
      for (int i = 0; i < Integer.getInteger("logs.stale", 0); i++) new File(app.getExternalFilesDir("Log"), "2026-01-0" + (i + 1)).mkdirs(); // -Dlogs.stale=N: dated log folders left by an earlier run
      // -Dparty.parent=NAME: a second phone in range hosting a party print, which this phone joins as a child (-Dparty.parent.version=N: its app's party version).
      if (System.getProperty("party.parent") != null) standin.PartyParentInRange.bring(app, System.getProperty("party.parent"), Integer.getInteger("party.parent.version", -1));
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
      List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
      Intent launch = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
      // -Dpush.url=...: the app is opened from a push notification carrying that redirect.
      // A step "push": the user closes the app and opens it again from a push notification (redirect -Dpush.url, or a news page).
      Intent fromPush = new Intent(launch).putExtra("intentParameterFromPushNotification", true).putExtra("pushNotificationRedirectUrl", System.getProperty("push.url", "https://example.com/news"));
      if (System.getProperty("push.url") != null) launch = fromPush;
      // -Dstart.data=URI: the app is opened from a link, as the system opens the screen whose intent-filter declares its scheme.
      Intent first = launch;
      if (System.getProperty("start.data") != null) {
         Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(System.getProperty("start.data"))).addCategory(Intent.CATEGORY_BROWSABLE);
         first = view.setClassName(app, app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
      }
      Activity current = show(first);
      String walk = System.getProperty("walk", "");
      for (String step : walk.split(",")) {
         if (step.isBlank()) continue;
         if (step.trim().equals("restart") || step.trim().equals("push")) { // the user closes the app and starts it again from the launcher (or from a push notification)
            current.finishAffinity();
            below.clear();
            current = show(step.trim().equals("push") ? fromPush : launch);
            continue;
         }
         if (step.trim().startsWith("region:")) { // the phone is now in another region (Region2 name), its app region set as the region page sets it
            WeldevikApplication.Companion.getPreferences().setRegion(Region2.valueOf(step.trim().substring("region:".length())));
            continue;
         }
         if (step.trim().startsWith("bluetooth:")) { // bluetooth:off / bluetooth:on: the user switches the phone's Bluetooth
            boolean on = step.trim().equals("bluetooth:on");
            Shadows.shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(on);
            app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                  .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, on ? android.bluetooth.BluetoothAdapter.STATE_ON : android.bluetooth.BluetoothAdapter.STATE_OFF));
            current = follow(current);
            continue;
         }
         if (step.trim().equals("back")) { // the phone's back key: a screen that takes the key itself (onKeyDown) gets it, else it goes back
            boolean own = false;
            for (Class<?> type = current.getClass(); !type.getName().startsWith("android"); type = type.getSuperclass()) {
               own |= java.util.Arrays.stream(type.getDeclaredMethods()).anyMatch(method -> method.getName().equals("onKeyDown"));
            }
            if (!own || !current.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))) current.onBackPressed();
            current = follow(current);
            continue;
         }
         // touch:NAME:x1:y1:x2:y2: a finger down at fractions x1,y1 of the view NAME, moved to x2,y2, up.
         String[] touch = step.trim().startsWith("touch:") ? step.trim().split(":") : null;
         if (touch != null) step = touch[1];
         boolean see = step.trim().startsWith("see:"); // see:TEXT waits until a view shows TEXT (and snapshots it), tapping nothing
         if (see) step = step.trim().substring("see:".length());
         View target = null;
         // A view not shown yet is waited for up to 30 s (a print runs in real time).
         for (int wait = 0; wait < 150 && target == null; wait++) {
            if (wait > 0) {
               Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
               Thread.sleep(200);
               if (current.isFinishing() || Shadows.shadowOf(current).peekNextStartedActivity() != null) current = follow(current);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            target = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), step.trim()) : null;
            if (target == null) target = find(current.getWindow().getDecorView(), step.trim());
         }
         if (target == null) {
            System.out.println("walk: no view shows \"" + step + "\" on " + current.getClass().getSimpleName());
            break;
         }
         if (see) {
            current = follow(current);
            continue;
         }
         if (touch != null) {
            drag(target, Float.parseFloat(touch[2]), Float.parseFloat(touch[3]), Float.parseFloat(touch[4]), Float.parseFloat(touch[5]));
            current = follow(current);
            continue;
         }
         // A finger on the view taps the nearest view that takes taps (a row around its picture, a check box).
         View touched = target;
         while (!target.hasOnClickListeners() && !target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
         // No view around takes clicks (a button that reacts to touches): the finger touches the screen there.
         if (!target.hasOnClickListeners() && !target.isClickable()) drag(touched, 0.5f, 0.5f, 0.5f, 0.5f);
         else target.performClick();
         current = follow(current);
      }
      // The app runs on for ten seconds after the last step (the printer link works in real time).
      for (int i = 0; i < 100; i++) {
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
         Thread.sleep(100);
      }
      snapshot(current);
      // -Dstart.twice: the user closes the app and starts it again from the launcher.
      if (Boolean.getBoolean("start.twice")) {
         current.finishAffinity();
         below.clear();
         show(launch);
      }
      report(printer, cloud);
   }

   /** What the stand-in printer received, what history holds and the cloud server keeps, on stdout and in report.txt. */
   private void report(StandInPrinter printer, CloudReplacementServer cloud) throws Exception {
      List<String> lines = new ArrayList<>();
      int n = 0;
      for (byte[] jpeg : printer.getPrintedImages()) {
         File file = new File(out, "received-" + ++n + ".jpg");
         java.nio.file.Files.write(file.toPath(), jpeg);
         android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
         lines.add(String.format("received %s: %dx%d, centre #%06x, top #%06x, bottom #%06x%s", file.getName(), image.getWidth(), image.getHeight(),
               image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF, image.getPixel(image.getWidth() / 2, image.getHeight() / 10) & 0xFFFFFF,
               image.getPixel(image.getWidth() / 2, image.getHeight() * 9 / 10) & 0xFFFFFF, qrCode(image)));
      }
      lines.add("printed " + n + ", film left " + printer.getFilmCount());
      lines.add("history rows " + WeldevikApplication.Companion.getDatabaseObject().printHistoryDao().countPrints());
      lines.add("stamps in the collection " + WeldevikApplication.Companion.getDatabaseObject().printHistoryDao().countIcons());
      lines.add("videos on the cloud server " + cloud.getVideoCount());
      for (String uid : cloud.getVideoUids()) lines.add("cloud video " + uid + ": downloads " + cloud.getVideo(uid).downloadCount + ", deep link " + cloud.getDeepLink(uid));
      lines.add("cloud tokens refused as expired " + cloud.getExpiredAnswers());
      for (android.content.ContentValues saved : PickerTest.MediaLibrary.saved.values()) {
         lines.add("saved to the gallery: " + saved.getAsString("relative_path") + saved.getAsString("_display_name") + " (" + saved.getAsString("mime_type") + ")");
      }
      analytics4.PostHogTracker.Companion.getInstance().flush(); // what PostHog still queues goes out, as its timer would send it
      for (int i = 0; i < 10; i++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(200); }
      AppPreferences prefs = WeldevikApplication.Companion.getPreferences();
      List<String> sent = new ArrayList<>();
      for (org.json.JSONObject event : posthog.getEvents()) sent.add(event.optString("event") + (event.optJSONObject("properties").has("$screen_name") ? ":" + event.optJSONObject("properties").optString("$screen_name") : "")
            + (event.optJSONObject("properties").has("start_type") ? ":start_type=" + event.optJSONObject("properties").optString("start_type") : "")
            + (event.optJSONObject("properties").has("fcm_token_1") ? ":fcm_token_1=" + event.optJSONObject("properties").optString("fcm_token_1") : ""));
      lines.add("analytics: ga_log " + prefs.isRemoteConfigLogEnabled() + ", collection allowed " + prefs.isLogCollectionAllowed() + ", events at the PostHog replacement " + sent);
      lines.add("events kept before consent (post_hog_analytics.json) " + analytics4.EventJsonStore.Companion.getInstance().readArray(RuntimeEnvironment.getApplication()));
      @SuppressWarnings("unchecked") List<File> logs = FileLogger.Companion.collectHtmlFiles(RuntimeEnvironment.getApplication(), null);
      for (File log : logs) java.nio.file.Files.copy(log.toPath(), new File(out, log.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); // kept beside the screens
      lines.add("debug log files " + logs + ", log folders " + java.util.Arrays.toString(RuntimeEnvironment.getApplication().getExternalFilesDir("Log").list()));
      lines.addAll(standin.PartyParentInRange.report(out)); // what a parent phone in range heard and received
      try (PrintWriter writer = new PrintWriter(new File(out, "report.txt"), "UTF-8")) {
         lines.forEach(writer::println);
      }
      lines.forEach(line -> System.out.println("report: " + line));
   }

   private static String qrCode(Bitmap image) {
      String text = qrText(image);
      return text != null ? ", QR " + text : "";
   }

   /** The text of a QR code on the picture (zxing), or null. */
   public static String qrText(Bitmap image) {
      int[] pixels = new int[image.getWidth() * image.getHeight()];
      image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      try {
         com.google.zxing.BinaryBitmap bits = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
               new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
         return new com.google.zxing.qrcode.QRCodeReader().decode(bits,
               java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
      } catch (com.google.zxing.ReaderException none) {
         return null;
      }
   }

   /** A finger drawn across the view from (x1, y1) to (x2, y2), fractions of its size, in screen coordinates as a device gives them. */
   private static void drag(View view, float x1, float y1, float x2, float y2) {
      int[] at = new int[2];
      view.getLocationOnScreen(at);
      long down = android.os.SystemClock.uptimeMillis();
      for (int i = 0; i <= 10; i++) {
         int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
         float x = view.getWidth() * (x1 + (x2 - x1) * i / 10f), y = view.getHeight() * (y1 + (y2 - y1) * i / 10f);
         android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + i * 20, action, x, y, 0);
         event.offsetLocation(at[0], at[1]);
         view.getRootView().dispatchTouchEvent(event);
         event.recycle();
         // The display redraws the window between moves, as a device does each frame (a view may act in its drawing).
         view.getRootView().draw(new Canvas(Bitmap.createBitmap(view.getRootView().getWidth(), view.getRootView().getHeight(), Bitmap.Config.ARGB_8888)));
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      }
   }

   private Activity show(Intent intent) throws Exception {
      return follow(open(intent));
   }

   @SuppressWarnings("unchecked")
   private Activity open(Intent intent) throws Exception {
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
      Activity activity = controller.setup().windowFocusChanged(true).get(); // a shown window gets the focus
      controllers.put(activity, controller);
      return activity;
   }

   /** Lets the main looper run (the splash waits), snapshots, and moves to a started screen. */
   private Activity follow(Activity activity) throws Exception {
      for (int i = 0; i < 20; i++) {
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
         Thread.sleep(50); // the printer link answers on its own threads, in real time
         View window = activity.getWindow().getDecorView(); // the display draws the window, as a device does each frame (a cross-fade runs from its first drawing)
         if (window.getWidth() > 0 && window.getHeight() > 0) window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
         grantRequestedPermissions(activity);
         Dialog shown = ShadowDialog.getLatestDialog(); // a dialog that comes (and may go by itself) between steps is written too
         if (shown != null && shown.isShowing() && shown != seen) snapshot(activity);
         Drawable playing = playing(shown != null && shown.isShowing() ? shown.getWindow().getDecorView() : window); // so is a picture that plays (a countdown)
         if (playing != null && playing != seenAnimation) {
            seenAnimation = playing;
            snapshot(activity);
         }
         Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
         if (next == null) next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
         Intent requested = next;
         if (next != null && next.getComponent() == null) { // an implicit intent goes to the screen of this app that declares it
            next = new Intent(next); // a copy: the started intent stays as recorded, for the result
            List<ResolveInfo> found = activity.getPackageManager().queryIntentActivities(next, 0);
            for (ResolveInfo info : found) {
               if (info.activityInfo.packageName.equals(activity.getPackageName())) next.setClassName(activity, info.activityInfo.name);
            }
         }
         if (next != null && next.getComponent() == null) System.out.println("walk: " + activity.getClass().getSimpleName() + " opens " + (next.getData() != null ? next.getData() : next.getAction()) + " outside the app");
         if (next != null && next.getComponent() != null) {
            snapshot(activity);
            if (!activity.isFinishing()) below.add(activity);
            if (!activity.isFinishing()) controllers.get(activity).pause().stop();
            else controllers.remove(activity).pause().stop().destroy();
            activity = open(next);
            if (requested != next) implicit.put(activity, requested);
            i = 0;
         } else if (activity.isFinishing() && !below.isEmpty()) {
            // A closed screen uncovers the one below, which gets its result as on a device.
            Activity back = below.remove(below.size() - 1);
            ShadowActivity closed = Shadows.shadowOf(activity);
            try {
               Shadows.shadowOf(back).receiveResult(implicit.getOrDefault(activity, activity.getIntent()), closed.getResultCode(), closed.getResultIntent());
            } catch (RuntimeException notForResult) {
               // started without a request for a result
            }
            controllers.remove(activity).pause().stop().destroy();
            controllers.get(back).restart().start().resume().postResume();
            activity = back;
            i = 0;
         }
      }
      snapshot(activity);
      return activity;
   }

   /** A permission request is answered as a user allowing it. */
   private void grantRequestedPermissions(Activity activity) {
      ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
      if (request == null || request == answered) return;
      answered = request;
      Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
      int[] granted = new int[request.requestedPermissions.length];
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
   }

   private void snapshot(Activity activity) throws Exception {
      Dialog dialog = ShadowDialog.getLatestDialog();
      View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
      if (dialog != null && dialog.isShowing()) seen = dialog;
      String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
      if (root.getWidth() > 0 && root.getHeight() > 0) {
         Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
         root.draw(new Canvas(bitmap));
         try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
         }
      }
      List<String> texts = new ArrayList<>();
      collect(root, texts);
      try (PrintWriter writer = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
         texts.forEach(writer::println);
      }
      System.out.println("screen " + name + ": " + texts);
   }

   private static void collect(View view, List<String> texts) {
      if (view.getVisibility() != View.VISIBLE) return;
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         texts.add(((TextView) view).getText().toString());
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
      }
   }

   /** The shown picture whose animation is running, if any. */
   private static Drawable playing(View view) {
      if (view.getVisibility() != View.VISIBLE) return null;
      if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof Animatable && ((Animatable) ((ImageView) view).getDrawable()).isRunning()) {
         return ((ImageView) view).getDrawable();
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Drawable found = playing(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
         }
      }
      return null;
   }

   private static View find(View view, String text) {
      if (view.getVisibility() != View.VISIBLE) return null;
      if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
      if (view.getId() != View.NO_ID && view.getResources() != null) {
         try {
            if (text.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
         } catch (RuntimeException ignored) {
            // an id without a name
         }
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) return hit;
         }
      }
      return null;
   }
}
