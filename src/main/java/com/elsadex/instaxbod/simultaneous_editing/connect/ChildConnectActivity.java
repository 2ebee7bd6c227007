/*
 * Runs the child side of a simultaneous-editing session. The device advertises through
 * BlePeripheral and waits, showing a waiting view, then switches to a list of connected contacts
 * whenever isFunctionEqual() holds. Most listener callbacks and the repeating PollTask do their UI
 * and peripheral work by posting to the handler created in onCreate. The header buttons,
 * onPrevPage and onDisconnected share backTarget: a button press or page message records where to
 * go, and onDisconnected later reads it to decide whether to finish, open the top screen, or wait
 * again. Pending dialogs live in confirmDialog, and onResume shows any that were not shown while
 * paused.
 */
package com.elsadex.instaxbod.simultaneous_editing.connect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.BlePeripheral;
import app.ble.ConnectionListener;
import app.layout.Analytics;
import app.layout.AnalyticsKeys;
import app.layout.ConfirmDialog;
import app.layout.SimultaneousEditingApp;
import app.connect.ConnectStatusView;
import app.connect.Contact;
import ble.protocol.BackNavigationTarget;
import ble.protocol.ProtocolConstants;
import res.Drawables;
import app.resources.LayoutResources;
import app.resources.StringRes;
import app.resources.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity;
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView;
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity;
import com.elsadex.instaxbod.simultaneous_editing.select_layout.ChildSelectLayoutActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class ChildConnectActivity extends AppCompatActivity {
   /**
    * Set by BlePeripheral.Companion.attach in onCreate, and set again in onResume after layout
    * selection. It stays null if onCreate stops at the permission check.
    */
   private BlePeripheral blePeripheral;
   /**
    * Set when a connect-failure dialog is about to be posted. The next onDisconnected then only
    * clears it instead of navigating, and the dialog's OK also clears it.
    */
   private boolean dialogShowing;
   /**
    * Set by onLayoutSelect before ChildSelectLayoutActivity opens. The next onResume then
    * re-attaches the peripheral and sends transition ready instead of refreshing the views.
    */
   private boolean returnFromLayoutSelect;
   /**
    * Tracks the pause state and is passed to every showTagged call. onResume clears it before
    * showing any dialog whose isWasShown is still false.
    */
   private boolean paused;
   /**
    * The dialog currently pending or showing. Every OK and cancel callback sets it back to null.
    */
   private ConfirmDialog confirmDialog;
   private TextView title;
   private HeaderView header;
   private ImageView icon;
   private TextView waitingText;
   private RelativeLayout waitingLayout;
   private RelativeLayout connectedLayout;
   private Timer timer;
   private Handler handler;
   /**
    * Read by onDisconnected to choose where to go. It is null until a header button or onPrevPage
    * writes it, and null sends onDisconnected to its last branch.
    */
   private BackNavigationTarget backTarget;
   /**
    * Scale factor from getScaleFactor that turns the unit sizes below into pixels; for example, 60
    * units at 2.0 give 120 px.
    */
   private float density;
   /**
    * Serves as both the first delay and the repeat period of PollTask, so checks run at 60 s, 120
    * s and so on until the timer is cancelled.
    */
   private final int timeoutMillis = 60000;
   /**
    * Replaced as a whole by onConnectedInfos. buildConnectedList casts its elements to Contact, so
    * every entry must be a Contact.
    */
   private List connectedInfos = new ArrayList<>();
   private final HeaderView.HeaderCallback backCallback = new HeaderView.HeaderCallback() {
      @Override
      public void onBackPressed() {
         // Kept so that a cancelled confirmation restores the earlier target; for example, a
         // DISCONNECT set by onPrevPage stays in force if the user backs out of the dialog.
         final BackNavigationTarget previousTarget = ChildConnectActivity.this.backTarget;
         // Set before asking, so that if the user confirms, the disconnect that follows reaches
         // onDisconnected's close-and-finish branch.
         ChildConnectActivity.this.backTarget = BackNavigationTarget.PREV_WITH_DISCONNECT;
         // When isFunctionEqual() holds, leaving needs confirmation and the real exit waits for
         // onDisconnected. Otherwise the screen is left at once by the steps below.
         if (ChildConnectActivity.this.blePeripheral.isFunctionEqual()) {
            String message = ChildConnectActivity.this.getResources().getString(StringRes.COMFILM_CHILD_WITHDRAWAL_PREV);
            ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.createWithNegative(message, new ConfirmDialog.NegativeCallback() {
               @Override
               public void onOk() {
                  Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getBackButtonAction());
                  // Only requests the disconnect. Closing the peripheral and finishing happen when
                  // onDisconnected reports it.
                  ChildConnectActivity.this.blePeripheral.sendDisconnectRequest();
                  ChildConnectActivity.this.confirmDialog = null;
               }

               @Override
               public void onCancel() {
                  ChildConnectActivity.this.backTarget = previousTarget;
                  ChildConnectActivity.this.confirmDialog = null;
               }
            });
            // showTagged receives the current paused flag. If the dialog is not shown now,
            // onResume shows it later while isWasShown is still false.
            ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "confilm", ChildConnectActivity.this.paused);
            return;
         }

         Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getBackButtonAction());
         // Cancels PollTask so it cannot call onBackPressed again after this activity is gone.
         if (ChildConnectActivity.this.timer != null) {
            ChildConnectActivity.this.timer.cancel();
            ChildConnectActivity.this.timer = null;
         }

         if (ChildConnectActivity.this.blePeripheral.isAdvertising()) {
            ChildConnectActivity.this.blePeripheral.stopAdvertising();
         }

         ChildConnectActivity.this.blePeripheral.close();
         ChildConnectActivity.this.finish();
      }

      @Override
      public void onTopPressed() {
         // Follows the same flow as onBackPressed, but records TOP. After a confirmed disconnect,
         // onDisconnected therefore opens InitSimultaneousEditingActivity instead of finishing.
         final BackNavigationTarget previousTarget = ChildConnectActivity.this.backTarget;
         ChildConnectActivity.this.backTarget = BackNavigationTarget.TOP;
         if (ChildConnectActivity.this.blePeripheral.isFunctionEqual()) {
            String message = ChildConnectActivity.this.getResources().getString(StringRes.COMFILM_CHILD_WITHDRAWAL);
            ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.createWithNegative(message, new ConfirmDialog.NegativeCallback() {
               @Override
               public void onOk() {
                  Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getTopButtonAction());
                  ChildConnectActivity.this.blePeripheral.sendDisconnectRequest();
                  ChildConnectActivity.this.confirmDialog = null;
               }

               @Override
               public void onCancel() {
                  ChildConnectActivity.this.backTarget = previousTarget;
                  ChildConnectActivity.this.confirmDialog = null;
               }
            });
            ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "confilm", ChildConnectActivity.this.paused);
            return;
         }

         Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getTopButtonAction());
         if (ChildConnectActivity.this.timer != null) {
            ChildConnectActivity.this.timer.cancel();
            ChildConnectActivity.this.timer = null;
         }

         if (ChildConnectActivity.this.blePeripheral.isAdvertising()) {
            ChildConnectActivity.this.blePeripheral.stopAdvertising();
         }

         ChildConnectActivity.this.blePeripheral.close();
         // CLEAR_TOP together with SINGLE_TOP brings an existing InitSimultaneousEditingActivity
         // to the front and removes the activities above it, this one included, rather than
         // stacking a new copy.
         Intent intent = new Intent(ChildConnectActivity.this, InitSimultaneousEditingActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         ChildConnectActivity.this.startActivity(intent);
      }
   };
   private final ConnectionListener connectionListener = new ConnectionListener() {
      @Override
      public void onConnectedInfos(List connectedInfos) {
         super.onConnectedInfos(connectedInfos);
         // The reference is replaced before the post, so the posted refresh always reads the
         // newest list, even if several updates arrive before it runs.
         ChildConnectActivity.this.connectedInfos = connectedInfos;
         ChildConnectActivity.this.handler.post(new Runnable() {
            @Override
            public final void run() {
               ChildConnectActivity.this.updateViewVisibility();
            }
         });
      }

      @Override
      public void onConnectFailed(long errPos, int errNum) {
         // Set immediately rather than inside the posted runnable. A disconnect reported right
         // after the failure is then absorbed by onDisconnected instead of navigating away.
         ChildConnectActivity.this.dialogShowing = true;
         final String message;
         // Two known failure positions get their own messages; every other position uses the
         // generic format.
         if (errPos == ProtocolConstants.instance.getAddr07()) {
            message = ChildConnectActivity.this.getResources().getString(StringRes.MSG_CONNECT_FAILED_ADDR07);
         } else if (errPos == ProtocolConstants.instance.getAddr08()) {
            message = ChildConnectActivity.this.getResources().getString(StringRes.MSG_CONNECT_FAILED_ADDR08);
         } else {
            String format = ChildConnectActivity.this.getResources().getString(StringRes.MSG_CONNECT_FAILED);
            // The generic text receives the single value errPos + errNum, computed as a long; for
            // example, errPos 5 and errNum 2 give 7. Arrays.copyOf only produces the one-element
            // argument array.
            message = String.format(format, Arrays.copyOf(new Object[]{errPos + errNum}, 1));
         }

         ChildConnectActivity.this.handler.post(new Runnable() {
            @Override
            public final void run() {
               ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(message, new ConfirmDialog.ConfirmCallback() {
                  @Override
                  public void onOk() {
                     ChildConnectActivity.this.dialogShowing = false;
                     ChildConnectActivity.this.confirmDialog = null;
                  }
               });
               ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "ok", ChildConnectActivity.this.paused);
            }
         });
      }

      @Override
      public void onConnectCancelled() {
         super.onConnectCancelled();
         // Logs the connecting event and stops PollTask. Unlike the other paths, it posts nothing
         // and leaves the timer field set.
         Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getConnectingAction());
         ChildConnectActivity.this.timer.cancel();
      }

      @Override
      public void onDisconnected() {
         super.onDisconnected();
         ChildConnectActivity.this.handler.post(new Runnable() {
            @Override
            public final void run() {
               // Every disconnect stops the current timer first; only the DISCONNECT branch starts
               // a new one.
               if (ChildConnectActivity.this.timer != null) {
                  ChildConnectActivity.this.timer.cancel();
                  ChildConnectActivity.this.timer = null;
               }

               // A pending connect-failure dialog absorbs this disconnect. The flag is cleared and
               // the screen stays as it is.
               if (ChildConnectActivity.this.dialogShowing) {
                  ChildConnectActivity.this.dialogShowing = false;
               } else if (ChildConnectActivity.this.backTarget == BackNavigationTarget.PREV_WITH_DISCONNECT) {
                  Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getPrevDisconnectAction());
                  ChildConnectActivity.this.blePeripheral.close();
                  ChildConnectActivity.this.finish();
               } else if (ChildConnectActivity.this.backTarget == BackNavigationTarget.TOP) {
                  Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getTopAction());
                  ChildConnectActivity.this.blePeripheral.close();
                  Intent intent = new Intent(ChildConnectActivity.this, InitSimultaneousEditingActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  ChildConnectActivity.this.startActivity(intent);
               } else if (ChildConnectActivity.this.backTarget == BackNavigationTarget.DISCONNECT) {
                  Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getDisconnectAction());
                  String message = ChildConnectActivity.this.getResources().getString(StringRes.MSG_DISCONNECTED);
                  ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(message, new ConfirmDialog.ConfirmCallback() {
                     @Override
                     public void onOk() {
                        ChildConnectActivity.this.confirmDialog = null;
                     }
                  });
                  ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "ok", ChildConnectActivity.this.paused);
                  // A new Timer is needed because java.util.Timer refuses new tasks once it has
                  // been cancelled.
                  ChildConnectActivity.this.timer = new Timer();
                  ChildConnectActivity.this.timer.schedule(ChildConnectActivity.this.new PollTask(),
                        ChildConnectActivity.this.timeoutMillis, ChildConnectActivity.this.timeoutMillis);
                  ChildConnectActivity.this.blePeripheral.startAdvertising();
                  ChildConnectActivity.this.updateViewVisibility();
               } else {
                  String message = ChildConnectActivity.this.getResources().getString(StringRes.MSG_DISCONNECTED);
                  ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(message, new ConfirmDialog.ConfirmCallback() {
                     @Override
                     public void onOk() {
                        Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getFinishAction());
                        ChildConnectActivity.this.blePeripheral.close();
                        Intent intent = new Intent(ChildConnectActivity.this, InitSimultaneousEditingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ChildConnectActivity.this.startActivity(intent);
                        ChildConnectActivity.this.confirmDialog = null;
                     }
                  });
                  ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "ok", ChildConnectActivity.this.paused);
               }
            }
         });
      }

      @Override
      public void onError(long errPos, int errNum) {
         // The timeout is stopped before the dialog, so PollTask cannot trigger the back action
         // while the error is displayed.
         if (ChildConnectActivity.this.timer != null) {
            ChildConnectActivity.this.timer.cancel();
            ChildConnectActivity.this.timer = null;
         }

         final String message;
         // Only one position has its own message; all others use the generic format with errPos +
         // errNum, as in onConnectFailed.
         if (errPos == ProtocolConstants.instance.getAddr01()) {
            message = ChildConnectActivity.this.getResources().getString(StringRes.MSG_ERROR_ADDR01);
         } else {
            String format = ChildConnectActivity.this.getResources().getString(StringRes.MSG_ERROR);
            message = String.format(format, Arrays.copyOf(new Object[]{errPos + errNum}, 1));
         }

         ChildConnectActivity.this.handler.post(new Runnable() {
            @Override
            public final void run() {
               ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(message, new ConfirmDialog.ConfirmCallback() {
                  @Override
                  public void onOk() {
                     // On OK the peripheral is closed and DescriptionActivity is brought forward
                     // with the same clear-top flags used for the top screen.
                     ChildConnectActivity.this.blePeripheral.close();
                     Intent intent = new Intent(ChildConnectActivity.this, DescriptionActivity.class);
                     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     ChildConnectActivity.this.startActivity(intent);
                     ChildConnectActivity.this.confirmDialog = null;
                  }
               });
               ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "ok", ChildConnectActivity.this.paused);
            }
         });
      }

      @Override
      public void onLayoutSelect() {
         super.onLayoutSelect();
         Analytics.INSTANCE.logEvent(AnalyticsKeys.INSTANCE.getScreen(), AnalyticsKeys.INSTANCE.getLinkAction());
         // Set before the post, so it is already true when onResume runs on the return from
         // ChildSelectLayoutActivity.
         ChildConnectActivity.this.returnFromLayoutSelect = true;
         ChildConnectActivity.this.handler.post(new Runnable() {
            @Override
            public final void run() {
               Intent intent = new Intent(ChildConnectActivity.this, ChildSelectLayoutActivity.class);
               ChildConnectActivity.this.startActivity(intent);
            }
         });
      }

      @Override
      public void onPrevPage(final BackNavigationTarget prevPageTtype) {
         // Stored at once, so any later disconnect is routed by this value. Values other than
         // PREV_WITH_DISCONNECT and TOP only update the field.
         ChildConnectActivity.this.backTarget = prevPageTtype;
         ChildConnectActivity.this.handler.post(new Runnable() {
            @Override
            public final void run() {
               // In this branch, transition ready is sent and the peripheral is closed
               // immediately, and only then is the notice shown; OK finishes the activity.
               if (prevPageTtype == BackNavigationTarget.PREV_WITH_DISCONNECT) {
                  if (ChildConnectActivity.this.timer != null) {
                     ChildConnectActivity.this.timer.cancel();
                     ChildConnectActivity.this.timer = null;
                  }

                  ChildConnectActivity.this.blePeripheral.sendTransitionReady();
                  ChildConnectActivity.this.blePeripheral.close();
                  String message = ChildConnectActivity.this.getResources().getString(StringRes.MSG_DISCONNECTED);
                  ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(message, new ConfirmDialog.ConfirmCallback() {
                     @Override
                     public void onOk() {
                        ChildConnectActivity.this.finish();
                        ChildConnectActivity.this.confirmDialog = null;
                     }
                  });
                  ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "ok", ChildConnectActivity.this.paused);
               } else if (prevPageTtype == BackNavigationTarget.TOP) {
                  if (ChildConnectActivity.this.timer != null) {
                     ChildConnectActivity.this.timer.cancel();
                     ChildConnectActivity.this.timer = null;
                  }

                  ChildConnectActivity.this.blePeripheral.sendTransitionReady();
                  ChildConnectActivity.this.blePeripheral.close();
                  String message = ChildConnectActivity.this.getResources().getString(StringRes.MSG_DISCONNECTED);
                  ChildConnectActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(message, new ConfirmDialog.ConfirmCallback() {
                     @Override
                     public void onOk() {
                        Intent intent = new Intent(ChildConnectActivity.this, InitSimultaneousEditingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ChildConnectActivity.this.startActivity(intent);
                        ChildConnectActivity.this.confirmDialog = null;
                     }
                  });
                  ChildConnectActivity.this.confirmDialog.showTagged(ChildConnectActivity.this.getSupportFragmentManager(), "ok", ChildConnectActivity.this.paused);
               }
            }
         });
      }
   };

   /**
    * Consumes the hardware back key, so the screen can only be left through the header buttons,
    * the timeout or the connection callbacks; other keys get the default key handling.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
   }

   /**
    * The connected list is rebuilt on every refresh whenever isFunctionEqual() holds. Otherwise
    * only the waiting view is shown. INVISIBLE keeps the hidden layout's space.
    */
   private final void updateViewVisibility() {
      if (this.blePeripheral.isFunctionEqual()) {
         this.setHeaderText(StringRes.TITLE_CONNECTED);
         this.waitingLayout.setVisibility(View.INVISIBLE);
         this.buildConnectedList();
         this.connectedLayout.setVisibility(View.VISIBLE);
      } else {
         this.setHeaderText(StringRes.TITLE_WAITING);
         this.waitingLayout.setVisibility(View.VISIBLE);
         this.connectedLayout.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Rebuilds the rows from connectedInfos. The container is 300 units wide and 60 units tall per
    * entry, and each ConnectStatusView row is 40 units tall and placed 60 units below the previous
    * one. With density 2 and three contacts, the container is 600 × 360 px and the rows start at
    * 0, 120 and 240 px, each 80 px tall. An empty list gives a container of zero height.
    */
   private final void buildConnectedList() {
      // Old rows are removed first, so repeated refreshes never stack duplicate rows.
      this.connectedLayout.removeAllViews();
      int height = (int)(this.connectedInfos.size() * 60.0F * this.density);
      float width = 300;
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(this.density * width), height);
      // FrameLayout params are used because the container's parent is the ScrollView built in
      // onCreate, and ScrollView is a FrameLayout.
      this.connectedLayout.setLayoutParams(params);
      int top = 0;

      for (Contact contact : (List<Contact>) this.connectedInfos) {
         ConnectStatusView view = new ConnectStatusView(this);
         view.bind(null, contact);
         RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams((int)(width * this.density), (int)(40 * this.density));
         itemParams.setMargins(0, top, 0, 0);
         this.connectedLayout.addView(view, itemParams);
         top += (int)(60 * this.density);
      }
   }

   /**
    * Sets the title from a string resource and fits it within 276 units of width and under 18
    * units of height, then places it 42 units from each side and 63 units from the top.
    * fitTextSize gives the starting size, and the loop lowers it one pixel at a time until the
    * measured height fits.
    */
   private final void setHeaderText(int key) {
      this.title.setText(key);
      int maxHeight = (int)(18 * this.density);
      float width = 276;
      Point area = new Point((int)(this.density * width), maxHeight);
      int textSize = SimultaneousEditingApp.Companion.fitTextSize$default(SimultaneousEditingApp.Companion, this.title.getText().toString(), 100, area, 0, 8, null);
      int widthPx = (int)(width * this.density);

      // Shrink the text until it fits below the header height limit.
      while (true) {
         // Unit 0 applies the size as a raw pixel count, matching the pixel area given to
         // fitTextSize.
         this.title.setTextSize(0, textSize);
         // The view is measured at widthPx, so the measured height reflects how the text wraps at
         // that width.
         this.title.measure(View.MeasureSpec.makeMeasureSpec(widthPx, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
         int measuredHeight = this.title.getMeasuredHeight();
         // The test is strictly less than: at density 2 the limit is 36 px, so text measuring
         // exactly 36 px is still reduced. The params then use the measured height, so the view is
         // exactly as tall as its text.
         if (measuredHeight < maxHeight) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, measuredHeight);
            float side = 42;
            params.setMargins((int)(side * this.density), (int)(63 * this.density), (int)(side * this.density), 0);
            this.title.setLayoutParams(params);
            return;
         }

         textSize--;
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutResources.activityChildConnect);
      // This keeps the display awake while waiting for a connection.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      SimultaneousEditingApp.Companion app = SimultaneousEditingApp.Companion;
      // Without permissions, setup stops here and the handler, views and blePeripheral stay unset.
      // onResume runs the same check before it touches them.
      if (!app.checkPermissions(this, this.getSupportFragmentManager())) {
         return;
      }

      Analytics analytics = Analytics.INSTANCE;
      analytics.init(this);
      // The no-argument Handler binds to the looper of the thread running onCreate, so the
      // runnables that the timer and listener post run on that thread.
      this.handler = new Handler();
      app.setAppContext(this.getApplicationContext());
      // Every later size is multiplied by this scale, and it is kept in density for the other
      // methods.
      float scale = app.getScaleFactor(this);
      this.density = scale;
      Point displaySize = app.getDisplaySize(this);
      RelativeLayout root = (RelativeLayout)this.findViewById(ViewIds.bottomMenuViewId);
      this.header = (HeaderView)this.findViewById(ViewIds.headerViewId);
      this.header.setCallback(this.backCallback);
      this.header.setBackButtonHidden(true);
      this.title = new TextView(this);
      this.title.setTextColor(Color.parseColor("#3e404b"));
      root.addView(this.title);
      // The title starts with the waiting text; updateViewVisibility switches it later.
      this.setHeaderText(StringRes.TITLE_WAITING);

      // The waiting area is the display height minus 183 units; for example, a 1600 px display at
      // scale 2 gives 1600 − 366 = 1234 px.
      int waitingHeight = (int)(displaySize.y - 183 * scale);
      this.waitingLayout = new RelativeLayout(this);
      int contentWidth = (int)(300 * scale);
      RelativeLayout.LayoutParams waitingParams = new RelativeLayout.LayoutParams(contentWidth, waitingHeight);
      int marginSide = (int)(30 * scale);
      int marginTop = (int)(103 * scale);
      waitingParams.setMargins(marginSide, marginTop, 0, 0);
      root.addView(this.waitingLayout, waitingParams);

      this.icon = new ImageView(this);
      this.icon.setScaleType(ImageView.ScaleType.FIT_XY);
      float iconSize = 80;
      int iconPx = (int)(iconSize * scale);
      // Centres the icon vertically: with a 1234 px area and a 160 px icon, the top is (1234 −
      // 160) / 2 = 537 px. The 110-unit left margin centres it horizontally, because 110 + 80 +
      // 110 equals the 300-unit content width.
      int iconTop = (int)((waitingHeight - iconSize * this.density) / 2);
      RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconPx, iconPx);
      iconParams.setMargins((int)(110 * scale), iconTop, 0, 0);
      // Glide loads the waiting image into the icon through the application context.
      RequestBuilder<Drawable> request = Glide.with(this.getApplicationContext()).load(Drawables.waitingImage);
      request.into(this.icon);
      this.waitingLayout.addView(this.icon, iconParams);

      this.waitingText = new TextView(this);
      this.waitingText.setTextColor(Color.parseColor("#ff4960"));
      this.waitingText.setText(StringRes.MSG_WAITING);
      this.waitingText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      Point textArea = new Point(contentWidth, (int)(18 * scale));
      // The font size is fitted to 300 × 18 units, while the view itself is 20 units tall and
      // placed directly under the icon.
      int textSize = SimultaneousEditingApp.Companion.fitTextSize$default(app, this.waitingText.getText().toString(), 100, textArea, 0, 8, null);
      this.waitingText.setTextSize(0, textSize);
      RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(contentWidth, (int)(20 * scale));
      textParams.setMargins(0, iconTop + iconPx, 0, 0);
      this.waitingLayout.addView(this.waitingText, textParams);
      // Starts hidden. onResume calls updateViewVisibility, which shows either this view or the
      // connected list.
      this.waitingLayout.setVisibility(View.INVISIBLE);

      ScrollView scrollView = new ScrollView(this);
      scrollView.setFillViewport(true);
      // The list area is 20 units shorter than the waiting area; with the earlier numbers, 1600 −
      // 406 = 1194 px.
      int listHeight = (int)(displaySize.y - 203 * scale);
      RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(contentWidth, listHeight);
      scrollParams.setMargins(marginSide, marginTop, marginSide, 0);
      scrollView.setLayoutParams(scrollParams);
      root.addView(scrollView, scrollParams);
      // connectedLayout is the ScrollView's only child, and buildConnectedList fills it.
      scrollView.addView(this.connectedLayout = new RelativeLayout(this));

      // The handler already exists at this point, which the timeout needs because PollTask posts
      // to it.
      this.timer = new Timer();
      this.timer.schedule(new PollTask(), this.timeoutMillis, this.timeoutMillis);
      this.blePeripheral = BlePeripheral.Companion.attach(this.getApplicationContext(), this.connectionListener);
      // When a current URL is pending, the adapter name is set to the parent id before advertising
      // starts, and the URL is cleared so this runs only once.
      if (app.getCurrentUrl() != null) {
         AnalyticsKeys keys = AnalyticsKeys.INSTANCE;
         analytics.logEvent(keys.getScreen(), keys.getCategory());
         this.blePeripheral.updateAdapterName(app.getParentId());
         app.clearCurrentUrl(null);
      }

      // Advertising starts last, after attach has registered the listener.
      this.blePeripheral.startAdvertising();
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Any dialog created from now until the next resume is handed this flag.
      this.paused = true;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The screen is logged on every resume, even when the permission check below fails.
      Analytics.INSTANCE.logScreen(AnalyticsKeys.INSTANCE.getScreen(), this);
      SimultaneousEditingApp.Companion app = SimultaneousEditingApp.Companion;
      // A failed check returns before paused is cleared, so it stays true.
      if (!app.checkPermissions(this, this.getSupportFragmentManager())) {
         return;
      }

      this.paused = false;
      // Shows a dialog that was created while paused and has not yet appeared.
      if (this.confirmDialog != null && !this.confirmDialog.isWasShown()) {
         this.confirmDialog.showDefault(this.getSupportFragmentManager());
      }

      // After layout selection, the peripheral is attached again with this listener and transition
      // ready is sent; in that case the views are not refreshed here.
      if (this.returnFromLayoutSelect) {
         this.returnFromLayoutSelect = false;
         this.blePeripheral = BlePeripheral.Companion.attach(this.getApplicationContext(), this.connectionListener);
         this.blePeripheral.sendTransitionReady();
      } else {
         this.updateViewVisibility();
      }
   }

   // Leaves the screen through the back action once the wait time has passed.
   private final class PollTask extends TimerTask {
      /**
       * The timer calls run on its own thread, so the check is posted to the handler and runs
       * alongside the other UI work. If isFunctionEqual() is false at that moment, the back-button
       * path runs without a dialog: it cancels the timer, stops advertising, closes the peripheral
       * and finishes the activity.
       */
      @Override
      public void run() {
         ChildConnectActivity.this.handler.post(new Runnable() {
            @Override
            public final void run() {
               if (!ChildConnectActivity.this.blePeripheral.isFunctionEqual()) {
                  ChildConnectActivity.this.backCallback.onBackPressed();
               }
            }
         });
      }
   }
}
