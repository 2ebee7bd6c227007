package analytics;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {
   public static final Analytics INSTANCE;
   private static FirebaseAnalytics firebase;

   /** Sets the instance that logEvent sends through, as AnalyticsLogger.initFirebase does. */
   public final void initFirebase() {
      firebase = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
   }

   /**
    * Until initFirebase has run, firebase is null and events are dropped without any error.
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
