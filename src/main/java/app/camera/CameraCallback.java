/*
 * Groups setters for enabled state, timeout and quality with operations that submit a request,
 * write a file, or merge two bitmaps alongside a BrushState.
 */
package app.camera;

import android.graphics.Bitmap;

import app.brush.model.BrushState;

import java.io.File;

/**
 * Defines the camera engine callback methods.
 */
public interface CameraCallback
{
	void setEnabled(boolean enabled);

	void setTimeout(long timeout);

	void setQuality(int quality);

	void submit(CommandListener.Request request);

	void writeFile(File file, BrushState state);

	void mergeBitmaps(Bitmap frame, Bitmap overlay, BrushState state);
}
