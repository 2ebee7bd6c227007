package com.elsadex.instaxbod;

import analytics3.AnalyticsLogger;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.elsadex.instaxbod.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

/**
 * Handles real-time config pushes. It applies the same "ga_log" update and collection restart as
 * WeldevikApplication.
 */
public final class RemoteConfigUpdateListener implements ConfigUpdateListener {
   final FirebaseRemoteConfig remoteConfig;

   RemoteConfigUpdateListener(FirebaseRemoteConfig remoteConfig) {
      this.remoteConfig = remoteConfig;
   }

   private static final void applyRemoteConfig(FirebaseRemoteConfig remoteConfig, Task<?> task) {
      if (task.s()) {
         try {
            WeldevikApplication.Companion.getPreferences().setRemoteConfigLogEnabled(remoteConfig.m("ga_log"));
         } catch (Exception e) {
            e.printStackTrace();
         }

         AnalyticsLogger.startCollection$default(AnalyticsLogger.Companion.getInstance(), null, 1, null);
      }

   }

   @Override
   public void onUpdate(ConfigUpdate configUpdate) {
      this.remoteConfig.h().addOnCompleteListener(task -> applyRemoteConfig(this.remoteConfig, task));
   }

   @Override
   public void onError(FirebaseRemoteConfigException error) {
   }
}
