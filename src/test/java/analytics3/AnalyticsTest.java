/*
 * Checks, under Robolectric, how analytics follow the user's consent: events logged before any
 * answer are kept in EventJsonStore and sent once the privacy walkthrough is agreed, deleted on
 * disagreement, and reach the PostHog replacement server only with agreement in the EU region. One
 * server, started for the class, collects whatever PostHogTracker flushes, and the received
 * helpers flush and then poll it while driving the main looper, since PostHog's work runs there.
 * setUp takes the network away, grants INTERNET and re-runs PostHog's set-up and the consent
 * switches, and every test ends by resetting the pushed remote config. Further tests cover remote
 * config (logging off, a forced update dialog), a push intent at the splash, the FCM token and the
 * log files the splash writes or clears.
 */
package analytics3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import analytics4.EventJsonStore;
import analytics4.PostHogTracker;
import app.image.AppPreferences;
import app.image.DebugFlags;
import app.image.MediaSaver;
import app.image.Region2;
import app.log.FileLogger;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxbod.ui.startupscreens.PrinterTypeSelectionActivity;
import com.elsadex.instaxbod.ui.startupscreens.PrivacyWalkthroughActivity;
import com.elsadex.instaxbod.ui.startupscreens.SplashActivity;
import com.elsadex.instaxbod.ui.startupscreens.WalkthroughPage;
import com.elsadex.instaxminiLink.R;
import com.google.firebase.messaging.FcmRegistration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import posthogstub.PostHogReplacementServer;
import remoteconfigstub.RemoteConfigServer;
import printer.PrinterType;

/** Analytics under consent: what is stored, sent to the PostHog replacement server, or dropped. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
   /**
    * Static and shared by every test in the class, so events from earlier tests stay on it; each
    * test looks for its own unique marker instead of counting events.
    */
   private static PostHogReplacementServer server;
   /**
    * The application Robolectric created for the current test.
    */
   private Application app;
   /**
    * The same preferences store that consent() and secondStart() write.
    */
   private AppPreferences prefs;
   /** The screen the tested screens are started from. */
   private Activity from;

   @BeforeClass
   public static void startServer() throws Exception {
      // The null check keeps a single server even if this method runs again in the same process.
      if (server == null) server = PostHogReplacementServer.start(0);
   }

   @After
   public void forgetPushedConfig() throws Exception {
      // Without the reset a pushed value, such as ga_log off or a raised minimum version, would
      // carry over into later tests.
      RemoteConfigServer.reset();
   }

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      prefs = WeldevikApplication.Companion.getPreferences();
      // No active network, so the app's own fetches fail offline; the forced-update test depends
      // on home checking the pushed minimum after that failure.
      Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
      // A phone grants INTERNET at install, before the app starts; here it comes after
      // WeldevikApplication.onCreate, so PostHog's set-up and the consent switches run again once it is granted.
      Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
      PostHogTracker.Companion.getInstance().initialize(app);
      AnalyticsLogger.getInstance().updateCollectionConsent();
      // A plain started activity to launch the tested screens from; its shadow records the intents
      // they were started with.
      from = Robolectric.buildActivity(Activity.class).setup().get();
   }

   private static void idle(long millis) {
      // Runs the main-looper tasks due within the given span by advancing the looper clock,
      // without waiting that long in real time.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /** Sends what PostHog holds, then waits up to 10 s for an event carrying the marker. */
   private static boolean received(String marker) throws Exception {
      return received(marker, 40);
   }

   /** The same, waiting 3 s: for events that must not arrive. */
   private static boolean arrives(String marker) throws Exception {
      return received(marker, 12);
   }

   /**
    * Flushes once, then each poll advances the main looper 100 ms and searches the JSON text of
    * every event the server holds for the marker. Between polls it sleeps 250 ms of real time, so
    * 40 polls give about 10 s and 12 about 3 s. Returns false once the polls run out.
    */
   private static boolean received(String marker, int polls) throws Exception {
      PostHogTracker.Companion.getInstance().flush();
      for (int i = 0; i < polls; i++) {
         // PostHog hands its work to the main thread.
         idle(100);
         for (JSONObject event : server.getEvents()) {
            if (event.toString().contains(marker)) return true;
         }
         Thread.sleep(250);
      }
      return false;
   }

   private static String marker(String name) {
      // System.nanoTime makes each marker unique within the run, so an event logged by another
      // test can't match it.
      return name + "-" + System.nanoTime();
   }

   /** Stored consent, as the walkthrough leaves it, applied to every collector. */
   private void consent(boolean agreed, Region2 region) {
      // Policy version 1 with a recorded answer is what the walkthrough leaves behind; the region
      // decides whether PostHog may send.
      prefs.setPrivacyPolicyVersion(1);
      prefs.setPrivacyAgreement(agreed);
      prefs.setRegion(region);
      // Called after the three writes so the collectors are switched according to the new values.
      AnalyticsLogger.getInstance().updateCollectionConsent();
   }

   private PrivacyWalkthroughActivity walkToPrivacyPage() throws Exception {
      // Opens the walkthrough on its terms-of-use page; the intent it started is taken from the
      // shadow of from and built into the activity.
      PrivacyWalkthroughActivity.Companion.start(from, false, WalkthroughPage.TERMS_OF_USE.name());
      PrivacyWalkthroughActivity walk = Robolectric.buildActivity(PrivacyWalkthroughActivity.class,
            Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
      // Next past the terms, choose Europe, then two more Nexts reach the privacy page; the
      // caller's own click (Next to agree, or the disagree button) answers it.
      walk.findViewById(R.id.nextBtn).performClick();
      walk.findViewById(R.id.europe_select).performClick();
      walk.findViewById(R.id.nextBtn).performClick();
      walk.findViewById(R.id.nextBtn).performClick();
      return walk;
   }

   /** A later start: walkthrough answered, printer chosen, permissions granted. */
   private SplashActivity secondStart(Intent intent) {
      // These writes and the permissions granted below put the app in the state of a later start,
      // with agreement in the EU so its events may reach PostHog.
      prefs.setFirstLaunch(false);
      prefs.setTermsOfUseVersion(1);
      prefs.setPrinterType(PrinterType.WELDEVIK_MINI_LINK);
      consent(true, Region2.EU);
      Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
      // Gives the splash's posted work 5 s of looper time; the log and FCM tests check what it
      // leaves behind.
      idle(5000);
      return splash;
   }

   @Test
   public void eventsBeforeConsentAreStoredThenSentAfterAgree() throws Exception {
      String stored = marker("stored");
      // Before any answer the event goes to EventJsonStore, and the three-second wait shows it
      // isn't sent.
      AnalyticsLogger.getInstance().logAppStart(app, EntryPoint.HOME, null, stored, new String[] {"token-1"});
      assertTrue(EventJsonStore.Companion.getInstance().readArray(app).toString().contains(stored));
      assertFalse(arrives(stored));

      PrivacyWalkthroughActivity walk = walkToPrivacyPage();
      // Next on the privacy page is the agreement; after the looper has run, the stored event
      // reaches the server.
      walk.findViewById(R.id.nextBtn).performClick();
      idle(1000);
      assertTrue(received(stored));
   }

   @Test
   public void afterDisagreeStoredEventsAreDeletedAndNoneSent() throws Exception {
      String stored = marker("stored");
      AnalyticsLogger.getInstance().logAppStart(app, EntryPoint.HOME, null, stored, null);
      PrivacyWalkthroughActivity walk = walkToPrivacyPage();
      // Disagreeing empties the store, and afterwards neither the stored event nor one logged
      // later is sent.
      walk.findViewById(R.id.disagreeBtn).performClick();
      idle(1000);
      assertFalse(EventJsonStore.Companion.getInstance().hasEntries(app));

      String later = marker("later");
      AnalyticsLogger.getInstance().logAppStart(app, EntryPoint.HOME, null, later, null);
      assertFalse(arrives(stored));
      assertFalse(arrives(later));
   }

   @Test
   public void screenViewIsRecorded() throws Exception {
      consent(true, Region2.EU);
      // Starting the printer type selection screen records a screen view, found on the server by
      // the screen's label.
      PrinterTypeSelectionActivity.Navigator.start(from, false);
      Robolectric.buildActivity(PrinterTypeSelectionActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup();
      assertTrue(received(ScreenName.PRINTER_TYPE_SELECTION_ACTIVITY.getLabel()));
   }

   /** The consent rule: PostHog gets events only from users who agreed in the EU. */
   @Test
   public void consentOutsideTheEuSendsNothingToPostHog() throws Exception {
      // Agreement in the US region sends nothing; the same call after agreeing in the EU region is
      // received.
      consent(true, Region2.US);
      String us = marker("us");
      AnalyticsLogger.getInstance().logAppStart(app, EntryPoint.HOME, null, us, null);
      assertFalse(arrives(us));

      consent(true, Region2.EU);
      String eu = marker("eu");
      AnalyticsLogger.getInstance().logAppStart(app, EntryPoint.HOME, null, eu, null);
      assertTrue(received(eu));
   }

   @Test
   public void remoteConfigGaLogOffStopsSending() throws Exception {
      consent(true, Region2.EU);
      // The server publishes "ga_log" off: the app's listener activates it, stores it and applies consent again
      // (here activation ends some seconds later: A/B testing's read of the analytics SDK waits out its timeout).
      RemoteConfigServer.push(Collections.singletonMap("ga_log", "false"));
      // Polls up to 150 times, 100 ms of looper time plus 100 ms of real sleep each, until the
      // listener has stored ga_log off; the assertion after the loop fails if it never happens.
      for (int i = 0; i < 150 && prefs.isRemoteConfigLogEnabled(); i++) {
         idle(100);
         Thread.sleep(100);
      }
      assertFalse(prefs.isRemoteConfigLogEnabled());
      String off = marker("off");
      AnalyticsLogger.getInstance().logAppStart(app, EntryPoint.HOME, null, off, null);
      assertFalse(arrives(off));
   }

   @Test
   public void minimumVersionAboveTheAppsOpensTheForcedUpdateDialog() throws Exception {
      // The server publishes a minimum above the app's version (90); home checks it after its own fetch fails offline.
      RemoteConfigServer.push(Collections.singletonMap("android_app_minimum_version_code", "95"));
      // Lets the pushed value reach the app before home is started.
      idle(1000);
      prefs.setPrinterType(PrinterType.WELDEVIK_MINI_LINK);
      MainActivity.start(from);
      Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup();
      String title = app.getString(R.string.app_update_available);
      AlertDialog update = null;
      // Up to 60 polls; a dialog counts only when its title is the update text, because the latest
      // dialog may be a different one.
      for (int i = 0; i < 60 && update == null; i++) {
         idle(100);
         Thread.sleep(250);
         AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
         if (shown != null && title.contentEquals(Shadows.shadowOf(shown).getTitle())) update = shown;
      }
      assertTrue(update.isShowing());
      // Forced: no cancel button, and it can't be dismissed.
      assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
      assertFalse(Shadows.shadowOf(update).isCancelable());
   }

   @Test
   public void pushRedirectExtraRoutesTheSplashToHome() {
      // The extras a push notification carries: the flag sends the splash to home and the URL is
      // passed on as redirectUrl.
      Intent push = new Intent(app, SplashActivity.class)
            .putExtra("intentParameterFromPushNotification", true)
            .putExtra("pushNotificationRedirectUrl", "https://example.com/news");
      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
      Intent home = Shadows.shadowOf(splash).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
      // Only the start is compared, so the passed URL may carry more after it.
      assertTrue(home.getStringExtra("redirectUrl").startsWith("https://example.com/news"));
   }

   @Test
   public void fcmTokenReadAtTheSplashGoesWithAppStart() throws Exception {
      String token = marker("fcm-token");
      // Registered before the splash starts, so the splash can read the token.
      FcmRegistration.register(app, token);
      secondStart(new Intent(app, SplashActivity.class));
      for (int i = 0; i < 10; i++) { // the token and the installation id come back from Firebase's threads
         idle(100);
         Thread.sleep(200);
      }
      // The app start event carries the token, so the token itself serves as the marker.
      assertTrue(received(token));
   }

   @Test
   public void debugLogFileIsWrittenAtTheSplash() {
      // DebugFlags.debug is static; finally turns it off even if the start throws, keeping later
      // tests out of debug mode.
      DebugFlags.debug = true;
      try {
         secondStart(new Intent(app, SplashActivity.class));
      } finally {
         DebugFlags.debug = false;
      }
      // Exactly one non-empty .html file must be in FileLogger's log directory after the splash.
      File[] logs = FileLogger.Companion.getLogDirectory(app).listFiles((dir, name) -> name.endsWith(".html"));
      assertEquals(1, logs.length);
      assertTrue(logs[0].length() > 0);
   }

   @Test
   public void staleLogFoldersAreClearedAtTheSplash() throws Exception {
      File logDir = MediaSaver.INSTANCE.getLogDirectory(app);
      // Creates four folders with names that sort in creation order, each holding a log.html, so
      // the cleanup has to remove folders that aren't empty.
      for (int i = 0; i < 4; i++) {
         File day = new File(logDir, "2026-01-0" + (i + 1));
         assertTrue(day.mkdirs());
         assertTrue(new File(day, "log.html").createNewFile());
      }
      secondStart(new Intent(app, SplashActivity.class));
      // The first two entries stay; the others go with their files.
      assertEquals(2, logDir.list().length);
   }
}
