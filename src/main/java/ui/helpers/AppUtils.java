/*
 * Collects small UI helpers on a singleton: drawable lookup by name, press feedback that dims a
 * touched view, reading a UTF-8 asset into a string, batch visibility changes routed through
 * ViewVisibility, and short toasts. The methods share no state, so they can be called in any
 * order.
 */
package ui.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class AppUtils {
  public static final AppUtils instance = new AppUtils();

  private AppUtils() {}

  /**
   * Looks in the resource package named by the app package plus ".weldevikAir"; getIdentifier
   * returns 0 when no drawable has that name.
   */
  public final int getDrawableId(Context context, String name) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(name, "name");
    return context.getResources().getIdentifier(name, "drawable", context.getPackageName() + ".weldevikAir");
  }

  /**
   * Replaces whatever touch listener each view had; every view must be non-null, and an empty
   * argument list does nothing.
   */
  public final void setFadeOnTouch(View... view) {
    Intrinsics.checkNotNullParameter(view, "view");
    int i = 0, count = view.length;
    while (i < count) {
      view[i].setOnTouchListener((View v, MotionEvent e) -> applyPressAlpha(v, e));
      i++;
    }
  }

  /**
   * ACTION_DOWN dims the view to 30%; every other action, move included, restores
   * full opacity. Returning false leaves the event to the view's own click handling.
   */
  private static final boolean applyPressAlpha(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      view.setAlpha(0.3F);
      return false;
    } else {
      view.setAlpha(1.0F);
      return false;
    }
  }

  /**
   * Opens the asset, decodes it as UTF-8 and reads it to the end. Any Exception from opening,
   * reading or closing is printed and turns into a null result, so callers must check for null;
   * Errors that are not Exceptions pass through.
   */
  public final String readAssetText(Context context, String jsonPath) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(jsonPath, "jsonPath");
    String text;
    try {
      InputStream stream = context.getAssets().open(jsonPath);
      Intrinsics.checkNotNullExpressionValue(stream, "context.assets.open(jsonPath)");
      InputStreamReader inputStreamReader = new InputStreamReader(stream, Charsets.UTF_8);

      BufferedReader reader;
      if ((Object) inputStreamReader instanceof BufferedReader) {
        reader = (BufferedReader) (Object) inputStreamReader;
      } else {
        // Wraps the decoder in an 8192-char buffer before reading the whole stream.
        reader = new BufferedReader(inputStreamReader, 8192);
      }
      try {
        text = TextStreamsKt.readText(reader);
      } catch (Throwable failure) {
        // Close with the original failure attached, then pass it on
        CloseableKt.closeFinally(reader, failure);
        throw failure;
      }
      // Closes the reader on the success path, which also closes the asset stream beneath it.
      CloseableKt.closeFinally(reader, null);
    } catch (Exception ex) {
        ex.printStackTrace();
        text = null;
    }
    return text;
  }

  public final void showViews(View... views) {
    Intrinsics.checkNotNullParameter(views, "views");
    int i = 0, count = views.length;
    while (i < count) {
      ViewVisibility.instance.makeVisible(views[i]);
      i++;
    }
  }

  /**
   * INVISIBLE keeps each hidden view's space in the layout, so toggling with showViews does not
   * shift neighbouring views.
   */
  public final void hideViews(View... views) {
    Intrinsics.checkNotNullParameter(views, "views");
    int i = 0, count = views.length;
    while (i < count) {
      ViewVisibility.instance.makeInvisible(views[i]);
      i++;
    }
  }

  public final void showToast(Context context, String message) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    // Duration 0 is Toast.LENGTH_SHORT.
    Toast.makeText(context, message, 0).show();
  }
}
