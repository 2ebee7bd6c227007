/*
 * Lets the parent device choose an editing layout, offering the same loaded layouts in two tabs: a
 * column of large sample cards and a four-column grid of numbered cells. A click in either tab
 * selects the matching entry in both tabs, scrolls the other tab to it, stores the index, sends it
 * through the Bluetooth central and enables the start button, which opens the editor with that
 * index. A full-screen loading overlay covers the screen until the central reports a reset, and a
 * power-off dialog appears when a tick arrives from one particular address. The paused,
 * pendingResume and confirmDialog fields link those connection events and the editor round trip to
 * onPause and onResume. onCreate must build both tabs before any click or connection callback
 * runs, because those callbacks read the scroll views and cell lists it creates.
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

import app.ble.central.BluetoothCentral;
import app.ble.central.ChildEventListener;
import app.ble.central.DeviceConnection;
import app.solreza.CountCardView;
import app.solreza.PhotoNumberView;
import app.solreza.TitleChipView;
import app.connect.ActionButton;
import app.connect.LoadingOverlayView;
import kotlin.jvm.internal.Intrinsics;
import app.layout.Analytics;
import app.layout.AnalyticsKeys;
import app.layout.ConfirmDialog;
import app.layout.Layout2;
import app.layout.LayoutLoader;
import app.layout.SimultaneousEditingApp;
import app.resources.LayoutResources;
import app.resources.StringRes;
import app.resources.ViewIds;
import ble.protocol.BackNavigationTarget;
import ble.protocol.ProtocolConstants;

import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity;
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView;
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity;
import com.elsadex.instaxbod.simultaneous_editing.edit.ParentEditActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ParentSelectLayoutActivity extends AppCompatActivity {
    
    /**
     * Obtained from BluetoothCentral.getInstance with connectorCallback, once in onCreate and
     * again in onResume after returning from the editor. It sends the page and layout messages,
     * and it is closed before either dialog leaves this screen.
     */
    private BluetoothCentral connector;
    /**
     * Holds one CountCardView per loaded layout, in load order, so a cell's position equals its
     * layout index; the click handlers rely on this when they call get(number). listCells keeps
     * the same order for the grid cells.
     */
    private final ArrayList sampleCells = new ArrayList();
    private final ArrayList listCells = new ArrayList();
    /**
     * Scale factor from the app companion, applied to every size and offset on this screen; with
     * density 2, a 180 by 40 chip becomes 360 by 80 pixels.
     */
    private float density;
    private HeaderView headerView;
    private TitleChipView sampleTab;
    private TitleChipView listTab;
    private ScrollView sampleScrollView;
    private ScrollView listScrollView;
    private ActionButton startButton;
    private LoadingOverlayView previewView;
    /**
     * The last clicked layout index, 0 until a click, sent as the "layoutIndex" extra. The start
     * button stays disabled until a click sets this, so the default is not sent on its own.
     */
    private int layoutIndex;
    /**
     * Created in onCreate, so work posted to it runs on the looper of the thread that ran
     * onCreate; the connection callbacks post all their view and dialog work through it.
     */
    private Handler handler;
    /**
     * True from onPause until the next onResume. Its current value is handed to showTagged when
     * the power-off dialog is first shown.
     */
    private boolean paused;
    /**
     * Set only when start opens the editor and cleared on the next onResume, so only a return from
     * the editor reconnects and sends the back page; other resumes do not.
     */
    private boolean pendingResume;
    /**
     * The power-off dialog, kept from creation until it is confirmed, so onResume can show it
     * again if isWasShown reports it was never shown.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Both the header back arrow and the hardware Back key (through onKeyDown) end in
     * onBackPressed, which records the event and simply finishes this screen.
     */
    private final HeaderView.HeaderCallback headerCallback = new HeaderView.HeaderCallback() {

        @Override
        public void onBackPressed() {
            Analytics analytics = Analytics.INSTANCE;
            AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
            analytics.trackContent(analyticsKeys.getScreenName(), analyticsKeys.getBackEvent());
            ParentSelectLayoutActivity.this.finish();
        }

        @Override
        public void onTopPressed() {
            // Asks the user to confirm withdrawal; only onConfirm acts, and cancelling leaves the
            // screen unchanged.
            ConfirmDialog.Factory companion = ConfirmDialog.FACTORY;

            String message = getResources().getString(StringRes.PARENT_WITHDRAWAL);
            Intrinsics.checkNotNullExpressionValue(message, "resources.getString(R.st…OMFILM_PARENT_WITHDRAWAL)");
            companion.createWithNegative(message, new ConfirmDialog.NegativeCallback() {
                @Override
                public void onConfirm() {
                    Analytics analytics = Analytics.INSTANCE;
                    AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
                    analytics.trackContent(analyticsKeys.getScreenName(), analyticsKeys.getWithdrawEvent());
                    // If the start screen is already in the task, every activity above it, this one
                    // included, is finished and that instance is reused.
                    connector.close();
                    Intent intent = new Intent(ParentSelectLayoutActivity.this, InitSimultaneousEditingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            }).show(getSupportFragmentManager(), "confilm");
        }
    };
    /**
     * Shows the sample scroll view and hides the grid. This code only clears the other chip's
     * selection and leaves the tapped chip's own state to TitleChipView. INVISIBLE keeps the
     * hidden scroll view laid out in place, so the other tab's click handler can still scroll it.
     */
    private final TitleChipView.OnChipClickListener sampleTabCallback = new TitleChipView.OnChipClickListener() {
        @Override
        public void onChipClick() {
            Analytics analytics = Analytics.INSTANCE;
            AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
            analytics.trackContent(analyticsKeys.getScreenName(), analyticsKeys.getSampleTabEvent());
            TitleChipView titleChipView = listTab;
            Intrinsics.checkNotNull(titleChipView);
            titleChipView.setSelected(false);
            ScrollView scrollView = sampleScrollView;
            Intrinsics.checkNotNull(scrollView);
            scrollView.setVisibility(View.VISIBLE);
            ScrollView scrollView2 = listScrollView;
            Intrinsics.checkNotNull(scrollView2);
            scrollView2.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Mirror of sampleTabCallback for the grid tab: it clears the sample chip and swaps which
     * scroll view is visible.
     */
    private final TitleChipView.OnChipClickListener listTabCallback = new TitleChipView.OnChipClickListener() {
        @Override
        public void onChipClick() {
            Analytics analytics = Analytics.INSTANCE;
            AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
            analytics.trackContent(analyticsKeys.getScreenName(), analyticsKeys.getListTabEvent());
            TitleChipView titleChipView = sampleTab;
            Intrinsics.checkNotNull(titleChipView);
            titleChipView.setSelected(false);
            ScrollView scrollView = sampleScrollView;
            Intrinsics.checkNotNull(scrollView);
            scrollView.setVisibility(View.INVISIBLE);
            ScrollView scrollView2 = listScrollView;
            Intrinsics.checkNotNull(scrollView2);
            scrollView2.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Opens the editor with the stored layoutIndex. The start button is enabled only by a cell
     * click, so a layout has been chosen by the time this runs.
     */
    private final ActionButton.Callback startCallback = new ActionButton.Callback() {
  
        @Override
        public void onTrigger() {
            Analytics analytics = Analytics.INSTANCE;
            AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
            analytics.trackContent(analyticsKeys.getScreenName(), analyticsKeys.getStartEvent());
            
            // Set before launching, so the onResume that follows the return from the editor knows
            // it must reconnect and show the overlay.
            pendingResume = true;
            Intent intent = new Intent(ParentSelectLayoutActivity.this, ParentEditActivity.class);
            intent.putExtra("layoutIndex", ParentSelectLayoutActivity.this.layoutIndex);
            ParentSelectLayoutActivity.this.startActivity(intent);
        }
    };
    /**
     * Receives connection events from the Bluetooth central. The tick and reset handlers touch
     * views only through handler.post, so UI changes run on the handler's looper.
     */
    private final ChildEventListener connectorCallback = new ChildEventListener(){
        @Override
        public void onChildAdded(DeviceConnection childInfo) {
            Intrinsics.checkNotNullParameter(childInfo, "childInfo");
            // After the base handling, it only records an analytics event; the screen does not
            // change here.
            super.onChildAdded(childInfo);
            Analytics analytics = Analytics.INSTANCE;
            AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
            analytics.trackContent(analyticsKeys.getScreenName(), analyticsKeys.getBluetoothOffEvent());
        }

        @Override
        public void onTick(long addr, int signalLevel) {
            // Ticks from any other address are ignored. A match builds a dialog whose confirmation
            // closes the connection and goes back to DescriptionActivity, finishing the activities
            // above it if that screen is already in the task.
            if (addr == ProtocolConstants.instance.getAddr01()) {
                Handler handler = ParentSelectLayoutActivity.this.handler;
                Intrinsics.checkNotNull(handler);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ConfirmDialog.Factory companion = ConfirmDialog.FACTORY;
                        String message = getResources().getString(StringRes.MSG_BLUETOOTH_POWER_OFF);
                        Intrinsics.checkNotNullExpressionValue(message, "resources.getString(R.st….MSG_BLUETOOTH_POWER_OFF)");
                        // The dialog is stored in the field before it is shown, so onResume can
                        // still show it later if it was not shown.
                        confirmDialog = companion.create(message, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                connector.close();
                                Intent intent = new Intent(ParentSelectLayoutActivity.this, DescriptionActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ParentSelectLayoutActivity.this.startActivity(intent);
                                // Cleared after confirming, so a later onResume does not show the
                                // dialog again.
                                ParentSelectLayoutActivity.this.confirmDialog = null;
                            }
                        });
                        
                        ConfirmDialog confirmDialog = ParentSelectLayoutActivity.this.confirmDialog;
                        Intrinsics.checkNotNull(confirmDialog);
                        FragmentManager supportFragmentManager = ParentSelectLayoutActivity.this.getSupportFragmentManager();
                        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                        // Passes the current pause state, which changes between onPause and
                        // onResume.
                        confirmDialog.showTagged(supportFragmentManager, "ok", paused);
                    }
                });
            }
        }

        @Override
        public void onReset() {
            super.onReset();
            Handler handler = ParentSelectLayoutActivity.this.handler;
            Intrinsics.checkNotNull(handler);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    LoadingOverlayView loadingOverlayView = previewView;
                    Intrinsics.checkNotNull(loadingOverlayView);
                    loadingOverlayView.hide();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SimultaneousEditingApp.Companion companion;
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.PARENT_SELECT_LAYOUT);
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        companion = SimultaneousEditingApp.Companion;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        // When the permission check fails, this returns before the handler, views or connection
        // are set up, so the rest of this screen is not built on this pass.
        if (!companion.checkPermissions(this, supportFragmentManager))
            return;
            
        Analytics.INSTANCE.init(this);
        handler = new Handler();
        
        companion.setAppContext(getApplicationContext());
        // Must be read before any layout parameters below, since every size is multiplied by it.
        density = companion.getScaleFactor(this);
  
        Point displaySize = companion.getDisplaySize(this);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(ViewIds.bottomMenuViewId);
        // The header is found under ViewIds.qrEditRecyclerViewId in the inflated layout.
        headerView = (HeaderView)findViewById(ViewIds.qrEditRecyclerViewId);
  
        Intrinsics.checkNotNull(headerView);
        headerView.setCallback(headerCallback);
  
        sampleTab = new TitleChipView(this);
        Intrinsics.checkNotNull(sampleTab);
        String sampleTitle = getResources().getString(StringRes.TAB_SAMPLE);
        Intrinsics.checkNotNullExpressionValue(sampleTitle, "resources.getString(R.st…ECTLAYOUTVIEW_TAB_SAMPLE)");
        sampleTab.setTitle (sampleTitle);
        Intrinsics.checkNotNull(sampleTab);
        sampleTab.setSelected(true);
        TitleChipView titleChipView = sampleTab;
        Intrinsics.checkNotNull(titleChipView);
        titleChipView.setCallback(sampleTabCallback);
        // Both chips are 180 by 40 units with a top margin of 63; the sample chip sits at x 0 and
        // the list chip at x 180, so they share one row. With density 2, the list chip starts at x
        // 360 and y 126.
        ViewGroup.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams((int) (density * 180), (int) (density * 40));
        ((ViewGroup.MarginLayoutParams)rowLayoutParams).setMargins(0, (int) (density * 63), 0, 0);
        relativeLayout.addView(sampleTab, rowLayoutParams);
        // Creates sampleScrollView, which the next lines read; calling it later would fail the
        // null check.
        buildSampleLayout();
        ScrollView scrollView = sampleScrollView;
        Intrinsics.checkNotNull(scrollView);
        scrollView.setVisibility(View.VISIBLE);
        
        listTab = new TitleChipView(this);
        Intrinsics.checkNotNull(listTab);
        String listTitle = getResources().getString(StringRes.TAB_LIST);
        Intrinsics.checkNotNullExpressionValue(listTitle, "resources.getString(R.st…ELECTLAYOUTVIEW_TAB_LIST)");
        listTab.setTitle (listTitle);
        TitleChipView titleChipView2 = listTab;
        Intrinsics.checkNotNull(titleChipView2);
        titleChipView2.setSelected(false);
        TitleChipView titleChipView3 = listTab;
        Intrinsics.checkNotNull(titleChipView3);
        titleChipView3.setCallback(listTabCallback);
        
        ViewGroup.LayoutParams rowLayoutParams2 = new RelativeLayout.LayoutParams( (int) (density * 180), (int) (density * 40));
        ((ViewGroup.MarginLayoutParams)rowLayoutParams2).setMargins((int) (density * 180), (int) (density * 63), 0, 0);
        relativeLayout.addView(listTab, rowLayoutParams2);
        // Creates listScrollView, which starts hidden because the sample tab is selected first.
        buildListLayout();
        ScrollView scrollView2 = listScrollView;
        Intrinsics.checkNotNull(scrollView2);
        scrollView2.setVisibility(View.INVISIBLE);
    
        RelativeLayout relativeLayout2 = new RelativeLayout(this);
        Intrinsics.checkNotNull(displaySize);
        int barWidth = displaySize.x;
        // A full-width bar 60 units tall, pinned to the bottom by a top margin of display height
        // minus its height; with a 1600 pixel display at density 2, the bar starts at 1480.
        ViewGroup.LayoutParams rowLayoutParams3 = new RelativeLayout.LayoutParams(barWidth, (int) (density * 60));
        ((ViewGroup.MarginLayoutParams)rowLayoutParams3).setMargins(0, displaySize.y - ((int) (density * 60)), 0, 0);
        relativeLayout.addView(relativeLayout2, rowLayoutParams3);
        
        startButton = new ActionButton(this);
        Intrinsics.checkNotNull(startButton);
        startButton.setIconVisible(true);
        ActionButton actionButton = startButton;
        Intrinsics.checkNotNull(actionButton);
        actionButton.setCallback(startCallback);
        Intrinsics.checkNotNull(startButton);
        // The fifth colour is left to its default value
        ActionButton.setColors$default(startButton, "#FF4F66", "#80FF4F66", "#4CFF4F66", "#FFFFFF", null, 16, null);
        ActionButton actionButton2 = startButton;
        Intrinsics.checkNotNull(actionButton2);
        String startTitle = getResources().getString(StringRes.BUTTON_START);
        Intrinsics.checkNotNullExpressionValue(startTitle, "resources.getString(R.string.BUTTON_START)");
        actionButton2.setTitle (startTitle);
        // The 300-unit button with 30-unit side margins lines up with the sample scroll view,
        // which has the same width and margins.
        ViewGroup.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (density * 300), (int) (density * 40));
        ((ViewGroup.MarginLayoutParams)layoutParams2).setMargins((int) (density * 30), 0, (int) (density * 30), 0);
        relativeLayout2.addView(startButton, layoutParams2);
        ActionButton actionButton3 = startButton;
        Intrinsics.checkNotNull(actionButton3);
        // Disabled until a cell click; both click handlers enable it.
        actionButton3.setEnabled(false);

        previewView = new LoadingOverlayView(this);
        // Covers the whole display. Added after every other view, it stays on top and blocks the
        // screen until onReset hides it.
        ViewGroup.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(displaySize.x, displaySize.y);
        relativeLayout.addView(previewView, layoutParams3);
        previewView.show();
        
        BluetoothCentral.Companion centralCompanion = BluetoothCentral.Companion;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // The callback is registered through getInstance before sendNextPage, so events answering
        // that request reach connectorCallback.
        connector = centralCompanion.getInstance(applicationContext, connectorCallback);
        
        BluetoothCentral bluetoothCentral = connector;
        Intrinsics.checkNotNull(bluetoothCentral);
        bluetoothCentral.sendNextPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            headerCallback.onBackPressed();
            return true;
        }
        // Only Back is reported as handled; other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
  
    /**
     * Builds the sample tab: a 300-unit-wide scroll view at x 30 and y 123, with a height of
     * display height minus 203. Its bottom edge therefore sits 80 units above the screen bottom,
     * and the 60-unit bar fits in that gap.
     */
    private final void buildSampleLayout() {
        Point displaySize = SimultaneousEditingApp.Companion.getDisplaySize(this);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(ViewIds.bottomMenuViewId);
        sampleScrollView = new ScrollView(this);
        Intrinsics.checkNotNull(sampleScrollView);
        sampleScrollView.setFillViewport(true);
        Intrinsics.checkNotNull(displaySize);
        int height = (int) (displaySize.y - density * 203);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams( (int) (density * 300), height);
        ((ViewGroup.MarginLayoutParams)layoutParams).setMargins((int) (density * 30), (int) (density * 123), (int) (density * 30), 0);
        ScrollView scrollView = sampleScrollView;
        Intrinsics.checkNotNull(scrollView);
        scrollView.setLayoutParams(layoutParams);
        relativeLayout.addView(sampleScrollView, layoutParams);
        LayoutLoader layoutLoader = LayoutLoader.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // Returns the layouts in the order that defines their indexes; the click handlers load the
        // list again and rely on the same order.
        List layouts = layoutLoader.loadLayouts(applicationContext);
        RelativeLayout relativeLayout2 = new RelativeLayout(this);
        // Each card is 150 tall with a 20-unit gap, so the content is n times 170 minus the last
        // gap; 5 layouts give 830 units.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) (density * 300), (int) (layouts.size() * 170 * density - density * 20));
        ScrollView scrollView2 = sampleScrollView;
        Intrinsics.checkNotNull(scrollView2);
        scrollView2.addView(relativeLayout2, layoutParams2);
        int top = 0;
        int index = 0;
        for (Iterator it = layouts.iterator();it.hasNext();) {
            Layout2 layout = (Layout2)it.next();
            int nextIndex = index + 1;
            CountCardView countCardView = new CountCardView(this);
            countCardView.setSelected(false);
            // The click handler below treats the reported number as this index, using it to look
            // up the layout list and both cell lists.
            countCardView.bind(index, layout);
            countCardView.setCallback(new CountCardView.OnCountClickListener() {

                @Override
                public void onCountClick(int number) {
                    Analytics analytics = Analytics.INSTANCE;
                    AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
                    String screenName = analyticsKeys.getScreenName();
                    String layoutEvent = analyticsKeys.getLayoutEvent();
                    // Reloads the layout list to read the clicked layout's id for analytics; this
                    // assumes the list has the same order as when the cards were built.
                    String id = ((Layout2) LayoutLoader.INSTANCE.loadLayouts(ParentSelectLayoutActivity.this).get(number)).getId();
                    Intrinsics.checkNotNull(id);
                    analytics.trackContentDetail(screenName, layoutEvent, id);
                    layoutIndex = number;
                    for (Iterator it = sampleCells.iterator(); it.hasNext();) {
                        CountCardView countCardView = (CountCardView)it.next();
                        // Only the cards whose number differs are cleared; the clicked card is
                        // left as it is.
                        if (countCardView.getmNumber() != number){
                            Intrinsics.checkNotNullExpressionValue(countCardView, "cell");
                            countCardView.setSelected(false);
                        }
                    }
                    Iterator it2 = listCells.iterator();
                    while (it2.hasNext()) {
                        PhotoNumberView photoNumberView = (PhotoNumberView)it2.next();
                        if (photoNumberView.getNumber() != number) {
                            Intrinsics.checkNotNullExpressionValue(photoNumberView, "cell");
                            photoNumberView.setSelected(false);
                        }
                    }

                    // Mirror the selection in the list view and scroll it to the selected row
                    Object cell = listCells.get(number);
                    Intrinsics.checkNotNullExpressionValue(cell, "mListCells[number]");
                    ((PhotoNumberView)cell).setSelected(true);
                    // The grid has four cells per row, with rows 109 units apart; number 9 gives
                    // row 2, so the scroll goes to 218 times density.
                    int row = number / 4;
                    ScrollView scrollView = listScrollView;
                    Intrinsics.checkNotNull(scrollView);
                    scrollView.scrollTo(0, (int) (row * 109.0F * density));
                    ActionButton actionButtonInner = startButton;
                    Intrinsics.checkNotNull(actionButtonInner);
                    actionButtonInner.setEnabled(true);
                    BluetoothCentral bluetoothCentral = connector;
                    Intrinsics.checkNotNull(bluetoothCentral);
                    bluetoothCentral.sendSelectedLayout(number);
                }
            });
            ViewGroup.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) (density * 300), (int) (density * 150));
            ((ViewGroup.MarginLayoutParams)layoutParams3).setMargins(0, top, 0, 0);
            relativeLayout2.addView(countCardView, layoutParams3);
            sampleCells.add(countCardView);
            // The next card starts 170 units lower, 150 for the card and 20 for the gap.
            // Truncating to int at each step can make later offsets drift by a pixel from index
            // times 170.
            top = (int) (top + (density * 170));
            index = nextIndex;
        }
    }

    /**
     * Builds the grid tab: a 328-unit-wide scroll view at x 16 and y 123, with the same height
     * rule as the sample tab, filled with 78 by 97 cells spaced 85 across and 109 down.
     */
    private final void buildListLayout() {
        Point displaySize = SimultaneousEditingApp.Companion.getDisplaySize(this);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(ViewIds.bottomMenuViewId);
        listScrollView = new ScrollView(this);
        Intrinsics.checkNotNull(listScrollView);
        listScrollView.setFillViewport(true);
        Intrinsics.checkNotNull(displaySize);
        
        int height = (int) (displaySize.y - density * 203);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (density * 328), height);
        ((ViewGroup.MarginLayoutParams)layoutParams).setMargins((int) (density * 16), (int) (density * 123), 0, 0);
        ScrollView scrollView = listScrollView;
        Intrinsics.checkNotNull(scrollView);
        scrollView.setLayoutParams(layoutParams);
        relativeLayout.addView(listScrollView, layoutParams);
        LayoutLoader layoutLoader = LayoutLoader.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        List layouts = layoutLoader.loadLayouts(applicationContext);
        RelativeLayout relativeLayout2 = new RelativeLayout(this);
        // Four cells per row
        int size = layouts.size() / 4;
        // Rounds the row count up; 10 layouts give 2 full rows plus 1, so 3 rows and a height of 3
        // times 109 minus 12, which is 315 units.
        if (layouts.size() % 4 > 0)
            size++;
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) (density * 328), (int) ((size * 109 * density) - (density * 12)));
        ScrollView listView = listScrollView;
        Intrinsics.checkNotNull(listView);
        listView.addView(relativeLayout2, layoutParams2);
        int left = 0;
        int top = 0;
        int index = 0;
        for (Iterator it = layouts.iterator();it.hasNext();) {
            Layout2 layout = (Layout2)it.next();
            int next = index + 1;
            PhotoNumberView photoNumberView = new PhotoNumberView(this);
            photoNumberView.setSelected(false);
            photoNumberView.bind(index, layout);
            photoNumberView.setCallback(new PhotoNumberView.OnNumberClickListener() {
              
                @Override
                public void onNumberClick(int number) {
                    Analytics analytics = Analytics.INSTANCE;
                    AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
                    String screenName = analyticsKeys.getScreenName();
                    String layoutEvent = analyticsKeys.getLayoutEvent();
                    String id = ((Layout2) LayoutLoader.INSTANCE.loadLayouts(ParentSelectLayoutActivity.this).get(number)).getId();
                    Intrinsics.checkNotNull(id);
                    analytics.trackContentDetail(screenName, layoutEvent, id);
                    layoutIndex = number;
                    for (Iterator it = sampleCells.iterator(); it.hasNext();) {
                        CountCardView countCardView = (CountCardView)it.next();
                        if (countCardView.getmNumber() != number) {
                            Intrinsics.checkNotNullExpressionValue(countCardView, "cell");
                            countCardView.setSelected(false);
                        }
                    }

                    Iterator it2 = listCells.iterator();
                    while (it2.hasNext()) {
                        PhotoNumberView listPhotoNumberView = (PhotoNumberView)it2.next();
                        if (listPhotoNumberView.getNumber() != number) {
                            Intrinsics.checkNotNullExpressionValue(listPhotoNumberView, "cell");
                            listPhotoNumberView.setSelected(false);
                        }
                    }
                    // Mirror the selection in the sample view and scroll it to the selected card
                    Object cell = sampleCells.get(number);
                    Intrinsics.checkNotNullExpressionValue(cell, "mSampleCells[number]");
                    ((CountCardView)cell).setSelected(true);
                    ScrollView scrollView = sampleScrollView;
                    Intrinsics.checkNotNull(scrollView);
                    // Cards are 170 units apart, so number 3 scrolls to 510 times density.
                    scrollView.scrollTo(0, (int) (density * 170.0F * number));
                    ActionButton actionButtonInner = startButton;
                    Intrinsics.checkNotNull(actionButtonInner);
                    actionButtonInner.setEnabled(true);
                    BluetoothCentral bluetoothCentral = connector;
                    Intrinsics.checkNotNull(bluetoothCentral);
                    bluetoothCentral.sendSelectedLayout(number);
                }
            });
            ViewGroup.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams( (int) (density * 78), (int) (density * 97));
            ((ViewGroup.MarginLayoutParams)layoutParams3).setMargins(left, top, 0, 0);
            relativeLayout2.addView(photoNumberView, layoutParams3);
            listCells.add(photoNumberView);
            // placed is the count of cells placed so far. The x offset moves 85 dp each time; after
            // every fourth cell it goes back to 0 and y drops one 109 dp row.
            int placed = next;
            next = left + ((int) (density * 85));
            // For example, after the fourth cell placed is 4, so left returns to 0 and top grows
            // by 109; after the fifth cell, left becomes 85.
            if (placed % 4 == 0) {
                top += (int) (density * 109);
                next = 0;
            }
            index = placed;
            left = next;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        BluetoothCentral.Companion centralCompanion;
        super.onResume();
        Analytics.INSTANCE.trackScreen(AnalyticsKeys.INSTANCE.getScreenName(), this);
        paused = false;
        if (confirmDialog != null) {
            ConfirmDialog confirmDialog = ParentSelectLayoutActivity.this.confirmDialog;
            Intrinsics.checkNotNull(confirmDialog);
            if (!confirmDialog.isWasShown()) {
              ConfirmDialog confirmDialog2 = ParentSelectLayoutActivity.this.confirmDialog;
              Intrinsics.checkNotNull(confirmDialog2);
              FragmentManager supportFragmentManager = ParentSelectLayoutActivity.this.getSupportFragmentManager();
              Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
              confirmDialog2.showDefault(supportFragmentManager);
            }
        }
        if (pendingResume) {
            pendingResume = false;
            LoadingOverlayView loadingOverlayView = previewView;
            Intrinsics.checkNotNull(loadingOverlayView);
            loadingOverlayView.show();
            centralCompanion = BluetoothCentral.Companion;
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            connector = centralCompanion.getInstance(applicationContext, connectorCallback);
            BluetoothCentral bluetoothCentral = connector;
            Intrinsics.checkNotNull(bluetoothCentral);
            bluetoothCentral.sendBackPage(BackNavigationTarget.PREV_WITH_READY);
        }
    }
}
