/*
 * Collects a password of at least four characters and stores it in the app preferences, turning on
 * password protection. onCreate wires a text watcher through AppUtils.addTextWatcher with three
 * callbacks: a no-op, a large-text style setter, and a change listener. The change listener
 * enables the confirm button and switches between the large entry style and a small placeholder
 * style. The confirm button saves the text and closes, while back leaves the whole task instead of
 * returning to the previous screen.
 */
package com.elsadex.instaxbod.ui.startupscreens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import app.res2.ResourceIds;

import analytics4.ScreenTracker;

import app.image.AppUtils;

public final class SetPasswordActivity extends BaseActivity {
    public static final SetPasswordCompanion Navigator = new SetPasswordCompanion(null);
    
    public Map viewCache = new LinkedHashMap();
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The back callback is added before the layout is set, since it needs only the dispatcher
        // and not the views.
        registerBackHandler();
        setContentView(R.layout.activity_set_password);
        new ScreenTracker().trackSetPassword();
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));

        AppUtils appUtils = AppUtils.instance;
        EditText text = (EditText)findViewCached(ResourceIds.inputTxtPassword);

        // Applies the same 26sp text with 0.2 letter spacing that the change listener uses for
        // non-empty input; invoke returns Unit for the Function0 contract.
        final class TextSizeResetAction extends Lambda implements Function0 {
            public final void applyLargeTextStyle() {
                final int inputPasswordId = ResourceIds.inputTxtPassword;
                ((EditText)findViewCached(inputPasswordId)).setTextSize(26.0f);
                ((EditText)findViewCached(inputPasswordId)).setLetterSpacing(0.2f);
            }
            TextSizeResetAction() {
                super(0);
            }
    
            @Override
            public Object invoke() {
                applyLargeTextStyle();
                return Unit.INSTANCE;
            }
        }


        // Enables the confirm button from 4 characters on; an empty field uses the smaller hint style.
        final class PasswordChangeListener extends Lambda implements Function1 {
            public final void onPasswordTextChanged(CharSequence password) {
                int confirmButtonId = ResourceIds.btnSetPassword;
                final Button confirmButton = (Button)findViewCached(confirmButtonId);
                // Length 3 leaves the button disabled at 0.3 alpha, while length 4 enables it at
                // full alpha. Null text counts as too short.
                boolean hasMinLength = (password != null) && (password.length() >= 4);
                confirmButton.setEnabled(hasMinLength);
                ((Button)findViewCached(confirmButtonId)).setAlpha(
                    ((Button)findViewCached(confirmButtonId)).isEnabled()
                        ? 1.0f: 0.3f);

                // Only an empty field gets the 14sp unspaced style; null text falls into the
                // large-style branch because len is null.
                Integer len = password != null? password.length(): null;
                if (len == null || len.intValue() != 0) {
                    final int inputPasswordId = ResourceIds.inputTxtPassword;
                    ((EditText)findViewCached(inputPasswordId)).setTextSize(26.0f);
                    ((EditText)findViewCached(inputPasswordId)).setLetterSpacing(0.2f);
                } else {
                    int inputPasswordId = ResourceIds.inputTxtPassword;
                    ((EditText)findViewCached(inputPasswordId)).setTextSize(14.0f);
                    ((EditText)findViewCached(inputPasswordId)).setLetterSpacing(0.0f);
                }
            }
            PasswordChangeListener() {
                super(1);
            }
    
            @Override
            public Object invoke(Object seq) {
                onPasswordTextChanged((CharSequence)seq);
                return Unit.INSTANCE;
            }
        }

        // The watcher receives the no-op, the style setter and the change listener in this order,
        // and which event fires each one is decided inside AppUtils.
        appUtils.addTextWatcher(text,
            NoOpAction.INSTANCE,
            new TextSizeResetAction(),
                new PasswordChangeListener());

        final SetPasswordActivity passwordActivity = this;
        ((Button)findViewCached(ResourceIds.btnSetPassword))
            .setOnClickListener(view ->
                onConfirmClicked(passwordActivity, view));
    }

    // Back navigation leaves the whole task.
    private final void registerBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishAffinity();
            }
        };
        // Added with this activity as lifecycle owner, so the callback is active only while the
        // activity is started and is removed when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    // Looks up a view by id and caches it for later calls.
    @Override
    public View findViewCached(int viewId)  {
        // Views are cached by boxed int id only when found, so a missing id costs a fresh lookup
        // on each call.
        Map cacheMap = viewCache;
        View cached = (View)cacheMap.get(viewId);
        if (cached == null) {
            View found = findViewById(viewId);
            if (found != null) {
                cacheMap.put(viewId, found);
                cached = found;
            } else {
                cached = null;
            }
        }
        return cached;
    }

    private static final void onConfirmClicked(SetPasswordActivity activity, View view) {
        final int passwordInputId = ResourceIds.inputTxtPassword;
        EditText passwordInput = (EditText) activity.findViewCached(passwordInputId);
        Editable password = passwordInput.getText();

        // Rechecks the four-character minimum even though the button is disabled below it. A short
        // entry leaves the screen open with nothing saved.
        boolean valid = password.length() >= 4;
        if (valid) {
            WeldevikApplication.Companion weldevikApp = WeldevikApplication.Companion;
            // The enabled flag is written before the password text, which is read again from the
            // field as a plain String.
            weldevikApp.getPreferences().setPasswordEnabled(true);
            weldevikApp.getPreferences().setPassword(((EditText) activity.findViewCached(passwordInputId)).getText().toString());

            // No result is set, so the caller only sees that the screen closed.
            activity.finish();
        }
    }

    public static final class SetPasswordCompanion {
        public SetPasswordCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private SetPasswordCompanion() {
        }
        
        /**
         * Starts without flags or extras, so the screen always opens in the state that onCreate
         * builds.
         */
        public final void start(Context context) {
            Intent intent = new Intent(context, SetPasswordActivity.class);
            context.startActivity(intent);
        }
    
    }
}
