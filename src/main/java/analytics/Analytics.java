package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {
   public static final Analytics INSTANCE;
   private static FirebaseAnalytics firebase;

   /**
    * While firebase is null, events are dropped without any error.
    */
   public final void logEvent(String name, Bundle params) {
      FirebaseAnalytics analytics = firebase;
      if (analytics != null) {
         analytics.logEvent(name, params);
      }

   }

   private Analytics() {
   }

   static {
      Analytics instance = new Analytics();
      INSTANCE = instance;
   }
}
