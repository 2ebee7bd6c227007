/*
 * Checks the start-up screens under Robolectric. Each test starts a screen through its own start
 * helper from a plain activity, or builds the splash directly. It then builds whatever screen the
 * resulting intent names and checks what was stored in AppPreferences and which screen comes next.
 * The flows covered are the privacy walkthrough and its consent handling of stored analytics
 * events, printer type choice and guidance, splash routing on a second start and from a push, the
 * home screen, the old terms screen, and password setup. setUp removes the active network and
 * builds a fresh starting activity for each test. nextFrom looks at both the activity and the
 * application because a screen may be started from either.
 */
package com.elsadex.instaxbod.ui.startupscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import analytics3.AnalyticsLogger;
import analytics4.EventJsonStore;
import app.image.AppPreferences;
import app.image.Region2;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxbod.ui.guidance.GuidanceActivity;
import com.elsadex.instaxbod.ui.guidance.PrinterGuidanceActivity;
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity;
import com.elsadex.instaxbod.ui.termsandcondition.TermsAndConditionActivity;
import com.elsadex.instaxminiLink.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import printer.PrinterType;

/** The start-up jobs, each from the screen the app opens for it. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
   private Application app;
   private AppPreferences prefs;
   /** The screen the tested screens are started from. */
   private Activity from;

   @Before
   public void setUp() {
      // The app and prefs are fetched again for every test.
      app = RuntimeEnvironment.getApplication();
      prefs = WeldevikApplication.Companion.getPreferences();
      // This machine has no internet: the app sees no active network.
      Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
      // A bare Activity, already resumed. Its shadow records the intents that each start helper
      // fires.
      from = Robolectric.buildActivity(Activity.class).setup().get();
   }

   private static void idle(long millis) {
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /** Builds the screen the app last started (from an activity or the application). */
   @SuppressWarnings("unchecked")
   private static <T extends Activity> T open(Intent intent) throws Exception {
      // T is inferred at the call site and erased at runtime, so a wrong class shows up as a
      // ClassCastException where the result is assigned.
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
   }

   private Intent nextFrom(Activity activity) {
      // Each call removes the intent it returns. A later call returns the next start or null,
      // which is how a test checks that only one screen was started.
      Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
      return next != null ? next : Shadows.shadowOf(app).getNextStartedActivity();
   }

   private PrivacyWalkthroughActivity startWalkthrough() throws Exception {
      // Starts on the terms page, with the page passed by its enum name.
      PrivacyWalkthroughActivity.Companion.start(from, false, WalkthroughPage.TERMS_OF_USE.name());
      return open(Shadows.shadowOf(from).getNextStartedActivity());
   }

   private static String title(Activity activity) {
      return ((TextView) activity.findViewById(R.id.walkthroughTitle)).getText().toString();
   }

   /** Terms, then region (Europe), then log collection: the walkthrough stops on the privacy page. */
   private static void walkToPrivacyPage(PrivacyWalkthroughActivity walk) {
      walk.findViewById(R.id.nextBtn).performClick();
      // Next on the region page stays disabled until a region is picked, so this click must come
      // before the second Next.
      walk.findViewById(R.id.europe_select).performClick();
      walk.findViewById(R.id.nextBtn).performClick();
      walk.findViewById(R.id.nextBtn).performClick();
   }

   private void storeEventBeforeConsent() {
      // Logs one permission event before any consent, so the store holds entries that the privacy
      // answer must keep or delete.
      AnalyticsLogger.getInstance().logAppPermission(app, "granted", "granted", "granted", "granted", "denied");
      assertTrue(EventJsonStore.Companion.getInstance().hasEntries(app));
   }

   private void grantPermissions() {
      // Grants the Bluetooth, media, notification, camera and location permissions up front, so
      // screens that check them go ahead.
      Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
   }

   @Test
   public void walkthroughShowsTermsRegionLogCollectionAndPrivacyPages() throws Exception {
      PrivacyWalkthroughActivity walk = startWalkthrough();
      Button next = walk.findViewById(R.id.nextBtn);
      assertEquals(walk.getString(R.string.terms_of_service_title), title(walk));
      next.performClick();
      assertEquals(walk.getString(R.string.region_selection_title), title(walk));
      // Next waits for a region.
      assertFalse(next.isEnabled());
      walk.findViewById(R.id.europe_select).performClick();
      assertTrue(next.isEnabled());
      next.performClick();
      assertEquals(walk.getString(R.string.wt_log_collect_title), title(walk));
      next.performClick();
      assertEquals(walk.getString(R.string.wt_privacy_policy_title), title(walk));
      // The disagree button is checked only on the privacy page.
      assertEquals(View.VISIBLE, walk.findViewById(R.id.disagreeBtn).getVisibility());
      // Analytics is not ready until the privacy page is answered.
      assertFalse(prefs.isAnalyticsReady());
   }

   @Test
   public void agreeStoresConsentHandlesStoredEventsAndGoesToPrinterType() throws Exception {
      storeEventBeforeConsent();
      PrivacyWalkthroughActivity walk = startWalkthrough();
      walkToPrivacyPage(walk);
      // On the privacy page, Next is the agree button.
      walk.findViewById(R.id.nextBtn).performClick();
      // Runs the work posted by the answer before the checks.
      idle(500);

      assertTrue(prefs.isAnalyticsEnabled());
      assertTrue(prefs.isAnalyticsReady());
      assertTrue(prefs.isStoredEventsHandled());
      // Picking Europe earlier is stored as Region2.EU.
      assertEquals(Region2.EU, prefs.getRegion());
      assertTrue(walk.isFinishing());
      assertEquals(PrinterTypeSelectionActivity.class.getName(), nextFrom(walk).getComponent().getClassName());
   }

   @Test
   public void disagreeStoresFalseAndDeletesStoredEvents() throws Exception {
      storeEventBeforeConsent();
      PrivacyWalkthroughActivity walk = startWalkthrough();
      walkToPrivacyPage(walk);
      walk.findViewById(R.id.disagreeBtn).performClick();
      idle(500);

      assertFalse(prefs.isAnalyticsEnabled());
      // Disagreeing deletes the event logged before consent.
      assertFalse(EventJsonStore.Companion.getInstance().hasEntries(app));
      assertEquals(PrinterTypeSelectionActivity.class.getName(), nextFrom(walk).getComponent().getClassName());
   }

   @Test
   public void newTermsAcceptedLaterKeepTheAnalyticsConsentGiven() throws Exception {
      PrivacyWalkthroughActivity walk = startWalkthrough();
      walkToPrivacyPage(walk);
      walk.findViewById(R.id.nextBtn).performClick();
      idle(500);
      assertTrue(prefs.isAnalyticsEnabled());

      // What the splash does when only the terms are not yet answered: the walkthrough again.
      prefs.setTermsConsentPending(true);
      // The second run passes true. A single Next on the terms page then finishes the screen, and
      // the earlier analytics consent stays as it was.
      PrivacyWalkthroughActivity.Companion.start(from, true, WalkthroughPage.TERMS_OF_USE.name());
      PrivacyWalkthroughActivity again = open(Shadows.shadowOf(from).getNextStartedActivity());
      again.findViewById(R.id.nextBtn).performClick();
      idle(500);
      assertTrue(again.isFinishing());
      assertTrue(prefs.isAnalyticsEnabled());
   }

   @Test
   public void backLeavesTheWalkthrough() throws Exception {
      PrivacyWalkthroughActivity walk = startWalkthrough();
      walk.getOnBackPressedDispatcher().onBackPressed();
      assertTrue(walk.isFinishing());
      // Back finishes the walkthrough without starting any screen.
      assertNull(nextFrom(walk));
   }

   @Test
   public void printerTypeChoiceIsStoredAndOpensItsGuidance() throws Exception {
      PrinterTypeSelectionActivity.Navigator.start(from, false);
      PrinterTypeSelectionActivity choice = open(Shadows.shadowOf(from).getNextStartedActivity());
      // OK stays disabled until a printer type is picked.
      assertFalse(choice.findViewById(R.id.btnOk).isEnabled());
      choice.findViewById(R.id.imgMiniLink2).performClick();
      choice.findViewById(R.id.btnOk).performClick();

      assertEquals(PrinterType.WELDEVIK_MINI_LINK2, prefs.getPrinterType());
      Intent guidance = nextFrom(choice);
      assertEquals(PrinterGuidanceActivity.class.getName(), guidance.getComponent().getClassName());
      // The guidance intent carries the type as its integer value, with -1 meaning the extra is
      // absent.
      assertEquals(PrinterType.WELDEVIK_MINI_LINK2.getValue(), guidance.getIntExtra("printerType", -1));
   }

   @Test
   public void printerTypeInSettingsModeStoresTheChangeAndReturns() throws Exception {
      prefs.setPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
      PrinterTypeSelectionActivity.Navigator.start(from, true);
      PrinterTypeSelectionActivity choice = open(Shadows.shadowOf(from).getNextStartedActivity());
      // In settings mode the stored type is preselected.
      assertTrue(choice.findViewById(R.id.imgMiniLink2).isSelected());
      choice.findViewById(R.id.imgMiniLink).performClick();
      // Settings mode confirms with btnSettingsOk instead of btnOk.
      choice.findViewById(R.id.btnSettingsOk).performClick();

      assertEquals(PrinterType.WELDEVIK_MINI_LINK, prefs.getPrinterType());
      assertEquals(Activity.RESULT_OK, Shadows.shadowOf(choice).getResultCode());
      assertTrue(choice.isFinishing());
      // It returns RESULT_OK to its caller and starts no screen.
      assertNull(nextFrom(choice));
   }

   @Test
   public void printerGuidanceSkipGoesHome() throws Exception {
      PrinterGuidanceActivity.launcher.launch(from, PrinterType.WELDEVIK_MINI_LINK2);
      PrinterGuidanceActivity guidance = open(Shadows.shadowOf(from).getNextStartedActivity());
      guidance.findViewById(R.id.btnSkip).performClick();
      assertTrue(guidance.isFinishing());
      assertEquals(MainActivity.class.getName(), nextFrom(guidance).getComponent().getClassName());
   }

   @Test
   public void printerGuidanceConnectOpensBluetoothScreenThenHome() throws Exception {
      grantPermissions();
      PrinterGuidanceActivity.launcher.launch(from, PrinterType.WELDEVIK_MINI_LINK);
      PrinterGuidanceActivity guidance = open(Shadows.shadowOf(from).getNextStartedActivity());
      // Lets the guidance screen's delayed start-up run before Next is clicked.
      idle(1500);
      guidance.findViewById(R.id.btnNext).performClick();
      // The Bluetooth screen is started for a result, so it is read from the for-result queue.
      ShadowActivity.IntentForResult bt = Shadows.shadowOf(guidance).getNextStartedActivityForResult();
      assertEquals(BtConnectionActivity.class.getName(), bt.intent.getComponent().getClassName());

      // Even a cancelled result finishes guidance and goes home.
      Shadows.shadowOf(guidance).receiveResult(bt.intent, Activity.RESULT_CANCELED, null);
      assertTrue(guidance.isFinishing());
      assertEquals(MainActivity.class.getName(), nextFrom(guidance).getComponent().getClassName());
   }

   @Test
   public void secondStartGoesStraightToHome() throws Exception {
      // What a first run leaves: walkthrough answered, printer type chosen, permissions granted.
      prefs.setFirstLaunch(false);
      // Both versions are set to 1, and privacy agreement to true.
      prefs.setTermsOfUseVersion(1);
      prefs.setPrivacyPolicyVersion(1);
      prefs.setPrivacyAgreement(true);
      prefs.setPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
      grantPermissions();

      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
      // Five seconds of looper time covers the splash's delays before it routes.
      idle(5000);
      assertEquals(MainActivity.class.getName(), nextFrom(splash).getComponent().getClassName());
   }

   @Test
   public void pushNotificationWithARedirectOpensHomeOnce() throws Exception {
      prefs.setFirstLaunch(false);
      prefs.setTermsOfUseVersion(1);
      prefs.setPrivacyPolicyVersion(1);
      prefs.setPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
      grantPermissions();

      Intent push = new Intent(app, SplashActivity.class)
            .putExtra("intentParameterFromPushNotification", true)
            .putExtra("pushNotificationRedirectUrl", "https://example.com/news");
      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
      idle(5000);
      assertEquals(MainActivity.class.getName(), nextFrom(splash).getComponent().getClassName());
      // A second read finds nothing, so the push led to exactly one start of home.
      assertNull(nextFrom(splash));
   }

   @Test
   public void homeShowsNoPrinterAndOpensItsScreens() throws Exception {
      prefs.setPrinterType(PrinterType.WELDEVIK_MINI_LINK);
      MainActivity.start(from);
      MainActivity home = open(Shadows.shadowOf(from).getNextStartedActivity());
      idle(1000);
      // With no printer connected, home shows the placeholder device name.
      assertEquals(app.getString(R.string.device_name_placeholder), ((TextView) home.findViewById(R.id.deviceName)).getText().toString());

      home.findViewById(R.id.btnPrintHistory).performClick();
      assertEquals("com.elsadex.instaxbod.ui.printhistory.PrintHistoryGuidanceActivity", nextFrom(home).getComponent().getClassName());
      // Runs posted work between the two clicks so the second click is handled.
      idle(1000);
      home.findViewById(R.id.btnAppSettings).performClick();
      assertEquals("com.elsadex.instaxbod.ui.settings.SettingsActivity", nextFrom(home).getComponent().getClassName());
   }

   @Test
   public void oldTermsScreenStoresAcceptanceAndOpensTheOldGuidance() throws Exception {
      TermsAndConditionActivity.companion.launch(from);
      TermsAndConditionActivity terms = open(Shadows.shadowOf(from).getNextStartedActivity());
      View understood = terms.findViewById(R.id.btnUnderstood);
      assertFalse(understood.isEnabled());
      terms.findViewById(R.id.txtAgree).performClick();
      assertTrue(understood.isEnabled());
      understood.performClick();
      // Accepting stores terms consent state 1.
      assertEquals(1, prefs.getTermsConsentState());
      assertTrue(terms.isFinishing());

      // Its guidance: proceed waits for the last page, then stores the walkthrough as seen and closes.
      GuidanceActivity guidance = open(nextFrom(terms));
      idle(1500);
      ViewPager pager = guidance.findViewById(R.id.guidanceViewPager);
      View proceed = guidance.findViewById(R.id.btnUnderstood);
      assertFalse(proceed.isEnabled());
      // Jumps straight to the last page, which is what enables proceed.
      pager.setCurrentItem(pager.getAdapter().getCount() - 1);
      idle(500);
      assertTrue(proceed.isEnabled());
      proceed.performClick();
      assertTrue(guidance.isFinishing());
   }

   @Test
   public void setPasswordNeedsFourCharactersAndStoresIt() throws Exception {
      SetPasswordActivity.Navigator.start(from);
      SetPasswordActivity screen = open(Shadows.shadowOf(from).getNextStartedActivity());
      EditText input = screen.findViewById(R.id.inputTxtPassword);
      Button confirm = screen.findViewById(R.id.btnSetPassword);
      input.setText("123");
      // Three characters keep confirm disabled, and four enable it.
      assertFalse(confirm.isEnabled());
      input.setText("1234");
      assertTrue(confirm.isEnabled());
      confirm.performClick();
      // The password is stored exactly as typed.
      assertEquals("1234", prefs.getPassword());
      assertTrue(screen.isFinishing());
   }
}
