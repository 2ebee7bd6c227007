/*
 * Drives the print camera through its screens under Robolectric: home, the guidance intro, the
 * camera itself and, for one job, the editor and a connected printer. Helpers open each screen
 * with its activity controller and record the controller, so that every screen is torn down after
 * each test. Time moves only when a test idles the main looper, so each screen is run past the
 * delay before it accepts taps or its shutter is enabled. Printer input reaches the camera either
 * as axis readings fed to the application's acceleration service or as events posted on
 * DeviceEventBus. A test checks a shot by the JPEG file it leaves in the media temp directory.
 */
package com.elsadex.instaxbod.ui.instaxcamera;

import app.combination.CollageTest;
import static com.elsadex.instaxbod.ui.EditScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxminiLink.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.time.Duration;

import app.bluetooth.device.BluetoothConnection;
import app.bluetooth.device.DeviceConnector;
import app.bluetooth.device.ErrorCode;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.ResultCode;
import app.bluetooth.device.PrinterModel;
import app.bluetooth.device.ScanListener;
import app.bluetooth.device.WeldevikPrinter;
import app.image.MediaSaver;
import app.image.ZoomCommand;
import app.response.SensorReadingResponse;
import events.DeviceEventBus;
import events.ZoomEvent;
import weldevik.enums.ErrorDetail;
import weldevik.enums.ServiceId;
import weldevik.message.ResponsePacket;
import weldevik.model.CounterSet;
import weldevik.model.PowerInfo;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;

/**
 * The print camera's jobs from home: open it, shoot with the on-screen shutter and with the
 * printer's button, timer, flash, facing, zoom, and the dialogs when the phone has no camera or
 * the camera permission is refused. The phone's camera is StandInCameraLens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
   private Application app;
   /**
    * Every controller opened in a test, kept so teardown can close each one.
    */
   private final List<ActivityController<?>> opened = new ArrayList<>();

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      // Each test starts on a phone that reports a camera; the no-camera test turns this back off.
      Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
   }

   /** The bus outlives a test: screens left resumed would still answer its events. */
   @After
   public void closeScreens() {
      // Pause, stop and destroy follow the lifecycle in order from the resumed state that setup()
      // leaves.
      for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
   }

   private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
      // setup() takes the activity through create, start and resume, so its views exist and its
      // listeners are registered on return.
      ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
      opened.add(controller);
      return controller.get();
   }

   private void grantCamera() {
      // The media read permissions are granted with the camera permission; the refused-permission
      // test grants none of them.
      Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
   }

   private static void idle(long millis) {
      // Moves the main looper's clock forward and runs every task that falls due within that time.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /** Home, run past its first second (taps sooner than a second after start are ignored). */
   private MainActivity home() {
      MainActivity home = open(MainActivity.class, null);
      idle(1100);
      return home;
   }

   /** The camera's intro, run past its first second. */
   private WeldevikCameraGuidanceActivity intro() {
      WeldevikCameraGuidanceActivity intro = open(WeldevikCameraGuidanceActivity.class, new Intent(app, WeldevikCameraGuidanceActivity.class));
      idle(1100);
      return intro;
   }

   /** The camera screen as its intro starts it, run until its shutter is enabled. */
   private CameraActivity openCamera() {
      grantCamera();
      WeldevikCameraGuidanceActivity intro = intro();
      intro.findViewById(R.id.btnOkWeldevikCameraGuidance).performClick();
      // The camera is built from the intent the intro fired, so it gets the same extras as on a
      // device.
      CameraActivity camera = open(CameraActivity.class, Shadows.shadowOf(intro).getNextStartedActivity());
      // Two seconds is past the point where the shutter is enabled; the not-ready test idles only
      // 600 ms.
      idle(2000);
      return camera;
   }

   private static File shot() {
      // Tests delete this file first, so its existence afterwards proves a new shot was saved.
      return new File(MediaSaver.INSTANCE.getTempDirectory(RuntimeEnvironment.getApplication()), "instaxcamera.jpg");
   }

   /** One axis reading from the printer: roll x, pitch y, z and the flag byte. */
   private static PowerInfo reading(int x, int y, int z, int flag) {
      // Pitch comes first, then roll, then z, each as two bytes with the high byte first, then the
      // flag; for example y = -1000 (0xFC18) gives 0xFC then 0x18.
      byte[] payload = {(byte) (y >> 8), (byte) y, (byte) (x >> 8), (byte) x, (byte) (z >> 8), (byte) z, (byte) flag};
      PowerInfo info = new PowerInfo();
      info.updateFromResponse(new SensorReadingResponse(ResponsePacket.build(ServiceId.XYZ_AXIS_INFO, ErrorDetail.OK, payload)));
      return info;
   }

   private static int zoom(CameraActivity activity) {
      // Reads the activity's private field named "camera" by reflection, so renaming that field
      // breaks every zoom assertion.
      Camera opened = ReflectionHelpers.getField(activity, "camera");
      return opened.getParameters().getZoom();
   }

   // --- jobs ---

   @Test
   public void homeOpensTheCameraThroughItsGuidance() {
      grantCamera();
      MainActivity home = home();
      home.findViewById(R.id.btnCamera).performClick();
      Intent guidance = Shadows.shadowOf(home).getNextStartedActivity();
      // The home button leads to the guidance screen, not straight to the camera.
      assertEquals(WeldevikCameraGuidanceActivity.class.getName(), guidance.getComponent().getClassName());

      WeldevikCameraGuidanceActivity intro = open(WeldevikCameraGuidanceActivity.class, guidance);
      idle(1100);
      intro.findViewById(R.id.btnOkWeldevikCameraGuidance).performClick();
      Intent camera = Shadows.shadowOf(intro).getNextStartedActivity();
      assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
      // Pressing OK also records that the guidance was shown and closes the intro.
      assertTrue(WeldevikApplication.Companion.getPreferences().isCameraGuidanceShown());
      assertTrue(intro.isFinishing());
   }

   @Test
   public void homeWithoutCameraShowsTheCameraMissingDialog() {
      // Overrides setUp's feature flag before home opens, so the button finds no camera.
      Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
      MainActivity home = home();
      home.findViewById(R.id.btnCamera).performClick();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(dialog.isShowing());
      assertEquals(app.getString(R.string.camera_hardware_missing_dialog_content),
            Shadows.shadowOf(dialog).getMessage().toString());
      // Only the dialog appears; no screen is started.
      assertNull(Shadows.shadowOf(home).getNextStartedActivity());
   }

   @Test
   public void refusedCameraPermissionShowsTheSettingsDialogInsteadOfTheCamera() {
      // No permission is granted here, so the OK press cannot reach the camera.
      WeldevikCameraGuidanceActivity intro = intro();
      intro.findViewById(R.id.btnOkWeldevikCameraGuidance).performClick();
      idle(500);
      assertNull(Shadows.shadowOf(intro).getNextStartedActivity());
      android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      // The dialog text is searched through its whole view tree, as the dialog has no plain
      // message to read.
      assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.guidance_permission_android_twelve_and_above)));
   }


   @Test
   public void onScreenShutterTakesThePictureAndItPrintsFromTheEditor() throws Exception {
      // Deleted first, so the decode below can only succeed on a file this shot wrote.
      shot().delete();
      // The printer is bonded and connected before the camera opens, so the editor can print
      // straight away.
      StandInPrinter printer = connectPrinter();
      CameraActivity camera = openCamera();
      camera.findViewById(R.id.btnCamera).performClick();
      idle(500);
      assertNotNull(BitmapFactory.decodeFile(shot().getPath()));
      // The capture overlay is hidden again once the shot is saved.
      assertEquals(View.GONE, camera.findViewById(R.id.captureOverlay).getVisibility());

      // The picture goes to the editor, whose print button sends it to the printer.
      Intent edit = Shadows.shadowOf(camera).getNextStartedActivity();
      assertEquals(EditScreenActivity.class.getName(), edit.getComponent().getClassName());
      assertEquals(Uri.fromFile(shot()).toString(), edit.getStringExtra("uri"));
      EditScreenActivity editor = open(EditScreenActivity.class, edit);
      idle(1000);
      // Print is pressed only once the crop view holds the loaded bitmap.
      CollageTest.waitFor(() -> ((com.yalantis.ucrop.view.UCropView) editor.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null);
      editor.findViewById(R.id.btnEditPrint).performClick();
      // Polls up to 100 times, sleeping 100 ms of real time and idling 500 ms each time, until the
      // printer has counted a print.
      for (int i = 0; i < 100 && printer.getPrintCount() == 0; i++) {
         Thread.sleep(100);
         idle(500);
      }
      byte[] image = printer.getLastImage();
      assertNotNull(image);
      Bitmap received = BitmapFactory.decodeByteArray(image, 0, image.length);
      // A portrait print (3:4) of the rear camera's landscape shot, turned as the preview was.
      assertEquals(received.getWidth() * 4, received.getHeight() * 3);
      // The middle of the shot is the stand-in lens's sky.
      int centre = received.getPixel(received.getWidth() / 2, received.getHeight() / 2);
      // The lens's ground starts at two thirds of the height and its sun sits at a quarter of the
      // height, so the centre falls on the sky colour (120, 180, 235).
      assertTrue(Color.blue(centre) > 180 && Color.red(centre) < 170);
   }

   private StandInPrinter connectPrinter() throws Exception {
      // Returns the printer that records every image it is sent; the connect call then links it to
      // the app.
      StandInPrinter printer = StandInPrinterInRange.bond(app);
      StandInPrinterInRange.connect(app);
      return printer;
   }

   @Test
   public void printerButtonTakesThePicture() {
      shot().delete();
      openCamera();
      // The printer's shutter: an axis reading with its flag set, held level (no zoom).
      WeldevikApplication.accelerationService.onAxisChanged(reading(0, -1000, -10, 1));
      idle(500);
      assertNotNull(BitmapFactory.decodeFile(shot().getPath()));
   }

   @Test
   public void timerButtonCyclesAndIsRemembered() {
      CameraActivity camera = openCamera();
      View timer = camera.findViewById(R.id.btnTimer);
      timer.performClick();
      // The setting cycles 0, 1, 2 and back to 0, one step per press.
      assertEquals(1, WeldevikApplication.preferences.getTimerSetting());
      timer.performClick();
      assertEquals(2, WeldevikApplication.preferences.getTimerSetting());
      timer.performClick();
      assertEquals(0, WeldevikApplication.preferences.getTimerSetting());
   }

   @Test
   public void flashButtonCyclesAutoOnOff() {
      CameraActivity camera = openCamera();
      View flash = camera.findViewById(R.id.btnCFlash);
      flash.performClick();
      // The mode cycles on, off, auto from its starting value of auto.
      assertEquals("on", WeldevikApplication.preferences.getFlashMode());
      flash.performClick();
      assertEquals("off", WeldevikApplication.preferences.getFlashMode());
      flash.performClick();
      assertEquals("auto", WeldevikApplication.preferences.getFlashMode());
   }

   @Test
   public void switchButtonOpensTheFrontCamera() {
      CameraActivity camera = openCamera();
      // The rear camera, id 0, is the one opened first.
      assertEquals(0, ShadowCamera.getLastOpenedCameraId());
      camera.findViewById(R.id.btnCamSwitch).performClick();
      assertEquals(1, ShadowCamera.getLastOpenedCameraId());
      assertTrue(WeldevikApplication.preferences.isFrontCamera());
   }

   @Test
   public void tiltingThePrinterZooms() {
      CameraActivity camera = openCamera();
      // Tipped about 76 degrees: zoom in by the zoom_in_2 speed (2), twice.
      WeldevikApplication.accelerationService.onAxisChanged(reading(100, -200, 800, 0));
      idle(100);
      WeldevikApplication.accelerationService.onAxisChanged(reading(100, -200, 800, 0));
      idle(100);
      // Two readings, each zooming in by 2, take the zoom from 0 to 4.
      assertEquals(4, zoom(camera));
      // Tipped about 45 degrees the other way: zoom out by the zoom_out_1 speed (1).
      WeldevikApplication.accelerationService.onAxisChanged(reading(100, -500, -500, 0));
      idle(100);
      // One step out by 1 leaves 3.
      assertEquals(3, zoom(camera));
   }

   // --- rules ---

   @Test
   public void shutterIsIgnoredUntilTheCameraIsReady() {
      shot().delete();
      grantCamera();
      WeldevikCameraGuidanceActivity intro = intro();
      intro.findViewById(R.id.btnOkWeldevikCameraGuidance).performClick();
      CameraActivity camera = open(CameraActivity.class, Shadows.shadowOf(intro).getNextStartedActivity());
      // Idles 600 ms, short of the 2000 ms openCamera waits, so the shutter is not yet enabled.
      idle(600);
      camera.findViewById(R.id.btnCamera).performClick();
      // Neither the on-screen shutter nor a capture event from the bus may produce a shot.
      DeviceEventBus.INSTANCE.post(new events.CaptureEvent());
      idle(100);
      assertFalse(shot().exists());
   }

   @Test
   public void aTimerShotIsTakenOnceItsCountdownEnds() {
      shot().delete();
      // Timer setting 1 is the first step of the cycle after 0.
      WeldevikApplication.preferences.setTimerSetting(1);
      CameraActivity camera = openCamera();
      camera.findViewById(R.id.btnCamera).performClick();
      // The overlay shows as soon as the timer shot begins.
      assertEquals(View.VISIBLE, camera.findViewById(R.id.captureOverlay).getVisibility());
      // A second press during the countdown starts no second shot.
      DeviceEventBus.INSTANCE.post(new events.CaptureEvent());
      // The countdown shows and no photo is taken while it plays.
      countdown(5);
      assertEquals(View.VISIBLE, camera.findViewById(R.id.timerAnimation).getVisibility());
      assertFalse(shot().exists());
      // The shot follows the countdown's end.
      countdown(150);
      assertTrue(shot().exists());
      assertEquals(View.GONE, camera.findViewById(R.id.timerAnimation).getVisibility());
   }

   /** Runs the countdown in steps of 100 ms (its end is polled in real time) until the shot. */
   private static void countdown(int steps) {
      for (int i = 0; i < steps && !shot().exists(); i++) {
         // An interrupted sleep fails the test rather than being swallowed.
         try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
         idle(100);
      }
   }

   @Test
   public void zoomStepBeyondTheLensRangeIsDropped() {
      CameraActivity camera = openCamera();
      // Fifteen steps of 2 reach 30, which is MAX_ZOOM.
      for (int i = 0; i < 15; i++) {
         DeviceEventBus.INSTANCE.post(new ZoomEvent(ZoomCommand.ZOOM_IN, 2));
         idle(60);
      }
      assertEquals(StandInCameraLens.MAX_ZOOM, zoom(camera));
      // 30 + 3 would pass the maximum: the step is dropped, not clamped.
      DeviceEventBus.INSTANCE.post(new ZoomEvent(ZoomCommand.ZOOM_IN, 3));
      idle(60);
      DeviceEventBus.INSTANCE.post(new ZoomEvent(ZoomCommand.ZOOM_OUT, 4));
      idle(60);
      // 30 less 4 gives 26, which shows the step of 3 before it changed nothing.
      assertEquals(StandInCameraLens.MAX_ZOOM - 4, zoom(camera));
   }

   @Test
   public void quickZoomEventsAtLowZoomAreThrottled() {
      CameraActivity camera = openCamera();
      DeviceEventBus.INSTANCE.post(new ZoomEvent(ZoomCommand.ZOOM_IN, 1));
      DeviceEventBus.INSTANCE.post(new ZoomEvent(ZoomCommand.ZOOM_IN, 1));
      idle(10);
      // Two steps of 1 posted back to back leave the zoom at 1, so the second was not applied.
      assertEquals(1, zoom(camera));
      DeviceEventBus.INSTANCE.post(new ZoomEvent(ZoomCommand.ZOOM_DEFAULT, 0));
      idle(60);
      // The default command posted 60 ms later also leaves the zoom at 1.
      assertEquals(1, zoom(camera));
   }
}
