/*
 * Runs SettingsActivity under Robolectric against a StandInPrinter bonded through
 * StandInPrinterInRange, and checks that each settings job reaches the printer or the stored
 * preferences and shows up again on screen. Most printer tests follow one order: settings() opens
 * the screen, connect() stores the remembered printer and starts auto-connect, and then the test
 * clicks a settings button. The printer link runs on its own threads, so waitFor polls a condition
 * while it advances the main looper. The app and printer singletons are shared between tests:
 * noPrinterYet resets them, and closeScreens tears down every recorded screen. The last test
 * checks HexParser, on which the firmware job depends.
 */
package com.elsadex.instaxbod.ui.settings;

import jp.co.elsadex.imagepickerlibrary.v2.PickerTest;
import static com.elsadex.instaxbod.ui.EditScreenTest.texts;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.startupscreens.PrinterTypeSelectionActivity;
import com.elsadex.instaxminiLink.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bluetooth.device.BasePrinter;
import app.bluetooth.device.WeldevikPrinter;
import app.image.DateFormatter;
import app.image.WeldevikAccessService;
import hex.HexParser;
import kotlin.Pair;
import printer.PrinterType;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings jobs, from the settings screen as home opens it, with the stand-in printer
 * connected the way the app reconnects to its remembered printer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * Holds every controller a test builds so that closeScreens can take each one down. A test that
    * builds a screen without settings() must add that screen here itself, as the terms and
    * printer-type tests do.
    */
   private final List<ActivityController<?>> opened = new ArrayList<>();

   /** The printer singletons outlive a test: each test starts with no printer connected. */
   @Before
   public void noPrinterYet() {
      // The power-off flag starts false and the model starts null, so the wait in connect() cannot
      // pass on values left by an earlier test and passes only once this test's link sets them
      // again.
      WeldevikAccessService.Companion.getInstance().onDisconnected();
      WeldevikApplication.Companion.setPowerOffEnabled(false);
      WeldevikApplication.Companion.setBluetoothManager(null);
      BasePrinter.setCurrentModel(WeldevikPrinter.getInstance(), null);
   }

   @After
   public void closeScreens() throws InterruptedException {
      // Pause, stop, destroy is the Android lifecycle order for a resumed activity, and setup()
      // leaves every recorded controller in the resumed state.
      for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
      // The link and its chain end with the test, so nothing of them reaches the next test's link.
      StandInPrinterInRange.disconnect();
   }

   private static void idle(long millis) {
      // idleFor moves the paused main looper's clock forward and runs every task that falls due in
      // that window, including delayed posts.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /** Runs the main looper while the printer link works on its own threads. */
   private static void waitFor(BooleanSupplier done) throws InterruptedException {
      // Runs at most 600 rounds of 100 ms looper time plus 50 ms real sleep. That is 60 s of
      // looper time and about 30 s of wall time. The sleep lets the link threads make progress,
      // and the idle delivers what they post to the main thread.
      for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
         idle(100);
         Thread.sleep(50);
      }
      // Checks once more after the loop, so a timeout fails the test here and not at some later
      // step.
      assertTrue(done.getAsBoolean());
   }

   /** Connects with the app in front, as the app reconnects to its remembered printer. */
   private StandInPrinter connect(String fwRevision) throws Exception {
      StandInPrinter printer = StandInPrinterInRange.bond(app);
      // The revision is set before auto-connect so that the model the app reads reports it.
      printer.setFwRevision(fwRevision);
      WeldevikApplication.Companion.getPreferences().setPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
      // The remembered device is the printer's own name and address, which is what
      // startAutoConnect connects back to.
      WeldevikApplication.Companion.getPreferences().setLastDevice(new Pair<>(StandInPrinter.NAME, StandInPrinter.ADDRESS));
      WeldevikAccessService.Companion.getInstance().startAutoConnect();
      // Requires the model's revision to equal the one passed in. With "00.99" the wait therefore
      // ends only when the app has read that value.
      waitFor(() -> WeldevikApplication.Companion.isPowerOffEnabled() && WeldevikPrinter.getInstance().getModel() != null
            && fwRevision.equals(WeldevikPrinter.getInstance().getModel().getFwRevision()));
      // The rest of the link's start-up requests.
      for (int i = 0; i < 30; i++) {
         // There is no flag to wait on here, so 30 fixed rounds (3 s of looper time) let the
         // remaining start-up requests finish.
         idle(100);
         Thread.sleep(50);
      }
      return printer;
   }

   private SettingsActivity settings() {
      // setup() takes the screen to resumed. The idle(1100) then runs the screen's delayed
      // start-up posts before any click.
      ActivityController<SettingsActivity> controller =
            Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
      opened.add(controller);
      idle(1100);
      return controller.get();
   }

   private static Dialog shownDialog() {
      // getLatestDialog returns the most recently shown dialog. The isShowing check makes a
      // dismissed earlier dialog fail here.
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertNotNull(dialog);
      assertTrue(dialog.isShowing());
      return dialog;
   }

   private static RadioButton radio(Dialog dialog, int id) {
      // Searches inside radio_grp only, so the ids resolve to this dialog's buttons.
      return ((RadioGroup) dialog.findViewById(R.id.radio_grp)).findViewById(id);
   }


   @Test
   public void autoPowerOffIsWrittenToThePrinterAndReadBack() throws Exception {
      // The screen is opened before connecting, so it is in front while the link comes up.
      SettingsActivity settings = settings();
      StandInPrinter printer = connect(StandInPrinter.FW_REVISION);
      settings.findViewById(R.id.btnAutoPowerOffSettings).performClick();
      waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
      Dialog dialog = shownDialog();
      // On first open the dialog has radio_btn_1 checked, as read from the newly connected
      // printer.
      assertTrue(radio(dialog, R.id.radio_btn_1).isChecked());
      radio(dialog, R.id.radio_btn_2).setChecked(true);
      // After Done, 40 fixed rounds (4 s of looper time) let the write go out before the state is
      // checked.
      dialog.findViewById(R.id.settings_desc_done_btn).performClick();
      for (int i = 0; i < 40; i++) {
         idle(100);
         Thread.sleep(50);
      }
      // After choosing radio_btn_2, the first byte of the printer's default sleep becomes 0 and
      // the app no longer reports a connection.
      waitFor(() -> printer.getDefaultSleep()[0] == 0 && !WeldevikApplication.Companion.isConnected());

      settings.findViewById(R.id.btnAutoPowerOffSettings).performClick();
      // The new dialog must be a different object from the first, so the check cannot pass on the
      // old one.
      waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
      assertTrue(radio(shownDialog(), R.id.radio_btn_2).isChecked());
   }

   @Test
   public void powerOnLightPatternGoesToThePrinter() throws Exception {
      SettingsActivity settings = settings();
      StandInPrinter printer = connect(StandInPrinter.FW_REVISION);
      settings.findViewById(R.id.btnPowerOnLightSettings).performClick();
      waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
      Dialog dialog = shownDialog();
      RadioGroup options = dialog.findViewById(R.id.radioGroupOptionsList);
      // The options list has four entries, and LedPattern.WARM's index selects its button by
      // position.
      assertEquals(4, options.getChildCount());
      ((RadioButton) options.getChildAt(SettingsActivity.LedPattern.WARM.getIndex())).setChecked(true);
      dialog.findViewById(R.id.btnOk).performClick();
      // Pattern switch, the pattern in the time field, no repeat, no colours.
      waitFor(() -> printer.getLedPattern() != null);
      // The whole byte record is compared, so any extra or missing field fails.
      assertArrayEquals(new byte[]{3, 0, 0, 0, 1, 0, 0}, printer.getLedPattern());
   }

   @Test
   public void dateFormatIsStoredAndShownAgainAfterARestart() throws Exception {
      // No connect here: the date order lives only in preferences.
      SettingsActivity settings = settings();
      settings.findViewById(R.id.btnDateSettings).performClick();
      Dialog dialog = shownDialog();
      radio(dialog, R.id.radio_btn_2).setChecked(true);
      dialog.findViewById(R.id.settings_desc_done_btn).performClick();
      // Done stores the order immediately, without running the looper, and radio_btn_2 maps to
      // DMY.
      assertEquals(DateFormatter.DateOrder.DMY, WeldevikApplication.Companion.getPreferences().getDateOrder());

      // The stored order survives the app: a fresh preferences object reads it back.
      assertEquals(DateFormatter.DateOrder.DMY, new app.image.AppPreferences(app).getDateOrder());
      // A second settings() screen stands for the restart. Its dialog must show the stored choice.
      settings().findViewById(R.id.btnDateSettings).performClick();
      assertTrue(radio(shownDialog(), R.id.radio_btn_2).isChecked());
   }

   @Test
   public void firmwareUpdatesAnOlderPrinterWithProgress() throws Exception {
      SettingsActivity settings = settings();
      // "00.99" is older than StandInPrinter.FW_REVISION, so the update path starts instead of an
      // up-to-date message.
      StandInPrinter printer = connect("00.99");
      settings.findViewById(R.id.btnFirmwareUpdate).performClick();
      // texts collects the view texts, and a "%" among them identifies the progress dialog.
      waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("%"));
      Dialog progress = ShadowDialog.getLatestDialog();
      // The printer took the file and reported its install time and program number.
      waitFor(() -> StandInPrinter.FW_REVISION.equals(printer.getFwRevision()));
      waitFor(() -> WeldevikApplication.Companion.getPreferences().getFirmwareUpdateProgress() == StandInPrinter.UPGRADE_PROGRAM);
      // Idles the printer's install time plus 500 ms, so the progress reaches 100% and the dialog
      // closes.
      idle(StandInPrinter.UPGRADE_SECONDS * 1000 + 500);
      assertTrue(texts(progress.getWindow().getDecorView()).contains("100%"));
      assertTrue(!progress.isShowing());
      // The printer restarts with the new firmware; the app reads it again and reports the update done.
      waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.firmware_completed)
            .equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
      assertEquals(StandInPrinter.FW_REVISION, WeldevikPrinter.getInstance().getModel().getFwRevision());
      // Once the update completes, the stored progress goes back to -1.
      assertEquals(-1, WeldevikApplication.Companion.getPreferences().getFirmwareUpdateProgress());
   }

   @Test
   public void noUpdateIsOfferedWhenThePrinterIsCurrent() throws Exception {
      SettingsActivity settings = settings();
      connect(StandInPrinter.FW_REVISION);
      settings.findViewById(R.id.btnFirmwareUpdate).performClick();
      waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(app.getString(R.string.firmware_up_to_date), Shadows.shadowOf(dialog).getMessage().toString());
   }

   @Test
   public void aNewerPrinterAsksForAnAppUpdate() throws Exception {
      SettingsActivity settings = settings();
      connect("01.04");
      settings.findViewById(R.id.btnFirmwareUpdate).performClick();
      waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // The message is the app_update_required string followed directly by the printer's revision.
      assertEquals(app.getString(R.string.app_update_required) + "01.04", Shadows.shadowOf(dialog).getMessage().toString());
   }

   @Test
   public void termsOfUseShowTheirAsset() {
      SettingsActivity settings = settings();
      settings.findViewById(R.id.btnTermsOfUse).performClick();
      // getNextStartedActivity removes the intent it returns, so each start can be read only once.
      Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
      assertEquals(SettingsTermsOfUseActivity.class.getName(), next.getComponent().getClassName());
      ActivityController<SettingsTermsOfUseActivity> terms = Robolectric.buildActivity(SettingsTermsOfUseActivity.class, next).setup();
      opened.add(terms);
      idle(500);
      WebView web = terms.get().findViewById(R.id.webView);
      // The file name comes from a string resource joined to the terms_of_use asset folder.
      assertEquals("file:///android_asset/fg_terms/terms_of_use/" + app.getString(R.string.terms_of_use_html),
            Shadows.shadowOf(web).getLastLoadedUrl());
   }

   @Test
   public void printerTypeIsChangedFromSettings() {
      // Storing MINI_LINK2 first makes the change to MINI_LINK observable.
      WeldevikApplication.Companion.getPreferences().setPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
      SettingsActivity settings = settings();
      settings.findViewById(R.id.btnPrinterTypeSelection).performClick();
      Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
      assertEquals(PrinterTypeSelectionActivity.class.getName(), next.getComponent().getClassName());
      // This extra puts the selection screen into its settings mode.
      assertTrue(next.getBooleanExtra("isFromSettingsScreen", false));
      ActivityController<PrinterTypeSelectionActivity> selection = Robolectric.buildActivity(PrinterTypeSelectionActivity.class, next).setup();
      opened.add(selection);
      idle(1100);
      selection.get().findViewById(R.id.imgMiniLink).performClick();
      // The confirm control is found by its visible text "OK".
      clickText(selection.get().getWindow().getDecorView(), "OK");
      assertEquals(PrinterType.WELDEVIK_MINI_LINK, WeldevikApplication.Companion.getPreferences().getPrinterType());
      assertTrue(selection.get().isFinishing());
   }

   private static void clickText(View root, String text) {
      // assertNotNull is given the text as its message, so a failure names the text that was
      // missing.
      View view = PickerTest.find(root, text);
      assertNotNull(text, view);
      view.performClick();
   }


   // The rules the firmware job rests on.

   @Test
   public void hexRecordsAreReadWithTheirAddressAndChecked() {
      HexParser parser = new HexParser();
      byte[] buffer = new byte[256];
      // Entry is an inner class, so each entry is built from its parser. All entries share one
      // buffer.
      HexParser.Entry extended = parser.new Entry();
      extended.data = ":020000040001F9".getBytes();
      extended.buffer = buffer;
      // The extended-address record returns -2 and not a byte count.
      assertEquals(-2, parser.parse(extended));
      HexParser.Entry data = parser.new Entry();
      data.data = ":0400100001020304E2".getBytes();
      data.buffer = buffer;
      assertEquals(4, parser.parse(data));
      // The data record's offset combines its own address with the one from the extended record.
      // Together they give 0x10010L.
      assertEquals(0x10010L, data.offset);
      assertArrayEquals(new byte[]{1, 2, 3, 4}, java.util.Arrays.copyOf(buffer, 4));
      // A wrong checksum and a line that is not a record are refused.
      HexParser.Entry bad = parser.new Entry();
      bad.data = ":0400100001020304E3".getBytes();
      bad.buffer = buffer;
      // This differs from the good record only in its last byte.
      assertEquals(-4, parser.parse(bad));
      bad.data = "0400100001020304E2".getBytes();
      // This is the good record without its leading colon.
      assertEquals(-3, parser.parse(bad));
   }
}
