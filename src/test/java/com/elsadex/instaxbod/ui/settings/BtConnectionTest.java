package com.elsadex.instaxbod.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.EditScreenTest;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxminiLink.R;
import com.yalantis.ucrop.view.UCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.bluetooth.device.ResultCode;
import app.bluetooth.device.TaskCallback;
import app.bluetooth.device.WeldevikPrinter;
import app.image.ErrorMessageFormatter;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;
import weldevik.enums.DensityMode;
import weldevik.enums.ErrorDetail;
import weldevik.enums.PrintMode;
import weldevik.model.ErrorStatus;

/** The printer jobs from home: connect on the Bluetooth screen, the header's status, a print refused, the editor's print. */
@RunWith(RobolectricTestRunner.class)
public class BtConnectionTest {
   private StandInPrinter printer;
   private MainActivity home;

   @Before
   public void homeWithPrinterInRange() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      printer = StandInPrinterInRange.bond(app);
      Shadows.shadowOf(app).grantPermissions("android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
      Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
      // The link state lives in statics; each test starts from a printer not yet connected.
      WeldevikApplication.Companion.setPowerOffEnabled(false);
      WeldevikApplication.Companion.setBluetoothManager(null);
      WeldevikApplication.Companion.setAnalytics(null);
      home = Robolectric.buildActivity(MainActivity.class).setup().get();
      // Taps are taken from one second after the device started (BaseActivity.shouldHandleClick).
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
   }

   /** The user's Disconnect: the link chain stops, so no request stays open for the next test. */
   @After
   public void disconnect() throws Exception {
      StandInPrinterInRange.disconnect();
   }

   /** Header tap, the stand-in's row, Connect; waits for the status the link chain stores; Close. */
   private void connectFromHeader() throws Exception {
      home.findViewById(R.id.btnSettings).performClick();
      Intent started = Shadows.shadowOf(home).getNextStartedActivity();
      assertEquals(BtConnectionActivity.class.getName(), started.getComponent().getClassName());
      BtConnectionActivity screen = Robolectric.buildActivity(BtConnectionActivity.class, started).setup().get();
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      Button connect = findButton(screen.findViewById(R.id.deviceList), "Connect");
      assertNotNull("the stand-in is listed", connect);
      connect.performClick();
      waitFor(() -> WeldevikApplication.Companion.getBluetoothManager() != null);
      assertEquals(StandInPrinter.NAME, ((TextView) screen.findViewById(R.id.connectedDeviceText)).getText().toString());
      screen.findViewById(R.id.btnClose).performClick();
      assertTrue(screen.isFinishing());
      settle();
   }

   /**
    * Lets the link chain run until it waits for its next poll, so a print is not a second request.
    * The chain sends its poll (printer info) from the main looper, 1.5 s after the last axis read,
    * and the axis read from the reader thread as soon as the info's reply is in; it stores home's
    * printer info only after that axis read went out. So once a new printer info is stored, the main
    * looper is left as it is, and no request is open, the link sends nothing until the test runs the
    * main looper again.
    */
   private static void settle() throws InterruptedException {
      ErrorStatus round = WeldevikApplication.Companion.getBluetoothManager();
      for (int i = 0; i < 300 && WeldevikApplication.Companion.getBluetoothManager() == round; i++) {
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         Thread.sleep(20);
      }
      assertTrue("the link stores a new status round", WeldevikApplication.Companion.getBluetoothManager() != round);
      // The axis read's reply comes in real time; the main looper's clock stays, so the next poll stays 1.5 s away.
      for (int i = 0; i < 500 && WeldevikPrinter.getInstance().isBusy(); i++) {
         Thread.sleep(20);
      }
      assertFalse("the link's last request is answered", WeldevikPrinter.getInstance().isBusy());
   }

   @Test
   public void connectingOnTheBluetoothScreenShowsNameBatteryAndFilmOnHome() throws Exception {
      assertEquals("No printer connected", text(R.id.deviceName));
      connectFromHeader();
      assertEquals(StandInPrinter.NAME, text(R.id.deviceName));
      assertEquals("80%", text(R.id.batteryPercent));
      assertEquals("10/10", text(R.id.filmCount));
      assertEquals(StandInPrinter.ADDRESS, WeldevikApplication.Companion.getPreferences().getLastDevice().getSecond());
   }

   @Test
   public void aPrintUsesFilmAndTheNextStatusPollShowsIt() throws Exception {
      connectFromHeader();
      assertEquals(ResultCode.OK, print()[0]);
      assertEquals(9, printer.getFilmCount());
      // The link chain polls the printer's status again after its axis read (1.5 s).
      waitFor(() -> "9/10".equals(text(R.id.filmCount)));
   }

   @Test
   public void withNoFilmHomeShowsItAndThePrintGetsTheNoFilmMessage() throws Exception {
      printer.setFilmCount(0);
      connectFromHeader();
      assertEquals("0/10", text(R.id.filmCount));
      Object[] result = print();
      assertEquals(ResultCode.WELDEVIK_ERROR, result[0]);
      assertEquals(ErrorDetail.CAMERA_NO_PAPER_ERROR, result[1]);
      assertEquals(home.getString(R.string.camera_no_paper_error) + "(" + ErrorDetail.CAMERA_NO_PAPER_ERROR.getCode() + ")",
            ErrorMessageFormatter.INSTANCE.formatError(home, ResultCode.WELDEVIK_ERROR, (ErrorDetail) result[1]));
      assertEquals(0, printer.getPrintCount());
   }

   @Test
   public void aLostLinkReconnectsToTheLastPrinter() throws Exception {
      connectFromHeader();
      // Each name home shows: the link comes back at once, so "no printer" may show only briefly.
      StringBuilder shown = new StringBuilder();
      ((TextView) home.findViewById(R.id.deviceName)).addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
         public void afterTextChanged(Editable text) { }
         public void onTextChanged(CharSequence text, int start, int before, int count) { shown.append(text).append('\n'); }
      });
      StandInPrinter again = StandInPrinterInRange.powerCycle(printer);
      again.setFilmCount(7);
      // The link chain's next request finds the link gone; home shows no printer, then reconnects.
      waitFor(() -> shown.toString().contains("No printer connected\n"));
      waitFor(() -> "7/10".equals(text(R.id.filmCount)));
      assertEquals(StandInPrinter.NAME, text(R.id.deviceName));
   }

   /** The editor's print holds the printer: the link's status polling sends nothing until the print ends, then goes on. */
   @Test
   @GraphicsMode(GraphicsMode.Mode.NATIVE)
   public void theLinkPollsNothingWhileTheEditorPrints() throws Exception {
      connectFromHeader();
      EditScreenActivity editor = EditScreenTest.openEditor(RuntimeEnvironment.getApplication(), 1200, 1600);
      waitFor(() -> ((UCropView) editor.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null);
      settle();
      ErrorStatus round = WeldevikApplication.Companion.getBluetoothManager();

      // What the link has stored, and whether a request is open, as the editor shows "Printed".
      TextView status = editor.findViewById(R.id.txtEditPrintStatus);
      Object[] atPrinted = new Object[2];
      status.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
         public void afterTextChanged(Editable text) { }
         public void onTextChanged(CharSequence text, int start, int before, int count) {
            atPrinted[0] = WeldevikApplication.Companion.getBluetoothManager();
            atPrinted[1] = WeldevikPrinter.getInstance().isBusy();
         }
      });
      // The tap comes as the next poll is due.
      ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
      editor.findViewById(R.id.btnEditPrint).performClick();
      // Each turn runs what is due, then a poll interval passes while the printer answers: a poll
      // that is due runs before the print's next step on the main looper, the last one included.
      for (int i = 0; i < 200 && !"Printed".contentEquals(status.getText()); i++) {
         Shadows.shadowOf(Looper.getMainLooper()).idle();
         ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
         Thread.sleep(20);
      }
      assertEquals("Printed", status.getText().toString());
      assertEquals(1, printer.getPrintCount());
      assertSame("no status poll during the print", round, atPrinted[0]);
      assertEquals("no request open as the print ends", false, atPrinted[1]);
      // The polling goes on: a new status round is stored.
      settle();
   }

   /** Image transfer, then the print start, as the print screens call them; {code, detail}. */
   private Object[] print() throws Exception {
      Object[] result = step(callback -> WeldevikPrinter.getInstance().sendPrintImage(new byte[1500], PrintMode.NONE, DensityMode.NONE, callback));
      return result[0] != ResultCode.OK ? result : step(callback -> WeldevikPrinter.getInstance().requestFilmCount(callback));
   }

   private Object[] step(java.util.function.Consumer<TaskCallback<Object>> request) throws Exception {
      CompletableFuture<Object[]> done = new CompletableFuture<>();
      request.accept(new TaskCallback<Object>() {
         public void onCancelled() { }
         public void onProgressValue(int progress) { }
         public void onStarted(Object task) { }
         public void onCompleted(ResultCode code, ErrorDetail detail) { done.complete(new Object[]{code, detail}); }
      });
      return done.get(10, TimeUnit.SECONDS);
   }

   private String text(int id) {
      return ((TextView) home.findViewById(id)).getText().toString();
   }

   /** Runs the main looper (the link's replies come on the reader thread) until the condition holds. */
   private static void waitFor(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         Thread.sleep(20);
      }
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      assertTrue(condition.getAsBoolean());
   }

   private static Button findButton(View view, String label) {
      if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
         }
      }
      return null;
   }
}
