/*
 * The pushed values are activated first, and only that task's completion triggers the preference
 * write. A pushed value is therefore read only after it is active, and updates that fail to
 * activate change nothing.
 */
package com.elsadex.instaxbod;

import analytics3.AnalyticsLogger;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

/**
 * Handles real-time config pushes. It applies the same "ga_log" update and collection restart as
 * WeldevikApplication.
 */
public final class RemoteConfigUpdateListener implements ConfigUpdateListener {
   /**
    * This is the instance whose activate and getBoolean calls the listener uses.
    * WeldevikApplication.fetchRemoteConfig supplies it.
    */
   final FirebaseRemoteConfig remoteConfig;

   RemoteConfigUpdateListener(FirebaseRemoteConfig remoteConfig) {
      this.remoteConfig = remoteConfig;
   }

   /**
    * This runs only when activation succeeded. A failing getBoolean or preference write is printed
    * and skipped, and collection still restarts.
    */
   private static final void applyRemoteConfig(FirebaseRemoteConfig remoteConfig, Task<?> task) {
      if (task.isSuccessful()) {
         try {
            WeldevikApplication.Companion.getPreferences().setRemoteConfigLogEnabled(remoteConfig.getBoolean("ga_log"));
         } catch (Exception e) {
            e.printStackTrace();
         }

         AnalyticsLogger.startCollection$default(AnalyticsLogger.Companion.getInstance(), null, 1, null);
      }

   }

   @Override
   public void onUpdate(ConfigUpdate configUpdate) {
      this.remoteConfig.activate().addOnCompleteListener(task -> applyRemoteConfig(this.remoteConfig, task));
   }

   /**
    * Update errors are ignored, so the values activated last stay in effect.
    */
   @Override
   public void onError(FirebaseRemoteConfigException error) {
   }
}
