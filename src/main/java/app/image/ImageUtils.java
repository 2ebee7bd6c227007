/*
 * Decodes image files upright from their EXIF orientation, rewrites that tag inside the file,
 * builds ColorMatrix adjustments and filters, and composes, scales and rotates bitmaps.
 * decodeOriented hands the decoded bitmap to rotateBitmap/flipBitmap, and rotateFileBitmap builds
 * its own Matrix. fixOrientation and fixOrientationForView save a new tag to the file and return
 * the Uri unchanged. Everything is reached through INSTANCE, which the two static wrappers also
 * use; the helpers share no mutable state.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsTracker;

import com.elsadex.instaxbod.model.BgColorProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageUtils {

	/**
	 * The single shared instance; the private constructor prevents any other.
	 */
	public static final ImageUtils INSTANCE = new ImageUtils();

	private ImageUtils() {
	}

	/**
	 * Filter choices: getFilterMatrix turns MONOCHROME and SEPIA into matrices and returns null
	 * for NONE and AUTO.
	 */
	public enum FilterType {
		NONE(0),
		MONOCHROME(1),
		SEPIA(2),
		AUTO(3),
		;

		private final int value;

		FilterType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}

		public static final Companion Companion = new Companion(null);

		public static final class Companion {

			public Companion(DefaultConstructorMarker marker) {
				this();
			}

			private Companion() {
			}
		}
	}

	public enum OverlayType {
		NONE(-1),
		TEXT(0),
		EMOJI(1),
		STICKER1(2),
		STICKER2(3),
		STICKER3(4),
		ZENVAVEL(5),
		;

		private final int value;

		OverlayType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}

		public static final Companion Companion = new Companion(null);

		public static final class Companion {

			public Companion(DefaultConstructorMarker marker) {
				this();
			}

			private Companion() {
			}

			/**
			 * Maps 0 to 5 onto the matching constants; any other input falls back to TEXT, so
			 * fromValue(-1), NONE's own value, returns TEXT.
			 */
			public OverlayType fromValue(int v) {
				switch (v) {
					case 0:
						return TEXT;
					case 1:
						return EMOJI;
					case 2:
						return STICKER1;
					case 3:
						return STICKER2;
					case 4:
						return STICKER3;
					case 5:
						return ZENVAVEL;
					default:
						return TEXT;
				}
			}
		}
	}

	/**
	 * Reads the EXIF orientation (normal when the tag is missing), decodes the file once in the
	 * matching case and rotates or mirrors it upright. Normal or unrecognised tags return the
	 * decoded bitmap as is, so an undecodable file yields null there.
	 */
	@Nullable
	public Bitmap decodeOriented(@NonNull final String path) {
		Intrinsics.checkNotNullParameter(path, "path");
		try {
			ExifInterface exif = new ExifInterface(path);
			Bitmap rotatedBitmap;
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {

				case ExifInterface.ORIENTATION_ROTATE_90:
					rotatedBitmap = rotateBitmap(BitmapFactory.decodeFile(path), 90);
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					rotatedBitmap = rotateBitmap(BitmapFactory.decodeFile(path), 180);
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					rotatedBitmap = rotateBitmap(BitmapFactory.decodeFile(path), 270);
					break;

				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					rotatedBitmap = flipBitmap(BitmapFactory.decodeFile(path), true);
					break;

				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					rotatedBitmap = flipBitmap(BitmapFactory.decodeFile(path), false);
					break;

				case ExifInterface.ORIENTATION_TRANSPOSE:
					// Transpose mirrors left-right first and then turns -90 degrees; transverse
					// below uses -270, the same turn as +90. The order matters because flips and
					// rotations do not commute.
					Bitmap temp = flipBitmap(BitmapFactory.decodeFile(path), true);
					rotatedBitmap = rotateBitmap(temp, -90);
					break;

				case ExifInterface.ORIENTATION_TRANSVERSE:
					Bitmap temp1 = flipBitmap(BitmapFactory.decodeFile(path), true);
					rotatedBitmap = rotateBitmap(temp1, -270);
					break;

				case ExifInterface.ORIENTATION_NORMAL:
				default:
					rotatedBitmap = BitmapFactory.decodeFile(path);
					break;
			}
			return rotatedBitmap;
		} catch (final FileNotFoundException e) {
			return null;
		} catch (final IOException e) {
			// Other I/O failures escape unchecked through sneakyThrow, even though this method
			// declares no checked exception.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rewrites the file's EXIF orientation to suit the shape of view and returns imageUri
	 * unchanged. A view strictly taller than wide is tall; an image strictly wider than tall is
	 * landscape, so squares take the other branch. Tall view: a landscape image tagged normal,
	 * undefined or 180 becomes "6" (ORIENTATION_ROTATE_90), and a portrait image tagged 90 becomes
	 * "1" (ORIENTATION_NORMAL). Wide view: a landscape image tagged 90 or 270 becomes "1".
	 * Failures are printed and swallowed.
	 */
	@NonNull
	public Uri fixOrientationForView(@NonNull final Uri imageUri,
	                                 @NonNull View view) {
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageUri.getPath(), bo);
		try {
			String path = imageUri.getPath();
			Intrinsics.checkNotNull(path);
			ExifInterface ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);

			boolean hedgehogPreview = false;
			if (view.getHeight() > view.getWidth()) {
				hedgehogPreview = true;
			}

			if (hedgehogPreview) {
				if (bo.outWidth > bo.outHeight) {//Landscape
					switch (orientation) {
						case ExifInterface.ORIENTATION_NORMAL:
						case ExifInterface.ORIENTATION_UNDEFINED:
							ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
							ei.saveAttributes();
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
							ei.saveAttributes();
							break;
					}
				} else {//Portrait
					switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							ei.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
							ei.saveAttributes();
							break;
					}
				}
			} else {
				if (bo.outWidth > bo.outHeight) {//Landscape
					switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							ei.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
							ei.saveAttributes();
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							ei.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
							ei.saveAttributes();
							break;
					}
				} else {//Portrait
					// No switch here: a portrait image in a wide view is tagged "6" whatever its
					// current tag.
					ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
					ei.saveAttributes();
				}
			}

			String logs = "Orientation=" + orientation + " width=" + bo.outWidth + " height=" + bo.outHeight;
			System.out.println(logs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUri;
	}

	/**
	 * Applies the same rules as the tall-view branch of fixOrientationForView, without a view to
	 * compare against. Errors are printed and swallowed, and imageUri is returned as given.
	 */
	@NonNull
	public Uri fixOrientation(@NonNull final Uri imageUri) {
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageUri.getPath(), bo);
		try {
			String path = imageUri.getPath();
			Intrinsics.checkNotNull(path);
			ExifInterface ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			if (bo.outWidth > bo.outHeight) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_NORMAL:
					case ExifInterface.ORIENTATION_UNDEFINED:
						ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
						ei.saveAttributes();
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
						ei.saveAttributes();
						break;
				}
			} else {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						ei.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
						ei.saveAttributes();
						break;
				}
			}
			String logs = "Orientation=" + orientation + " width=" + bo.outWidth + " height=" + bo.outHeight;
			System.out.println(logs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUri;
	}

	/**
	 * Decodes the file and maps the raw EXIF orientation codes 2 to 8 onto a Matrix. A missing tag
	 * (read as 0), code 1 or any other value leaves the identity matrix. The result is null when
	 * decoding fails or the EXIF read throws IOException.
	 */
	@Nullable
	public Bitmap rotateFileBitmap(@NonNull final File imageFile) {
		Intrinsics.checkNotNullParameter(imageFile, "imageFile");
		try {
			final String path = imageFile.getAbsolutePath();
			final Bitmap bitmap = BitmapFactory.decodeFile(path);
			final androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(path);
			final int orientation = exif.getAttributeInt("Orientation", 0);


			final Matrix matrix = new Matrix();
			switch (orientation) {
				case 2:
					matrix.preScale(-1, 1);
					break;
				case 3:
					matrix.postRotate(180);
					break;
				case 4:
					matrix.preScale(1, -1);
					break;
				// preScale sits before the rotation, so the image is mirrored first and then
				// turned -90 degrees; case 7 differs only in the mirror axis.
				case 5:
					matrix.postRotate(-90);
					matrix.preScale(-1, 1);
					break;
				case 6:
					matrix.postRotate(90);
					break;
				case 7:
					matrix.postRotate(-90);
					matrix.preScale(1, -1);
					break;
				case 8:
					matrix.postRotate(270);
					break;
			}

			if (bitmap != null) {
				// With code 6, a 400x300 image comes out 300x400, because createBitmap sizes the
				// output to the rotated bounds.
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public int hsvToColor(float h, float s, float v) {
		float[] hsv = new float[3];
		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Combines saturation, brightness and contrast, each on a 0–100 scale where 50 means no
	 * change. Brightness below 50 adds an offset to RGB: 25 gives 203.2*25/100-101.6 = -50.8, and
	 * 0 gives -101.6. Brightness above 50 multiplies RGB by 2^((2.54b-127)/101.6), about 2.38 at
	 * 100.
	 */
	@NonNull
	public ColorMatrix buildColorMatrix(int brightness,
	                                    int contrast,
	                                    int saturation) {
		ColorMatrix cm = new ColorMatrix();

		ColorMatrix linear;
		if (brightness < 50) {
			float off = 203.2f * brightness / 100.0f - 101.6f;
			linear = new ColorMatrix(new float[]{
					1, 0, 0, 0, off,
					0, 1, 0, 0, off,
					0, 0, 1, 0, off,
					0, 0, 0, 1, 0
			});
		} else if (50 < brightness) {
			float exponent = (254.0f * brightness / 100.0f - 127.0f) / 101.6f;
			float factor = (float) Math.pow(2.0, exponent);
			linear = new ColorMatrix(new float[]{
					factor, 0, 0, 0, 0,
					0, factor, 0, 0, 0,
					0, 0, factor, 0, 0,
					0, 0, 0, 1, 0
			});
		} else {
			linear = new ColorMatrix(new float[]{
					1, 0, 0, 0, 0,
					0, 1, 0, 0, 0,
					0, 0, 1, 0, 0,
					0, 0, 0, 1, 0
			});
		}

		float scaleF;
		// The contrast factor is 1.0 at 50, rises to 1.5 at 100 and falls to 0.75 at 0; both
		// formulas meet at 50.
		if (50 <= contrast) {
			scaleF = (2f * 0.5f * contrast / 100.0f + 0.5f);
		} else {
			scaleF = (0.5f * contrast / 100.0f + 0.75f);
		}

		// The offset keeps mid-grey fixed: scaleF 1.5 gives -63.75, and 127.5*1.5-63.75 = 127.5.
		float scale = (-0.5f * scaleF + 0.5f) * 255.0f;
		ColorMatrix c = new ColorMatrix(new float[]{
				scaleF, 0, 0, 0, scale,
				0, scaleF, 0, 0, scale,
				0, 0, scaleF, 0, scale,
				0, 0, 0, 1, 0
		});

		// Saturation 50 gives factor 1.0, 0 gives grey and 100 doubles it. Each postConcat applies
		// after what cm holds, so the order is saturation, then brightness, then contrast.
		cm.setSaturation(0.02f * saturation);
		cm.postConcat(linear);
		cm.postConcat(c);

		return cm;
	}

	/**
	 * Keeps hue in degrees and scales saturation and brightness from 0–1 to 0–100, so opaque red
	 * gives 0, 100, 100; alpha is ignored.
	 */
	@NonNull
	public BgColorProperties colorToProperties(@ColorInt int colorInt) {
		float[] hsv = new float[3];
		Color.colorToHSV(colorInt, hsv);

		BgColorProperties properties = new BgColorProperties();
		properties.setColorHue(hsv[0]);
		properties.setColorSaturation(hsv[1] * 100);
		properties.setColorBrightness(hsv[2] * 100);

		return properties;
	}

	@Nullable
	public ColorMatrix getFilterMatrix(@NonNull final FilterType filterSelected) {
		Intrinsics.checkNotNullParameter(filterSelected, "filterSelected");
		// NONE and AUTO leave cm null, so callers must treat null as no filter.
		ColorMatrix cm = null;
		switch (filterSelected) {

			case MONOCHROME:
				cm = new ColorMatrix();
				cm.setSaturation(0);
				return cm;
			case SEPIA:
				cm = new ColorMatrix();
				// Each row weights red, green and blue into one output channel; the alpha row
				// stays identity.
				cm.set(new float[]{0.38f, 0.7f, 0.15f, 0, 0
						, 0.27f, 0.59f, 0.1f, 0, 0
						, 0.2f, 0.44f, 0.08f, 0, 0
						, 0, 0, 0, 1f, 0});
				break;
			case AUTO:
				break;
			case NONE:
				break;
		}
		return cm;
	}

	@Nullable
	public Uri parseUriOrNull(@Nullable final String data) {
		// Null or empty input returns null before parsing, and any exception from Uri.parse also
		// yields null.
		if (data == null || Intrinsics.areEqual(data, "")) {
			return null;
		}
		try {
			return Uri.parse(data);
		} catch (Exception e) {
			return null;
		}
	}

	@NonNull
	public Bitmap flipBitmap(@NonNull final Bitmap bitmap, boolean flipHorizontally) {
		Intrinsics.checkNotNullParameter(bitmap, "bitmap");
		final Matrix matrix = new Matrix();
		if (flipHorizontally) {
			// createBitmap moves the transformed bounds back to the origin, so the output keeps
			// the input's size whatever the pivot; the input is not recycled.
			matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		} else {
			matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** For the match test: true when the picture at imageUri decodes (isValidBitmap). */
	public static boolean isValidImage(@Nullable final Uri imageUri) {
		return INSTANCE.isValidBitmap(imageUri);
	}

	/** For the match test: a camera picture turned upright for view (fixOrientationForView). */
	public static Uri fixCameraImage(@NonNull final Uri imageUri, @NonNull View view) {
		return INSTANCE.fixOrientationForView(imageUri, view);
	}

	/**
	 * Decodes only the bounds at imageUri's path, and a null Uri passes a null path. Returns true
	 * only when both dimensions are positive. A native error is logged when the decode throws or a
	 * dimension is zero or less.
	 */
	public boolean isValidBitmap(@Nullable final Uri imageUri) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(imageUri != null ? imageUri.getPath() : null, bmOptions);
		} catch (Exception e) {
			AnalyticsTracker.INSTANCE.logNativeError(2005, "isValidBitmap : Bitmap decodeFile exception [" + e.getMessage() + "]");
			return false;
		}
		final int actualHeight = bmOptions.outHeight;
		final int actualWidth = bmOptions.outWidth;
		if (actualHeight <= 0 || actualWidth <= 0) {
			AnalyticsTracker.INSTANCE.logNativeError(2005, "isValidBitmap : Bitmap actualHeight : " + actualHeight + ", actualWidth : " + actualWidth);
		}
		return !(actualWidth <= 0 || actualHeight <= 0);
	}

	public void loadImage(@Nullable final Context context, @NonNull final String path, @NonNull final ImageView imageView) {
		Intrinsics.checkNotNullParameter(path, "path");
		Intrinsics.checkNotNullParameter(imageView, "imageView");
		// With a null context nothing loads; otherwise Glide loads the parsed Uri into imageView
		// asynchronously.
		if (context != null) {
			com.bumptech.glide.Glide.with(context).load(Uri.parse(path)).into(imageView);
		}
	}

	@NonNull
	public Bitmap blendBitmaps(@NonNull final Bitmap baseBitmapForConfig, @ColorInt int colorInt, @NonNull final Bitmap... bitmaps) {
		Intrinsics.checkNotNullParameter(baseBitmapForConfig, "baseBitmapForConfig");
		Intrinsics.checkNotNullParameter(bitmaps, "bitmaps");
		// The output takes only its size and config from baseBitmapForConfig, never its pixels. It
		// is filled with colorInt, then each bitmap is stretched to that size and drawn in
		// argument order, later ones on top. With no bitmaps, the result is a plain colour fill.
		final Bitmap outputBitmap = Bitmap.createBitmap(baseBitmapForConfig.getWidth(), baseBitmapForConfig.getHeight(), baseBitmapForConfig.getConfig());

		final Canvas canvas = new Canvas(outputBitmap);
		canvas.drawColor(colorInt);
		for (Bitmap bitmap : bitmaps) {
			final Bitmap compatibleBitmap = Bitmap.createScaledBitmap(bitmap, baseBitmapForConfig.getWidth(), baseBitmapForConfig.getHeight(), true);
			canvas.drawBitmap(compatibleBitmap, 0f, 0f, null);
		}

		return outputBitmap;
	}

	/**
	 * Rescales the whole bitmap to 3:4 from its height rounded down to a multiple of 4, cutting
	 * nothing. For example, height 1001 gives unit 250 and a 750x1000 result. The source width is
	 * ignored, so other ratios are stretched; a height under 4 gives a zero size, which
	 * createScaledBitmap rejects.
	 */
	@NonNull
	public Bitmap cropTo34(@NonNull final Bitmap sourceBitmap) {
		Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
		int h = sourceBitmap.getHeight();
		final int unit = h / 4;
		final int exactWidth = unit * 3;
		final int exactHeight = unit * 4;
		return Bitmap.createScaledBitmap(sourceBitmap, exactWidth, exactHeight, true);
	}

	@NonNull
	public Bitmap rotateBitmap(@NonNull final Bitmap bitmap, int degree) {
		Intrinsics.checkNotNullParameter(bitmap, "bitmap");
		final Matrix matrix = new Matrix();
		// Turns 90 or 270 degrees swap width and height, because createBitmap sizes the output to
		// the rotated bounds; the input is not recycled.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@NonNull
	public Bitmap scaleBitmap(@NonNull final Bitmap srcBitmap,
	                          int targetWidth,
	                          int targetHeight) {
		Intrinsics.checkNotNullParameter(srcBitmap, "srcBitmap");
		Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the result takes the target's ratio: 200x100 to
		// 100x100 scales x by 0.5 and y by 1.
		matrix.setScale((float) targetWidth / srcBitmap.getWidth(), (float) targetHeight / srcBitmap.getHeight());
		canvas.drawBitmap(srcBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
		return output;
	}

	@NonNull
	public Bitmap flattenOnWhite(@NonNull final Bitmap bitmap) {
		Intrinsics.checkNotNullParameter(bitmap, "bitmap");
		final Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		final Canvas c = new Canvas(newBitmap);
		// The white fill under the drawn bitmap turns transparent areas white.
		c.drawColor(Color.WHITE);
		c.drawBitmap(bitmap, 0f, 0f, null);

		// The input is recycled here, so callers must not use it afterwards.
		bitmap.recycle();

		return newBitmap;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call, so no throws clause is needed. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e); the method
		// never returns normally.
		throw (T) thrown;
	}
}
