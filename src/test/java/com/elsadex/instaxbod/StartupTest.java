/*
 * Checks one first start of the app under Robolectric. The application object must be the app's
 * own class, with its preferences and an open writable database. The splash screen then runs with
 * no active network and must send a first run on to the privacy walkthrough. The test drives the
 * splash by advancing the main looper's clock, accepting the permission guidance dialog and
 * answering the permission request itself, and only then reads the next screen started.
 */
package com.elsadex.instaxbod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elsadex.instaxbod.ui.startupscreens.PrivacyWalkthroughActivity;
import com.elsadex.instaxbod.ui.startupscreens.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
   @Test
   public void applicationStartsWithDatabaseAndSplashRoutesFirstRunToConsent() {
      assertTrue(RuntimeEnvironment.getApplication() instanceof WeldevikApplication);
      assertNotNull(WeldevikApplication.Companion.getPreferences());
      assertTrue(WeldevikApplication.Companion.getDatabaseObject().getOpenHelper().getWritableDatabase().isOpen());

      // This machine has no internet: the app sees no active network.
      Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
      // Three seconds of looper time let the splash's posted and delayed work run, so its guidance
      // dialog exists before it is read.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
      // A first run explains the permissions, then asks for them.
      AlertDialog guidance = ShadowAlertDialog.getLatestAlertDialog();
      guidance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      ShadowActivity.PermissionsRequest request = Shadows.shadowOf(splash).getLastRequestedPermission();
      // A new int array holds only zeros, which is PackageManager.PERMISSION_GRANTED, so every
      // requested permission is answered as allowed.
      splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

      // getNextStartedActivity returns the intent the splash started; its component is read
      // directly, so the walkthrough must be started by an explicit intent.
      Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
      assertEquals(PrivacyWalkthroughActivity.class.getName(), next.getComponent().getClassName());
   }
}
