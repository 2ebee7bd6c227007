/*
 * Turns a screen identifier into a Firebase Analytics event and sends it through
 * Analytics.INSTANCE, so nothing is recorded until Analytics.initFirebase has run. Each event name
 * is the shared prefix followed by a screen key, mostly taken from PrintMode. Frame and collage
 * screens send their own bundle with the current frame or layout and return early; every other
 * screen falls through to one common bundle.
 */
package analytics;

import android.os.Bundle;

import app.weldevik.state.AnalyticsEvent;
import app.weldevik.state.AnalyticsModel;
import app.weldevik.state.PrintMode;

public final class ScreenTracker {
   public static final ScreenTracker INSTANCE;
   /**
    * Static, so one value covers every call; the static block sets it to "" so that names are not
    * prefixed with "null" before setPrefix is called.
    */
   private static String prefix;

   public final void trackScreen(AnalyticsEvent screenName, String currentFrame, String currentFormat, AnalyticsModel analyticsModel) {
      String printMode = "";
      String logPrefix = prefix;
      CharSequence printKey;
      Bundle bundle;
      PrintMode mode;
      switch (screenName) {
         case SIMPLE_PRINT:
            printKey = (CharSequence)PrintMode.SIMPLE_PRINT.getKey();
            break;
         case MOVIE_PRINT:
            printKey = (CharSequence)PrintMode.MOVIE_PRINT.getKey();
            break;
         case WELDEVIK_CAMERA:
            printKey = (CharSequence)PrintMode.WELDEVIK_CAMERA.getKey();
            break;
         // Logged under the TEMPLATE_PRINT key rather than a FRAME key, with the mode key as label
         // and the current frame added; the return skips the common bundle below.
         case FRAME_PRINT:
            bundle = new Bundle();
            bundle.putString("item_category", screenName.getEventName());
            mode = PrintMode.TEMPLATE_PRINT;
            bundle.putString("label", mode.getKey());
            bundle.putString("frame", currentFrame);
            Analytics.INSTANCE.logEvent(logPrefix + mode.getKey(), bundle);
            return;
         case COMPATIBILITY_TEST:
            printKey = (CharSequence)PrintMode.COMPATIBILITY.getKey();
            break;
         case COLLAGE_PRINT:
            bundle = new Bundle();
            bundle.putString("item_category", screenName.getEventName());
            mode = PrintMode.COLLAGE_PRINT;
            bundle.putString("label", mode.getKey());
            bundle.putString("layout", currentFormat);
            Analytics.INSTANCE.logEvent(logPrefix + mode.getKey(), bundle);
            return;
         case COLLABORATIVE_PRINT:
            printKey = (CharSequence)PrintMode.COLLABORATIVE_PRINT.getKey();
            break;
         case PRINT_HISTORY:
            printKey = (CharSequence)PrintMode.PRINT_HISTORY.getKey();
            break;
         // Only this case reads analyticsModel, so it must be non-null for WELDEVIK_AIR_PRINT. Other
         // screens may pass null.
         case WELDEVIK_AIR_PRINT:
            printKey = (CharSequence)analyticsModel.getFbEventId();
            break;
         case PRECISE_DIAGNOSIS:
            printKey = (CharSequence)PrintMode.COMPATIBILITY_PRECISE.getKey();
            break;
         case QUICK_DIAGNOSIS:
            printKey = (CharSequence)PrintMode.COMPATIBILITY_QUICK.getKey();
            break;
         case COLOR_DIAGNOSIS:
            printKey = (CharSequence)PrintMode.COMPATIBILITY_COLOR.getKey();
            break;
         // Screens not listed get an empty key, so the event name is the prefix alone.
         default:
            printKey = (CharSequence)printMode;
      }

      // The event name comes from printKey, but the label comes from the screen's tracking key, so
      // the two can differ for the same screen.
      bundle = new Bundle();
      bundle.putString("item_category", screenName.getEventName());
      bundle.putString("label", screenName.getTrackingKey());
      Analytics.INSTANCE.logEvent(logPrefix + printKey, bundle);
   }

   /**
    * Applies to every later event from any caller; with prefix "app_" and key "k" the event is
    * named "app_k".
    */
   public final void setPrefix(String value) {
      prefix = value;
   }

   private ScreenTracker() {
   }

   static {
      ScreenTracker instance = new ScreenTracker();
      INSTANCE = instance;
      prefix = "";
   }
}
