/*
 * Lets the user edit one frame's photo and sends the edit transform back to the caller. onCreate
 * reads a layout index, a frame index and a PageTransform from the launching Intent. It then loads
 * the bitmap saved for that frame index and adds an EditImageView plus Cancel and OK buttons to
 * the bottom menu, sized from the display size and scale factor. OK returns the transform under
 * "imageEditInfo" with RESULT_OK. Cancel, the header back button and the hardware back key all run
 * one header callback, which asks for confirmation first when the transform reports changes.
 */
package com.elsadex.instaxbod.simultaneous_editing.edit_image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.connect.ActionButton;
import app.editor.PageTransform;
import widget.EditImageView;
import app.layout.Analytics;
import app.layout.AnalyticsKeys;
import app.layout.ConfirmDialog;
import app.layout.Layout2;
import app.layout.LayoutLoader;
import app.layout.SimultaneousEditingApp;
import app.resources.LayoutResources;
import app.resources.StringRes;
import app.resources.ViewIds;

import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView;

import org.jetbrains.annotations.NotNull;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public final class EditImageActivity extends AppCompatActivity {

    private HeaderView headerView;
    private Handler handler;
    /**
     * Scale factor from SimultaneousEditingApp; the fixed sizes in onCreate are multiplied by it
     * to get pixel sizes and offsets.
     */
    private float density;
    /**
     * The transform from the Intent: the image view is given it, OK puts it in the result Intent,
     * and its isChanged decides whether back asks for confirmation.
     */
    private PageTransform editInfo;
    /**
     * The callbacks are built in the constructor but read editInfo only when triggered, so they
     * rely on onCreate having set it.
     */
    private final HeaderView.HeaderCallback headerCallback;
    private final ActionButton.Callback cancelCallback;
    private final ActionButton.Callback okCallback;

    public EditImageActivity() {
        this.headerCallback = new HeaderView.HeaderCallback() {
            @Override
            public void onBackPressed() {
                // Throws NullPointerException if editInfo was never set, for example when onCreate
                // returned early at the permission check.
                PageTransform currentEditInfo = editInfo;
                Objects.requireNonNull(currentEditInfo);
                // Ask for confirmation before discarding unsaved edits
                if (currentEditInfo.isChanged()) {
                    ConfirmDialog.NegativeCallback confirmDialogCallback = new ConfirmDialog.NegativeCallback() {
                        @Override
                        public void onPositive() {
                            Analytics analytics = Analytics.INSTANCE;
                            String screen = AnalyticsKeys.INSTANCE.getEditImageScreen();
                            AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
                            analytics.logEvent(screen, analyticsKeys.getCancelEvent());
                            // The result is set before finish, so the caller gets RESULT_CANCELED
                            // with no transform.
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onNegative() {
                        }
                    };

                    ConfirmDialog confirmDialog = ConfirmDialog.FACTORY.createWithNegative(getResources().getString(StringRes.MSG_COMFILM_EDIT_DISCARD), confirmDialogCallback);
                    confirmDialog.show(getSupportFragmentManager(), "confilm");
                } else {
                    // Nothing changed, so the screen closes at once with the same cancel event and
                    // result as the confirmed path.
                    Analytics analytics = Analytics.INSTANCE;
                    String screen = AnalyticsKeys.INSTANCE.getEditImageScreen();
                    AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
                    analytics.logEvent(screen, analyticsKeys.getCancelEvent());
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onTopPressed() {
            }
        };
        this.cancelCallback = new ActionButton.Callback() {
            @Override
            public void onTrigger() {

                // Cancel reuses the back logic, so confirmation and logging match the header and
                // hardware back key.
                headerCallback.onBackPressed();
            }

        };
        this.okCallback = new ActionButton.Callback() {
            @Override
            public void onTrigger() {
                Analytics analytics = Analytics.INSTANCE;
                String screen = AnalyticsKeys.INSTANCE.getEditImageScreen();
                AnalyticsKeys analyticsKeys = AnalyticsKeys.INSTANCE;
                analytics.logEvent(screen, analyticsKeys.getOkEvent());
                Intent intent = new Intent();
                // Stored as a Parcelable extra under the same key that onCreate reads it from, so
                // the caller reads the result with that key.
                intent.putExtra("imageEditInfo", editInfo);
                setResult(RESULT_OK, intent);
                finish();
            }

        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activityEditImage);
        SimultaneousEditingApp.Companion companion = SimultaneousEditingApp.Companion;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // When the check fails, onCreate stops here: no views are added and editInfo stays null.
        if (!companion.checkPermissions(this, supportFragmentManager)) {
            return;
        }
        Analytics.INSTANCE.initialize(this);
        Intent intent = getIntent();
        // Both indices default to 0 when the extras are missing. An index outside the lists makes
        // get throw.
        int layoutIndex = intent.getIntExtra("layoutIndex", 0);
        Layout2 layout = (Layout2) LayoutLoader.INSTANCE.loadLayouts(this).get(layoutIndex);
        int selectIndex = intent.getIntExtra("selectIndex", 0);
        Layout2.FrameItem frameItem = layout.getFrameItems().get(selectIndex);
        editInfo = (PageTransform) intent.getParcelableExtra("imageEditInfo");
        // Load the image file stored for the selected index
        Bitmap bitmap = null;
        FileInputStream stream = null;
        try {
            // The file name is the companion's format pattern filled with selectIndex.
            // Arrays.copyOf only builds the one-element varargs array.
            String format = String.format(companion.getFileNameFormat(), Arrays.copyOf(new Object[]{Integer.valueOf(selectIndex)}, 1));
            stream = openFileInput(format);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (FileNotFoundException e) {
        } catch (Throwable th) {
            // Any other failure closes the stream before rethrowing.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException unused) {
                }
            }
            throw th;
        }
        // On the normal path the stream is closed after decoding, and close errors are ignored.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException unused) {
            }
        }

        handler = new Handler();
        companion.setAppContext(getApplicationContext());
        density = companion.getScaleFactor(this);
        Point point = companion.getDisplaySize(this);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(ViewIds.bottomMenuViewId);

        headerView = (HeaderView) findViewById(ViewIds.qrEditRecyclerViewId);
        HeaderView headerView = this.headerView;
        Objects.requireNonNull(headerView);
        headerView.setCallback(this.headerCallback);
        HeaderView headerView1 = this.headerView;
        Objects.requireNonNull(headerView1);
        headerView1.setTopButtonHidden(true);
        Objects.requireNonNull(point);
        // The view takes the screen height minus 143 scaled units. For example, a height of 1920
        // with density 3 gives 1920 - 429 = 1491 px, and the 63-unit top margin (189 px) places it
        // below the header.
        int viewHeight = (int) (point.y - (density * 143.0f));
        int viewWidth = point.x;
        EditImageView editImageView = new EditImageView(this);
        // A null bitmap, whether the file was missing or could not be decoded, stops onCreate here
        // with NullPointerException.
        Objects.requireNonNull(bitmap);
        PageTransform pageTransform = this.editInfo;
        Objects.requireNonNull(pageTransform);
        editImageView.setImage(bitmap, pageTransform, frameItem);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams2.setMargins(0, (int) (density * 63.0f), 0, 0);
        relativeLayout.addView(editImageView, layoutParams2);
        // Both buttons share this top offset, 60 scaled units above the bottom. With a height of
        // 1920 and density 3 that is 1920 - 180 = 1740 px.
        int buttonTop = (int) (point.y - (density * 60.0f));
        ActionButton actionButton = new ActionButton(this);
        actionButton.setCallback(this.cancelCallback);
        actionButton.setColors("#FFFFFF", "#803e404b", "#999999", "#3e404b", "#3e404b");
        String title = getResources().getString(StringRes.BUTTON_CANCEL);
        actionButton.setTitle(title);
        // The buttons are 144 by 40 scaled units. Cancel's left edge is at 30 and OK's at 186, so
        // 30 + 144 = 174 leaves a 12-unit gap between them.
        int buttonWidth = (int) (density * 144.0f);
        int buttonHeight = (int) (density * 40.0f);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams3.setMargins((int) (30 * density), buttonTop, 0, 0);
        relativeLayout.addView(actionButton, layoutParams3);
        ActionButton actionButton2 = new ActionButton(this);
        actionButton2.setCallback(this.okCallback);
        actionButton2.setColors("#FFFFFF", "#803e404b", "#999999", "#3e404b", "#3e404b");
        String title2 = getResources().getString(StringRes.BUTTON_OK);
        actionButton2.setTitle(title2);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams4.setMargins((int) (density * 186.0f), buttonTop, 0, 0);
        relativeLayout.addView(actionButton2, layoutParams4);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        // back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key goes through the same confirmation path. Returning true stops
            // the default handling from finishing the activity directly.
            this.headerCallback.onBackPressed();
            return true;
        }
        // Only back is consumed here; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen view each time the activity returns to the foreground, not only on first
        // creation.
        Analytics.INSTANCE.logScreen(AnalyticsKeys.INSTANCE.getEditImageScreen(), this);
    }

}
