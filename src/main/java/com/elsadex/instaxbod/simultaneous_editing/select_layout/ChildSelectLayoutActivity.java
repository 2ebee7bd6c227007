/*
 * Lets a participant pick one of the loaded layouts on a screen with two tabs: a one-column card
 * list and a four-column grid, both built from the same layout list. onCreate builds the tabs,
 * both scroll views and a start button, creates the main-thread handler and then attaches to the
 * BLE peripheral with connectionListener. The listener's callbacks only record state and post UI
 * work through the handler: a selection opens the edit screen, a back-page change finishes the
 * screen or asks for a disconnect, and errors or disconnection show a dialog. Shared fields
 * connect these steps: backTarget decides what a disconnect leads to, paused controls how dialogs
 * are shown, and pendingReattach makes onResume attach again after a selection.
 */
package com.elsadex.instaxbod.simultaneous_editing.select_layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.ble.BlePeripheral;
import app.ble.ConnectionListener;
import app.layout.Analytics;
import app.layout.AnalyticsKeys;
import app.layout.ConfirmDialog;
import app.layout.Layout2;
import app.layout.LayoutLoader;
import app.layout.SimultaneousEditingApp;
import ble.protocol.BackNavigationTarget;
import ble.protocol.ProtocolConstants;
import app.resources.LayoutResources;
import app.resources.StringRes;
import app.resources.ViewIds;
import app.solreza.CountCardView;
import app.solreza.PhotoNumberView;
import app.solreza.TitleChipView;
import app.connect.ActionButton;

import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity;
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView;
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity;
import com.elsadex.instaxbod.simultaneous_editing.edit.ChildEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Activity for the participant's layout choice; all views except the header are created in code
 * and added to the bottomMenuViewId group.
 */
public final class ChildSelectLayoutActivity extends AppCompatActivity {
    /**
     * Created in onCreate on the main thread, so every Runnable the listener posts runs on the UI
     * thread.
     */
    private Handler handler;
    private BlePeripheral blePeripheral;
    /**
     * Factor that turns each fixed size in the layout code into pixels; with a scale of 2.0, for
     * example, a 300-unit width becomes 600 pixels.
     */
    private float scale;
    private HeaderView headerView;
    private TitleChipView sampleTab;
    private TitleChipView listTab;
    private ScrollView sampleScroll;
    private ScrollView listScroll;
    private ActionButton startButton;
    /**
     * Set to TOP by the header's top button or to any value by onBackPageChanged; onDisconnected
     * reads it to choose between going straight to the start screen and showing the disconnected
     * dialog.
     */
    private BackNavigationTarget backTarget;
    /**
     * True between onPause and onResume; it is passed to showTagged so a dialog raised while
     * paused can be handled differently, and onResume shows it if it was not shown.
     */
    private boolean paused;
    /**
     * Set by onLayoutSelected and cleared by the first onResume after it, so the peripheral is
     * attached again exactly once per selection.
     */
    private boolean pendingReattach;
    /**
     * Last index reported through onLayoutIndexChanged; it is read when the posted Runnable runs,
     * not when the selection arrives.
     */
    private int layoutIndex;
    /**
     * The dialog most recently created by the listener; each confirm callback sets it back to
     * null, so a non-null value means a dialog still waits for its confirm.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Card views in creation order, so a card's position here equals the index it was bound with.
     */
    private final ArrayList sampleCards = new ArrayList();
    private final ArrayList listCards = new ArrayList();
    /**
     * Handles the header buttons: the top button asks for confirmation before withdrawing, and the
     * back button does nothing.
     */
    private final HeaderView.HeaderCallback headerCallback = new HeaderView.HeaderCallback() {
        @Override
        public void onTopPressed() {
            // Set before the dialog, so that if the withdrawal ends in onDisconnected, the screen
            // goes straight to the start screen with no disconnected message.
            ChildSelectLayoutActivity.this.backTarget = BackNavigationTarget.TOP;
            // When connected, confirming only sends a disconnect request and onDisconnected does
            // the navigation. Otherwise confirming closes the peripheral and opens the start
            // screen here.
            if (ChildSelectLayoutActivity.this.blePeripheral.isConnected()) {
                ConfirmDialog.Factory factory = ConfirmDialog.FACTORY;
                String message = ChildSelectLayoutActivity.this.getResources().getString(StringRes.COMFILM_CHILD_WITHDRAWAL);
                factory.createWithNegative(message, new ConfirmDialog.NegativeCallback() {
                    @Override
                    public void onConfirm() {
                        Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getScreenName(), AnalyticsKeys.KEYS.getWithdrawAction());
                        ChildSelectLayoutActivity.this.blePeripheral.sendDisconnectRequest();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(ChildSelectLayoutActivity.this.getSupportFragmentManager(), "confilm");
                return;
            }
            ConfirmDialog.Factory factory = ConfirmDialog.FACTORY;
            String message = ChildSelectLayoutActivity.this.getResources().getString(StringRes.COMFILM_CHILD_WITHDRAWAL);
            factory.createWithNegative(message, new ConfirmDialog.NegativeCallback() {
                @Override
                public void onConfirm() {
                    Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getScreenName(), AnalyticsKeys.KEYS.getWithdrawAction());
                    ChildSelectLayoutActivity.this.blePeripheral.close();
                    Intent intent = new Intent(ChildSelectLayoutActivity.this, InitSimultaneousEditingActivity.class);
                    // Together the two flags return to an existing start screen and drop the
                    // screens above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ChildSelectLayoutActivity.this.startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            }).show(ChildSelectLayoutActivity.this.getSupportFragmentManager(), "confilm");
        }

        // Left empty, so the back key, which onKeyDown routes here, has no effect on this screen.
        @Override
        public void onBackPressed() {
        }
    };
    /**
     * Shows the single-column sample view and deselects the list tab; the list view is hidden but
     * keeps its scroll position.
     */
    private final TitleChipView.OnChipClickListener sampleTabCallback = new TitleChipView.OnChipClickListener() {
        @Override
        public void onChipClick() {
            Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getCategoryName(), AnalyticsKeys.KEYS.getSampleTabAction());
            ChildSelectLayoutActivity.this.listTab.setSelected(false);
            // The hidden scroll view keeps its place in the layout.
            ChildSelectLayoutActivity.this.sampleScroll.setVisibility(View.VISIBLE);
            ChildSelectLayoutActivity.this.listScroll.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Mirror of the sample tab callback: it deselects the sample tab and swaps which scroll view
     * is visible.
     */
    private final TitleChipView.OnChipClickListener listTabCallback = new TitleChipView.OnChipClickListener() {
        @Override
        public void onChipClick() {
            Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getCategoryName(), AnalyticsKeys.KEYS.getListTabAction());
            ChildSelectLayoutActivity.this.sampleTab.setSelected(false);
            ChildSelectLayoutActivity.this.sampleScroll.setVisibility(View.INVISIBLE);
            ChildSelectLayoutActivity.this.listScroll.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Receives connection events; each callback stores what it needs in fields and posts UI work
     * to the handler.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onBackPageChanged(BackNavigationTarget prevPageType) {
            super.onBackPageChanged(prevPageType);
            // Stored before posting, so a disconnect that follows also sees the new target.
            ChildSelectLayoutActivity.this.backTarget = prevPageType;
            ChildSelectLayoutActivity.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // PREV_WITH_READY closes this screen to return to the previous one. TOP
                    // requests a disconnect, whose onDisconnected then opens the start screen. Any
                    // other value is only stored.
                    if (ChildSelectLayoutActivity.this.backTarget == BackNavigationTarget.PREV_WITH_READY) {
                        Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getScreenName(), AnalyticsKeys.KEYS.getPrevReadyAction());
                        ChildSelectLayoutActivity.this.finish();
                    } else if (ChildSelectLayoutActivity.this.backTarget == BackNavigationTarget.TOP) {
                        Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getScreenName(), AnalyticsKeys.KEYS.getTopAction());
                        ChildSelectLayoutActivity.this.blePeripheral.sendDisconnectRequest();
                    }

                }
            });
        }

        @Override
        public void onLayoutSelected(int index) {
            super.onLayoutSelected(index);
            // Called on the listener itself, so it goes through the override below and stores the
            // index in layoutIndex before the Runnable reads it.
            this.onLayoutIndexChanged(index);
            // Set before the edit screen opens so that coming back to this screen attaches the
            // peripheral again in onResume.
            ChildSelectLayoutActivity.this.pendingReattach = true;
            ChildSelectLayoutActivity.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getScreenName(), AnalyticsKeys.KEYS.getLayoutSelectAction());
                    Intent intent = new Intent(ChildSelectLayoutActivity.this, ChildEditActivity.class);
                    intent.putExtra("layoutIndex", ChildSelectLayoutActivity.this.layoutIndex);
                    ChildSelectLayoutActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public void onLayoutIndexChanged(int index) {
            super.onLayoutIndexChanged(index);
            ChildSelectLayoutActivity.this.layoutIndex = index;
        }

        @Override
        public void onError(long errType, int descriptionResId) {
            // An error type equal to getAddr01 gets the Bluetooth-off dialog, which closes the
            // peripheral and goes to the description screen. Every other error gets a generic
            // message.
            if (errType == ProtocolConstants.instance.getAddr01()) {
                ChildSelectLayoutActivity.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ChildSelectLayoutActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(ChildSelectLayoutActivity.this.getResources().getString(StringRes.MSG_BLUETOOTH_POWER_OFF), new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                ChildSelectLayoutActivity.this.blePeripheral.close();
                                Intent intent = new Intent(ChildSelectLayoutActivity.this, DescriptionActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ChildSelectLayoutActivity.this.startActivity(intent);
                                ChildSelectLayoutActivity.this.confirmDialog = null;
                            }
                        });
                        FragmentManager fragmentManager = ChildSelectLayoutActivity.this.getSupportFragmentManager();
                        // showTagged gets the paused flag, and if the dialog is not shown yet,
                        // onResume shows it later through showDefault.
                        ChildSelectLayoutActivity.this.confirmDialog.showTagged(fragmentManager, "ok", ChildSelectLayoutActivity.this.paused);
                    }
                });
            } else {
                String format = ChildSelectLayoutActivity.this.getResources().getString(StringRes.MSG_ERROR);
                // The value put into the message is the sum of the two arguments; for example,
                // errType 100 and descriptionResId 5 give 105. The copied array has the same
                // single element.
                final String message = String.format(format, Arrays.copyOf(new Object[]{errType + (long) descriptionResId}, 1));
                ChildSelectLayoutActivity.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ChildSelectLayoutActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(message, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                ChildSelectLayoutActivity.this.confirmDialog = null;
                            }
                        });
                        FragmentManager fragmentManager = ChildSelectLayoutActivity.this.getSupportFragmentManager();
                        ChildSelectLayoutActivity.this.confirmDialog.showTagged(fragmentManager, "ok", ChildSelectLayoutActivity.this.paused);
                    }
                });
            }

        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            ChildSelectLayoutActivity.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // A disconnect the user asked for via the top button opens the start screen
                    // with no message; any other disconnect is logged and shown in a dialog first.
                    if (ChildSelectLayoutActivity.this.backTarget == BackNavigationTarget.TOP) {
                        Intent intent = new Intent(ChildSelectLayoutActivity.this, InitSimultaneousEditingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ChildSelectLayoutActivity.this.startActivity(intent);
                    } else {
                        Analytics.INSTANCE.trackContent(AnalyticsKeys.KEYS.getScreenName(), AnalyticsKeys.KEYS.getDisconnectAction());
                        ChildSelectLayoutActivity.this.confirmDialog = ConfirmDialog.FACTORY.create(ChildSelectLayoutActivity.this.getResources().getString(StringRes.MSG_DISCONNECTED), new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(ChildSelectLayoutActivity.this, InitSimultaneousEditingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ChildSelectLayoutActivity.this.startActivity(intent);
                                ChildSelectLayoutActivity.this.confirmDialog = null;
                            }
                        });
                        FragmentManager fragmentManager = ChildSelectLayoutActivity.this.getSupportFragmentManager();
                        ChildSelectLayoutActivity.this.confirmDialog.showTagged(fragmentManager, "ok", ChildSelectLayoutActivity.this.paused);
                    }

                }
            });
        }
    };

    /**
     * Builds the sample view: a scroll view 300 units wide, placed 123 units from the top and 203
     * units shorter than the display. It holds one card per layout, and each card is 150 units
     * tall with 20 units between cards. Example with scale 2 and a display height of 1600: the
     * view is 600 pixels wide and 1194 tall.
     */
    private final void buildSampleView() {
        Point displaySize = SimultaneousEditingApp.Companion.getDisplaySize(this);
        RelativeLayout bottomGroup = (RelativeLayout) this.findViewById(ViewIds.bottomMenuViewId);
        this.sampleScroll = new ScrollView(this);
        this.sampleScroll.setFillViewport(true);
        int scrollHeight = (int) ((float) displaySize.y - 203.0F * this.scale);
        int scrollWidth = (int) (300.0F * this.scale);
        ViewGroup.MarginLayoutParams scrollParams = new RelativeLayout.LayoutParams(scrollWidth, scrollHeight);
        scrollParams.setMargins((int) (30.0F * this.scale), (int) (123.0F * this.scale), (int) (30.0F * this.scale), 0);
        this.sampleScroll.setLayoutParams(scrollParams);
        bottomGroup.addView(this.sampleScroll, scrollParams);
        LayoutLoader loader = LayoutLoader.INSTANCE;
        Context appContext = this.getApplicationContext();
        List layouts = loader.loadLayouts(appContext);
        ViewGroup cardGroup = new RelativeLayout(this);
        // The total height counts 170 units per card and drops the last 20-unit gap; five cards at
        // scale 2 give 1700 − 40 = 1660 pixels.
        int cardGroupH = (int) ((float) layouts.size() * 170.0F * this.scale - 20.0F * this.scale);
        FrameLayout.LayoutParams cardGroupParam = new FrameLayout.LayoutParams((int) (300.0F * this.scale), cardGroupH);
        this.sampleScroll.addView(cardGroup, cardGroupParam);
        int currentY = 0;
        int index = 0;
        Iterator iterator = layouts.iterator();

        // one card per row
        while (iterator.hasNext()) {
            Layout2 layout = (Layout2) iterator.next();
            CountCardView cardView = new CountCardView(this);
            cardView.setSelected(false);
            cardView.bind(index, layout);
            RelativeLayout.LayoutParams cardParam = new RelativeLayout.LayoutParams((int) (300.0F * this.scale), (int) (150.0F * this.scale));
            // Each card is placed by its top margin, and currentY advances by 170 units, which is
            // its 150-unit height plus the 20-unit gap.
            cardParam.setMargins(0, currentY, 0, 0);
            cardGroup.addView(cardView, cardParam);
            this.sampleCards.add(cardView);
            currentY += (int) (170.0F * this.scale);
            ++index;
        }

    }

    /**
     * Builds the grid view: a scroll view 328 units wide holding 78×97-unit cards in rows of four,
     * placed 85 units apart across and 109 units apart down.
     */
    private final void buildListView() {
        Point displaySize = SimultaneousEditingApp.Companion.getDisplaySize(this);
        RelativeLayout bottomGroup = (RelativeLayout) this.findViewById(ViewIds.bottomMenuViewId);
        this.listScroll = new ScrollView(this);
        this.listScroll.setFillViewport(true);
        int scrollHeight = (int) ((float) displaySize.y - 203.0F * this.scale);
        int scrollWidth = (int) (328.0F * this.scale);
        ViewGroup.MarginLayoutParams scrollParams = new RelativeLayout.LayoutParams(scrollWidth, scrollHeight);
        scrollParams.setMargins((int) (16.0F * this.scale), (int) (123.0F * this.scale), 0, 0);
        this.listScroll.setLayoutParams(scrollParams);
        bottomGroup.addView(this.listScroll, scrollParams);
        LayoutLoader loader = LayoutLoader.INSTANCE;
        Context appContext = this.getApplicationContext();
        List layouts = loader.loadLayouts(appContext);
        ViewGroup cardGroup = new RelativeLayout(this);
        // rows of four cards, the last row may be partial
        int cardGroupH = (int) ((float) (layouts.size() / 4 + (layouts.size() % 4 > 0 ? 1 : 0)) * 109.0F * this.scale - 12.0F * this.scale);
        FrameLayout.LayoutParams cardGroupParam = new FrameLayout.LayoutParams((int) (328.0F * this.scale), cardGroupH);
        this.listScroll.addView(cardGroup, cardGroupParam);
        int currentX = 0;
        int currentY = 0;
        int index = 0;
        Iterator iterator = layouts.iterator();

        while (iterator.hasNext()) {
            Layout2 layout = (Layout2) iterator.next();
            PhotoNumberView cardView = new PhotoNumberView(this);
            cardView.setSelected(false);
            cardView.bind(index, layout);
            RelativeLayout.LayoutParams cardParam = new RelativeLayout.LayoutParams((int) (78.0F * this.scale), (int) (97.0F * this.scale));
            cardParam.setMargins(currentX, currentY, 0, 0);
            cardGroup.addView(cardView, cardParam);
            this.listCards.add(cardView);
            ++index;
            currentX += (int) (85.0F * this.scale);
            // The wrap test comes after the increment, so after the fourth card, index 4 moves the
            // next card down one row and back to x = 0.
            if (index % 4 == 0) {
                currentY += (int) (109.0F * this.scale);
                currentX = 0;
            }
        }

    }

    /**
     * Order matters here: scale must be set before any view is sized, and the handler must exist
     * before attach, because the listener posts through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutResources.activityChildSelectLayout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SimultaneousEditingApp.Companion appCompanion = SimultaneousEditingApp.Companion;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // If the permission check fails, setup stops here, leaving the handler, scale, views and
        // peripheral unset.
        if (!appCompanion.checkPermissions(this, fragmentManager)) {
            return;
        }
        Analytics.INSTANCE.init(this);
        this.handler = new Handler();
        appCompanion.setAppContext(this.getApplicationContext());
        this.scale = appCompanion.getScaleFactor(this);
        Point displaySize = appCompanion.getDisplaySize(this);
        RelativeLayout bottomGroup = (RelativeLayout) this.findViewById(ViewIds.bottomMenuViewId);
        this.headerView = (HeaderView) this.findViewById(ViewIds.qrEditRecyclerViewId);
        this.headerView.setCallback(this.headerCallback);
        this.headerView.setBackButtonEnabled(false);
        this.sampleTab = new TitleChipView(this);
        String title = this.getResources().getString(StringRes.SELECTLAYOUTVIEW_TAB_SAMPLE);
        this.sampleTab.setTitle(title);
        this.sampleTab.setSelected(true);
        this.sampleTab.setCallback(this.sampleTabCallback);
        // Each tab is 180×40 units; the list tab's left margin of w places it right after the
        // sample tab, at 360 pixels when the scale is 2.
        int w = (int) ((float) 180 * this.scale);
        int h = (int) ((float) 40 * this.scale);
        RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(w, h);
        tabParams.setMargins(0, (int) (63.0F * this.scale), 0, 0);
        bottomGroup.addView(this.sampleTab, tabParams);
        this.buildSampleView();
        // The screen starts on the sample view, which matches the sample tab being selected and
        // the list tab not.
        this.sampleScroll.setVisibility(View.VISIBLE);
        this.listTab = new TitleChipView(this);
        title = this.getResources().getString(StringRes.SELECTLAYOUTVIEW_TAB_LIST);
        this.listTab.setTitle(title);
        this.listTab.setSelected(false);
        this.listTab.setCallback(this.listTabCallback);
        tabParams = new RelativeLayout.LayoutParams(w, h);
        tabParams.setMargins(w, (int) (63.0F * this.scale), 0, 0);
        bottomGroup.addView(this.listTab, tabParams);
        this.buildListView();
        this.listScroll.setVisibility(View.INVISIBLE);
        RelativeLayout menuLayout = new RelativeLayout(this);
        // The bar spans the display width, and its top margin of display height minus bar height
        // puts its bottom edge at the bottom of the display; a height of 1600 at scale 2 gives a
        // 120-pixel bar at y = 1480.
        int menuWidth = displaySize.x;
        int menuHeight = (int) (60.0F * this.scale);
        RelativeLayout.LayoutParams menuLayoutParam = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
        menuLayoutParam.setMargins(0, displaySize.y - menuHeight, 0, 0);
        bottomGroup.addView(menuLayout, menuLayoutParam);
        this.startButton = new ActionButton(this);
        this.startButton.setIconVisible(true);
        ActionButton.setColors$default(this.startButton, "#FF4F66", "#AA3A44", "#4CFF4F66", "#FFFFFF", null, 16, null);
        title = this.getResources().getString(StringRes.BUTTON_START);
        this.startButton.setTitle(title);
        menuLayoutParam = new RelativeLayout.LayoutParams((int) (300.0F * this.scale), h);
        // The button is 300 units wide with 30-unit side margins, which lines it up with the
        // sample view's column.
        menuLayoutParam.setMargins((int) (30.0F * this.scale), 0, (int) (30.0F * this.scale), 0);
        menuLayout.addView(this.startButton, menuLayoutParam);
        this.startButton.setEnabled(false);
        BlePeripheral.Companion peripheralCompanion = BlePeripheral.Companion;
        Context appContext = this.getApplicationContext();
        // Attaches with this screen's listener, then sends the transition-ready message; onResume
        // repeats the same pair after a layout selection.
        this.blePeripheral = peripheralCompanion.attach(appContext, this.connectionListener);
        this.blePeripheral.sendTransitionReady();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is always consumed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the key to the header's back handler, which does nothing here. Returning true
            // keeps the system from acting on it; other keys get the default handling.
            this.headerCallback.onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the screen as paused, so dialogs the listener raises from now on are shown with the
     * paused flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
    }

    /**
     * Runs after pause and after returning from the edit screen: it shows a dialog created while
     * paused that has not been shown yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.INSTANCE.trackScreen(AnalyticsKeys.KEYS.getScreenName(), this);
        this.paused = false;
        if (this.confirmDialog != null) {
            if (!this.confirmDialog.isWasShown()) {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                this.confirmDialog.showDefault(fragmentManager);
            }
        }

        // The flag is cleared before attaching, so a later resume without a new selection does not
        // attach again.
        if (this.pendingReattach) {
            this.pendingReattach = false;
            BlePeripheral.Companion peripheralCompanion = BlePeripheral.Companion;
            Context appContext = this.getApplicationContext();
            this.blePeripheral = peripheralCompanion.attach(appContext, this.connectionListener);
            this.blePeripheral.sendTransitionReady();
        }

    }
}
