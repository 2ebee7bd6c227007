package com.elsadex.instaxbod.ui.instaxcamera;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stands in for the display's surface under Robolectric: as on a phone, a SurfaceView that is
 * attached to a window tells its holder's callbacks that its surface was created (Robolectric's
 * own never does, so a camera preview would never open).
 */
@Implements(SurfaceView.class)
public class StandInCameraSurface extends ShadowSurfaceView {
    @Override
    @Implementation
    protected void onAttachedToWindow() {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
